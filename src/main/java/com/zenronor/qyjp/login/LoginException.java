/*
 * Checked exception whose only state is the message passed to Exception.
 */
package com.zenronor.qyjp.login;

public class LoginException extends Exception {
    public LoginException(String str) {
        super(str);
    }
}
