/*
 * Checks sign-ins against a fixed table of two users and builds the account the engine keeps for
 * the session. info returns the inherited account field, and signout only returns true.
 */
package th.co.lanravex.demo.service;

import java.util.Map;

import th.co.lanravex.cde.aaa.CAccount;
import th.co.lanravex.cde.aaa.CIAuthentication;
import th.co.lanravex.cde.core.CServiceBase;

/**
 * Signs in the example's own users; each gets the resource code NOTES and a data domain of its
 * own.
 */
public class DemoAuthentication extends CServiceBase implements CIAuthentication {

    private static final Map<String, String> USERS = Map.of("alice", "wonderland", "bob", "builder");

    @Override
    public CAccount signin(String username, String password) {
        // An unknown user gives null from get, and equals(null) is false, so an unknown name fails
        // like a wrong password. A null username returns before the lookup, because get(null) on a
        // Map.of map throws.
        if (username == null || password == null || !password.equals(USERS.get(username))) {
            return null;
        }
        CAccount signed = new CAccount();
        signed.setCode(username);
        signed.setName(username);
        signed.setDataDomain(username);
        signed.getResources().add("NOTES");
        return signed;
    }

    @Override
    public boolean signout() {
        return true;
    }

    @Override
    public CAccount info() {
        return account;
    }
}
