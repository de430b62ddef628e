/*
 * Collects a coach's schedule settings from form widgets and sends them in one request once every
 * local check passes. onCreate binds the views, fills both dates from the launching intent, sets
 * default slots and listeners, and starts an asynchronous fetch of training grounds. Clicks go
 * through the single onClick: date and time buttons open pickers that write their result back into
 * the button text, and the choice buttons open a list dialog built by returnWhichStrings. Button
 * text is the form state, and the placeholder text marks a value as unset. The picked subject and
 * ground are also held in subjectNum and eduId for the request.
 */
package com.zenronor.qyjp.coach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenronor.qyjp.CustomerViews.XNXTimePickDialog;
import com.zenronor.qyjp.Model.Mine.Student.XNXGetTrainGroundDataModel;
import com.zenronor.qyjp.NetManager.XNXGenerateScheduleNetManager;
import com.zenronor.qyjp.NetManager.XNXListForCoachToMakeBookingNetManager;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXDateUtils;
import com.zenronor.qyjp.main.MyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screen where a coach builds a schedule: a date range, up to three time slots, slot length, head
 * count and price, all checked locally before one network request. Subject and training ground
 * are optional and are sent only when picked.
 */
public class XNXGenerateScheduleActivity extends Activity implements View.OnClickListener{

    /**
     * Intent extra key for the initial date; when present, receivedateStr copies its value into
     * both date buttons.
     */
    public static final String COACH_GENERATE_DATE = "com.zenronor.qyjp.Model.Mine.Coach.date";
    /**
     * Shared by both date pickers and the time picker, so each date dialog opens on the last date
     * picked, and time dialogs start at this calendar's hour.
     */
    Calendar mDateTime = Calendar.getInstance(Locale.CHINA);    // 用于储存日期和时间
    /**
     * Placeholder button text; validation and the request treat any button showing exactly this
     * string as unset.
     */
    private static final String COACH_DAI_XUAN_ZE = "[请选择]";
    Context mContext;


    private Button beginDate;    // 表示“开始日期”的按钮
    private Button beginTime_1;    // 表示“开始时间”的按钮
    private Button beginTime_2;    // 表示“开始时间”的按钮
    private Button beginTime_3;    // 表示“开始时间”的按钮


    private Button endDate;    // 表示“结束日期”的按钮
    private Button endTime_1;    // 表示“结束时间”的按钮
    private Button endTime_2;    // 表示“结束时间”的按钮
    private Button endTime_3;    // 表示“结束时间”的按钮

    private Button subjectBtn; //练车科目
    private Button trainGroundBtn; //训练场
    private Button timeIntervalBtn; //时间间隔


    private EditText priceEditText; //价格填写框
    private EditText countEditText; //人数填写框

    private TextView tv_time1; //时段一标题
    private TextView tv_time2; //时段二标题
    private TextView tv_time3; //时段三标题
    private TextView tv_trainground; //训练场标题
    private TextView tv_timeInterver; //时长标题
    private TextView tv_counts; // 名额标题
    private TextView tv_danwei_count; // 名额单位

    private Button confrimButton; //确认按钮


    /**
     * Date passed in through the intent, or null when the extra is missing.
     */
    private String dateStr = null;
    /**
     * Starts empty and is replaced when the ground fetch calls back; until then the ground dialog
     * has no items.
     */
    private ArrayList<XNXGetTrainGroundDataModel> trainGroundModelsArr = new ArrayList<>();


    /**
     * Set only by the subject dialog: "2" for the first item and "3" for the second, otherwise
     * null.
     */
    private String subjectNum = null; //科目Num
    /**
     * EduSiteId of the picked ground, taken by the same index the dialog shows, so it stays null
     * until a ground is chosen.
     */
    private String eduId = null; //选择训练场id

