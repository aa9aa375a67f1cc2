package th.co.lanravex.cde.aaa;

import th.co.lanravex.cde.annotation.CIOperation;
import th.co.lanravex.cde.annotation.CIParam;
import th.co.lanravex.cde.annotation.CIService;

/**
 * Only info requires a signed-in account; signin and signout leave Authentication at its default
 * of false.
 */
@CIService(Uri = "/authen")
public interface CIAuthentication {

    /**
     * Signin
     *
     * @param username
     * @param password
     * @return Profile
     */
    @CIOperation(Name = "Authentication", Uri = "/signin")
    public CAccount signin(@CIParam(Name = "username") String username, @CIParam(Name = "password") String password);

    /**
     * Signout
     *
     * @return boolean
     */
    @CIOperation(Name = "signout", Uri = "/signout")
    public boolean signout();

    /**
     * Profile of the signed-in account
     *
     * @return Profile
     */
    @CIOperation(Name = "Info", Uri = "/info", Authentication = true, ResourceCode = "*")
    public CAccount info();

}
