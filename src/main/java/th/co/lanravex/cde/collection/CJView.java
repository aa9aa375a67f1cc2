/*
 * Renders a named Mustache template, fetched through CDataContextFactory.getTemplate, against a
 * map of models, either to UTF-8 bytes or to a String. Each render first adds two template
 * functions. i18n translates section text through a resource bundle. widget creates a registered
 * widget class, gives it the context held in serviceBase and renders its result inline.
 * serviceBase must be set before a template that uses widget is rendered, and a widget that
 * returns a CJView is rendered the same way, so widgets can nest.
 */
package th.co.lanravex.cde.collection;

import com.github.mustachejava.Mustache;
import com.github.mustachejava.TemplateFunction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import th.co.lanravex.cde.core.CServiceBase;
import th.co.lanravex.cde.core.CWidget;
import th.co.lanravex.cde.web.listener.CDataContextFactory;
import th.co.lanravex.cde.web.listener.CServiceFactory;

public class CJView {

    private String templateName;
    private CServiceBase serviceBase;
    /**
     * This map is shared across renders of this view. The i18n and widget keys are overwritten on
     * every render, so any model stored under those names is replaced.
     */
    private HashMap<String, Object> models;

    public CJView() {
        this.models = new HashMap<>();
    }

    public CJView(String templateName) {
        this.templateName = templateName;
        this.models = new HashMap<>();
    }

    /**
     * Adding a name that already exists replaces the earlier model.
     */
    public void addModel(String name, Object model) {
        this.models.put(name, model);
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public byte[] getFileContent(String bundle, Locale locale) throws IOException {

        Mustache mustache = CDataContextFactory.getTemplate(this.templateName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        this.models.put("i18n", new TranslateBundleFunction(bundle, locale));
        this.models.put("widget", new WidgetBundleFunction(serviceBase));
        // Output goes through a UTF-8 writer and has to be flushed before toByteArray, or
        // characters still buffered would be missing.
        mustache.execute(new PrintWriter(new OutputStreamWriter(out, "UTF-8")), this.models).flush();
        out.close();
        return out.toByteArray();
    }

    /**
     * Performs the same rendering as getFileContent but into a String; the widget function uses
     * this to inline nested views.
     */
    public String getFileContent2String(String bundle, Locale locale) throws IOException {

        Mustache mustache = CDataContextFactory.getTemplate(this.templateName);
        StringWriter writer = new StringWriter();
        this.models.put("i18n", new TranslateBundleFunction(bundle, locale));
        this.models.put("widget", new WidgetBundleFunction(serviceBase));
        mustache.execute(writer, this.models).flush();

        return writer.toString();
    }

    /**
     * Template function that renders the registered widget whose name matches the section text.
     */
    public class WidgetBundleFunction implements TemplateFunction {

        CServiceBase serviceBase;

        public WidgetBundleFunction(CServiceBase serviceBase) {
            this.serviceBase = serviceBase;
        }

        @Override
        public String apply(String f) {

            List<CJWidget> ws = serviceBase.application.getWidgetList();
            if (ws != null) {
                for (CJWidget w : ws) {
                    if (w.getWidgetName().equals(f)) {
                        try {
                            // The class is loaded and initialised through CServiceFactory's class
                            // loader and needs an accessible no-argument constructor for
                            // newInstance.
                            Class cwidget = Class.forName(w.getWidgetFullName(), true, CServiceFactory.getClassLoader());
                            CWidget widget = (CWidget) cwidget.newInstance();
                            // The widget gets the same account, session, locale, API path, route,
                            // application, request and response as the page that renders it.
                            widget.account = serviceBase.account;
                            widget.session = serviceBase.session;
                            widget.locale = serviceBase.locale;
                            widget.apiPath = serviceBase.apiPath;
                            widget.route = serviceBase.route;
                            widget.application = serviceBase.application;
                            widget.request = serviceBase.request;
                            widget.response = serviceBase.response;
                            Object obj = widget.render();
                            if (obj instanceof CJView) {
                                CJView j = (CJView) obj;
                                j.setServiceBase(serviceBase);
                                // A view result inherits this serviceBase and renders with the
                                // application's i18n bundle and the current locale; any other
                                // result is inserted through toString.
                                return j.getFileContent2String(serviceBase.application.getI18n(), serviceBase.locale);
                            } else {
                                return obj.toString();
                            }

                        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IOException ex) {
                            // After a logged failure the loop moves on to later entries, so
                            // another widget with the same name can still render.
                            Logger.getLogger(CJView.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            }
            return "";
        }

    }

    /**
     * Template function that translates the section text through the resource bundle.
     */
    public class TranslateBundleFunction implements TemplateFunction {

        private ResourceBundle res;

        /**
         * If the bundle cannot be loaded, res stays null and apply returns its input unchanged.
         */
        public TranslateBundleFunction(String bundle, Locale locale) {
            try {
                this.res = ResourceBundle.getBundle(bundle, locale);
            } catch (Exception ex) {
            }
        }

        @Override
        public String apply(final String input) {
            if (this.res != null) {
                // A key missing from the bundle comes back unchanged; for example, an untranslated
                // key title renders as title.
                if (this.res.containsKey(input)) {
                    return this.res.getString(input);
                } else {
                    return input;
                }
            } else {
                return input;
            }
        }
    }

    public CServiceBase getServiceBase() {
        return serviceBase;
    }

    public void setServiceBase(CServiceBase serviceBase) {
        this.serviceBase = serviceBase;
    }
}
