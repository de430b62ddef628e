/*
 * Stand-in for the Hyphenate chat SDK's EMConversation (the SDK is not served): one user's messages
 * with one peer, and how many of them that user has not read.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String mConversationId;
    private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
    private int mUnreadCount;

    EMConversation(String conversationId) {
        mConversationId = conversationId;
    }

    synchronized void add(EMMessage message, boolean unread) {
        mMessages.add(message);
        if (unread) {
            mUnreadCount++;
        }
    }

    public String conversationId() {
        return mConversationId;
    }

    public synchronized int getUnreadMsgCount() {
        return mUnreadCount;
    }

    public synchronized void markAllMessagesAsRead() {
        mUnreadCount = 0;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(mMessages);
    }

    public synchronized EMMessage getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }
}