    /**
     * bindLayouts must run before receivedateStr and initSettings, because both write to the
     * button and text fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnxgenerate_schedule);
        mContext = XNXGenerateScheduleActivity.this;

        bindLayouts();//绑定控件
        receivedateStr(); //接收传值
        initSettings(); //初始化各项控件内容

        // The fetch is asynchronous, so the screen is usable before grounds arrive.
        getTrainGroundData(); //获取训练场

    }

    private void getTrainGroundData(){
        XNXListForCoachToMakeBookingNetManager.getTrainGroundData(new XNXListForCoachToMakeBookingNetManager.OnGetTrainGroundDataBlock() {
            @Override
            public void OnGetTrainGroundSuccess(ArrayList<XNXGetTrainGroundDataModel> trainGroundDataModels) {
                // The whole list is replaced, so returnWhichStrings picks up the new names the
                // next time the ground dialog opens.
                trainGroundModelsArr = trainGroundDataModels;
            }
        });
    }

    /**
     * With the extra present, both buttons show the same date, so the default range is a single
     * day.
     */
    private void receivedateStr() {
        if (getIntent().getStringExtra(COACH_GENERATE_DATE)!=null) {
            dateStr = getIntent().getStringExtra(COACH_GENERATE_DATE);
            beginDate.setText(dateStr);
            endDate.setText(dateStr);
        }
    }

    private void initSettings() {
        tv_time1.setText("时段1");
        tv_time2.setText("时段2");
        tv_time3.setText("时段3");
        tv_trainground.setText("训练场");
        tv_timeInterver.setText("每段时长");
        tv_counts.setText("每段名额");
        tv_danwei_count.setText("单位:人");

        // Default slots one and two; slot three keeps whatever text the layout gives it, and is
        // sent only if it is not the placeholder.
        beginTime_1.setText("8:00");
        endTime_1.setText("12:00");
        beginTime_2.setText("13:00");
        endTime_2.setText("18:00");

        //为各控件设置点击事件
        beginDate.setOnClickListener(this);
        endDate.setOnClickListener(this);

        beginTime_1.setOnClickListener(this);
        endTime_1.setOnClickListener(this);

        beginTime_2.setOnClickListener(this);
        endTime_2.setOnClickListener(this);

        beginTime_3.setOnClickListener(this);
        endTime_3.setOnClickListener(this);

        subjectBtn.setOnClickListener(this);
        trainGroundBtn.setOnClickListener(this);
        timeIntervalBtn.setOnClickListener(this);

        confrimButton.setOnClickListener(this);

    }

    /**
     * Each row layout reuses the same child ids, so every row's buttons and titles are looked up
     * inside that row rather than on the whole activity.
     */
    private void bindLayouts() {
     //包裹控件的父控件
        LinearLayout ll_date;
        LinearLayout ll_time1;
        LinearLayout ll_time2;
        LinearLayout ll_time3;
        LinearLayout ll_subject;
        LinearLayout ll_trainGround;
        LinearLayout ll_timeInterval;
        LinearLayout ll_price;
        LinearLayout ll_count;

        ll_date = (LinearLayout) findViewById(R.id.ll_date); //整个日期选择条的Layout
        beginDate = (Button) ll_date.findViewById(R.id.button_1);
        endDate = (Button) ll_date.findViewById(R.id.button_2);

        ll_time1 = (LinearLayout) findViewById(R.id.ll_time1); //时段一选择条的Layout
        beginTime_1 = (Button) ll_time1.findViewById(R.id.button_1);
        endTime_1 = (Button) ll_time1.findViewById(R.id.button_2);

        ll_time2 = (LinearLayout) findViewById(R.id.ll_time2); //时段二选择条的Layout
        beginTime_2 = (Button) ll_time2.findViewById(R.id.button_1);
        endTime_2 = (Button) ll_time2.findViewById(R.id.button_2);

        ll_time3 = (LinearLayout) findViewById(R.id.ll_time3); //时段三选择条的Layout
        beginTime_3 = (Button) ll_time3.findViewById(R.id.button_1);
        endTime_3 = (Button) ll_time3.findViewById(R.id.button_2);


        ll_subject = (LinearLayout) findViewById(R.id.ll_subject); //科目选择条的Layout
        subjectBtn = (Button) ll_subject.findViewById(R.id.button_to_pick);

        ll_trainGround = (LinearLayout) findViewById(R.id.ll_trainGround); //训练场选择条的Layout
        trainGroundBtn = (Button) ll_trainGround.findViewById(R.id.button_to_pick);

        ll_timeInterval = (LinearLayout) findViewById(R.id.ll_timeInterval); //时长选择条的Layout
        timeIntervalBtn = (Button) ll_timeInterval.findViewById(R.id.button_to_pick);

        ll_price = (LinearLayout) findViewById(R.id.ll_price); //价格填写条的Layout
        priceEditText = (EditText) ll_price.findViewById(R.id.edit_text_for_schedule);

        ll_count = (LinearLayout) findViewById(R.id.ll_count); //名额填写条的Layout
        countEditText = (EditText) ll_count.findViewById(R.id.edit_text_for_schedule);
        tv_danwei_count = (TextView) ll_count.findViewById(R.id.tv_danwei);

        tv_time1 = (TextView) ll_time1.findViewById(R.id.textView_title);
        tv_time2 = (TextView) ll_time2.findViewById(R.id.textView_title);
        tv_time3 = (TextView) ll_time3.findViewById(R.id.textView_title);
        tv_trainground = (TextView) ll_trainGround.findViewById(R.id.textView_title);
        tv_timeInterver = (TextView) ll_timeInterval.findViewById(R.id.textView_title);
        tv_counts = (TextView) ll_count.findViewById(R.id.textView_title);

        // The confirm button is looked up on the activity itself, since it is not inside a row
        // layout.
        confrimButton = (Button) findViewById(R.id.confrim_generate_schedule);
    }

