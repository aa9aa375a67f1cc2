/*
 * Gives each new HTTP session its own guest account as a session attribute. getCurrentAccount
 * reads the attribute back, and it is removed when the session ends.
 */
package th.co.lanravex.cde.web.listener;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import th.co.lanravex.cde.aaa.CAccount;

@WebListener
public class CAccountFactory implements HttpSessionListener {

    // each session keeps its own guest account under this attribute
    private static final String currentRequestAccount = "X-GUEST-ACCOUNT";

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        System.out.println("request destroyed");
        se.getSession().removeAttribute(currentRequestAccount);
    }

    @Override
    public void sessionCreated(HttpSessionEvent se) {

        System.out.println("request initialized, request by: ");
        // A fresh account is built for every session, so changing one session's account does not
        // affect another's.
        CAccount account = new CAccount();
        account.setName("guest");
        account.setDataDomain("guest");
        se.getSession().setAttribute(currentRequestAccount, account);
    }

    /**
     * Returns null once the attribute has been removed, or if it was never set.
     */
    public static CAccount getCurrentAccount(HttpSession session) {
        return (CAccount) session.getAttribute(currentRequestAccount);
    }
}
