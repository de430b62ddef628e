/*
 * Shows the schedule entries of one coach for a single date, received through the
 * COACH_DETAIL_DATE_STR extra, as a pull-to-refresh list in which each entry can be cancelled.
 * Every fetch goes through getDetailScheduleDataFirst, which runs on each onResume, on each pull
 * and after each successful cancel. Its callback swaps the list field, which the inner adapter
 * reads on every call, and then ends the refresh state. The title bar's right button hands the
 * same date on to XNXGenerateScheduleActivity.
 */
package com.zenronor.qyjp.coach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronor.qyjp.Model.Mine.Student.XNXBookingCoachTimeScheduleModel;
import com.zenronor.qyjp.NetManager.XNXCoachDetailScheduleNetManager;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.BaseViewHolder;
import com.zenronor.qyjp.main.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class XNXCoachDetailScheduleActivity extends Activity {

    /**
     * Intent extra key for the date string; XNXCoachScheduleActivity fills it with a "yyyy-MM-dd"
     * value built from the tapped calendar cell.
     */
    static final String COACH_DETAIL_DATE_STR = "com.zenronor.qyjp.coach.dateStr" ;
    private Context mContext;
    private TextView tv_date;
    private PullToRefreshListView listView;
    /**
     * Starts empty so the adapter reports zero rows until the first reply arrives; the fetch
     * callback replaces this reference rather than filling it.
     */
    private ArrayList<XNXBookingCoachTimeScheduleModel> timeScheduleModelArrayList = new ArrayList<>();
    private CoachDetailSchedule_Adapter adapter;

    private String date;
    private TitleBar titleBar;
    private TextView right_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnxcoach_detail_schedule);

        mContext = this;
        bindLayouts();
        initSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list whenever the screen comes back to
        // the front, for example after the generate screen opened from the title bar has been
        // used.
        getDetailScheduleDataFirst();
    }



    private void bindLayouts() {
        titleBar = (TitleBar) findViewById(R.id.title);
        right_tv = (TextView) titleBar.findViewById(R.id.btn_right_in_title_bar);
        tv_date = (TextView) findViewById(R.id.tv_date_detail);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

    }

    private void initSettings() {
        // The date is kept in a field because the heading, the generate button and every fetch all
        // reuse it.
        date = getIntent().getStringExtra(COACH_DETAIL_DATE_STR);
        tv_date.setText(date + "的排班明细");

        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,XNXGenerateScheduleActivity.class);
                // This screen is passed the date under its own key, COACH_GENERATE_DATE, not
                // under COACH_DETAIL_DATE_STR.
                intent.putExtra(XNXGenerateScheduleActivity.COACH_GENERATE_DATE,date);
                startActivity(intent);
            }
        });

        // The adapter has to be set here in onCreate, before the first onResume fetch, whose
        // callback calls notifyDataSetChanged on it.
        adapter = new CoachDetailSchedule_Adapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getDetailScheduleDataFirst();
            }
        });
    }

    private void getDetailScheduleDataFirst() {
        XNXCoachDetailScheduleNetManager.OnCoachDetailScheduleBlock onCoachDetailScheduleBlock = new XNXCoachDetailScheduleNetManager.OnCoachDetailScheduleBlock() {
            @Override
            public void getCoachDetailScheduleSuccess(ArrayList<XNXBookingCoachTimeScheduleModel> timeScheduleModels) {
                // Only the reference is swapped. The adapter is an inner class that reads this
                // field on every getCount and getView call, so the notify below is enough for it
                // to show the new rows.
                timeScheduleModelArrayList = timeScheduleModels;
                adapter.notifyDataSetChanged();
                // Ends the pull-to-refresh animation; the same callback also serves the onResume
                // and post-cancel fetches, when no pull is in progress.
                listView.onRefreshComplete();
            }
        };
        XNXCoachDetailScheduleNetManager.getCoachDetailData(mContext,date,onCoachDetailScheduleBlock);
    }

    /**
     * Binds one row per schedule entry, each row position matching an index of
     * timeScheduleModelArrayList; getItemId returns the position itself.
     */
    class CoachDetailSchedule_Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return timeScheduleModelArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return timeScheduleModelArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; all its texts and the cancel listener are set
            // again below, so nothing from its previous entry remains.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.schdule_coach_detail_item,null);
            }
            TextView time_tv = (TextView) BaseViewHolder.get(convertView,R.id.tv_time);
            TextView subject_tv = (TextView) BaseViewHolder.get(convertView,R.id.tv_subject);
            TextView trainGround_tv = (TextView) BaseViewHolder.get(convertView,R.id.tv_trainGround);
            TextView left_tv = (TextView) BaseViewHolder.get(convertView,R.id.tv_left);
            TextView has_tv = (TextView) BaseViewHolder.get(convertView,R.id.tv_has);
            TextView price_tv = (TextView) BaseViewHolder.get(convertView,R.id.tv_price);
            Button button_cancel = (Button) BaseViewHolder.get(convertView,R.id.btn_cancelSchdule);

            // Final so the cancel listener below captures the entry this row shows when it is
            // bound, not whatever that position holds later.
            final XNXBookingCoachTimeScheduleModel timeScheduleModel = timeScheduleModelArrayList.get(position);

            // Begin and end are joined with a hyphen, e.g. a begin of 08:00 and an end of 10:00
            // show as "08:00-10:00".
            time_tv.setText(timeScheduleModel.SchTimeBegin + "-" + timeScheduleModel.SchTimeEnd);
            subject_tv.setText(timeScheduleModel.Subject);
            trainGround_tv.setText(timeScheduleModel.EduSiteName);
            left_tv.setText("名额:" + timeScheduleModel.Residue);
            has_tv.setText("已约:" + timeScheduleModel.Invited);
            price_tv.setText("价格:" + timeScheduleModel.Price);

            // setOnClickListener replaces any listener left from an earlier binding of a recycled
            // row.
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XNXCoachDetailScheduleNetManager.ONCoachDetailCancelBlock onCoachDetailCancelBlock = new XNXCoachDetailScheduleNetManager.ONCoachDetailCancelBlock() {
                        @Override
                        public void cancelTimeScheduleSuccess(boolean isSuccess) {
                            if (isSuccess) {
                                // 取消发车 后  刷新 界面 ;
                                getDetailScheduleDataFirst();
                            }
                        }
                    };
                    // The entry is cancelled by its Id; the callback reloads the whole list only
                    // when isSuccess is true, otherwise the rows stay as they are.
                    XNXCoachDetailScheduleNetManager.cancelSchdule(mContext,timeScheduleModel.Id,onCoachDetailCancelBlock);
                }
            });
            return convertView;
        }
    }
}
