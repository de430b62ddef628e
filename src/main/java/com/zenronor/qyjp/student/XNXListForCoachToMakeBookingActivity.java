/*
 * Lists the coaches that can be booked, with paging and two filters. onCreate wires the list and
 * the filter buttons, loads the training grounds once and loads page 1. loadPage sends the page
 * number together with the current mEduSiteId and mSubject, and its callback replaces or extends
 * mList and records mRefreshCount. Choosing a filter stores it and reloads page 1, so later
 * pull-ups page within that filter. A row tap passes that coach's bean to XNXStudyBookingActivity.
 */
package com.zenronor.qyjp.student;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenronor.qyjp.Model.Mine.Student.XNXGetTrainGroundDataModel;
import com.zenronor.qyjp.Model.Mine.Student.XNXListForCoachToMakeBookingModel.XNXListForMakeBookingRowsBean;
import com.zenronor.qyjp.NetManager.XNXListForCoachToMakeBookingNetManager;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.BaseViewHolder;

import java.util.ArrayList;

/**
 * 预约学车: the coaches the logged-in student may book, paged (pull down reloads page 1, pull up
 * loads the next), filtered by training ground and by subject (科目二 / 科目三). A row opens the
 * booking of that coach.
 */
public class XNXListForCoachToMakeBookingActivity extends Activity {

    /**
     * Index 0 means no subject filter; pickSubject turns indexes 1 and 2 into "2" and "3".
     */
    private static final String[] SUBJECTS = {"全部", "科目二", "科目三"};

    private PullToRefreshListView mListView;
    private Button mTrainGroundBtn;
    private Button mSubjectBtn;
    /**
     * The lists are final and changed in place, so the adapter always reads the same object.
     */
    private final ArrayList<XNXListForMakeBookingRowsBean> mList = new ArrayList<XNXListForMakeBookingRowsBean>();
    /**
     * Filled once by getTrainGroundData. Until that reply arrives, the training-ground dialog
     * offers only "全部".
     */
    private final ArrayList<XNXGetTrainGroundDataModel> mTrainGrounds = new ArrayList<XNXGetTrainGroundDataModel>();
    private BaseAdapter mAdapter;
    /** The last page shown. */
    private int mRefreshCount = 1;
    /** Null means no filter. */
    private String mEduSiteId;
    /**
     * "2", "3" or null, sent as the subject filter.
     */
    private String mSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnx_list_for_make_booking);

        mTrainGroundBtn = (Button) findViewById(R.id.trainGroundBtn);
        mSubjectBtn = (Button) findViewById(R.id.subjectBtn);
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up, each handled by the listener below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header row comes before the first coach.
                int index = position - mListView.getRefreshableView().getHeaderViewsCount();
                Intent intent = new Intent(XNXListForCoachToMakeBookingActivity.this, XNXStudyBookingActivity.class);
                // The header offset keeps index aligned with mList, and the coach's bean goes to
                // the booking screen under COACH_INFO.
                intent.putExtra(XNXStudyBookingActivity.COACH_INFO, mList.get(index));
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Always restarts at page 1 with the current filters.
                loadPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the last one shown.
                loadPage(mRefreshCount + 1);
            }
        });

        mTrainGroundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTrainGround();
            }
        });
        mSubjectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSubject();
            }
        });

        XNXListForCoachToMakeBookingNetManager.getTrainGroundData(
                new XNXListForCoachToMakeBookingNetManager.OnGetTrainGroundDataBlock() {
                    @Override
                    public void OnGetTrainGroundSuccess(ArrayList<XNXGetTrainGroundDataModel> models) {
                        // Cleared first, so a repeated reply would not duplicate the grounds.
                        mTrainGrounds.clear();
                        if (models != null) {
                            mTrainGrounds.addAll(models);
                        }
                    }
                });
        loadPage(1);
    }

    /** Page 1 replaces the rows, a later page is appended; an empty later page keeps the count. */
    private void loadPage(final int page) {
        XNXListForCoachToMakeBookingNetManager.getListDataForCoachToBeMakeBooking(
                new XNXListForCoachToMakeBookingNetManager.OnListForCoachToMakeBookingBlock() {
                    @Override
                    public void OnGetDataSuccess(ArrayList<XNXListForMakeBookingRowsBean> rows) {
                        // Stops the pull indicator on every reply, including an empty one.
                        mListView.onRefreshComplete();
                        // Page 1 clears even when no rows come back, so a filter that matches no
                        // coaches shows an empty list.
                        if (page == 1) {
                            mList.clear();
                        }
                        if (rows != null && !rows.isEmpty()) {
                            mList.addAll(rows);
                            // Example: with 3 pages shown, an empty page 4 leaves the count at 3,
                            // so the next pull-up asks for page 4 again.
                            mRefreshCount = page;
                        }
                        // Integer.valueOf(page) is the page argument; the current filters are read
                        // at call time.
                        mAdapter.notifyDataSetChanged();
                    }
                }, Integer.valueOf(page), this, mEduSiteId, mSubject);
    }

    private void pickTrainGround() {
        // The names are offset by one: names[0] is "全部" and names[i + 1] is ground i. Choosing
        // which=2 therefore maps back to mTrainGrounds.get(1).
        final String[] names = new String[mTrainGrounds.size() + 1];
        names[0] = "全部";
        for (int i = 0; i < mTrainGrounds.size(); i++) {
            names[i + 1] = mTrainGrounds.get(i).EduSiteName;
        }
        new AlertDialog.Builder(this).setTitle("训练场")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEduSiteId = which == 0 ? null : mTrainGrounds.get(which - 1).EduSiteId;
                        // The button shows the chosen filter, and page 1 is reloaded under it.
                        mTrainGroundBtn.setText(names[which]);
                        loadPage(1);
                    }
                }).show();
    }

    private void pickSubject() {
        new AlertDialog.Builder(this).setTitle("科目")
                .setItems(SUBJECTS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 科目二 is sent as "2", 科目三 as "3".
                        mSubject = which == 0 ? null : String.valueOf(which + 1);
                        // The button shows the chosen subject, and the list restarts at page 1.
                        mSubjectBtn.setText(SUBJECTS[which]);
                        loadPage(1);
                    }
                }).show();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only missing rows are inflated; recycled rows are rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(XNXListForCoachToMakeBookingActivity.this)
                        .inflate(R.layout.adapter_xnx_list_for_make_booking, parent, false);
            }
            XNXListForMakeBookingRowsBean item = mList.get(position);
            TextView name = BaseViewHolder.get(convertView, R.id.tv_name_coach);
            TextView school = BaseViewHolder.get(convertView, R.id.tv_name_school);
            TextView phone = BaseViewHolder.get(convertView, R.id.tv_phone);
            TextView canAppDate = BaseViewHolder.get(convertView, R.id.order_text);
            ImageView icon = BaseViewHolder.get(convertView, R.id.iv_icon);
            // Coach name, tech type and plate number share one line, separated by two spaces.
            name.setText(item.CoachName + "  " + item.TechType + "  " + item.CarCardNo);
            school.setText(item.SchoolName);
            phone.setText(item.Mobile);
            canAppDate.setText("可约日期: " + item.CanAppDate);
            // A non-empty photo URL is loaded into the icon.
            if (item.CoachImage != null && !item.CoachImage.isEmpty()) {
                ImageLoader.getInstance().displayImage(item.CoachImage, icon);
            } else {
                // A reused row drops the photo of the coach it showed before
                ImageLoader.getInstance().cancelDisplayTask(icon);
                icon.setImageResource(R.drawable.img_nullphoto);
            }
            return convertView;
        }
    }
}
