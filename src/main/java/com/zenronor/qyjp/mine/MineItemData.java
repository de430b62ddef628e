/*
 * Holds one row of the "mine" list, with its icon, text, badge count and click handler, for
 * MineListAdapter to render. An image id of 0, which the one-argument constructor leaves in place,
 * makes the adapter draw a separator row.
 */
package com.zenronor.qyjp.mine;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class MineItemData {
	// 没有icon id 则认为是分割线
	public int nImageId;
	// 文本
	public String mText;
	// 未读提醒数
	public int mBadgeNo = 0;
	// 对应点击事件响应
	public View.OnClickListener mOnClickListener;
	// 是否显示箭头
	public int nMore;
	
	private Activity mActivity;

	public MineItemData(Activity activity, int imgid, String text, int badgeno, View.OnClickListener onClickListener) {
		mActivity = activity;
		nImageId = imgid;
		mText = text;
		mBadgeNo = badgeno;
		mOnClickListener = onClickListener;
	}

	public MineItemData(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Shows a short, centred toast through the held activity's application context.
	 */
	public void  showText(String text) {
		Toast toast = Toast.makeText(mActivity.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0); // 中心显示
		toast.show();
	}
}