    /**
     * Matches the clicked view against each field in turn; only the confirm branch validates and
     * sends, and each failed check shows a toast and stops.
     */
    @Override
    public void onClick(View view) {
        //分别处理各按钮的点击事件
        if (view.equals(beginDate)) {
            showDatePicker(beginDate);
        } else if (view.equals(endDate)) {
            showDatePicker(endDate);
        } else if (view.equals(beginTime_1)) {
            showTimePick(beginTime_1);
        } else if (view.equals(endTime_1)) {
            showTimePick(endTime_1);
        } else if (view.equals(beginTime_2)) {
            showTimePick(beginTime_2);
        } else if (view.equals(endTime_2)) {
            showTimePick(endTime_2);
        } else if (view.equals(beginTime_3)) {
            showTimePick(beginTime_3);
        } else if (view.equals(endTime_3)) {
            showTimePick(endTime_3);
        } else if (view.equals(subjectBtn)) {
            showSubject_trainground_timeInterval_picker(subjectBtn,"请选择科目");
        } else if (view.equals(trainGroundBtn)) {
            showSubject_trainground_timeInterval_picker(trainGroundBtn,"请选择训练场");
        } else if (view.equals(timeIntervalBtn)) {
            showSubject_trainground_timeInterval_picker(timeIntervalBtn,"请选择时长");
        } else if (view.equals(confrimButton)) {

            //需要做条件判断

            if (beginDate.getText().toString().equals(COACH_DAI_XUAN_ZE) || endDate.getText().toString().equals(COACH_DAI_XUAN_ZE)) {
                // A date reset to the placeholder by cancelling its dialog stops the request here.
                MyToast.showToastShort(mContext, "请选择排班日期");
                return;
            } else {
                // Difference of the utility's values for end minus begin; the checks below require
                // it to be between 0 and 14 inclusive.
                long index = XNXDateUtils.getTimeAfterRemoveLineInDateStryyyyMMdd(endDate.getText().toString())-XNXDateUtils.getTimeAfterRemoveLineInDateStryyyyMMdd(beginDate.getText().toString());
                if (index < 0   ) {
                    MyToast.showToastShort(mContext, "结束日期不得小于开始日期");
                    return;
                } else if (index > 14) {
                    MyToast.showToastShort(mContext, "排班天数不能大于两周");
                    return;

                }
            }

            // Slot one is required; an equal start and end is rejected as well, because the
            // comparison uses >=.
            if (beginTime_1.getText().toString().equals(COACH_DAI_XUAN_ZE) || endTime_1.getText().toString().equals(COACH_DAI_XUAN_ZE)) {
                MyToast.showToastShort(mContext, "时段一必须选择");
                return;
            } else {
                if (XNXDateUtils.getIntFromTimeStr(beginTime_1.getText().toString())>=XNXDateUtils.getIntFromTimeStr(endTime_1.getText().toString())) {
                    MyToast.showToastShort(mContext, "结束时间大于起始时间");
                    return;
                }
            }

            // Slot two must be either fully unset or fully set; exactly one placeholder is
            // rejected.
            if (beginTime_2.getText().toString().equals(COACH_DAI_XUAN_ZE)||endTime_2.getText().toString().equals(COACH_DAI_XUAN_ZE)) {
                if (!(beginTime_2.getText().toString().equals(COACH_DAI_XUAN_ZE)&&endTime_2.getText().toString().equals(COACH_DAI_XUAN_ZE))) {
                    MyToast.showToastShort(mContext, "时段须填写完成");
                    return;
                }
            } else {
                if (XNXDateUtils.getIntFromTimeStr(beginTime_2.getText().toString())>=XNXDateUtils.getIntFromTimeStr(endTime_2.getText().toString())) {
                    MyToast.showToastShort(mContext, "结束时间大于起始时间");
                    return;
                } else if (XNXDateUtils.getIntFromTimeStr(beginTime_2.getText().toString())<XNXDateUtils.getIntFromTimeStr(endTime_1.getText().toString())) {
                    // Slot two may start exactly when slot one ends, but not earlier.
                    MyToast.showToastShort(mContext, "时间段交错");
                    return;
                }

            }


            // Slot three follows the same all-or-nothing rule as slot two.
            if (beginTime_3.getText().toString().trim().equals(COACH_DAI_XUAN_ZE) || endTime_3.getText().toString().trim().equals(COACH_DAI_XUAN_ZE)) {
                if (!(beginTime_3.getText().toString().equals(COACH_DAI_XUAN_ZE) && endTime_3.getText().toString().equals(COACH_DAI_XUAN_ZE))) {
                    MyToast.showToastShort(mContext, "时段须填写完成");
                    return;
                }
            } else {
                System.out.println(beginTime_3.getText().toString()+endTime_3.getText().toString());
                if (beginTime_3.getText().toString().equals(COACH_DAI_XUAN_ZE)) {
                    System.out.println("待选择 等于待选择");
                } else {
                    System.out.println("居然不相等了");
                }
                // Slot three is compared against the end of slot two, or the end of slot one when
                // slot two is unset. With 08:00-12:00 and slot two unset, a slot three start of
                // 11:00 is rejected and 12:00 passes.
                if (XNXDateUtils.getIntFromTimeStr(beginTime_3.getText().toString())>=XNXDateUtils.getIntFromTimeStr(endTime_3.getText().toString())) {
                    System.out.println("走了时段三");
                    MyToast.showToastShort(mContext, "结束时间大于起始时间");
                    return;
                } else if (XNXDateUtils.getIntFromTimeStr(beginTime_3.getText().toString())<XNXDateUtils.getIntFromTimeStr((endTime_2.getText().toString().equals(COACH_DAI_XUAN_ZE) ? endTime_1 : endTime_2).getText().toString()))
                {
                    MyToast.showToastShort(mContext, "时间段交错");
                    return;
                }

            }

            // Only the final branch below sends the request; every earlier branch ends with just a
            // toast.
            if (countEditText.getText().toString().equals("")) {
                MyToast.showToastShort(mContext, "需要填写每段名额");
            } else if (Integer.valueOf(countEditText.getText().toString())>10) {
                // Head count is limited to 10 per slot, and price to 999.
                MyToast.showToastShort(mContext, "每段名额不得大于10");
            } else if (priceEditText.getText().toString().equals("")) {
                MyToast.showToastShort(mContext, "需填写每段价格");

            } else if (Integer.valueOf(priceEditText.getText().toString()) > 999) {
                MyToast.showToastShort(mContext, "价格不得大于999");

            }  else if (timeIntervalBtn.getText().toString().equals(COACH_DAI_XUAN_ZE)) {
                MyToast.showToastShort(mContext, "需选择每段时长");

            } else {



                // Slots 2 and 3 are sent as null when unset. subjectNum and eduId are null unless
                // they were picked in the dialog and not cancelled since.
                XNXGenerateScheduleNetManager.GenerateScheduleDays(mContext, beginDate.getText().toString(), endDate.getText().toString(),
                        timeIntervalBtn.getText().toString(), countEditText.getText().toString(),
                        priceEditText.getText().toString(), subjectNum, eduId, beginTime_1.getText().toString(), endTime_1.getText().toString(),
                        beginTime_2.getText().toString().equals(COACH_DAI_XUAN_ZE)?null:beginTime_2.getText().toString(), endTime_2.getText().toString().equals(COACH_DAI_XUAN_ZE)?null:endTime_2.getText().toString(),
                        beginTime_3.getText().toString().equals(COACH_DAI_XUAN_ZE)?null:beginTime_3.getText().toString(),
                        endTime_3.getText().toString().equals(COACH_DAI_XUAN_ZE)?null:endTime_3.getText().toString(), new XNXGenerateScheduleNetManager.OnCompletionBlock() {
                            @Override
                            public void onSuccess(boolean isSuccess) {
                                if (isSuccess) {
                                    // The screen closes only when the manager reports success;
                                    // otherwise it stays open with the entered values.
                                    finish();
                                }
                            }
                        });

            }







        }
    }



