/*
 * Shows one feedback message passed in the intent under MessageData.EXTRA_KEY: its time, title,
 * content and reply, plus its handling state and its read state turned into text.
 */
package com.zenronor.qyjp.mine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.MessageData;

public class MessageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化布局
		setContentView(R.layout.message_activity);
		// 获取显示的消息
		MessageData msg = getIntent().getParcelableExtra(MessageData.EXTRA_KEY);
		// 显示时间
		findTextView(R.id.datetime).setText(msg.mFeedbackTime);
		// 显示问题
		findTextView(R.id.problem).setText(msg.mTitle);
		// 显示状态
		if (msg.mOpState == 0) {
			// mOpState values 0, 1 and 2 map to 待处理, 已处理 and 继续跟踪; any other value shows 未知.
			findTextView(R.id.status).setText("待处理");
		} else if (1 == msg.mOpState) {
			findTextView(R.id.status).setText("已处理");
		} else if (2 == msg.mOpState) {
			findTextView(R.id.status).setText("继续跟踪");
		} else {
			findTextView(R.id.status).setText("未知");
		}
		// 显示已读
		if (msg.mUserRead == 0) {
			// mUserRead values 0, 1 and 2 map to 待处理, 未读 and 已读; any other value shows 未知.
			findTextView(R.id.read).setText("待处理");
		} else if (1 == msg.mUserRead) {
			findTextView(R.id.read).setText("未读");
		} else if (2 == msg.mUserRead) {
			findTextView(R.id.read).setText("已读");
		} else {
			findTextView(R.id.read).setText("未知");
		}
		// 显示内容
		findTextView(R.id.content).setText(msg.mContent);
		// 显示回复
		findTextView(R.id.reply).setText(msg.mOpContent);
	}

	private TextView findTextView(int rid) {
		return (TextView) findViewById(rid);
	}
}
