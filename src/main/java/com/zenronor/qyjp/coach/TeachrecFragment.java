/*
 * Shows one day's teaching records for the coach held by the hosting activity, with a totals line
 * above the list. The day lives in mDateTime. The prev and next buttons, the date picker and
 * pull-down all change or reuse it and call getTeachRecord, which refuses days after now and
 * otherwise sends one CoachDayStudySum request for that day. GetDataTask fetches the reply off the
 * UI thread, and setListData replaces mList, updates the totals and refreshes ListAdapter. There
 * is no paging: each reply replaces the whole list.
 */
package com.zenronor.qyjp.coach;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.mine.MineFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachrecFragment extends Fragment
{
	private PullToRefreshListView mListView;
	private BaseAdapter mListAdapter;
	private ProgressBar mProgressBar;
	
	private TextView mDateView;
	/**
	 * Totals line; it is shown only while the list has rows.
	 */
	private TextView mTatolView;
	
	private View mView ;
	/**
	 * Hosting activity, cast in onCreateView; it supplies the coach data and the context for rows,
	 * icons and toasts.
	 */
	private CoachFragment mCoachinfoAcctivity ;
	private CoachPrivateData mCoachData;
	
	/**
	 * True while a date picker is open, so tapping the date again does not open a second one.
	 */
	private boolean bShowDateCtrl = false;

	
	/**
	 * Records of the day shown; every reply clears or replaces this list.
	 */
	private List<TeachRecord> mList = new ArrayList<TeachRecord>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Inflated and wired only once; a recreated view gets the same instance back, with its
		// date and rows.
		if(mView != null)
		{
			return mView ;
		}

		mCoachinfoAcctivity = (CoachFragment)getActivity();
		mView = inflater.inflate(R.layout.teachrec_fragment, container, false) ;
		
		
		mCoachData = mCoachinfoAcctivity.mCoachData;

		mProgressBar = (ProgressBar)findViewById(R.id.loading);        
		
		mDateView = (TextView)findViewById(R.id.date);
		mTatolView = (TextView)findViewById(R.id.tatol);
		mTatolView.setVisibility(View.GONE);
		
		mListAdapter = new ListAdapter();
		mListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		mListView.setAdapter(mListAdapter);
		// Only pull-down is enabled, and it reloads the day shown (mDateTime).
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		 	@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
		 		//刷新
		 		getTeachRecord(mDateTime,false);
			}
	
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// Pull-up has no paging here, so this handler only ends the indicator.
				mListView.onRefreshComplete();
			}
		});

		
		findViewById(R.id.prev).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Going back a day needs no check, since a past day is never after now.
				mDateTime.add(Calendar.DATE,-1);
				mDateView.setText(getDate(mDateTime));
				getTeachRecord(mDateTime,true);
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mDateTime.add(Calendar.DATE,1);
				mDateView.setText(getDate(mDateTime));
				// getTeachRecord refuses a future day with a toast and sends nothing; the check
				// below then rolls the day back.
				getTeachRecord(mDateTime,true);
				// A day after now is refused: stay on the day shown
				if(mDateTime.compareTo(Calendar.getInstance()) > 0)
				{
					mDateTime.add(Calendar.DATE,-1);
					mDateView.setText(getDate(mDateTime));
				}
			}
		});
		
		mDateView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(!bShowDateCtrl)
				{
					showDatePicker();
				}
			}
		});
	
		
		
		
		// Starts on today; getTeachRecord(null) builds its own current calendar, which falls on
		// the same day.
		mDateTime.setTime(new Date());
		mDateView.setText(getDate(mDateTime));
		getTeachRecord(null,true);
		 
		
		return mView ;
	}
	
	public final View findViewById(int id)
    {
		return mView.findViewById(id);
    }

	
	
	/**
	 * Day being viewed, including a time of day. It is set to now in onCreateView, so the
	 * comparisons with now in getTeachRecord are between instants, not just dates.
	 */
	Calendar mDateTime=Calendar.getInstance(Locale.CHINA);
	DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Only the date changes. The time of day set earlier stays, so picking today keeps an
			// earlier time and passes the future check.
			mDateTime.set(year,monthOfYear,dayOfMonth);
			mDateView.setText(getDate(mDateTime));

			getTeachRecord(mDateTime,true);

			bShowDateCtrl = false;
		}
	};
	
	private void showDatePicker()
	{
		bShowDateCtrl = true;
		
		// The picker opens on the day shown; Calendar months are 0-based, as DatePickerDialog
		// expects.
		DatePickerDialog dateDlg = new DatePickerDialog(getContext(),
				mDateSetListener,
				mDateTime.get(Calendar.YEAR),
				mDateTime.get(Calendar.MONTH),
				mDateTime.get(Calendar.DATE));
		// allow the picker to be opened again after it is cancelled
		dateDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				bShowDateCtrl = false;
			}
		});
		
		dateDlg.show();
	}
	
	/**
	 * Parses a day reply. mList is cleared first, so a null reply or a parse error leaves an empty
	 * list plus a failure toast.
	 */
	private void setListData(String data)
	{
		boolean bOK = false;
		mList.clear();

		if (data != null) {
			try {
				List<TeachRecord> list = new ArrayList<TeachRecord>();
				
				JSONObject jsonObject = new JSONObject(data);
				// StudyDate and TotalRecord are not used, but getString throws when a key is
				// missing, so if either is absent the whole reply counts as failed.
				jsonObject.getString("StudyDate");
				String tatol_xueshi = jsonObject.getString("TotalTimes");
				String tatol_lic = jsonObject.getString("TotalMiles");
				String tatol_std = jsonObject.getString("TotalStuCount");
				jsonObject.getString("TotalRecord");


				// No Rows means no records: a notice is shown, the reply still counts as parsed,
				// and the emptied list hides the totals.
				if(false == jsonObject.isNull("Rows")) {
					JSONArray JsonRows = jsonObject.getJSONArray("Rows");

					for (int i = 0; i < JsonRows.length(); i++) {
						JSONObject row = (JSONObject) JsonRows.get(i);
						TeachRecord rec = new TeachRecord();

						// Every field is required. One missing key throws, skips the assignment of
						// list to mList below, and leaves mList empty.
						rec.mStuId = row.getString("StuId");
						rec.mStuNo = row.getString("StuNo");
						rec.mStuName = row.getString("StuName");

						rec.mSchoolId = row.getString("SchoolId");
						rec.mTerminalNo = row.getString("TerminalNo");
						rec.mSubject = row.getString("Subject");

						rec.mStudyType = row.getString("StudyType");
						rec.mCoachId = row.getString("CoachId");
						rec.mCoachName = row.getString("CoachName");

						rec.mStudyDate = row.getString("StudyDate");
						rec.mBeginTime = row.getString("BeginTime");
						rec.mEndTime = row.getString("EndTime");

						rec.mActualTime = row.getString("ActualTime");
						rec.mStudyMile = row.getString("StudyMile");
						rec.mExeState = row.getString("ExeState");
						rec.mReason = row.getString("Reason");

						list.add(rec);
					}


					mList = list;
					mTatolView.setText("总学时:" + tatol_xueshi + " 总里程:" + tatol_lic + " 学员数:" + tatol_std );
				}
				else
				{
					showToast("没有查询到相关数据");
				}
				bOK = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!bOK)
		{
			showToast("查询失败");
		}
		if(mList.size()>0)
		{
			mTatolView.setVisibility(View.VISIBLE);
		}
		else
		{
			mTatolView.setVisibility(View.GONE);
		}
		
		mListAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Sends the request for one day, or for now when date is null; a day after the current instant
	 * only gets a toast.
	 */
	private void getTeachRecord(Calendar date,boolean showProgBar)
	{
		if(null == date)
		{
			date = Calendar.getInstance(Locale.CHINA);
		}

		Calendar now=Calendar.getInstance();

		if(date.compareTo(now) > 0)
		{
			showToast("无法查询超过当前日期的数据");
		}
		else
		{
			String url = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=CoachDayStudySum";
			url += "&UserId=" + mCoachData.mUserId;
			url += "&CoachId=" + mCoachData.mCoachId;

			// The day goes to the server in yyyy-MM-dd form, formatted by getDate.
			url += "&StudyDate=" + getDate(date);

			if(showProgBar)
			{
				mProgressBar.setVisibility(View.VISIBLE);
			}

			new GetDataTask().execute(url);

		}
	 }

	/**
	 * Formats only the date part, as a four-digit year, a two-digit month and a two-digit day
	 * joined by hyphens; the time of day is dropped.
	 */
	public static String getDate(Calendar ca){
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		 return sdf.format(ca.getTime());
	 }
	
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return NetHelper.readHttpStrng(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On the UI thread, the pull indicator and the progress bar are cleared before
			// parsing, whatever the reply.
			mListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);

			setListData(result);
		}
	}
	
	private class ListAdapter extends BaseAdapter{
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
			// Icons are attached only when a row is inflated; reused rows keep them.
			if (view == null) {
				view = LayoutInflater.from(mCoachinfoAcctivity).inflate(R.layout.list_item_tech, parent, false);
				
				setTextViewIcon(view,R.id.name,R.drawable.ico_yonghu);
				setTextViewIcon(view,R.id.xueshi,R.drawable.ico_xueshi);
				setTextViewIcon(view,R.id.subject,R.drawable.ico_shicao);
				
				
					
			}
			
			TeachRecord item = mList.get(position);
			
			TextView name = (TextView)view.findViewById(R.id.name);
			TextView xueshi = (TextView)view.findViewById(R.id.xueshi);
			TextView time = (TextView)view.findViewById(R.id.time);
			TextView subject = (TextView)view.findViewById(R.id.subject);
			
			Button status = (Button)view.findViewById(R.id.status);
			
			if(null != name){ name.setText(item.mStuName);}
			if(null != xueshi){ xueshi.setText(item.mActualTime);}
			
			if(null != time){time.setText(item.mBeginTime + "--" + item.mEndTime);}
			// Subject and status codes are turned into display text by MineFragment helpers.
			if(null != subject){subject.setText(MineFragment.getSubjectText(item.mSubject));}
			if(null != status){status.setText(MineFragment.getRecordStatusText(item.mExeState));}
			
	 		return view;
		}
	}


	private void setTextViewIcon(View view,int resid,int drawableId)
	{
		TextView textview = (TextView)view.findViewById(resid);
		Drawable drawable= ContextCompat.getDrawable(mCoachinfoAcctivity,drawableId);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to 40 by 40
		// pixels first; the icon goes at the left of the text.
		drawable.setBounds(0, 0,40, 40);
		textview.setCompoundDrawables(drawable,null,null,null);
	} 

	public void showToast(String text)
	{
		// Uses the application context of the hosting activity.
		MyToast.showCenterToast(mCoachinfoAcctivity.getApplicationContext(), text, Toast.LENGTH_SHORT);
	}
	
	/**
	 * One record row as read from the reply. Every field is a string that starts as "", so an
	 * unset field is never null.
	 */
	public class TeachRecord
	{
		public String mStuId  = "";         //学员id
		public String mStuNo = "";          //学号
		public String mStuName = "";        //姓名

		public String mSchoolId = "";       //驾校id
		public String mTerminalNo = "";        //设备id
		public String mSubject = "";          //课目
		public String mStudyType = "";        //学时类别

		public String mCoachId = "";            //教练id
		public String mCoachName = "";          //教练员姓名


		public String mStudyDate = "";          //教学日期
		public String mBeginTime = "";      //开始时间
		public String mEndTime ="";          //结束时间
		public String mActualTime ="";          //教学时长
		public String mStudyMile ="";           //教学里程
		public String mExeState = "";         //状态

		public String mReason = "";          //异常说明


	}
}
