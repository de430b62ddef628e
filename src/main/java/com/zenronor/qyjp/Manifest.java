/*
 * Holds the app's custom MIPUSH_RECEIVE permission name as a string constant.
 */
package com.zenronor.qyjp;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.zenronor.qyjp.permission.MIPUSH_RECEIVE";
    }
}
