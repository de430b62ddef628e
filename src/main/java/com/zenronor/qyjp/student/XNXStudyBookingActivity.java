/*
 * Lets a student book lessons with one coach: the coach row from the intent fills the header, and
 * the coach's dates are fetched into a date grid. Tapping a date fetches that day's slots into a
 * time grid, and tapping a slot toggles it in a picked set whose prices are summed into the amount
 * label. Both adapters read the shared lists mDates and mSlots, the set mPicked and the index
 * mDateIndex, so each change to them is followed by notifyDataSetChanged on the grid that shows
 * it. Confirming sends the picked ids joined by commas. On success the selected date's slots are
 * fetched again, which also empties the picked set.
 */
package com.zenronor.qyjp.student;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenronor.qyjp.Model.Mine.Student.XNXBookingCoachTimeScheduleModel;
import com.zenronor.qyjp.Model.Mine.Student.XNXListForCoachToMakeBookingModel.XNXListForMakeBookingRowsBean;
import com.zenronor.qyjp.Model.Mine.Student.XNXStudyBookingDateModel;
import com.zenronor.qyjp.NetManager.XNXStudyBookingNetManager;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXDateUtils;
import com.zenronor.qyjp.main.BaseViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Booking one coach: the coach's bookable dates, the free slots of the date picked, and 确认 to
 * book the slots picked. After a booking the day's slots are loaded again.
 */
public class XNXStudyBookingActivity extends Activity {

    /** The coach row (Parcelable) of the booking list. */
    public static final String COACH_INFO = "com.zenronor.qyjp.student.coachInfo";

