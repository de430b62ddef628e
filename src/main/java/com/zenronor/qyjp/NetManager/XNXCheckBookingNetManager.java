/*
 * Sends two GET requests through the xUtils HTTP client and reports each outcome to a callback
 * supplied by the caller. The first fetches one page of training orders for a date, parses the
 * JSON with Gson, and hands over that page's rows or an empty list. The second cancels one order
 * by number and maps the server's short reply code to a toast and a true or false result. Both
 * read the user id from the XNXUserInfo singleton when the request is built, and neither calls its
 * callback when the request is cancelled.
 */
package com.zenronor.qyjp.NetManager;

import android.content.Context;

import com.zenronor.qyjp.Model.Mine.Public.XNXCheckBookingModel;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XNXCheckBookingNetManager {

    /**
     * Date is sent unchanged as TrainDate and Page as CurrentPage, with pages of ten rows. Every
     * branch of onSuccess, and onError, ends by calling NetBlock.
     */
    public static void getCheckBookingData(final Context context, int Page, String Date,final OnGetCheckBookingBlock NetBlock){
        String url = NetHelper.SERVERADDR+"/PuWebHttp.aspx?Cmd=SearchTrainOrder";
        RequestParams params = new RequestParams(url);

        params.addQueryStringParameter("UserId",XNXUserInfo.getInstance().UserId);
        params.addQueryStringParameter("TrainDate",Date);
        params.addQueryStringParameter("PageSize","10");
        params.addQueryStringParameter("CurrentPage",Page+"");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Gson gson = new Gson();

                // Gson returns null for an empty body, and the check below treats that the same as
                // a reply with no records.
                XNXCheckBookingModel CheckBooking = gson.fromJson(result,XNXCheckBookingModel.class);

                boolean  SUCCESS =  CheckBooking != null && CheckBooking.TotalRecord > 0;

                if (SUCCESS) {

                    // A Page past the last one still gets an answer. For example, with TotalPage
                    // 3, pages 1 to 3 pass their Rows on, while page 4 shows the "no more" toast
                    // and passes an empty list, so a caller that keeps paging can stop.
                    if (CheckBooking.TotalPage >= Page) {
                        NetBlock.OnGetCheckBookingSuccess(CheckBooking.Rows);
                    }
                    else{
                        MyToast.showToastShort(context, "已没有更多");
                        NetBlock.OnGetCheckBookingSuccess(new ArrayList<XNXCheckBookingModel.XNXCheckBookingRowBean>());
                    }

                }
                else {
                    // No parsed body, or a TotalRecord of zero or less, shows a "no records" toast
                    // and still passes an empty list rather than null.
                    MyToast.showToastShort(context, "没有记录");
                    NetBlock.OnGetCheckBookingSuccess(new ArrayList<XNXCheckBookingModel.XNXCheckBookingRowBean>());

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error shows no toast and passes an empty list, so the caller sees the same
                // result as for an empty page.
                NetBlock.OnGetCheckBookingSuccess(new ArrayList<XNXCheckBookingModel.XNXCheckBookingRowBean>());
            }

            // A cancelled request calls no callback at all.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public interface OnGetCheckBookingBlock{

        /**
         * Receives the page's rows, or an empty list when there are no records, the page is past
         * the end or the request failed.
         */
        void OnGetCheckBookingSuccess(ArrayList<XNXCheckBookingModel.XNXCheckBookingRowBean> Data);
    }



    public  static void CancelOrder(final Context context,String OrderNo, final OnCancelSuccessBlock cancelSuccessBlock){
        String url = NetHelper.SERVERADDR+"/PuWebHttp.aspx?Cmd=TrainOrderCancel";

        RequestParams params = new RequestParams(url);

        params.addQueryStringParameter("UserId",XNXUserInfo.getInstance().UserId);
        params.addQueryStringParameter("OrderNo",OrderNo);


        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The body is a bare code. Only "1" reports true. Each of 0, -1, -4, 2, 3, 4 and 5
                // reports false with its own toast. Any other reply triggers neither the callback
                // nor a toast.
                if (result.equals("1")) {
                    cancelSuccessBlock.OnCancelSuccess(true);
                    MyToast.showToastShort(context,"取消成功");
                }
                else if(result.equals("0")){
                    cancelSuccessBlock.OnCancelSuccess(false);
                    MyToast.showToastShort(context, "发生错误");
                }
                else if(result.equals("-1")){
                    cancelSuccessBlock.OnCancelSuccess(false);
                    MyToast.showToastShort(context, "未登录");
                }
                else if(result.equals("-4")){
                    cancelSuccessBlock.OnCancelSuccess(false);
                    MyToast.showToastShort(context, "无权限");
                }
                else if(result.equals("2")){
                    cancelSuccessBlock.OnCancelSuccess(false);
                    MyToast.showToastShort(context, "已退款不能取消");
                }
                else if(result.equals("3")){
                    cancelSuccessBlock.OnCancelSuccess(false);
                    MyToast.showToastShort(context, "订单已取消");
                }
                else if(result.equals("4")){
                    cancelSuccessBlock.OnCancelSuccess(false);
                    MyToast.showToastShort(context, "已支付订单不能取消");
                }
                else if(result.equals("5")){
                    cancelSuccessBlock.OnCancelSuccess(false);
                    MyToast.showToastShort(context, "已超过提前取消时限");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error reports false with no toast. A cancel calls nothing.
                cancelSuccessBlock.OnCancelSuccess(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public  interface OnCancelSuccessBlock{
        void OnCancelSuccess(boolean Success);
    }



}
