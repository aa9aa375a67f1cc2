/*
 * Mutable bean that names one widget by application id, short name, fully qualified class name and
 * description. CJView's widget function matches the short name exactly against section text and
 * loads the class named by widgetFullName.
 */
package th.co.lanravex.cde.collection;

public class CJWidget {

    private String appId;
    private String widgetName;
    /**
     * Must name a class that can be cast to CWidget and that has an accessible no-argument
     * constructor.
     */
    private String widgetFullName;
    private String widgetDescription;

    public CJWidget() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public String getWidgetFullName() {
        return widgetFullName;
    }

    public void setWidgetFullName(String widgetFullName) {
        this.widgetFullName = widgetFullName;
    }

    public String getWidgetDescription() {
        return widgetDescription;
    }

    public void setWidgetDescription(String widgetDescription) {
        this.widgetDescription = widgetDescription;
    }

}
