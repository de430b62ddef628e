/*
 * Shows one coach's details, passed in as a parcelable extra, and below them a paged list of
 * classes for that coach's school, fetched from the network. Pulling down resets to page one and
 * pulling up asks for the next page. GetClassListTask runs the request off the UI thread and
 * rebuilds or extends the class rows in onPostExecute. mCurrentPage and mTotalPage are shared
 * between the refresh listener and the task, and only the server's JSON reply changes them after a
 * request. When no class rows exist, a general sign-up button is shown instead.
 */
package com.zenronor.qyjp.colligate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachActivity extends Activity {

	private PullToRefreshScrollView mScrollView;
	
	private CoachPrivateData mCoachInfo;
	
	private ProgressBar mProgressBar;

	/**
	 * Sent as the page-size argument of every class-list request.
	 */
	private int mPageSize = 12;
	/**
	 * Starts at 1 so the first pull-up check passes before any reply has arrived; each reply then
	 * overwrites it with the server's TotalPage.
	 */
	private int mTotalPage = 1;
	/**
	 * Holds the last page the server reported, with 0 meaning none yet; requests always ask for
	 * mCurrentPage + 1, so pages on the wire are 1-based.
	 */
	private int mCurrentPage = 0;
	
	/**
	 * Tracks only the class rows this activity inflated, so clearing removes them without touching
	 * the other children of master_layout.
	 */
	List<View> mList = new ArrayList<View>();
	
	protected void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coach_activity);
		
		
		mScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_list);
		mProgressBar = (ProgressBar)findViewById(R.id.loading);
		
		Intent intent = getIntent();
		// Every later line dereferences mCoachInfo, so the starting intent must carry this extra.
		mCoachInfo = intent.getParcelableExtra(CoachPrivateData.EXTRA_KEY);
		
		
		final TextView name = (TextView)findViewById(R.id.coach_name);
		name.setText(mCoachInfo.mCoachName);
		
		TextView teach = (TextView)findViewById(R.id.coach_teach);
		teach.setText(mCoachInfo.mTechType);
		
		TextView mobile = (TextView)findViewById(R.id.coach_mobile);
		mobile.setText(mCoachInfo.mMobile);
		
		
		TextView school = (TextView)findViewById(R.id.coach_school);
		school.setText(mCoachInfo.mSchoolName);
		
		TextView area = (TextView)findViewById(R.id.coach_area);
		area.setText(mCoachInfo.mArea);
		
		TextView sex = (TextView)findViewById(R.id.coach_sex);
		sex.setText(mCoachInfo.mSex);
		
		final ImageView img = (ImageView)findViewById(R.id.image);
		
		// 加入拨打电话的功能
		findViewById(R.id.callno_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Assumes mMobile is non-null; an empty number does nothing.
				if (!mCoachInfo.mMobile.isEmpty()){
					
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mCoachInfo.mMobile));    
		            
					
					// The call starts only if CALL_PHONE is already granted; otherwise the click
					// does nothing and no permission prompt is shown.
					if (ActivityCompat.checkSelfPermission(CoachActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
			            
			        	startActivity(intent);
			            
			        }
					
				}
			}});
		
		// 加载图片
		if (mCoachInfo.mCoachImage != null && !mCoachInfo.mCoachImage.isEmpty()){
			
			ImageLoader.getInstance().displayImage(mCoachInfo.mCoachImage, img);
			
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(CoachActivity.this, PhotoActivity.class);
					intent.putExtra("photo", mCoachInfo.mCoachImage);
					startActivityForResult(intent, 0);	
				}});
		}
		
		// BOTH enables pull-down (reload from page one) and pull-up (next page).
		mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Set a listener to be invoked when the list should be refreshed.
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// Both counters are reset before the request, so a later pull-up can't skip ahead
				// of the fresh reply.
				mCurrentPage = 0;
				mTotalPage = 1;
				// Argument order is school id, two empty strings, page number, page size;
				// GetClassListTask passes them to NetHelper.getClassList in that order.
				String value[] = {mCoachInfo.mSchoolId, "", "", Integer.toString(mCurrentPage + 1), Integer.toString(mPageSize)};
				
				new GetClassListTask().execute(value);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// Example: after a reply with CurrentPage 2 and TotalPage 3, the check 3 <= 3
				// passes and page 3 is requested; once CurrentPage is 3, 4 <= 3 fails and the "no
				// more data" toast is shown.
				if (mCurrentPage + 1 <= mTotalPage){
					
					String value[] = {mCoachInfo.mSchoolId, "", "", Integer.toString(mCurrentPage + 1), Integer.toString(mPageSize)};
					new GetClassListTask().execute(value);
					
				}else{
					
					// The refresh indicator must be ended by hand here, because no task runs that
					// would end it.
					mScrollView.onRefreshComplete();
					showToast("没有更多数据了");
				}
			}
			
		});
		
		// 开始联网获取数据
		mProgressBar.setVisibility(View.VISIBLE);
				
		String value[] = {mCoachInfo.mSchoolId, "", "", Integer.toString(mCurrentPage + 1), Integer.toString(mPageSize)};
		new GetClassListTask().execute(value);
	}
	
	// 分页获取班别列表
	private class GetClassListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			
			String result = NetHelper.getClassList(params[0], params[1], params[2], params[3], params[4]);
			return result;
		}
		
		@Override
        protected void onPostExecute(String result) {
			
            super.onPostExecute(result);
            
            // Ends the pull indicator and hides the first-load spinner whether or not the reply
            // can be parsed.
            mScrollView.onRefreshComplete();
            mProgressBar.setVisibility(View.INVISIBLE);
            
            // The do/while(false) gives a block that break can leave: an empty reply jumps to the
            // failure handling below, while a parsed reply returns early and skips it.
            do {
            	
            	if (result == null || result.isEmpty()){
					break;
				}
				
				try {
					
					JSONObject jsonObject = new JSONObject(result);
					mTotalPage = jsonObject.getInt("TotalPage");					
					mCurrentPage = jsonObject.getInt("CurrentPage");
					
					// 如果是刷新数据的话, 那么就要把原来的数据清掉
					if (1 == mCurrentPage){
						clearInfoView();
					}

					if (!jsonObject.isNull("Rows")){
						
						TeachClassData item = null;
						
						JSONArray JsonRows = jsonObject.getJSONArray("Rows");
						for(int i = 0; i < JsonRows.length(); i++){
						
							item = new TeachClassData();
							
							JSONObject object = (JSONObject)JsonRows.get(i);
							item.mClassId = object.getString("ClassId");
							item.mSchoolId = object.getString("SchoolId");
							item.mSchoolName = object.getString("SchoolName");
							item.mClassName = object.getString("ClassName");
							item.mAmount = object.getString("Amount");
							item.mCarType = object.getString("CarType");
							item.mFileUrl = object.getString("FileUrl");
						
							// 把新收到的view加入到当前的view中去
							addInfoView(item);
						}
					}
					
					// Shows the general sign-up button when the reply held no rows at all.
					if (mList.isEmpty()){
						addSignupButton(); // 总要添加一个报名
					}
					return;
					
				} catch (JSONException e) {
					// A JSONException falls through to the failure toast; rows added before the
					// bad entry stay on screen.
					e.printStackTrace();
				}
				
            }while(false);
            
            // Failure path: with no class rows, sign-up stays reachable through the general
            // button.
            if (mList.isEmpty()){
				addSignupButton(); // 总要添加一个报名
			}
            
            showToast("查询班别列表失败");
        }
	}
	
	/**
	 * Inflates one class row into master_layout and records it in mList. Inflating with
	 * attachToRoot false and then calling addView applies the parent's layout params. The
	 * TeachClassData is stored as the button's tag, so the click handler opens SignupActivity with
	 * that row's school and class plus this activity's coach.
	 */
	private void addInfoView(TeachClassData data){
		
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout parant = (LinearLayout)findViewById(R.id.master_layout);
		
		View view = inflater.inflate(R.layout.list_item_class, parant, false);
		parant.addView(view);
		mList.add(view);
		
		TextView name = (TextView)view.findViewById(R.id.name);
		TextView type = (TextView)view.findViewById(R.id.cartype);
		Button btn = (Button)view.findViewById(R.id.signup);
		
		name.setText(data.mClassName + " " + data.mAmount);
		type.setText("培训车型: " + data.mCarType);
		btn.setTag(data);
		
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				TeachClassData item = (TeachClassData)v.getTag();
				
				Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
				
				intent.putExtra("SchoolId", item.mSchoolId);
				intent.putExtra("SchoolName", item.mSchoolName);
				intent.putExtra("CoachId", mCoachInfo.mCoachId);
				intent.putExtra("CoachName", mCoachInfo.mCoachName);
				intent.putExtra("ClassId", item.mClassId);
				intent.putExtra("ClassName", item.mClassName);
				
				startActivityForResult(intent, 0);
			}});
	}
	
	/**
	 * Reveals the layout's own sign-up button, not a row. It opens SignupActivity with the coach's
	 * school and empty class id and name, so sign-up goes ahead without a chosen class. Calling it
	 * again only replaces the listener.
	 */
	private void addSignupButton(){
		
		Button btn = (Button)findViewById(R.id.signup);
		btn.setVisibility(View.VISIBLE);
		
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
				
				intent.putExtra("SchoolId", mCoachInfo.mSchoolId);
				intent.putExtra("SchoolName", mCoachInfo.mSchoolName);
				intent.putExtra("CoachId", mCoachInfo.mCoachId);
				intent.putExtra("CoachName", mCoachInfo.mCoachName);
				intent.putExtra("ClassId", "");
				intent.putExtra("ClassName", "");
				
				startActivityForResult(intent, 0);
			}});
	}
	
	private void clearInfoView(){
		
		LinearLayout parant = (LinearLayout)findViewById(R.id.master_layout);
		
		// Removes only the tracked rows, then empties mList so the empty checks after a reload
		// start from zero.
		for(int i = 0; i < mList.size(); i++){
			parant.removeView(mList.get(i));
		}
		
		mList.clear();
	}
	
	public void showToast(String value){
		MyToast.showCenterToast(getApplicationContext(), value, Toast.LENGTH_SHORT);
	}
}
