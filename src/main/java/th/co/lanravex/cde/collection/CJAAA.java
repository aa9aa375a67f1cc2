/*
 * Mutable holder for authentication settings: the sign-in form and API, the logout API, the
 * welcome page and a session timeout. It only stores values, and nothing here checks them.
 */
package th.co.lanravex.cde.collection;

public class CJAAA {

    private String authenForm;
    private String authenAPI;
    private String welcomePage;
    /**
     * This is a primitive int, so an unset timeout reads as 0 rather than null.
     */
    private int sessionTimeOut;
    private String logoutAPI;

    public String getAuthenForm() {
        return authenForm;
    }

    public void setAuthenForm(String authenForm) {
        this.authenForm = authenForm;
    }

    public String getAuthenAPI() {
        return authenAPI;
    }

    public void setAuthenAPI(String authenAPI) {
        this.authenAPI = authenAPI;
    }

    public String getWelcomePage() {
        return welcomePage;
    }

    public void setWelcomePage(String welcomePage) {
        this.welcomePage = welcomePage;
    }

    public int getSessionTimeOut() {
        return sessionTimeOut;
    }

    public void setSessionTimeOut(int sessionTimeOut) {
        this.sessionTimeOut = sessionTimeOut;
    }

    public String getLogoutAPI() {
        return logoutAPI;
    }

    public void setLogoutAPI(String logoutAPI) {
        this.logoutAPI = logoutAPI;
    }

}
