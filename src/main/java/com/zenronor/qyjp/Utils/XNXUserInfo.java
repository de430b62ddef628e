/*
 * Keeps the current user's type and id as public mutable fields on one instance, created on the
 * first getInstance call and shared afterwards.
 */
package com.zenronor.qyjp.Utils;

public class XNXUserInfo {
    public int mUserType;
    public String UserId;
    private static XNXUserInfo instance = null;
   
    public static XNXUserInfo getInstance() {
        if (instance == null) {
            instance = new XNXUserInfo();
        }
        return instance;
    }
}
