/*
 * Searches schools or coaches by keyword and shows the paged results in one pull-to-refresh list.
 * Two counters choose the query by parity: mSearchClassType picks school (odd) or coach (even)
 * search, and mViewType picks which field the keyword fills. Every search goes through searchData,
 * which builds a query string and starts GetSchoolTask or GetCoachTask. Their results are parsed
 * on the UI thread, replacing the list on page 1 and appending on later pages, before a new
 * adapter and refresh listener are installed. The paging fields and mKeyword are shared by the
 * title button, the view-type button, the keyboard search action, the text watcher and both pull
 * directions.
 */
package com.zenronor.qyjp.colligate;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.main.InfoDataArry;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.main.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener{

	/**
	 * Intent extra with the starting search type; onCreate's first click adds one to it, so the
	 * default 0 starts a school search.
	 */
	public static String SEACHACTIVITY_KEY = "com.zenronor.qyjp.seach";
	
	/**
	 * Title-button text, indexed by mSearchClassType % 2.
	 */
	private static final int mClassButtonText[] = {R.string.search_school_text,R.string.search_coash_text};
	/**
	 * View-type button icons, indexed by [mSearchClassType % 2][mViewType % 2].
	 */
	private static final int mImageSrc[][] = {
										{R.drawable.btn_coach_area1_bg,R.drawable.btn_coach_area2_bg},
										{R.drawable.btn_school_area1_bg,R.drawable.btn_school_area2_bg}
									};

	/**
	 * Only the parity of these two counters matters; each button tap adds one and so flips it.
	 */
	private int mViewType=0;
	private int mSearchClassType=0;
	private EditText mSearchEdit = null;
	private ImageView mImageView = null;
	private TextView mSearchClassButton = null;
	private ProgressBar mProgressBar = null; 
	private PullToRefreshListView mListView;
    private BaseAdapter mSchoolListAdapter;
    private BaseAdapter mCoachListAdapter;

    private int mPageSize = 12;
	private int mTotalPage = 1;
	private int mCurrentPage = 0;
	/**
	 * Keyword captured at the last explicit search; pull-to-refresh reuses it rather than
	 * rereading the edit box.
	 */
	private String mKeyword="";
	private InfoDataArry<String, SchoolPrivateData> mSchoolList = new InfoDataArry<String,SchoolPrivateData>();
	private InfoDataArry<String, CoachPrivateData> mCoachList = new InfoDataArry<String,CoachPrivateData>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity);
        mSearchClassType =  getIntent().getIntExtra(SEACHACTIVITY_KEY,0);
        
		TitleBar titleBar = (TitleBar)findViewById(R.id.title);
		mSearchEdit = (EditText)findViewById(R.id.search);
		mImageView = (ImageView)findViewById(R.id.button_viewtype);
		mProgressBar = (ProgressBar)findViewById(R.id.loading); 
		mSearchClassButton = titleBar.getRightView();
		mListView = (PullToRefreshListView)findViewById(R.id.search_school_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mImageView.setOnClickListener(this);
		mSearchClassButton.setOnClickListener(this);
		
		mSearchEdit.setOnEditorActionListener(searchListener);
		mSearchEdit.addTextChangedListener(textWatcher);	
		// This listener replaces the one set just above, so the activity's onClick only receives
		// the view-type button.
		mSearchClassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mKeyword=mSearchEdit.getText().toString();
				mTotalPage = 1;
				mCurrentPage = 0;
				
				// Flipping the parity switches between school and coach search; paging restarts at
				// page 1 with the current text.
				++mSearchClassType;
				setButtonStatus();
				searchData(mKeyword,true);
			}
		});
				
		// Runs the first search: with the default extra 0 the type becomes 1, and since mViewType
		// is 0 that is a school search by school name.
		mSearchClassButton.performClick();
    }

    @Override
    public void onClick(View v) {
    	
        switch (v.getId()) {
            case R.id.button_viewtype :
            	mKeyword=mSearchEdit.getText().toString();
				mTotalPage = 1;
				mCurrentPage = 0;
            	
            	// Flipping mViewType moves the keyword to the other search field and reloads from
            	// page 1.
            	++mViewType;
            	setButtonStatus();
            	searchData(mKeyword,true);
            	break;
        }
    }
    
    /**
     * Updates title text and icon to match both parities; call it after changing either counter.
     */
    private void setButtonStatus(){
    	
    	mSearchClassButton.setText(mClassButtonText[mSearchClassType %2]);
		mImageView.setImageResource(mImageSrc[mSearchClassType %2][mViewType %2]);
    }

	/**
	 * Routes the keyword by parity. Example: type 1, view 0 searches schools by name; type 0, view
	 * 1 searches coaches by area. progr shows the full progress bar; pull-to-refresh passes false
	 * because the list shows its own indicator.
	 */
	private void searchData(String keyword, boolean progr){
		
		if(1 == mSearchClassType % 2){
			if(1 == mViewType % 2){
				searchSchoolData(keyword,"",progr);
			}else if(0 == mViewType%2){
				searchSchoolData("",keyword,progr);
			}
		}else{
			if(1 == mViewType % 2){
				searchCoachData("",keyword,"","",progr);
			}else if(0 == mViewType%2){
				searchCoachData("","","",keyword,progr);
			}
		}
	}

	private TextView.OnEditorActionListener searchListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the keyboard's search action starts a new page-1 search; true is returned
				// for every action id.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					
           				mKeyword=mSearchEdit.getText().toString();
						mTotalPage = 1;
        				mCurrentPage = 0;						
						searchData(mKeyword,true);

			    }
				return true;
			}
	};
	
	private class GetSchoolTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			return NetHelper.searchSchool(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {

	    	// Both spinners stop before parsing so they end even when the reply is null or
	    	// malformed.
	    	mListView.onRefreshComplete();
	    	mProgressBar.setVisibility(View.GONE);
	    	
	    	setSchoolData(result);
		}
	}
	
	void searchSchoolData(String area,String name,boolean progr){
		
		// Example: with mCurrentPage 2 this yields &PageSize=12&CurrentPage=3; area and name are
		// URL-encoded and left out when empty.
		String values = "&PageSize="+ Integer.toString(mPageSize)+ "&CurrentPage=" + Integer.toString(mCurrentPage+1);
		
		if(!area.isEmpty()) values += "&Area="  + NetHelper.encodeUrlValue(area);
		if(!name.isEmpty()) values += "&SchoolName="   + NetHelper.encodeUrlValue(name);
		if(mProgressBar!=null && progr) mProgressBar.setVisibility(View.VISIBLE);
		new GetSchoolTask().execute(new String[]{values});
	}
	
	/**
	 * A null reply changes nothing, not even the adapter; a malformed one keeps the current list
	 * but still rebuilds the adapter.
	 */
	private void setSchoolData(String data){

		if(data != null){

	    	try {	    		
	    		// Rows are collected into a fresh list keyed by school id first, so page 1 can
	    		// replace the shared list outright while later pages add their rows to it.
	    		InfoDataArry<String, SchoolPrivateData> list = new InfoDataArry<String,SchoolPrivateData>();
				JSONObject jsonObject = new JSONObject(data);
				mTotalPage = jsonObject.getInt("TotalPage");
				mCurrentPage = jsonObject.getInt("CurrentPage");

				if(!jsonObject.isNull("Rows")){
					JSONArray JsonRows = jsonObject.getJSONArray("Rows");
					for(int i=0;i<JsonRows.length();++i) {
						JSONObject object =  (JSONObject)JsonRows.get(i);
						SchoolPrivateData row  = SchoolPrivateData.fromJsonObject(object);
						// Rows that fromJsonObject returns as null are skipped.
						if(row!=null) list.add(row.mSchoolId,row);
					}

					if(mCurrentPage==1){
						mSchoolList = list;
					}else{
						for(int i=0; i<list.size(); ++i){
							SchoolPrivateData item = list.get(i);
							mSchoolList.add(item.mSchoolId,item);
						}
					}
				}else{
					// A page-1 reply without Rows empties the list; the message says so.
					if(mCurrentPage==1) mSchoolList = list;
					showToast("没有搜索到相关数据");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

	    	// A new adapter and refresh listener are installed on every reply; the listener goes
	    	// through searchData, so it follows the current search type.
	    	mSchoolListAdapter = new SchoolListAdapter(this,mSchoolList);
	    	mListView.setAdapter(mSchoolListAdapter);
	        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			    	mTotalPage = 1;
					mCurrentPage = 0;
			    	searchData(mKeyword,false);	
				}
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Example: after page 1 of 3 this loads page 2; after page 3 of 3 it only
					// stops the spinner and shows a no-more-data toast.
					if(mCurrentPage+1<=mTotalPage){
						searchData(mKeyword,false);	
					}else{
						mListView.onRefreshComplete();	
						showToast("没有更多数据了");
					}
				}
			});
		}
	}
	
	private class GetCoachTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			return NetHelper.searchCoach(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
	    	mListView.onRefreshComplete();
	    	mProgressBar.setVisibility(View.GONE);
	    	setCoachData(result);
		}
	}

	void searchCoachData(String schooid,String area,String schoolname,String coachname,boolean progr){
		
		String values = "&PageSize="+ Integer.toString(mPageSize)+ "&CurrentPage=" + Integer.toString(mCurrentPage+1);

		// Each filter is added only when non-empty; the school id is appended as given, while the
		// text filters are URL-encoded.
		if(!schooid.isEmpty()) 		values += "&SchooId="+ schooid;
		if(!area.isEmpty()) 		values += "&Area="  + NetHelper.encodeUrlValue(area);
		if(!schoolname.isEmpty()) 	values +="&SchoolName="   + NetHelper.encodeUrlValue(schoolname);
		if(!coachname.isEmpty())	values +="&CoachName="   + NetHelper.encodeUrlValue(coachname);
		if(mProgressBar!=null && progr) mProgressBar.setVisibility(View.VISIBLE);
		new GetCoachTask().execute(new String[]{values});		
	}

	/**
	 * Mirrors setSchoolData for coaches keyed by coach id; a null reply returns before touching
	 * the list or adapter.
	 */
	private void setCoachData(String data){

		if(data == null) return;
				
		try {	    		
    		InfoDataArry<String, CoachPrivateData> list = new InfoDataArry<String,CoachPrivateData>();
			JSONObject jsonObject = new JSONObject(data);
			mTotalPage = jsonObject.getInt("TotalPage");
			mCurrentPage = jsonObject.getInt("CurrentPage");

			if(!jsonObject.isNull("Rows")){
				JSONArray JsonRows = jsonObject.getJSONArray("Rows");
				for(int i=0;i<JsonRows.length();++i) {
					JSONObject object =  (JSONObject)JsonRows.get(i);
					CoachPrivateData row  = CoachPrivateData.fromJsonObject(object);
					if(row!=null) list.add(row.mCoachId,row);
				}
				if(mCurrentPage==1){
					mCoachList = list;
				}else{
					for(int i=0; i<list.size(); ++i){
						CoachPrivateData item = list.get(i);
						mCoachList.add(item.mCoachId,item);
					}					
				}
			}else{
				if(mCurrentPage==1) mCoachList = list;
				showToast("没有搜索到相关数据");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mCoachListAdapter = new CoachListAdapter(this,mCoachList);	    	
		mListView.setAdapter(mCoachListAdapter);
    	mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		    	mTotalPage = 1;
				mCurrentPage = 0;
				searchData(mKeyword,false);	
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(mCurrentPage+1<=mTotalPage){
					searchData(mKeyword,false);	
				}else{
					mListView.onRefreshComplete();	
					showToast("没有更多数据了");
				}
			}
		});

	}	
	
	/**
	 * Only afterTextChanged acts; the other two callbacks are empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
	
		}
		
		public void afterTextChanged(Editable s) {
			// Clearing the text reruns the search with an empty keyword, which later pulls keep.
			if(s.toString().isEmpty()){
				mKeyword = "";
				mTotalPage = 1;
				mCurrentPage = 0;	    	
		    	searchData("",true);	
			}
		}
	};
    /**
     * Short toast through MyToast, used for the no-results and no-more-data messages.
     */
    public void showToast(String text) {
    	MyToast.showCenterToast(getApplicationContext(),text,Toast.LENGTH_SHORT);
    }
}
