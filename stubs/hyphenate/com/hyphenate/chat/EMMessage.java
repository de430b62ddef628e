/*
 * Stand-in for the Hyphenate chat SDK's EMMessage (the SDK is not served): a text message between
 * two chat users.
 */
package com.hyphenate.chat;

public class EMMessage {
    private String mFrom;
    private final String mTo;
    private final EMTextMessageBody mBody;
    private final long mMsgTime = System.currentTimeMillis();

    private EMMessage(String to, EMTextMessageBody body) {
        mTo = to;
        mBody = body;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(username, new EMTextMessageBody(content));
    }

    void setFrom(String from) {
        mFrom = from;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public EMTextMessageBody getBody() {
        return mBody;
    }

    public long getMsgTime() {
        return mMsgTime;
    }
}
