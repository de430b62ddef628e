/*
 * Shows one chat with a single peer, whose id comes from the fragment arguments, and sends plain
 * text to it. onCreateView reads the id, sets the title and wires up the list and the send button.
 * refresh() rebuilds mMessages from the chat SDK's conversation on every resume and after every
 * send. MessageAdapter reads mMessages directly, so each change to that list must be followed by
 * notifyDataSetChanged, as refresh() does. Rows use one of two layouts, chosen by whether the
 * message was addressed to the peer.
 */
package com.zenronor.qyjp.AfterLoginPublic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXUserProfileEntity;
import com.zenronor.qyjp.main.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One-to-one text chat with the user in the argument "userId" ("chatType" 1): the conversation's
 * messages, an input and 发送. The title is the peer's saved nick, else the id. Showing the chat
 * marks its messages read.
 */
public class XNXChatFragment extends Fragment {

    private String mUserId;
    private ListView mListView;
    private EditText mInput;
    /**
     * Shared with MessageAdapter. Only refresh() changes it, clearing and refilling it in place so
     * the adapter keeps the same list object.
     */
    private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
    private MessageAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be given arguments with a "userId" string before it is shown;
        // everything below, and refresh(), depend on it.
        mUserId = getArguments().getString("userId");
        View view = inflater.inflate(R.layout.ease_fragment_chat, container, false);

        String nick = XNXUserProfileEntity.getNickName(getActivity(), mUserId);
        ((TitleBar) view.findViewById(R.id.title)).setTitle(nick != null && !nick.isEmpty() ? nick : mUserId);

        mListView = (ListView) view.findViewById(R.id.message_list);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        mInput = (EditText) view.findViewById(R.id.et_sendmessage);
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a message of only spaces is dropped instead of sent.
                String text = mInput.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, mUserId));
                mInput.setText("");
                // Reloads the conversation so the new message appears at once and the list scrolls
                // to it.
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Rebuilds the list from the SDK each time instead of appending, and marks the chat read on
     * the way. When no conversation exists yet, the list stays empty.
     */
    private void refresh() {
        mMessages.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(mUserId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            mMessages.addAll(conversation.getAllMessages());
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest row, the last one in the list.
        mListView.setSelection(mMessages.size() - 1);
    }

    private class MessageAdapter extends BaseAdapter {
        private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // There are two row layouts, so the ListView recycles a row only into a position of
            // the same type.
            return 2;
        }

        /** 0 for a message this user sent, 1 for one received. */
        @Override
        public int getItemViewType(int position) {
            return mUserId.equals(mMessages.get(position).getTo()) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled convertView already has the layout for this position's type, so the
                // layout is picked only on first inflation.
                convertView = LayoutInflater.from(getActivity()).inflate(getItemViewType(position) == 0
                        ? R.layout.ease_row_sent_message : R.layout.ease_row_received_message, parent, false);
            }
            EMMessage message = mMessages.get(position);
            ((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getBody().getMessage());
            ((TextView) convertView.findViewById(R.id.timestamp)).setText(mFormat.format(new Date(message.getMsgTime())));
            return convertView;
        }
    }
}
