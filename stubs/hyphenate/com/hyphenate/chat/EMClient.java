/*
 * Stand-in for the Hyphenate chat SDK's EMClient (the SDK is not served). It works in this process:
 * it keeps the accounts with their passwords and one logged-in user at a time, as a device does.
 * Messages and conversations live in EMChatManager.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int INVALID_PASSWORD = 202;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;

    private static final EMClient sInstance = new EMClient();

    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, String> mNicks = new HashMap<String, String>();
    private final EMChatManager mChatManager = new EMChatManager(this);
    private String mCurrentUser;

    public static EMClient getInstance() {
        return sInstance;
    }

    public synchronized void createAccount(String userName, String password) throws HyphenateException {
        if (mPasswords.containsKey(userName)) {
            throw new HyphenateException(USER_ALREADY_EXIST, "User already exist");
        }
        mPasswords.put(userName, password);
    }

    /** Answers on a thread of its own, as the SDK does. */
    public void login(final String userName, final String password, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = checkLogin(userName, password);
                if (code == 0) {
                    callBack.onSuccess();
                    mChatManager.deliverOffline(userName);
                } else {
                    callBack.onError(code, code == INVALID_PASSWORD ? "Invalid password" :
                            code == USER_NOT_FOUND ? "User not found" : "User is already login");
                }
            }
        }).start();
    }

    private synchronized int checkLogin(String userName, String password) {
        String stored = mPasswords.get(userName);
        if (stored == null) {
            return USER_NOT_FOUND;
        }
        if (!stored.equals(password)) {
            return INVALID_PASSWORD;
        }
        // A login while a session is open is refused, whoever it is for, until logout.
        if (mCurrentUser != null) {
            return USER_ALREADY_LOGIN;
        }
        mCurrentUser = userName;
        return 0;
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        if (mCurrentUser == null) {
            return false;
        }
        mNicks.put(mCurrentUser, nick);
        return true;
    }

    public synchronized int logout(boolean unbindToken) {
        mCurrentUser = null;
        return 0;
    }

    public synchronized String getCurrentUser() {
        return mCurrentUser;
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }
}
