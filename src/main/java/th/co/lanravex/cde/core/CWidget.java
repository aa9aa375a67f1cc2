/*
 * Abstract base for widgets that carry the same public request context as CServiceBase and produce
 * their output through render. getDataContext fetches a named context from CDataContextFactory and
 * attaches the widget's account, so account should be set first.
 */
package th.co.lanravex.cde.core;

import java.util.Locale;
import java.util.Map;

import th.co.lanravex.cde.aaa.CAccount;
import th.co.lanravex.cde.collection.CJApplication;
import th.co.lanravex.cde.collection.CJMessage;
import th.co.lanravex.cde.collection.CJRoute;
import th.co.lanravex.cde.data.CDataContext;
import th.co.lanravex.cde.web.listener.CDataContextFactory;

public abstract  class CWidget {

    public CJApplication application;
    public CJMessage request;
    public CJMessage response;
    public CJRoute route;
    public CAccount account;

    public String apiPath;
    public Locale locale;
    public String currentPaht;
    public Map<String, Object> session;

    /**
     * The return type is Object, so each subclass chooses the form of its output.
     */
    public abstract  Object render();


    public CDataContext getDataContext() {
        String contextName = "default";
        return getDataContext(contextName);
    }

    public CDataContext getDataContext(String contextName) {

        CDataContext context = CDataContextFactory.getDataContext(contextName);
        context.setAccount(account);

        return context;

    }

}
