package th.co.lanravex.cde.web.listener;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import th.co.lanravex.cde.aaa.CAccount;

@WebListener
public class CAccountFactory implements HttpSessionListener {

    private static CAccount currentRequestAccount;

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        System.out.println("request destroyed");
        currentRequestAccount = null;
    }

    @Override
    public void sessionCreated(HttpSessionEvent se) {

        System.out.println("request initialized, request by: ");
        currentRequestAccount = new CAccount();
        currentRequestAccount.setName("guest");
        currentRequestAccount.setDataDomain("guest");
    }

    public static CAccount getCurrentAccount() {
        return currentRequestAccount;
    }
}
