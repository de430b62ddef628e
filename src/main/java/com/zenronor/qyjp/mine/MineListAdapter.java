/*
 * Renders MineItemData rows. Items with image id 0 become separator rows; the others show their
 * icon and text, take the item's click listener and carry a badge. Each title view gets one
 * BadgeView, created on first use and kept in the view's tag, which is shown with the count or
 * hidden.
 */
package com.zenronor.qyjp.mine;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.badgeview.BadgeView;
import com.zenronor.qyjp.main.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面列表适配器
 */
public class MineListAdapter extends BaseAdapter {
	// 上下文
	private Context mContext;
	// 数据列表
	private List<MineItemData> mList = new ArrayList<MineItemData>();

	public MineListAdapter(Context context, List<MineItemData> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A fresh view is inflated unless the recycled one has id about_layout, and separator
		// items are inflated once more below, whatever this first step chose.
		MineItemData item = mList.get(position);
		// 没有则立即生成
		if (view == null || R.id.about_layout != view.getId()) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			// 判断是否为分割线
			if (item.nImageId == 0) {
				view = layoutInflater.inflate(R.layout.list_item_split, parent, false);
			} else { // 默认类型样式
				view = layoutInflater.inflate(R.layout.mine_item_layout, parent, false);
			}
		}
		// 查找视图
		if (item.nImageId == 0) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.list_item_split, parent, false);
		} else { // 默认类型样式
			view.setOnClickListener(mList.get(position).mOnClickListener);
			ImageView image = (ImageView) view.findViewById(R.id.icon_image);
			TextView name = (TextView) view.findViewById(R.id.title);
			// 显示数据
			image.setImageResource(item.nImageId);
			name.setText(item.mText);
			// 更新气泡数量
			BadgeView bv = (BadgeView) name.getTag();
			// The BadgeView is kept in the title view's tag, so a recycled row reuses its badge
			// instead of stacking a new one.
			if (bv == null) {
				bv = new BadgeView(mContext, name);
				name.setTag(bv);
			}
			// 根据消息动态显示隐藏气泡
			if (item.mBadgeNo > 0) {
				// 计算偏移量
				Rect bounds = new Rect();
				String s;
				// Counts above 99 show as "99+": 150 gives "99+" and 7 gives "7".
				if (99 < item.mBadgeNo) {
					s = "99+";
				} else {
					s = Integer.toString(item.mBadgeNo);
				}
				String temp = item.mText + " " + s;
				name.getPaint().getTextBounds(temp, 0, temp.length(), bounds);
				// The right padding is a quarter of the pixel width of the text, a space and the
				// count, and top and bottom each get 10dp, which makes room for the badge beside
				// the text.
				int right = bounds.width() / 4;
				int top = TitleBar.dp2px(mContext, 10);
				name.setPadding(0, top, right, top);

				// 设置显示数量
				bv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				bv.setText(s);
				bv.show();
			} else {
				// A count of 0 or less hides the badge, so a recycled row does not keep an old
				// count.
				bv.hide();
			}
		}
		return view;
	}
}
