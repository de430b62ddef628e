/*
 * Hosts the chat screen: it inflates a container layout, creates an XNXChatFragment, gives it this
 * activity's intent extras as its arguments, and adds it to content_container.
 */
package com.zenronor.qyjp.AfterLoginPublic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenronor.qyjp.R;

public class XNXChatActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnxchat);

        XNXChatFragment chatFragment = new XNXChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.content_container, chatFragment).commit();
    }
}
