package com.dravevo.core.model;

/**
 * Credentials the runtime fills into a login page, with the XPaths of the page's user name and
 * password fields and submit button.
 */
public class AutoLoginModel {
    private String userName;
    private String password;
    private String userNameXPath;
    private String passwordXPath;
    private String submitBtnXPath;

    public AutoLoginModel(String userName, String password, String userNameXPath, String passwordXPath, String submitBtnXPath) {
        this.userName = userName;
        this.password = password;
        this.userNameXPath = userNameXPath;
        this.passwordXPath = passwordXPath;
        this.submitBtnXPath = submitBtnXPath;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getUserNameXPath() {
        return userNameXPath;
    }

    public String getPasswordXPath() {
        return passwordXPath;
    }

    public String getSubmitBtnXPath() {
        return submitBtnXPath;
    }
}
