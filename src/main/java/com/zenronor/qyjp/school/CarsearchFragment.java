/*
 * Paged car search by plate number inside the SchoolFragment host, with pull-to-refresh in both
 * directions. searchCar builds a query fragment and starts GetDataTask, which calls
 * NetHelper.searchCar off the main thread. onPostExecute stops the refresh indicators and hands
 * the JSON to setCarList. setCarList updates the page counters and either replaces or extends
 * mList, which ListAdapter reads directly. A typed keyword is held in mKeywordTemp and only
 * becomes mKeyword once a reply arrives, so pull gestures page through the last keyword that
 * produced a list.
 */
package com.zenronor.qyjp.school;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.zenronor.qyjp.main.CarPrivateData;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.TitleBar;
import com.zenronor.qyjp.mine.MineFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsearchFragment extends Fragment
{
	/**
	 * Cached so that a later onCreateView, after the tab is switched back, returns the same view
	 * without installing its listeners again or reloading.
	 */
	private View                   mView;
	private SchoolFragment         mSchoolAcctivity;   
	private ProgressBar            mProgressBar;
	private PullToRefreshListView  mListView;
	private BaseAdapter            mListAdapter;
	private String                 mUserId;
	/**
	 * Rows requested per page.
	 */
	private int                    mPageSize = 12;
	/**
	 * The next page requested is mCurrentPage + 1, sent only while mCurrentPage < mTotalPage. For
	 * example, with page 2 of 3 loaded, a pull-up requests page 3; after that, 3 < 3 fails and the
	 * "no more data" toast appears.
	 */
	private int                    mTotalPage = 1;
	private int                    mCurrentPage = 0;
	/**
	 * mKeyword is the keyword behind the list on screen, used by pull gestures. mKeywordTemp is
	 * the one just submitted and not yet answered.
	 */
	private String                 mKeyword  = "";
	private String                 mKeywordTemp = "";
	
	private List<CarPrivateData> mList = new ArrayList<CarPrivateData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if (mView != null)
		{
			return (mView);
		}
		
		// The host must be SchoolFragment, whose mSchoolData supplies the user id sent with every
		// search.
		mSchoolAcctivity = (SchoolFragment)getActivity();
		mUserId = mSchoolAcctivity.mSchoolData.mUserId;
		mView = inflater.inflate(R.layout.stusearch_fragment, container, false);
		
		TitleBar titleBar = (TitleBar)findViewById(R.id.title);
		titleBar.setTitle("车辆查询");
		
		mProgressBar = (ProgressBar)findViewById(R.id.loading);
		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// Resetting to page 0 of 1 makes searchCar request page 1, and setCarList then
				// replaces the list instead of appending to it.
				mCurrentPage = 0;
				mTotalPage   = 1;
			    searchCar(mKeyword, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				if (mCurrentPage + 1 <= mTotalPage)
				{
					searchCar(mKeyword, false);
				}
				else 
				{
					// Must be called even when nothing is fetched, or the pull-up indicator keeps
					// spinning.
					mListView.onRefreshComplete();
		    		showToast("没有更多数据了");
				}					
			}
		});
		
		((EditText)findViewById(R.id.etSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{        
		     @Override        
		     public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		     {
		    	 boolean ok = false;
		         // Accepts the keyboard's search action or a hardware Enter key. event is null
		         // when the action comes from the soft keyboard, hence the null check.
		         if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
		         {
		        	 // Starts a fresh search from page 1 and shows the progress bar. Returning
		        	 // true tells the EditText the action was handled.
		        	 mKeywordTemp = ((EditText)findViewById(R.id.etSearch)).getText().toString();
			       	 mTotalPage   = 1;
			         mCurrentPage = 0;
			         searchCar(mKeywordTemp, true);
			         ok = true;
		         }
		         return (ok);
		     }
		});
		
		((EditText)findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() 
		{
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) 
            {
            }

            @Override//S:内容变化前的字符串
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) 
            {	
            }

            @Override
            public void afterTextChanged(Editable et) 
            {
            	String s = et.toString();
                // Only clearing the field searches automatically, which reloads the unfiltered
                // list. Any other typed text waits for the search action.
                if (s.isEmpty())
                {
                    mKeywordTemp = "";
               	    mTotalPage   = 1;
                    mCurrentPage = 0;
                    searchCar("", true);
                }
            }
        });
		
		// Initial load: page 1 with an empty keyword.
		searchCar("", true);
		return (mView);
	}
	
	/**
	 * Looks up views inside mView, so it is only usable after inflation in onCreateView.
	 */
	public final View findViewById(int id) 
	{   
		return (mView.findViewById(id));    
	}
	
	/**
	 * A null reply, such as a network failure, is ignored; the indicators have already been
	 * hidden. The JSON must contain integer TotalPage and CurrentPage, otherwise the JSONException
	 * shows a failure toast. Page 1 replaces mList and later pages append: twelve rows on page 1
	 * give 12 items, and page 2 brings the total to 24.
	 */
	private void setCarList(String data)
	{
		if (data != null)
		{
			try
			{
				List<CarPrivateData> list = new ArrayList<CarPrivateData>();
				JSONObject JsonAll = new JSONObject(data);
				mTotalPage    = JsonAll.getInt("TotalPage");
				mCurrentPage  = JsonAll.getInt("CurrentPage");
				// With no Rows, page 1 clears the list and commits the keyword. A later page keeps
				// the list already shown. Both cases show the no-data toast.
				if (!JsonAll.isNull("Rows"))
				{
					JSONArray JsonRows = JsonAll.getJSONArray("Rows");
					for (int i = 0; i < JsonRows.length(); i++)
					{
						JSONObject JsonData = (JSONObject)JsonRows.get(i);
						CarPrivateData item = CarPrivateData.fromJsonObject(JsonData);
						// Rows that fromJsonObject returns as null are skipped.
						if (item != null) list.add(item);
					}
					if (mCurrentPage == 1)
					{
						mList = list;
					}
					else 
					{
						mList.addAll(list);
					}
					// The keyword is committed only after a reply, so a failed search leaves pull
					// gestures on the previous keyword.
					mKeyword = mKeywordTemp;
					// Required after mList changes, because the adapter reads mList on each call.
					mListAdapter.notifyDataSetChanged();
				}
				else
				{
					if (mCurrentPage == 1)
					{
						mList = list;
						mKeyword = mKeywordTemp;
						mListAdapter.notifyDataSetChanged();
					}
					showToast("没有搜索到相关数据");
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
				showToast("查询失败");
		    } 
		}
	}
	
	/**
	 * Builds a query fragment that starts with "&UserId=" and passes it to NetHelper.searchCar.
	 * The keyword is URL-encoded because users type it freely.
	 */
	private void searchCar(String keyword, boolean showProgBar)
	{
		String address = "&UserId=" + mUserId;
		// 车牌号
		address += "&CarCardNo=" + NetHelper.encodeUrlValue(keyword);
		if ( (mCurrentPage < mTotalPage) )
		{				
			address += "&PageSize=" + Integer.toString(mPageSize);
			address += "&CurrentPage=" + Integer.toString(mCurrentPage + 1);				
			// The progress bar is only for keyword-driven searches; pull gestures have their own
			// indicator.
			if (showProgBar)
			{
				mProgressBar.setVisibility(View.VISIBLE);
			}
			new GetDataTask().execute(address);
		}
		else
		{
			mListView.onRefreshComplete();
    		showToast("没有更多数据了");
		}
	}
	
	// keyword 的类型
	public static String checkInputType(String keyword)
	{
		String type = "name"; 
		if ( (keyword != null) && (!keyword.isEmpty()) )
		{
			String digits = "[0-9]*";
			Pattern pattern = Pattern.compile(digits);
			Matcher matcher = pattern.matcher(keyword);
			if ( (matcher.matches()) )
			{
				if ( (18 == keyword.length()) || (15 == keyword.length()) )
				{
					type = "idcard";
				}
				else
				{
					type = "phone";
				}
			}
		}
		return (type);
	}
	
	private class GetDataTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{	
			// Runs on a worker thread; the result is delivered to onPostExecute on the UI thread.
			String data = NetHelper.searchCar(params[0]);
			return (data);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Both indicators stop before parsing, so they end even when the result is null or
			// invalid.
			mListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			setCarList(result);
		}

	}
	
	private class ListAdapter extends BaseAdapter 
	{
		@Override
		public int getCount()
		{
			return (mList.size());
		}

		@Override
		public Object getItem(int position)
		{
			return (mList.get(position));
		}

		@Override
		public long getItemId(int position) 
		{
			return (position);
		}

		@Override
		public View getView(final int index, View view, ViewGroup parent)
		{
			if (view == null)
			{
				// A view is inflated only when none is recycled, so its click listener is attached
				// once. The listener reads the item from the tag, so a recycled view opens
				// whichever car it currently shows.
				view = LayoutInflater.from(mSchoolAcctivity).inflate(
				        R.layout.list_item_car, parent, false);
				
				view.setOnClickListener(new View.OnClickListener()
			    {
                    @Override
                    public void onClick(View v) 
                    {
                    	CarPrivateData item = (CarPrivateData)v.getTag();
                    	Intent intent = new Intent(mSchoolAcctivity, CarbaseActivity.class);  	
            		    intent.putExtra(MineFragment.PERSONALACTIVITY_KEY, item);
                	    // Opens CarbaseActivity through the host, with the tapped CarPrivateData
                	    // as a Parcelable extra and request code 0.
                	    mSchoolAcctivity.startActivityForResult(intent, 0);
                    } 	
			    });
			}
			
			CarPrivateData item = mList.get(index);
			
			TextView   name    = (TextView)view.findViewById(R.id.carcardno);
	        TextView   status  = (TextView)view.findViewById(R.id.status);
	        ImageView  img     = (ImageView)view.findViewById(R.id.img);
	        
	        // Re-tagged on every bind, so the click handler sees the current row's item.
	        view.setTag(item);
	        
	        if (name != null)
	        {
	        	name.setText(item.mCarCardNo);
	        }
	        
	        if (status != null)
	        {
	        	// Shows the buy date, followed by the car state in parentheses.
	        	status.setText("购买于:" + item.mBuyDate + "(" + item.mCarState + ")");
	        }
	        
	        // An image is loaded only when the URL is non-empty; mCarImage must not be null.
	        if ( (img != null) && (!item.mCarImage.isEmpty()) )
	        {
	        	ImageLoader.getInstance().displayImage(item.mCarImage, img);	
			}
	        	
			return (view);
		}
	}
	
	/**
	 * Uses the host's application context and centres the toast on screen.
	 */
	public void showToast(String text)
	{
		Toast toast = Toast.makeText(mSchoolAcctivity.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
