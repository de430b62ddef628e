/*
 * Wraps two GET requests on one day's schedule through the xUtils HTTP client. One loads the slots
 * for a date as a list of XNXBookingCoachTimeScheduleModel, and the other deletes one slot by id.
 * Both build their parameters from the XNXUserInfo singleton. Each result goes to a callback
 * interface: a list that is empty when the request fails or no slots come back, or a boolean.
 * Short server reply codes become toasts. Both methods also call back on error and on cancel, so a
 * waiting caller always hears back after a failure or cancel.
 */
package com.zenronor.qyjp.NetManager;

import android.content.Context;

import com.zenronor.qyjp.Model.Mine.Coach.XNXGetCoachScheduleByDayModel;
import com.zenronor.qyjp.Model.Mine.Student.XNXBookingCoachTimeScheduleModel;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.login.LoginResult;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XNXCoachDetailScheduleNetManager {

    /**
     * The body is either a bare code or JSON, so "0" and "-1" are checked before Gson parses
     * anything.
     */
    public static  void getCoachDetailData(final Context context, String Date, final OnCoachDetailScheduleBlock detailScheduleBlock){
        String url = NetHelper.SERVERADDR+"/PuWebHttp.aspx?Cmd=GetCoachScheduleByDay";
        RequestParams params = new RequestParams(url);
        // Asks for one page of up to 1000 rows, so the day is fetched in a single call and no
        // further pages are requested.
        params.addQueryStringParameter("PageSize","1000");
        params.addQueryStringParameter("CurrentPage","1");
        params.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);

        // A coach also sends the user's own id as CoachId. Other user types send only UserId.
        if (XNXUserInfo.getInstance().mUserType == LoginResult.COACH){

            params.addQueryStringParameter("CoachId", XNXUserInfo.getInstance().UserId);
        }

        params.addQueryStringParameter("SchDate",Date);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Each reply code shows its toast ("failed to get data" or "not logged in") and
                // still passes an empty list, so the caller gets a list rather than null.
                if (result.equals("0")){
                    MyToast.showToastShort(context,"获取数据失败");
                    detailScheduleBlock.getCoachDetailScheduleSuccess(new ArrayList<XNXBookingCoachTimeScheduleModel>());
                }
                else if (result.equals("-1")) {

                    MyToast.showToastShort(context,"未登录");
                    detailScheduleBlock.getCoachDetailScheduleSuccess(new ArrayList<XNXBookingCoachTimeScheduleModel>());
                }
                else {
                    Gson gson = new Gson();

                    XNXGetCoachScheduleByDayModel CoachScheduleByDay = gson.fromJson(result,XNXGetCoachScheduleByDayModel.class);
                    // Rows go to the caller as parsed. An empty body makes Gson return null, which
                    // falls to the next branch with the "no schedule that day" toast.
                    if (CoachScheduleByDay!= null &&CoachScheduleByDay.TotalRecord > 0) {
                        detailScheduleBlock.getCoachDetailScheduleSuccess(CoachScheduleByDay.Rows);

                    }
                    else if (CoachScheduleByDay == null || CoachScheduleByDay.TotalRecord == 0){
                        detailScheduleBlock.getCoachDetailScheduleSuccess(new ArrayList<XNXBookingCoachTimeScheduleModel>());
                        MyToast.showToastShort(context,"当日没有排班记录");
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancels both pass an empty list without a toast.
                detailScheduleBlock.getCoachDetailScheduleSuccess(new ArrayList<XNXBookingCoachTimeScheduleModel>());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                detailScheduleBlock.getCoachDetailScheduleSuccess(new ArrayList<XNXBookingCoachTimeScheduleModel>());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Receives the day's slots, or an empty list after an error code, no records, a failure or a
     * cancel.
     */
    public interface OnCoachDetailScheduleBlock{

        void getCoachDetailScheduleSuccess(ArrayList<XNXBookingCoachTimeScheduleModel> DetailData);
    }

    /**
     * Deletes one schedule slot by Id, adding CoachId under the same coach rule. "1" is the
     * only success, and a network error or cancel reports false.
     */
    public static void cancelSchdule(final Context context,String  Id,final ONCoachDetailCancelBlock cancelBlock){
        String url = NetHelper.SERVERADDR+"/PuWebHttp.aspx?Cmd=ScheduleDeleteById";
        RequestParams params = new RequestParams(url);

        params.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        if (XNXUserInfo.getInstance().mUserType == LoginResult.COACH){

            params.addQueryStringParameter("CoachId", XNXUserInfo.getInstance().UserId);
        }
        params.addQueryStringParameter("Id", Id);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Codes 0, -4 and 2 each show their own toast before reporting false. Code 2's
                // toast says a student has already booked this slot. Any other body triggers
                // neither a toast nor the callback.
                if (result.equals("1")){
                    MyToast.showToastShort(context, "删除成功");
                    cancelBlock.cancelTimeScheduleSuccess(true);

                }
                else if (result.equals("0")){
                    MyToast.showToastShort(context,"删除出错");
                    cancelBlock.cancelTimeScheduleSuccess(false);

                }
                else if (result.equals("-4")){
                    MyToast.showToastShort(context,"无权限");
                    cancelBlock.cancelTimeScheduleSuccess(false);

                }
                else if (result.equals("2")){
                    MyToast.showToastShort(context,"学员已预约此时段");
                    cancelBlock.cancelTimeScheduleSuccess(false);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                cancelBlock.cancelTimeScheduleSuccess(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cancelBlock.cancelTimeScheduleSuccess(false);
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * The boolean is the only result. The caller never sees the raw reply code.
     */
    public interface  ONCoachDetailCancelBlock{

        void cancelTimeScheduleSuccess(boolean success);
    }

}
