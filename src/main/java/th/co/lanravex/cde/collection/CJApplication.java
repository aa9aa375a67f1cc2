/*
 * Holds one decoded application: its id, scan packages, i18n setting and main operation from the
 * manifest. It also holds the route table and widget list filled in for it. Only the two lists and
 * the configs have setters; the manifest values have getters only.
 */
package th.co.lanravex.cde.collection;

import java.util.List;

/**
 * One application, decoded from its manifest.app.json (keys matched to fields ignoring case),
 * with the routes and widgets that CServiceFactory registers for it.
 */
public class CJApplication {

    private String id;
    /**
     * Package scanned for services, as extapp in AppJarTest's manifest.
     */
    private String packages;
    private String widget;
    private String i18n;
    /**
     * Path of the operation that the bare application path runs, such as /ext/twice.
     */
    private String mainUrl;
    private List<CJRoute> routeTables;
    private List<CJWidget> widgetList;
    private CJMessage configs;

    public CJApplication() {
    }

    public String getId() {
        return id;
    }

    public String getPackages() {
        return packages;
    }

    public String getWidget() {
        return widget;
    }

    public String getI18n() {
        return i18n;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public List<CJRoute> getRouteTables() {
        return routeTables;
    }

    public void setRouteTables(List<CJRoute> routeTables) {
        this.routeTables = routeTables;
    }

    public List<CJWidget> getWidgetList() {
        return widgetList;
    }

    public void setWidgetList(List<CJWidget> widgetList) {
        this.widgetList = widgetList;
    }

    public void setConfigs(CJMessage configs) {
        this.configs = configs;
    }

}