    /**
     * 显示日期选择对话框
     */
    private void showDatePicker(final Button pickBtn) {
        DatePickerDialog dateDlg = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            // onDateSet方法会在点击日期对话框的“设置”按钮时调用
            @Override
            public void onDateSet(DatePicker datePicker, int year,
                                  int monthOfYear, int dayOfMonth) {
                // 更新按钮上的日期
                mDateTime.set(year,monthOfYear, dayOfMonth);
                // mDateTime keeps the picked date, so reopening either date dialog starts from it.
                pickBtn.setText(XNXDateUtils.getDate(mDateTime));
            }
        }, mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH), mDateTime.get(Calendar.DAY_OF_MONTH));
        dateDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling clears the button to the placeholder rather than keeping the old
                // date.
                pickBtn.setText(COACH_DAI_XUAN_ZE);
            }
        });
        dateDlg.show();// 显示日期选择对话框
    }


    private void showTimePick(final Button pickBtn) {
        // Opens at mDateTime's hour with minute 0 in 24-hour mode.
        XNXTimePickDialog timeDialog = new XNXTimePickDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Zero-padded output: hour 9, minute 5 gives "09:05".
                pickBtn.setText(String.format(Locale.CHINA,"%02d:%02d", hourOfDay, minute));
            }
        }, mDateTime.get(Calendar.HOUR_OF_DAY), 0, true);
        timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling a slot time unsets it; on the confirm check, a slot with only one
                // side unset is rejected.
                pickBtn.setText(COACH_DAI_XUAN_ZE);
            }
        });
        timeDialog.show();

    }


    /**
     * One dialog serves subject, ground and duration; which list appears and which field a choice
     * updates depend on which button is passed in.
     */
    private void showSubject_trainground_timeInterval_picker(final Button pickBtn, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(title);
        final String[] strings = returnWhichStrings(pickBtn);
        // -1 leaves no item preselected, so the button changes only after an explicit tap.
        builder.setSingleChoiceItems(strings, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pickBtn.setText(strings[i]);
                        if (pickBtn.equals(trainGroundBtn)) {
                            // Works because trainGrounds is built in trainGroundModelsArr order,
                            // so index i in the dialog is element i of that list.
                            eduId = trainGroundModelsArr.get(i).EduSiteId;
                        }
                        if (pickBtn.equals(subjectBtn)) {
                            // Index 0 maps to "2" and index 1 to "3".
                            subjectNum = String.valueOf(i+2);
                        }
                        //更新了请求的element
                        dialogInterface.dismiss();
                    }
                });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling resets the button text and drops a subjectNum or eduId chosen
                // earlier, so what is sent matches what the button shows.
                pickBtn.setText(COACH_DAI_XUAN_ZE);
                if (pickBtn.equals(trainGroundBtn)) {
                    eduId = null;
                }
                if (pickBtn.equals(subjectBtn)) {
                    subjectNum = null;
                }
            }
        });
        builder.show();
    }

    /**
     * Rebuilt on each call, so ground names always reflect the latest fetched list.
     */
    private String[] returnWhichStrings(Button pickBtn) {
        String[] subjects = {"科目二","科目三"};
        ArrayList<String> trainArr = new ArrayList<>();
        if (trainGroundModelsArr.size()>0) {
            for (int i = 0; i < trainGroundModelsArr.size(); i++) {
                XNXGetTrainGroundDataModel trainGroundDataModel = trainGroundModelsArr.get(i);
                trainArr.add(trainGroundDataModel.EduSiteName);
            }
        }
        String[] trainGrounds = trainArr.toArray(new String[]{});
        // Duration choices are sent exactly as shown, taken from the button text by the confirm
        // branch.
        String[] timeIntervals = new String[]{"30","60","90","120","150","180","210","240"};
        // Any button other than subject or ground gets the duration list.
        if (!pickBtn.equals(subjectBtn)) {
            if (pickBtn.equals(trainGroundBtn)) {
                return trainGrounds;
            } else {
                return timeIntervals;
            }
        } else {
            return subjects;
        }

    }
}
