/*
 * Lists every conversation the chat SDK holds for the logged-in user and routes taps onward.
 * onResume copies the conversations from getAllConversations() into mConversations and notifies
 * the adapter. ConversationAdapter reads that list for each row, so the two must stay in step. A
 * row tap passes the conversation id as "userId" with "chatType" 1 to XNXChatActivity, and the
 * title bar's right view opens XNXMyChatMembersActivity. Nicks and avatars come from
 * XNXUserProfileEntity, keyed by the conversation id.
 */
package com.zenronor.qyjp.AfterLoginPublic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXUserProfileEntity;
import com.zenronor.qyjp.main.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat user's conversations: peer nick and avatar, last message, its time and the unread
 * count. A row opens the chat; the title's right text opens the contacts.
 */
public class XNXConversationListActivity extends Activity {

    /**
     * Filled only in onResume. Positions in it match the adapter's rows and the positions the
     * click handler receives.
     */
    private final List<EMConversation> mConversations = new ArrayList<EMConversation>();
    private ConversationAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnxconversation_list);

        TitleBar title = (TitleBar) findViewById(R.id.title);
        title.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XNXConversationListActivity.this, XNXMyChatMembersActivity.class));
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        mAdapter = new ConversationAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XNXConversationListActivity.this, XNXChatActivity.class);
                // For a one-to-one chat the conversation id is the peer's user id, passed under
                // the same "userId" key that XNXChatFragment reads.
                intent.putExtra("userId", mConversations.get(position).conversationId());
                intent.putExtra("chatType", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded each time, so a chat just read loses its unread count.
        mConversations.clear();
        // The map's values are taken in the map's own iteration order; no sorting is applied here.
        mConversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        mAdapter.notifyDataSetChanged();
    }

    private class ConversationAdapter extends BaseAdapter {
        /**
         * Month-day and 24-hour time without a year, created once per adapter and shared by every
         * row.
         */
        private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(XNXConversationListActivity.this)
                        .inflate(R.layout.ease_conversation_item, parent, false);
            }
            EMConversation conversation = mConversations.get(position);
            String peer = conversation.conversationId();
            // An empty or missing nick falls back to the raw id, so a peer without a saved profile
            // still gets a name.
            String nick = XNXUserProfileEntity.getNickName(XNXConversationListActivity.this, peer);
            String avatar = XNXUserProfileEntity.getAvatarURLPath(XNXConversationListActivity.this, peer);
            ((TextView) convertView.findViewById(R.id.name)).setText(nick != null && !nick.isEmpty() ? nick : peer);
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            // The image loader is called only when an avatar URL is known.
            if (avatar != null && !avatar.isEmpty()) {
                ImageLoader.getInstance().displayImage(avatar, avatarView);
            }
            // A conversation with no messages shows empty text and time instead of failing on a
            // null message.
            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.message)).setText(last == null ? "" : last.getBody().getMessage());
            ((TextView) convertView.findViewById(R.id.time)).setText(last == null ? "" : mFormat.format(new Date(last.getMsgTime())));
            TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            int count = conversation.getUnreadMsgCount();
            unread.setText(String.valueOf(count));
            // The count is hidden at zero; with 3 unread messages it shows "3".
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
