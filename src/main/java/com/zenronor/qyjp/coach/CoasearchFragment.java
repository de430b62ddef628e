/*
 * Searches coaches for the user taken from the hosting activity and shows them in a
 * pull-to-refresh list, one page of 12 at a time. Every load goes through searchCoach, which
 * builds a query URL from the keyword and the next page number. GetDataTask fetches that URL off
 * the UI thread and hands the JSON to setCoachList, which replaces the list for page 1 or appends
 * later pages, then refreshes ListAdapter. mCurrentPage and mTotalPage are shared by the pull
 * handlers, the search box and the parser: callers reset them to 0 and 1 before a new search, and
 * each server reply overwrites them.
 */
package com.zenronor.qyjp.coach;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.colligate.PhotoActivity;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.TitleBar;
import com.zenronor.qyjp.school.SchoolFragment;
import com.zenronor.qyjp.mine.MineFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoasearchFragment extends Fragment{
	private PullToRefreshListView mListView;
	private BaseAdapter mListAdapter;
	private ProgressBar mProgressBar;                   //process bar for data loading
	
	private View mView;
	/**
	 * Hosting activity, cast in onCreateView; its user id goes into every query, and it starts the
	 * detail and photo screens.
	 */
	private SchoolFragment mSchoolAcctivity;
	
	
	private String mUserId;                        
	
	
	//搜索条件
	private int mPageSize = 12;
	/**
	 * Paging state: a request asks for page mCurrentPage + 1 only while mCurrentPage < mTotalPage,
	 * so 0 and 1 mean that the first page is still to load.
	 */
	private int mTotalPage = 1;
	private int mCurrentPage = 0;
	/**
	 * Keyword of the last search that returned rows, which pull-down and pull-up reuse;
	 * mKeywordTemp holds the keyword just submitted until its reply arrives.
	 */
	private String mKeyword = "";
	private String mKeywordTemp = "";
	
	/**
	 * Rows shown by ListAdapter; page 1 replaces this list and later pages are appended to it.
	 */
	private List<CoachPrivateData> mList = new ArrayList<CoachPrivateData>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// The view is inflated and wired only once; later calls hand back the same view, so the
		// listeners and the list keep their state.
		if(mView != null)
		{
			return mView ;
		}
		
		mSchoolAcctivity = (SchoolFragment)getActivity();
		mUserId = mSchoolAcctivity.mSchoolData.mUserId;
		
		mView = inflater.inflate(R.layout.stusearch_fragment, container, false) ;
		
		TitleBar title = (TitleBar)findViewById(R.id.title) ;
		title.setTitle("教练查询");
		
		mProgressBar = (ProgressBar)findViewById(R.id.loading);        
		
		mListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		 	@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
		 		// Restarts from page 1 with the last successful keyword, without the centre
		 		// progress bar, since the pull shows its own indicator.
		 		mCurrentPage = 0;
				mTotalPage = 1;
				
				searchCoach(mKeyword,false);
			}
	
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// Example: after page 2 of 3 arrives, 2 + 1 <= 3, so page 3 loads; after page 3, 4
				// > 3, so the request stops here.
				if((mCurrentPage + 1) <= mTotalPage)
				{
					searchCoach(mKeyword,false);
				}
				else
				{
					mListView.onRefreshComplete();
					showToast("没有更多数据了");
				}
			}
		});
		
		((EditText)findViewById(R.id.etSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Some keyboards send Enter as a key event instead of the search action, so either
	            // one starts a search.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH || 
	            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
	            {
		            mKeywordTemp =((EditText)findViewById(R.id.etSearch)).getText().toString();
					mTotalPage = 1;
					mCurrentPage = 0;
					
		            searchCoach(mKeywordTemp,true);
					return true;
	            }
	            return false;
	        }
	    });
		
		//清除按纽事件
		((EditText)findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s,
                                          int start,
                                          int count,
                                          int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s,
	                                  int start,
	                                  int before,
	                                  int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// An emptied search box reloads the unfiltered first page, which the pulls then keep.
				if(s.toString().isEmpty())
				{
					mKeywordTemp = "";
					mTotalPage = 1;
					mCurrentPage = 0;
					
					searchCoach("",true);
				}
			}
		});
		

		
		// The first load lists coaches with an empty name filter.
		searchCoach("",true);
		
		return mView ;
		

	}
	
	/**
	 * Looks up a child of the inflated view; it works only after mView is set in onCreateView.
	 */
	public final View findViewById(int id)
    {
		return mView.findViewById(id);
    }
	
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; whatever readHttpStrng returns goes to onPostExecute.
			return NetHelper.readHttpStrng(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the UI thread, so the refresh indicator and the progress bar are cleared
			// before parsing, whatever the result.
			mListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			setCoachList(result);
		}
	}

	/**
	 * Parses one page reply. A null reply changes nothing. A JSONException is only printed, but
	 * page counters read before the failing field keep their new values.
	 */
	private void setCoachList(String data){
		if (data != null) {
			try {
				List<CoachPrivateData> list = new ArrayList<CoachPrivateData>();
				
				JSONObject jsonObject = new JSONObject(data);
				
				mTotalPage = jsonObject.getInt("TotalPage");
				mCurrentPage = jsonObject.getInt("CurrentPage");

				if(false == jsonObject.isNull("Rows"))
				{
					JSONArray JsonRows = jsonObject.getJSONArray("Rows");
	
					for (int i = 0; i < JsonRows.length(); i++) 
					{
						JSONObject object = (JSONObject) JsonRows.get(i) ;
						CoachPrivateData coach = CoachPrivateData.fromJsonObject(object);
						if (coach != null) list.add(coach);
						
					}
	    
					// The server's CurrentPage decides: 1 means a new search or a pull-down, so
					// the old rows are dropped.
					if (mCurrentPage == 1)
					{
						mList = list;
					}
					else
					{
						mList.addAll(list);
					}
					
					// Only a reply with rows makes the submitted keyword the one that later pulls
					// reuse.
					mKeyword = mKeywordTemp;
					
					mListAdapter.notifyDataSetChanged();
				}
				else
				{
					showToast("没有搜索到相关数据");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class ListAdapter extends BaseAdapter {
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
			// Listeners are attached only when a row is first inflated. They read the coach and
			// the photo URL from tags set on every bind, so a reused row opens the item it shows
			// now.
			if (view == null) {
				view = LayoutInflater.from(mSchoolAcctivity).inflate(R.layout.list_item_stu, parent, false);
				view.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						CoachPrivateData item = (CoachPrivateData)v.getTag();
						// The viewer's user id is stored in the item before the item is passed to
						// the coach screen.
						item.mUserId =  mUserId;
						
						Intent intent = new Intent(mSchoolAcctivity , CoachFragment.class) ;	
						intent.putExtra(MineFragment.PERSONALACTIVITY_KEY, item);
						intent.putExtra(CoachFragment.INIT_KEY, "base");

						mSchoolAcctivity.startActivityForResult(intent, 0) ;

 					}
				});

				View photoView = view.findViewById(R.id.img);

				photoView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String urlImg = (String)v.getTag();

						// A coach without a photo URL has nothing to enlarge.
						if(null==urlImg || urlImg.isEmpty())
						{
							return;
						}

						Intent intent = new Intent(mSchoolAcctivity , PhotoActivity.class) ;
						intent.putExtra("photo", urlImg);
						mSchoolAcctivity.startActivityForResult(intent, 0) ;
					}
				});
			}

			CoachPrivateData item = mList.get(position);

			TextView name = (TextView) view.findViewById(R.id.name);
			TextView phone = (TextView) view.findViewById(R.id.phone);
			ImageView image = (ImageView) view.findViewById(R.id.img);
			TextView btn = (TextView) view.findViewById(R.id.button1);
			
			
			// Tag read by the row click listener.
			view.setTag(item);
		
			if(null != btn){btn.setVisibility(View.GONE);}
			if(null != name){ name.setText(item.mCoachName);}
			if(null != phone){ phone.setText(item.mMobile);}

			if(null != image && !item.mCoachImage.isEmpty())
			{
				ImageLoader.getInstance().displayImage(item.mCoachImage, image);
			}
			else if(null != image)
			{
				// A reused row drops the photo of the coach it showed before
				ImageLoader.getInstance().cancelDisplayTask(image);
				image.setImageResource(R.drawable.img_nullphoto);
			}
			// Tag read by the photo click listener.
			image.setTag(item.mCoachImage);
			return view;
		}
	}
	
	
	
	/**
	 * Builds the SearchCoach query. Depending on checkInputType, the keyword goes in as IdCardNo,
	 * as Mobile or as a UTF-8 encoded CoachName. The page size and the next page number are then
	 * added.
	 */
	private void searchCoach(String pKeword,boolean showProgBar)
	{
		String url = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=SearchCoach";
		url += "&UserId=" + mUserId;
		
		
		String type = checkInputType(pKeword);
		if(type.equals("idcard"))
		{
			url += "&IdCardNo=" + pKeword;
		}
		else if(type.equals("phone"))
		{
			url += "&Mobile=" + pKeword;
		}
		else
		{
			String code = null;
			try {
				code = URLEncoder.encode(pKeword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If encoding failed, no request is sent.
			if(null == code)
			{
				return;
			}
			
			url += "&CoachName=" + code;
		}

		
		// Past the last page no request is sent; the pull indicator is stopped and the user is
		// told there is no more data.
		if(mCurrentPage < mTotalPage)
		{
			url += "&PageSize=" + Integer.toString(mPageSize);
			url += "&CurrentPage=" + Integer.toString(mCurrentPage + 1);
			
			if(showProgBar)
			{
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			new GetDataTask().execute(url);	
		}
		else
		{
			mListView.onRefreshComplete();
			showToast("没有更多数据了");
		}
	}
	
	//判断输入的字符串类型
	public static String checkInputType(String pInputStr) {
		// Classifies a keyword. A string of digits only, with length 15 or 18, is "idcard"; any
		// other all-digit string is "phone"; null, empty, or anything containing a non-digit is
		// "name". Example: "12345" gives "phone" and "12a" gives "name".
		if(null == pInputStr || pInputStr.isEmpty())
		{
			return "name";
		}
		
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(pInputStr);
		if (m.matches()) 
		{
			if((18 == pInputStr.length()) || (15 == pInputStr.length()))
			{
				return "idcard";
			}
			return "phone";
		}
		else
		{
			return "name";
		}
	}
	
	
	public void showToast(String text)
	{
		MyToast.showCenterToast(getContext(), text,Toast.LENGTH_SHORT);
	}
	

}
