/*
 * Read-only pair of a platform name and a company account number, filled from JSON.
 */
package com.drasalor.tdwt.entity;

/**
 * Company account bound to the user.
 */
public class UserEntInfo {
    private String platformName;
    private String phone; //企业账号

    public String getPlatformName() {
        return platformName;
    }

    public String getPhone() {
        return phone;
    }
}
