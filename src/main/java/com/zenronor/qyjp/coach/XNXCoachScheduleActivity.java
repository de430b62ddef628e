/*
 * Shows a coach's schedule as a month calendar in a seven-column grid, with the month held as
 * "yyyy-MM" text on dateBtn, which every other step reads. Each fetch sends that month to
 * XNXCoachMonthScheduleNetManager; the reply fills dateModels and the parallel hasRecordList of
 * day strings. The adapter then marks each day that has a record with its booked and free hours.
 * The previous and next buttons clear both lists, change the month text and fetch again, and
 * onResume fetches the shown month each time the screen returns. Tapping a day opens
 * XNXCoachDetailScheduleActivity for that full date; the title bar button opens
 * XNXGenerateScheduleActivity with no date.
 */
package com.zenronor.qyjp.coach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronor.qyjp.Model.Mine.Student.XNXStudyBookingDateModel;
import com.zenronor.qyjp.NetManager.XNXCoachMonthScheduleNetManager;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXDateUtils;
import com.zenronor.qyjp.main.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class XNXCoachScheduleActivity extends Activity implements View.OnClickListener {

    private Button dateBtn ; // 日期选择 按钮
    private Button prevBtn;//根据 选定日期 返回 上一个月 的显示
    private Button nextBtn; // 返回 下一个月的 显示
    private GridView gridView ; // 显示每个月份日期 的 GridView ;
    private Month_day_Adapter adapter; // gridView 的 适配器。

    /**
     * The day ("dd") of each entry of dateModels, at the same index, so a cell finds its model by its
     * day however often it is drawn.
     */
    private ArrayList<String> hasRecordList = new ArrayList<String>();        // 存储存在 发车数据的 日期,不存在的 不放入集合 中
    /**
     * Replaced as a whole by each fetch reply and emptied by the month buttons; it is read only
     * through an index found in hasRecordList.
     */
    private ArrayList<XNXStudyBookingDateModel> dateModels = new ArrayList<>();          // 日历 控件中 对应日期的 发车数据模型 , 从网络取值;

    private TextView generateTv;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnxcoach_schedule);
        mContext = this;

        bindLayouts();
        initSetttings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is created once, on the first resume, after bindLayouts has found the grid;
        // later resumes only fetch again, so changes made on the screens opened from here show on
        // return.
        if (adapter == null ) {
            adapter = new Month_day_Adapter();
            gridView.setAdapter(adapter);
        }
        getSchduleData();
    }

    private void getSchduleData() {
        // The month is captured before the request so the callback can compare it with the month
        // shown when the reply arrives, e.g. after next has been tapped twice in quick succession.
        final String month = dateBtn.getText().toString();

        XNXCoachMonthScheduleNetManager.OnGetCoachMonthScheduleBlock onGetCoachMonthScheduleBlock = new XNXCoachMonthScheduleNetManager.OnGetCoachMonthScheduleBlock() {
            @Override
            public void getCoachMonthScheduleSuccess(ArrayList<XNXStudyBookingDateModel> bookingDateModels) {
                if (!month.equals(dateBtn.getText().toString())) {
                    return; // the reply of a month that is no longer shown
                }
                dateModels = bookingDateModels;         // 日期的 模型
                hasRecordList = new ArrayList<String>();

                for (int i = 0 ; i < bookingDateModels.size() ; i++) {
                    // 将发车日期记录下来。
                    XNXStudyBookingDateModel bookingDateModel = bookingDateModels.get(i);
                    // Only the last two characters of SchDate are kept. getView looks a day up
                    // with a "%02d" string, so a SchDate ending in "07" matches day 7.
                    hasRecordList.add(bookingDateModel.SchDate.substring(bookingDateModel.SchDate.length() - 2));
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        XNXCoachMonthScheduleNetManager.getCoachMonthScheduleData(mContext,dateBtn.getText().toString(),onGetCoachMonthScheduleBlock);
    }

    private void bindLayouts() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title);
        generateTv = (TextView) titleBar.findViewById(R.id.btn_right_in_title_bar);

        dateBtn = (Button) findViewById(R.id.btn_date);
        prevBtn = (Button) findViewById(R.id.btn_prevMonth);
        nextBtn = (Button) findViewById(R.id.btn_nextMonth);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.datePickGridView);
    }

    private void initSetttings() {
        // The screen opens on the current month, as "yyyy-MM".
        dateBtn.setText(XNXDateUtils.getDate(Calendar.getInstance()).substring(0, 7));
        // 得到屏幕 尺寸,显示 7 列 日期
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float width = dm.widthPixels;
        // Each column gets a seventh of the screen width in whole pixels, e.g. 1080 px gives 154
        // px, so AUTO_FIT aims at seven columns, one per weekday.
        gridView.setColumnWidth((int)width / 7);
        gridView.setNumColumns(GridView.AUTO_FIT);

        // gridView 的点击事件;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击某天跳到详情
                int noUseIndex = XNXDateUtils.getWeekIndexWithMonthStr(dateBtn.getText().toString()) - 1;
                if (position > noUseIndex -1) {

                    // With 2 blank cells, position 10 gives 10 - 2 + 1 = day 9.
                    int currentDate = position - noUseIndex + 1; // 日期 -号
                    // The day is zero-padded so the extra is a full "yyyy-MM-dd" string, e.g. day
                    // 9 is appended as "-09".
                    String pickDateStr = dateBtn.getText().toString() + "-" + String.format(Locale.CHINA, "%02d", currentDate);

                    Intent intent = new Intent(mContext,XNXCoachDetailScheduleActivity.class);
                    intent.putExtra(XNXCoachDetailScheduleActivity.COACH_DETAIL_DATE_STR,pickDateStr);
                    startActivity(intent);
                }

            }
        });

        generateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,XNXGenerateScheduleActivity.class);
                // Unlike the detail screen's title button, this one passes no date extra.
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // 按钮 事件
        // The old month's data is dropped before the new month is fetched, so its day marks do not
        // show on the new month.
        dateModels = new ArrayList<>();
        hasRecordList = new ArrayList<>();
        // The switch handles only the two month buttons, the only views this activity registers
        // itself on as listener.
        switch (v.getId()) {
            case R.id.btn_nextMonth: // 下个月
                dateBtn.setText(XNXDateUtils.getNextMonthStr(dateBtn.getText().toString()));
                break;
            case R.id.btn_prevMonth: // 上个月
                dateBtn.setText(XNXDateUtils.getPrevMonthStr(dateBtn.getText().toString()));
                break;
        }
        // getSchduleData reads the month from dateBtn, so it fetches the month just written there.
        getSchduleData();
    }

    /**
     * Lays out one cell per grid position: leading blanks, then one cell per day of the shown
     * month. Every call reads the month from dateBtn, so changing the month text alone changes the
     * grid at its next redraw.
     */
    class Month_day_Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 日期的 数量 + 起始天前面的 空代数
            int counts = XNXDateUtils.getCurrentMonthDays(dateBtn.getText().toString()) + XNXDateUtils.getWeekIndexWithMonthStr(dateBtn.getText().toString()) - 1;
            return counts;
        }

        @Override
        public Object getItem(int position) {
            // The click handler works from the position alone, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int noUseIndex = XNXDateUtils.getWeekIndexWithMonthStr(dateBtn.getText().toString()) - 1;

            if (position < noUseIndex) {
                // 月初前的空白格
                return new TextView(mContext);
            }

            // Day cells are inflated fresh and convertView is not used; a recycled view here could
            // be one of the plain TextView blanks.
            View view = View.inflate(mContext,R.layout.coach_schedule_date_pick_item,null);

            LinearLayout ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom_schedule);
            TextView tv_notSchedule = (TextView) view.findViewById(R.id.tv_notSchdule);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            TextView tv_has =(TextView) view.findViewById(R.id.tv_has);
            TextView tv_left = (TextView) view.findViewById(R.id.tv_left);

            tv_date.setText(String.valueOf(position - noUseIndex + 1));

            int currentDate = position - noUseIndex + 1; // 日期 -号
            String currentStr = String.format(Locale.CHINA, "%02d", currentDate);         // 得到 xx 字符串

            // Days without a record, and every day while both lists are empty between a month
            // change and its reply, keep the state the layout was inflated with.
            if (hasRecordList.size() > 0) {
                if (hasRecordList.contains(currentStr)) {
                    // indexOf finds the first matching day string, and the same index picks the
                    // model from dateModels; a day repeated in the reply shows only its first
                    // entry.
                    XNXStudyBookingDateModel dateModel = dateModels.get(hasRecordList.indexOf(currentStr)); // 取出数组中的 数据

                    ll_bottom.setVisibility(View.VISIBLE);
                    tv_notSchedule.setVisibility(View.GONE);
                    // Minutes become whole hours by integer division, so 150 booked minutes show
                    // as "已:2"; the free minutes below are turned into hours the same way.
                    tv_has.setText(String.format(Locale.CHINA,"已:%d",Integer.valueOf(dateModel.YwMinute)/60));
                    tv_left.setText(String.format(Locale.CHINA,"余:%d",Integer.valueOf(dateModel.KyMinute)/60));

                }
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // The raw week index is compared with index - 1, the same blank count getView uses, so
            // only day cells report enabled and blank cells do not react to taps.
            int noUseIndex = XNXDateUtils.getWeekIndexWithMonthStr(dateBtn.getText().toString());
            if (position >= (noUseIndex - 1)) {
                return true;
            }
            return false;
        }
    }
}
