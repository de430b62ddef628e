package com.zenronor.qyjp.Utils;

import com.hyphenate.chat.EMClient;

/**
 * Chat helpers.
 */
public class XNXChatUtils {

    /**
     * Unread messages of all the logged-in chat user's conversations; 0 before any chat login.
     * Called from the UI thread and from the chat SDK's threads.
     */
    public static int getAllMsgUnreadCount() {
        return EMClient.getInstance().chatManager().getUnreadMsgsCount();
    }
}
