/*
 * Holds a logged-in member's profile and session id as public fields, with a nested AccountInfo
 * carrying its own email, local and mobile values.
 */
package com.model;

public class LoginInfo {
    public String ssid;
    public String user_name;
    public String member_lv_id;
    public String lv;
    public int member_id;
    public String area;
    public String addr;
    public String mobile;
    public int sex;
    public String name;
    public String email;
    public float advance;
    public AccountInfo account;

    /**
     * A non-static inner class, so an instance needs an enclosing LoginInfo.
     */
    public class AccountInfo{
        public String email;
        public String local;
        public String mobile;
    }
}
