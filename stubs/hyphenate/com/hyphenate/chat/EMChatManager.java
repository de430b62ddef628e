/*
 * Stand-in for the Hyphenate chat SDK's EMChatManager (the SDK is not served). The conversations of
 * every user are kept in this process, as the chat server would keep them: a message sent to a user
 * who is not logged in waits in that user's conversation, unread, and reaches the message listeners
 * when that user logs in.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient mClient;
    private final Map<String, Map<String, EMConversation>> mConversations =
            new HashMap<String, Map<String, EMConversation>>();
    private final Map<String, List<EMMessage>> mOffline = new HashMap<String, List<EMMessage>>();
    private final List<EMMessageListener> mListeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        mClient = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        mListeners.remove(listener);
    }

    private synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = mConversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, EMConversation>();
            mConversations.put(user, map);
        }
        return map;
    }

    /** The logged-in user's conversations by peer; empty when nobody is logged in. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        String user = mClient.getCurrentUser();
        if (user == null) {
            return Collections.emptyMap();
        }
        return new LinkedHashMap<String, EMConversation>(conversationsOf(user));
    }

    /** The logged-in user's conversation with that peer, or null when they have none. */
    public synchronized EMConversation getConversation(String username) {
        return getAllConversations().get(username);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Sends from the logged-in user; the peer finds it unread in its conversation with the sender. */
    public void sendMessage(EMMessage message) {
        synchronized (this) {
            String from = mClient.getCurrentUser();
            if (from == null) {
                return;
            }
            message.setFrom(from);
            conversation(from, message.getTo()).add(message, false);
            conversation(message.getTo(), from).add(message, true);
            List<EMMessage> waiting = mOffline.get(message.getTo());
            if (waiting == null) {
                waiting = new ArrayList<EMMessage>();
                mOffline.put(message.getTo(), waiting);
            }
            waiting.add(message);
        }
    }

    private EMConversation conversation(String owner, String peer) {
        Map<String, EMConversation> map = conversationsOf(owner);
        EMConversation conversation = map.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            map.put(peer, conversation);
        }
        return conversation;
    }

    /** Called after a login: hands the messages that waited for this user to the listeners. */
    void deliverOffline(String user) {
        List<EMMessage> waiting;
        synchronized (this) {
            waiting = mOffline.remove(user);
        }
        if (waiting != null && !waiting.isEmpty()) {
            for (EMMessageListener listener : mListeners) {
                listener.onMessageReceived(waiting);
            }
        }
    }
}
