/*
 * Shows one school's details, taken from the launching intent, and a paged list of its classes,
 * each row with its own sign-up button. GetClassListTask asks for page mCurrentPage+1 in the
 * background. Its result on the UI thread sets the page counters, clears the old rows when page 1
 * arrives and appends one inflated row per class. Pull-down reloads from page 1; pull-up fetches
 * the next page until the reported total is reached. When no class rows are shown after a reply,
 * including a failed one, a school-wide sign-up button appears instead.
 */
package com.zenronor.qyjp.colligate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.web.MyWebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolActivity extends Activity {

	/**
	 * School record read from the launching intent under SchoolPrivateData.EXTRA_KEY; its id is
	 * sent with every class-list request.
	 */
	private SchoolPrivateData mSchoolInfo;
	private PullToRefreshScrollView mScrollView;
	private ProgressBar mProgressBar; 

	/**
	 * Paging state: mCurrentPage is the last page the server reported (0 before any reply), so
	 * each request asks for mCurrentPage+1 in pages of mPageSize rows, and mTotalPage caps pull-up
	 * loading.
	 */
	private int mPageSize = 12;
	private int mTotalPage = 1;
	private int mCurrentPage = 0;
	/**
	 * Class rows this activity added to master_layout; clearInfoView uses them to remove only
	 * these rows, and an empty list triggers the school-wide sign-up button.
	 */
	List<View> mList = new ArrayList<View>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_activity);
        
        mScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_list);
        mProgressBar = (ProgressBar)findViewById(R.id.loading);
        mSchoolInfo = getIntent().getParcelableExtra(SchoolPrivateData.EXTRA_KEY);

        ((TextView)findViewById(R.id.school)).setText(mSchoolInfo.mSchoolName);
        ((TextView)findViewById(R.id.teaching)).setText(mSchoolInfo.mSchoolType);
        ((TextView)findViewById(R.id.callno)).setText(mSchoolInfo.mRegTel);
        ((TextView)findViewById(R.id.address)).setText(mSchoolInfo.mAddress);
        ((TextView)findViewById(R.id.cardcount)).setText(Integer.toString(mSchoolInfo.mCarCount));
        
        final ImageView img = (ImageView)findViewById(R.id.image);
        
        // Tapping the phone row starts ACTION_CALL on the registered number, skipped when the
        // number is empty; that action needs the CALL_PHONE permission.
        findViewById(R.id.callno_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mSchoolInfo.mRegTel.isEmpty()){
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mSchoolInfo.mRegTel));
					startActivity(intent);
				}
			}
		});
        
        // Opens the school's file URL in the in-app web view, only when a URL is set.
        findViewById(R.id.schoolcontext_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mSchoolInfo.mFileUrl.isEmpty()){
					MainActivity.startWebView(SchoolActivity.this, MyWebViewActivity.class, mSchoolInfo.mFileUrl);
				}
			}
		});
        
        // The photo is loaded and made clickable only when an image URL exists; a tap passes that
        // URL to PhotoActivity under the key photo.
        if(mSchoolInfo.mSchImage != null && !mSchoolInfo.mSchImage.isEmpty()){
	        ImageLoader.getInstance().displayImage(mSchoolInfo.mSchImage, img);
	        img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	Intent intent = new Intent(SchoolActivity.this, PhotoActivity.class);
		        	intent.putExtra("photo", mSchoolInfo.mSchImage);
		        	startActivityForResult(intent,0);
				}
			});
        }
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);        
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		    @Override
		    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {	    
		    	// Resetting to 0 makes the request ask for page 1, and onPostExecute then clears
		    	// the old rows because the reply reports CurrentPage 1.
		    	mCurrentPage=0;
		    	mTotalPage = 1;
				new GetClassListTask().execute(new String[]{mSchoolInfo.mSchoolId,"","",Integer.toString(mCurrentPage+1),Integer.toString(mPageSize)});
		    }

		    @Override
		    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		    	// Example: after page 2 of 3 this asks for page 3; after page 3 of 3 it only stops
		    	// the spinner and shows a no-more-data toast.
		    	if(mCurrentPage+1<=mTotalPage){
		    		new GetClassListTask().execute(new String[]{mSchoolInfo.mSchoolId,"","",Integer.toString(mCurrentPage+1),Integer.toString(mPageSize)});
		    	}else{
		    		mScrollView.onRefreshComplete();
		    		showToast("没有更多数据了");
		    	}
		    }
		});
        
        mProgressBar.setVisibility(View.VISIBLE);
        // Arguments are school id, two empty filters, page number and page size, in the order
        // doInBackground hands them to NetHelper.getClassList; this first load asks for page 1.
        new GetClassListTask().execute(new String[]{mSchoolInfo.mSchoolId,"","",Integer.toString(mCurrentPage+1),Integer.toString(mPageSize)});
    }
	
    /**
     * Inflates one class row, appends it to master_layout and records it in mList; the row's
     * button carries its TeachClassData as a tag, so the click handler reads the class from the
     * view it receives.
     */
    private void addInfoView(TeachClassData data) {

    	LayoutInflater layoutInflater = LayoutInflater.from(this);
    	LinearLayout parant = (LinearLayout)findViewById(R.id.master_layout);
    	// attachToRoot false keeps the parent's layout params while leaving the single attach to
    	// addView below.
    	View view = layoutInflater.inflate(R.layout.list_item_class, parant,false);

    	parant.addView(view);
    	mList.add(view);

	    TextView name = (TextView)view.findViewById(R.id.name);
	    TextView type = (TextView)view.findViewById(R.id.cartype);

	    Button btn = (Button)view.findViewById(R.id.signup);
	    
	    name.setText(data.mClassName+" "+data.mAmount);
	    type.setText("培训车型: "+data.mCarType);
	    btn.setTag(data);
	    
	    btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			    
				TeachClassData  item = (TeachClassData)v.getTag();

	            // The sign-up screen receives this class's school and class ids and names, with an
	            // empty coach id.
	            Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
	            intent.putExtra("SchoolId",item.mSchoolId);
	            intent.putExtra("SchoolName",item.mSchoolName);
	            intent.putExtra("CoachId","");	            
	            intent.putExtra("ClassId",item.mClassId);
	            intent.putExtra("ClassName",item.mClassName);	            
	            startActivityForResult(intent, 0);
			}
		});
    }

    /**
     * Reveals the page-level sign-up button, used when no class rows are shown; it opens the same
     * sign-up screen with empty class id and name, so only the school is chosen.
     */
    private void addSignupButton() {

	    Button btn = (Button)findViewById(R.id.signup);

	    btn.setVisibility(View.VISIBLE);

	    btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

	            Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
	            intent.putExtra("SchoolId",mSchoolInfo.mSchoolId);
	            intent.putExtra("SchoolName",mSchoolInfo.mSchoolName);
	            intent.putExtra("CoachId","");	            
	            intent.putExtra("ClassId","");
	            intent.putExtra("ClassName","");	            
	            startActivityForResult(intent, 0);				
			}
		});
    }
    
    /**
     * Removes only the views tracked in mList, leaving other children of master_layout in place,
     * then forgets them.
     */
    private void clearInfoView() {
    	
    	LinearLayout parant = (LinearLayout)findViewById(R.id.master_layout);
    	
    	for(int i=0; i<mList.size();++i){
    		parant.removeView(mList.get(i));
    	}
       	mList.clear();
    }
    
    
	private class GetClassListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			return NetHelper.getClassList(params[0],params[1],params[2],params[3],params[4]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
	    	// Both spinners are stopped before parsing so they end on every path, failures
	    	// included.
	    	mScrollView.onRefreshComplete();
	    	mProgressBar.setVisibility(View.INVISIBLE);
	    	if(result != null && !result.isEmpty()){
	    		try {
	    			JSONObject jsonObject = new JSONObject(result);
	    			// The server's page numbers replace the local ones, so the next pull-up asks
	    			// for CurrentPage+1.
	    			mTotalPage = jsonObject.getInt("TotalPage");
	    			mCurrentPage = jsonObject.getInt("CurrentPage");
	    			// Page 1 means a fresh load, so old rows go before the new ones are added;
	    			// later pages append.
	    			if(1==mCurrentPage) clearInfoView();
	    			if(!jsonObject.isNull("Rows")){
	    				JSONArray JsonRows = jsonObject.getJSONArray("Rows");
						for(int i=0;i<JsonRows.length();++i) {
							TeachClassData item = new TeachClassData();
							// getString requires every field, so a row missing one throws and
							// skips the rest of the rows into the catch below.
							JSONObject object =  (JSONObject)JsonRows.get(i);
							item.mClassId = object.getString("ClassId");
							item.mSchoolId = object.getString("SchoolId");
							item.mSchoolName = object.getString("SchoolName");
							item.mClassName = object.getString("ClassName");
							item.mAmount = object.getString("Amount");
							item.mCarType = object.getString("CarType");
							item.mFileUrl = object.getString("FileUrl");
							addInfoView(item);
						}	    				
	    			}
	    			// With no rows shown, the school-wide sign-up button stands in for the class
	    			// list; the failure paths below do the same.
	    			if(mList.isEmpty()) addSignupButton();
				} catch (JSONException e) {
					e.printStackTrace();
					if(mList.isEmpty()) addSignupButton();
					showToast("查询班别列表失败");
				}
	    	}else{
	    		// A null or empty reply counts as a failed query.
	    		if(mList.isEmpty()) addSignupButton();
	    		showToast("查询班别列表失败");
	    	}
		}
	}

	public void showToast(String text) {
		MyToast.showCenterToast(getApplicationContext(),text,Toast.LENGTH_SHORT);
	}
}
