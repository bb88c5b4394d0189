/*
 * Mutable holder for a login id and password. Both stay null until their setters run, and each
 * getter returns whatever value was last set.
 */
package com.welvovio.SystemSetCloud.def;

public class LoginInfo {

    private String login_id            			= null;
    private String login_password= null;

    public LoginInfo() {
    	
    }

    public String get_loginId() {
        return login_id;
    }
    public String get_loginPassword() {
        return login_password;
    }
    
    public void set_loginId(String id) {
        this.login_id = id;
    }
    public void set_loginPassword(String lipassword) {
        this.login_password = lipassword;
    }
}