    /**
     * Must be non-null: onCreate reads its fields and loadSlots reads its CoachId with no check,
     * so the intent has to carry COACH_INFO.
     */
    private XNXListForMakeBookingRowsBean mCoach;
    private final ArrayList<XNXStudyBookingDateModel> mDates = new ArrayList<XNXStudyBookingDateModel>();
    private final ArrayList<XNXBookingCoachTimeScheduleModel> mSlots = new ArrayList<XNXBookingCoachTimeScheduleModel>();
    /** Ids of the slots picked, in the order picked. */
    private final Set<String> mPicked = new LinkedHashSet<String>();
    /**
     * -1 means no date is chosen yet, so no date cell draws its line. loadSlots is reached only
     * after a date tap, or through confirm, which needs picked slots and so a chosen date; the
     * index is therefore at least 0 when it is used.
     */
    private int mDateIndex = -1;
    private BaseAdapter mDateAdapter;
    private BaseAdapter mTimeAdapter;
    private TextView mAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnxstudy_booking);
        mCoach = getIntent().getParcelableExtra(COACH_INFO);

        ((TextView) findViewById(R.id.tv_coach_name)).setText(mCoach.CoachName);
        ((TextView) findViewById(R.id.tv_name_school)).setText(mCoach.SchoolName);
        ((TextView) findViewById(R.id.tv_phone)).setText(mCoach.Mobile);
        if (mCoach.CoachImage != null && !mCoach.CoachImage.isEmpty()) {
            ImageLoader.getInstance().displayImage(mCoach.CoachImage, (ImageView) findViewById(R.id.iv_icon));
        }
        mAmount = (TextView) findViewById(R.id.tv_amount);

        GridView dateGrid = (GridView) findViewById(R.id.gridview_datePick);
        mDateAdapter = new DateAdapter();
        dateGrid.setAdapter(mDateAdapter);
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the redraw, so getView moves the underline to the
                // tapped cell.
                mDateIndex = position;
                mDateAdapter.notifyDataSetChanged();
                loadSlots();
            }
        });

        GridView timeGrid = (GridView) findViewById(R.id.gridview_timePick);
        mTimeAdapter = new TimeAdapter();
        timeGrid.setAdapter(mTimeAdapter);
        timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match mSlots because TimeAdapter reports mSlots.size() and reads
                // mSlots by position.
                XNXBookingCoachTimeScheduleModel slot = mSlots.get(position);
                // A slot without places left cannot be picked.
                if (!mPicked.remove(slot.Id) && !"0".equals(slot.Residue)) {
                    mPicked.add(slot.Id);
                }
                // The total is recomputed from scratch on every tap, so no running sum can drift.
                showAmount();
                mTimeAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.confirm_booking_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // Dates are fetched once per screen. A null list leaves the grid empty, and no date can
        // then be tapped.
        XNXStudyBookingNetManager.getCoachBookingDate(this, mCoach.CoachId, new XNXStudyBookingNetManager.OnGetDateBlock() {
            @Override
            public void OnGetDateSuccess(ArrayList<XNXStudyBookingDateModel> dateList) {
                mDates.clear();
                if (dateList != null) {
                    mDates.addAll(dateList);
                }
                mDateAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadSlots() {
        // The reply replaces the day's slots, whether the request came from a date tap or from a
        // booking that succeeded.
        XNXStudyBookingNetManager.getTimeScheduleData(this, mCoach.CoachId, mDates.get(mDateIndex).SchDate,
                new XNXStudyBookingNetManager.OnGetTimeBlock() {
                    @Override
                    public void OnGetTimeSuccess(ArrayList<XNXBookingCoachTimeScheduleModel> list) {
                        mSlots.clear();
                        // Picks are cleared together with the slots, so ids from another day or
                        // from the booking just sent are not sent again by confirm.
                        mPicked.clear();
                        if (list != null) {
                            mSlots.addAll(list);
                        }
                        showAmount();
                        mTimeAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void showAmount() {
        // Only picked ids still present in mSlots are counted, and each Price has to parse as an
        // int. Example: picked slots priced "100" and "150" give the label text "合计: 250元".
        int amount = 0;
        for (XNXBookingCoachTimeScheduleModel slot : mSlots) {
            if (mPicked.contains(slot.Id)) {
                amount += Integer.parseInt(slot.Price);
            }
        }
        mAmount.setText("合计: " + amount + "元");
    }

    private void confirm() {
        // With nothing picked the button does nothing and no request is sent.
        if (mPicked.isEmpty()) {
            return;
        }
        // The ids are joined in pick order, with a comma before every id but the first: picks a
        // then b give "a,b".
        StringBuilder ids = new StringBuilder();
        for (String id : mPicked) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        XNXStudyBookingNetManager.confirmBooking(this, mCoach.CoachId, ids.toString(),
                new XNXStudyBookingNetManager.OnConfirmBookingBlock() {
                    @Override
                    public void OnBookingSuccess(boolean isSuccess) {
                        // After a failed booking nothing is reloaded, so the picks stay and can be
                        // confirmed again.
                        if (isSuccess) {
                            loadSlots();
                        }
                    }
                });
    }

    private class DateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDates.size();
        }

        @Override
        public Object getItem(int position) {
            return mDates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every field below is set on each call and no earlier date's text
            // can show through.
            if (convertView == null) {
                convertView = LayoutInflater.from(XNXStudyBookingActivity.this)
                        .inflate(R.layout.booking_xnx_datepick_item_layout, parent, false);
            }
            XNXStudyBookingDateModel date = mDates.get(position);
            TextView day = BaseViewHolder.get(convertView, R.id.booking_date_tv);
            TextView week = BaseViewHolder.get(convertView, R.id.booking_day_tv);
            View line = BaseViewHolder.get(convertView, R.id.lineView_date);
            // substring(5) drops the first five characters; a date written yyyy-MM-dd is shown as
            // MM-dd.
            day.setText(date.SchDate.substring(5));
            week.setText("周" + XNXDateUtils.getWeek(date.SchDate));
            // Only the cell at mDateIndex shows its line, and each other cell is set INVISIBLE
            // rather than GONE.
            line.setVisibility(position == mDateIndex ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

    private class TimeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSlots.size();
        }

        @Override
        public Object getItem(int position) {
            return mSlots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound in full below, including the background.
            if (convertView == null) {
                convertView = LayoutInflater.from(XNXStudyBookingActivity.this)
                        .inflate(R.layout.booking_xnx_time_schdule_item, parent, false);
            }
            XNXBookingCoachTimeScheduleModel slot = mSlots.get(position);
            TextView time = BaseViewHolder.get(convertView, R.id.time_tv_booking);
            TextView price = BaseViewHolder.get(convertView, R.id.price_tv_booking);
            TextView left = BaseViewHolder.get(convertView, R.id.left_tv_booking);
            time.setText(slot.SchTimeBegin + "-" + slot.SchTimeEnd);
            price.setText(slot.Price + "元");
            left.setText("余" + slot.Residue);
            // The background is set in both cases, so a reused row does not keep the pale green of
            // a slot that was picked earlier.
            convertView.setBackgroundColor(mPicked.contains(slot.Id) ? Color.rgb(0xc8, 0xe6, 0xc9) : Color.WHITE);
            return convertView;
        }
    }
}
