/*
 * Abstract base for services that holds the request context in public fields: application, request
 * and response messages, route, account, locale and session. Its helpers read that state, so
 * locale and account should be set before getResourceBundle or getDataContext is called.
 */
package th.co.lanravex.cde.core;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import th.co.lanravex.cde.aaa.CAccount;
import th.co.lanravex.cde.collection.CJApplication;
import th.co.lanravex.cde.collection.CJMessage;
import th.co.lanravex.cde.collection.CJRoute;
import th.co.lanravex.cde.data.CDataContext;
import th.co.lanravex.cde.web.listener.CDataContextFactory;
import th.co.lanravex.cde.web.listener.CServiceFactory;

public abstract  class CServiceBase {

    public CJApplication application;
    public CJMessage request;
    public CJMessage response;
    public CJRoute route;
    public CAccount account;
    public String apiPath;
    public Locale locale;
    public String currentPaht;
    public Map<String, Object> session;

    public ResourceBundle getResourceBundle(String bundleName) {
        // Uses the locale field; ResourceBundle.getBundle throws NullPointerException if it is
        // null.
        return ResourceBundle.getBundle(bundleName, locale);
    }

    public CDataContext getDataContext() {
        String contextName = "default";
        return getDataContext(contextName);
    }

    public CDataContext getDataContext(String contextName) {

        CDataContext context = CDataContextFactory.getDataContext(contextName);
        // Each context handed out is given this service's current account.
        context.setAccount(account);

        return context;

    }

    public void getServiceContext() {

        CServiceFactory.getApplication("cccc");

    }

}
