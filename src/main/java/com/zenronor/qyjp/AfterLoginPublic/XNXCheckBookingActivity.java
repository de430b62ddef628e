/*
 * Shows the user's bookings for one day as a paged pull-to-refresh list. The date button's text is
 * both the day on screen and the date sent to XNXCheckBookingNetManager, and the prev/next buttons
 * shift it by a day and reload. Page 1 is fetched on every resume and on pull-down, and it
 * replaces the list; pull-up fetches the next page and appends it. Each row shows order, time,
 * sign-in, state and payment, and its buttons depend on whether the logged-in user is a student
 * (cancel, evaluate) or a coach (QR code).
 */
package com.zenronor.qyjp.AfterLoginPublic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronor.qyjp.Model.Mine.Public.XNXCheckBookingModel;
import com.zenronor.qyjp.NetManager.XNXCheckBookingNetManager;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXDateUtils;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.login.LoginResult;
import com.zenronor.qyjp.coach.XNXGenerateQRcodeActivity;
import com.zenronor.qyjp.main.BaseViewHolder;
import com.zenronor.qyjp.student.XNXEvaluateActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 查看预约界面
 */
public class XNXCheckBookingActivity extends Activity implements View.OnClickListener{

    private Button prevBtn,nextBtn;
    private Button dateBtn;
    /**
     * Backing list for CheckBookingAdapter, which reads this field on every call. A page-1 load
     * swaps in the returned list, and a next-page load appends to it.
     */
    private ArrayList<XNXCheckBookingModel.XNXCheckBookingRowBean> checkBookingRowArrayList = new ArrayList<>();
    private PullToRefreshListView listView;
    private CheckBookingAdapter checkBookAdapater;
    /**
     * Page number of the last request. It is reset to 1 for a fresh load and raised by one per
     * pull-up, so the loads after a reset request pages 1, 2, 3 and so on.
     */
    private int refreshCount = 1;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnxcheck_booking);
        mContext = this;
        // Views must be bound before setData, which uses dateBtn and listView. setData also puts
        // today's date into dateBtn before onResume's first fetch reads that text.
        bindViewsInLayout();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the screen comes back to the front, for example
        // after evaluating or showing a QR code, so page 1 is reloaded for the date shown.
        getCheckBookingDataFirst();
    }

    private void getCheckBookingDataFirst()
    {
        // Resets paging so that the next pull-up asks for page 2.
        refreshCount = 1;
        XNXCheckBookingNetManager.getCheckBookingData(mContext,refreshCount,dateBtn.getText().toString(),new XNXCheckBookingNetManager.OnGetCheckBookingBlock() {
            @Override
            public void OnGetCheckBookingSuccess(ArrayList<XNXCheckBookingModel.XNXCheckBookingRowBean> checkBookingRowBeanArrayList) {
                // The whole list is replaced, which drops any pages appended earlier.
                checkBookingRowArrayList = checkBookingRowBeanArrayList;
                checkBookAdapater.notifyDataSetChanged();
                // Stops the refresh indicator. This matters on this path because pull-down, the
                // day buttons, resume and a successful cancel all reload through it.
                listView.onRefreshComplete();
            }
        });
    }
    private void getCheckBookingDataMore()
    {
        // The page number is advanced before the request, so with one page loaded this asks for
        // page 2 with the same date text.
        refreshCount=refreshCount+1;
        XNXCheckBookingNetManager.getCheckBookingData(mContext,refreshCount,dateBtn.getText().toString(),new XNXCheckBookingNetManager.OnGetCheckBookingBlock() {
            @Override
            public void OnGetCheckBookingSuccess(ArrayList<XNXCheckBookingModel.XNXCheckBookingRowBean> checkBookingRowBeanArrayList) {
                // An empty page adds nothing, but the view is still notified and the refresh
                // spinner still stops.
                if (checkBookingRowBeanArrayList.size()>0)
                {
                    for (int  i=0;i<checkBookingRowBeanArrayList.size();i++)
                    {
                        XNXCheckBookingModel.XNXCheckBookingRowBean bean  = checkBookingRowBeanArrayList.get(i);
                        checkBookingRowArrayList.add(bean);
                    }
                }
                checkBookAdapater.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        });
    }
    private void setData()
    {
        dateBtn.setText(XNXDateUtils.getCurrentDateStr());
        checkBookAdapater = new CheckBookingAdapter();
        listView.setAdapter(checkBookAdapater);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCheckBookingDataFirst();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCheckBookingDataMore();
            }
        });
    }
    private void bindViewsInLayout()
    {
        prevBtn = (Button) findViewById(R.id.prev_day_btn);
        nextBtn = (Button) findViewById(R.id.next_day_btn);
        dateBtn = (Button) findViewById(R.id.dateBtn);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }
    /**
     * Adapter over checkBookingRowArrayList; the item id is simply the position.
     */
    class CheckBookingAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return checkBookingRowArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return checkBookingRowArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View containerView, ViewGroup viewGroup) {
            // Row views are recycled, so a view inflated for one position is reused for later
            // ones. That is why every text, visibility and listener below is set again for the
            // current bean.
            if (containerView == null)
            {
                containerView = View.inflate(mContext,R.layout.checkbooking_xnx_list_item,null);
            }
            final TextView orderNoTv = BaseViewHolder.get(containerView,R.id.tv_orderNo);
            final TextView trainground_tv = BaseViewHolder.get(containerView,R.id.tv_traingroundName);
            final TextView nameType_tv = BaseViewHolder.get(containerView,R.id.tv_name_type);
            final TextView name_tv = BaseViewHolder.get(containerView,R.id.tv_name);
            final TextView phone_tv = BaseViewHolder.get(containerView,R.id.tv_tel);
            final TextView trainTime_tv = BaseViewHolder.get(containerView,R.id.tv_trainTime);
            final TextView signIn_tv = BaseViewHolder.get(containerView,R.id.tv_signInTime);
            final TextView orderAmount_tv = BaseViewHolder.get(containerView,R.id.tv_orderAmount);
            final TextView orderState_tv = BaseViewHolder.get(containerView,R.id.tv_orderState);
            final Button cancelBtn = BaseViewHolder.get(containerView,R.id.btn_cancelOrder);
            Button payBtn = BaseViewHolder.get(containerView,R.id.btn_pay);
            Button evaluateBtn = BaseViewHolder.get(containerView,R.id.btn_evaluate);
            final XNXCheckBookingModel.XNXCheckBookingRowBean checkBookingRowBean = checkBookingRowArrayList.get(i);

            // Prefixes the zero-based position, e.g. the third row starts with "[2]".
            orderNoTv.setText("["+i+"]"+"订单号:" + checkBookingRowBean.OrderNo);
            trainground_tv.setText("训练场:" + checkBookingRowBean.EduSiteName);
            // substring(10) drops the first ten characters of EndTime. EndTime must therefore be
            // at least ten characters long, or this throws StringIndexOutOfBoundsException.
            trainTime_tv.setText("培训时间:" + checkBookingRowBean.BeginTime + " - " + checkBookingRowBean.EndTime.substring(10));
            // An empty SignInTime shows the not-signed-in text in place of a time; SignInTime must
            // be non-null.
            if (checkBookingRowBean.SignInTime.equals("")){
                signIn_tv.setText("签到时间:" + "未签到");
            }
            else {
                signIn_tv.setText("签到时间:" + checkBookingRowBean.SignInTime);
            }
            //是否取消订单
            if (checkBookingRowBean.OrderState.equals("0"))
            {
                orderState_tv.setText("订单状态:" + "已取消");
                // OrderState "0" is a cancelled order. INVISIBLE rather than GONE keeps the
                // button's space, so the row layout does not shift.
                cancelBtn.setVisibility(View.INVISIBLE);
            }else
            {
                orderState_tv.setText("订单状态:" + "正常");
                // Set back to VISIBLE explicitly, because a recycled row may have hidden it for a
                // cancelled order.
                cancelBtn.setVisibility(View.VISIBLE);
            }

            //支付状态
            if (checkBookingRowBean.PayState.equals("0"))//未支付且订单未取消,未支付且订单已取消
            {
                payBtn.setText("未支付");
            }else if (checkBookingRowBean.PayState.equals("1")){
                payBtn.setText("已支付");
            }else if (checkBookingRowBean.PayState.equals("-1")){//已退款
                payBtn.setText("已退款");
            }

            //取消
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new listener is set on each getView so that a recycled button acts on its
                    // current row's order. Only the dialog's positive button calls CancelOrder
                    // with this row's OrderNo, and a successful cancel reloads page 1 so the new
                    // state shows.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("确定要取消订单吗?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            XNXCheckBookingNetManager.CancelOrder(mContext, checkBookingRowBean.OrderNo, new XNXCheckBookingNetManager.OnCancelSuccessBlock() {
                                @Override
                                public void OnCancelSuccess(boolean isSuccess) {
                                    if (isSuccess)
                                    {
                                        getCheckBookingDataFirst();
                                    }
                                }
                            });
                        }
                    });
                    // A null listener makes the negative button just dismiss the dialog.
                    builder.setNegativeButton("取消",null);
                    builder.show();
                }
            });

            //支付
            orderAmount_tv.setText("订单金额:" + checkBookingRowBean.AmountYF);
            //学员用户
            if (XNXUserInfo.getInstance().mUserType == LoginResult.STUDENT)
            {
                // Students see the coach's name and phone. The evaluate button's label depends on
                // StuPjState, with "1" giving the view-evaluation label.
                nameType_tv.setText("培训教练");
                phone_tv.setText(checkBookingRowBean.CoachMobile);
                name_tv.setText(checkBookingRowBean.CoachName);
                if (checkBookingRowBean.StuPjState.equals("1"))
                {
                    evaluateBtn.setText("[查看评价]");
                }else
                {
                    evaluateBtn.setText("[去评价]");
                }

                evaluateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, XNXEvaluateActivity.class);
                        // The whole row bean is passed as an extra, which requires it to be
                        // Serializable or Parcelable.
                        intent.putExtra("com.gdgyjp.qyjp.orderinfo", checkBookingRowBean);
                        startActivity(intent);
                    }
                });
            }
            else if (XNXUserInfo.getInstance().mUserType == LoginResult.COACH)//教练用户界面
            {
                // Coaches see the student's name and phone. The cancel button is always hidden for
                // them, overriding the order-state branch above, and the same button opens the QR
                // code screen with OrderNo and SignInTicket.
                nameType_tv.setText("学生姓名");
                phone_tv.setText(checkBookingRowBean.StuMobile);
                name_tv.setText(checkBookingRowBean.StuName);
                cancelBtn.setVisibility(View.INVISIBLE);
                evaluateBtn.setText("[生成二维码]");
                evaluateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, XNXGenerateQRcodeActivity.class);
                        intent.putExtra(XNXGenerateQRcodeActivity.GENERATE_ORDER_NO,checkBookingRowBean.OrderNo);
                        intent.putExtra(XNXGenerateQRcodeActivity.GENERATE_TICKET,checkBookingRowBean.SignInTicket);
                        startActivity(intent);
                    }
                });
            }
            return containerView;
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.next_day_btn:
                // Both day buttons compute the new date from the button's current text, then
                // reload page 1 for that date.
                dateBtn.setText(XNXDateUtils.getNextDateStrfromDateStr( dateBtn.getText().toString()));
                getCheckBookingDataFirst();
                break;
            case R.id.prev_day_btn:
                dateBtn.setText(XNXDateUtils.getPrevDateStrFromdDateStr( dateBtn.getText().toString()));
                getCheckBookingDataFirst();
                break;
        }
    }
}
