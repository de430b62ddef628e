/*
 * Builds a title bar in code: a left ImageView that finishes the hosting Activity, a centered
 * white 24dp title, and a clickable right TextView. Callers get the right TextView through
 * getRightView or by its fixed id to attach their own handler. When the bar is inflated from XML,
 * the three-argument constructor reads un-namespaced Left, Text and Right resource attributes and
 * passes them to init. The one-argument constructor passes 0 and empty strings instead. Children
 * are added title, right, left, so the left button draws on top where they overlap.
 */
package com.zenronor.qyjp.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronor.qyjp.R;

/**
 * 标题栏组件
 */
public class TitleBar extends RelativeLayout {
	/**
	 * Used by init to build the children and by the left button, which casts it to an Activity.
	 */
	private Context context;
	private ImageView btnLeft;
	private TextView btnRight;
	private TextView tvTitle;

	public TitleBar(Context context) {
		super(context);
		this.context = context;
		init(0, "", "");
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// The lookup uses a null namespace, so the attribute must be written without a prefix, and
		// a missing one yields 0.
		int leftResIndex = attrs.getAttributeResourceValue(null, "Left", 0);

		int resIndex = attrs.getAttributeResourceValue(null, "Text", 0);
		String titleText = "";
		// Text and Right hold string resource ids resolved here; 0 means absent and leaves the
		// text "".
		if (0 != resIndex) {
			titleText = context.getResources().getText(resIndex).toString();
		}

		int rightTextId = attrs.getAttributeResourceValue(null, "Right", 0);
		String rightText = "";
		if (0 != rightTextId) {
			rightText = context.getResources().getText(rightTextId).toString();
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);

		init(leftResIndex, titleText, rightText);
	}

	private void init(int leftResIndex, String titleText, String rightText) {
		RelativeLayout.LayoutParams lp = null;

		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = dp2px(context, 10);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnLeft = new ImageView(context);
		btnLeft.setLayoutParams(lp);
		btnLeft.setPadding(dp2px(context, 4), dp2px(context, 8),
				dp2px(context, 10), dp2px(context, 8));
		// A resource id of 0, as the one-argument constructor passes, leaves the ImageView without
		// an image.
		btnLeft.setImageResource(leftResIndex);
		// 左侧按钮关闭所在的Activity
		btnLeft.setOnClickListener(new OnClickListener() {
			// Requires the context to be an Activity; with any other context this cast throws
			// ClassCastException on click.
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});

		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = dp2px(context, 10);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		tvTitle = new TextView(context);
		tvTitle.setLayoutParams(lp);
		tvTitle.setText(titleText);
		tvTitle.setTextColor(0xffffffff);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);

		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.rightMargin = dp2px(context, 10);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnRight = new TextView(context);
		btnRight.setLayoutParams(lp);
		btnRight.setGravity(Gravity.CENTER);
		btnRight.setText(rightText);
		btnRight.setTextColor(0xffffffff);
		btnRight.setClickable(true);
		// The fixed id lets an Activity reach the right button through findViewById as well as
		// through getRightView.
		btnRight.setId(R.id.btn_right_in_title_bar);
		btnRight.setPadding(dp2px(context, 4), dp2px(context, 0),
				dp2px(context, 4), dp2px(context, 0));

		addView(tvTitle);
		addView(btnRight);
		addView(btnLeft);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setRightText(String title) {
		btnRight.setText(title);
	}

	public TextView getRightView() {
		return btnRight;
	}

	/**
	 * Multiplies dp by the screen density and truncates toward zero: 10 dp at density 1.5 gives 15
	 * px, and 10 dp at 0.75 gives 7.5, which becomes 7.
	 */
	public static int dp2px(Context context, float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, context.getResources().getDisplayMetrics());
	}
}
