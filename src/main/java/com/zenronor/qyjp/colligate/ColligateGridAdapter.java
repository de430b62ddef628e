/*
 * Adapter for a fixed grid of seven shortcut tiles, built in the constructor with an icon and
 * label each. getView binds icon and label and stores the ItemContext as the tile's tag. The
 * adapter is also the single click listener for every tile: onClick reads the tag and switches on
 * mId to start the matching activity for a result through MainActivity.
 */
package com.zenronor.qyjp.colligate;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ColligateGridAdapter extends BaseAdapter implements View.OnClickListener {
	
	List<ItemContext> mList = new ArrayList<ItemContext>();
	private MainActivity mMainActivity;
	
	/**
	 * mId is the key onClick switches on, mImage a drawable resource id, and mText the label.
	 */
	private class ItemContext{
		
		public int mId = 0;
		public int mImage = 0;
		public String mText = "";
		
		public ItemContext(int id, int img, String text){
			mId = id;
			mImage = img;
			mText = text;
		}
	}
	

	public ColligateGridAdapter(MainActivity context) {
		
		mMainActivity = context;
		
		// Ids 0 to 6 equal the list positions and the cases in onClick, so a new tile needs a
		// matching case or its click does nothing.
		mList.add(new ItemContext(0, R.drawable.btn_xuechexuzhi, "学车须知"));
		mList.add(new ItemContext(1, R.drawable.btn_jiakaogonglue, "驾考攻略"));
		mList.add(new ItemContext(2, R.drawable.btn_jiaxiaojianjie, "驾校简介"));
		mList.add(new ItemContext(3, R.drawable.btn_jiaolianjianjie, "教练简介"));
		mList.add(new ItemContext(4, R.drawable.btn_baomingpng, "我要报名"));
		mList.add(new ItemContext(5, R.drawable.btn_zhengcezixun, "政策资讯"));
		mList.add(new ItemContext(6, R.drawable.btn_tonggaotongzhi, "通知公告"));
		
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.collogate_item, parent, false);
			// The listener is attached only when a tile is inflated; the per-bind tag tells
			// onClick which tile a reused view now shows.
			convertView.setOnClickListener(this);
		}
		
		ItemContext item = mList.get(position);
		
		ImageView imgView = (ImageView)convertView.findViewById(R.id.iv_item);
		TextView textView = (TextView)convertView.findViewById(R.id.tv_item);
		
		// The icon is set as the view's background, not its image source.
		imgView.setBackgroundResource(item.mImage);
		textView.setText(item.mText);
		
		convertView.setTag(item);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ItemContext item = (ItemContext)v.getTag();
		
		// There is no default case, so an id outside 0 to 6 is ignored.
		switch (item.mId) {
		case 0:
		{
			Intent intent=new Intent(mMainActivity, StudentFaqActivity.class);
			mMainActivity.startActivityForResult(intent, 0);
		}
			break;
		case 1:
		{
			Intent intent=new Intent(mMainActivity, RaidersActivity.class);
			
			intent.putExtra("url", "asd");
			mMainActivity.startActivityForResult(intent, 0);
		}
			break;
		case 2:
		{
			// Cases 2 and 3 both open SearchActivity and differ only in the SEACHACTIVITY_KEY
			// value, 0 and 1.
			Intent intent=new Intent(mMainActivity, SearchActivity.class);
			intent.putExtra(SearchActivity.SEACHACTIVITY_KEY, 0);
			mMainActivity.startActivityForResult(intent, 0);
		}
			break;
		case 3:
		{
			Intent intent=new Intent(mMainActivity, SearchActivity.class);
			intent.putExtra(SearchActivity.SEACHACTIVITY_KEY, 1);
			mMainActivity.startActivityForResult(intent, 0);
		}
			break;
		case 4:
		{
			// Also opens SearchActivity, but without SEACHACTIVITY_KEY, so SearchActivity reads
			// that value only from its own defaults.
			Intent intent=new Intent(mMainActivity, SearchActivity.class);
			intent.putExtra("url", "asd");
			mMainActivity.startActivityForResult(intent, 0);
		}
			break;
		case 5:
		{
			Intent intent=new Intent(mMainActivity, PolicyActivity.class);
			
			mMainActivity.startActivityForResult(intent, 0);
		}
			break;
		case 6:
		{
			Intent intent=new Intent(mMainActivity, NoticeActivity.class);
			mMainActivity.startActivityForResult(intent, 0);
		}
			break;
		}
	}
}
