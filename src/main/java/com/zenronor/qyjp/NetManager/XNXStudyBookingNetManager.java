/*
 * Wraps three GET requests to PuWebHttp.aspx for student training bookings: the coach's bookable
 * dates, the coach's schedule slots on one day, and a booking order for chosen slots. Each static
 * method builds its query parameters, taking the user id from XNXUserInfo, and sends them through
 * xUtils. It reports back through its own one-method interface. A reply is either a short numeric
 * status code, which shows a toast, or a JSON array that Gson parses into model objects. The
 * methods share no state, and nothing here links them; each gets its coach id and other inputs
 * from the caller.
 */
package com.zenronor.qyjp.NetManager;

import android.content.Context;
import android.widget.Toast;

import com.zenronor.qyjp.Model.Mine.Student.XNXBookingCoachTimeScheduleModel;
import com.zenronor.qyjp.Model.Mine.Student.XNXStudyBookingDateModel;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XNXStudyBookingNetManager {
    /**
     * Despite the name, this is also called with null on every failure path, so a non-null
     * argument always holds at least one date.
     */
    public interface OnGetDateBlock{
        void OnGetDateSuccess(ArrayList<XNXStudyBookingDateModel> dateList);
    }
    /**
     * The codes "0", "-1", "-3" and "2" each show their own toast and pass null. Any other reply
     * is read as a JSON array of XNXStudyBookingDateModel. For example, a reply of "[]" parses to
     * an empty list, shows the no-dates toast and still passes null.
     */
    public static void getCoachBookingDate(final Context context, String coachId, final OnGetDateBlock onGetDateBlock){
        String url= NetHelper.SERVERADDR+"/PuWebHttp.aspx?Cmd=GetCoachScheduleXDayGroup";
        RequestParams params=new RequestParams(url);
        // The same user id is sent as both UserId and StuId, so the lookup is always for the
        // signed-in user as the student.
        params.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        params.addQueryStringParameter("StuId",XNXUserInfo.getInstance().UserId);
        params.addQueryStringParameter("CoachId",coachId);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Codes are compared as exact strings, so a reply with extra characters around a
                // code skips these branches and goes to JSON parsing.
                if (result.equals("0")){
                    Toast.makeText(context,"请求失败",Toast.LENGTH_SHORT).show();
                    onGetDateBlock.OnGetDateSuccess(null);
                }else if (result.equals("-1")){
                    Toast.makeText(context,"未登录",Toast.LENGTH_SHORT).show();
                    onGetDateBlock.OnGetDateSuccess(null);
                }else if (result.equals("-3")){
                    Toast.makeText(context,"参数错误",Toast.LENGTH_SHORT).show();
                    onGetDateBlock.OnGetDateSuccess(null);
                }else if (result.equals("2")){
                    Toast.makeText(context,"学员未设置班别",Toast.LENGTH_SHORT).show();
                    onGetDateBlock.OnGetDateSuccess(null);
                }else {
                    Gson gson=new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type. A plain
                    // ArrayList.class would lose it, and Gson would then build maps instead of
                    // XNXStudyBookingDateModel objects.
                    Type listType=new TypeToken<ArrayList<XNXStudyBookingDateModel>>(){}.getType();
                    ArrayList<XNXStudyBookingDateModel> list=gson.fromJson(result,listType);
                    if (list.size()>0){
                        onGetDateBlock.OnGetDateSuccess(list);
                    }else {
                        Toast.makeText(context,"无可约日期",Toast.LENGTH_SHORT).show();
                        onGetDateBlock.OnGetDateSuccess(null);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure passes null with no toast, so by the argument alone the caller
                // cannot tell it from a server error code or an empty list.
                onGetDateBlock.OnGetDateSuccess(null);
            }
            // On cancellation the block is not called at all.
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() { }
        });

    }

    /**
     * Same contract as OnGetDateBlock: a non-null list is never empty, and null stands for every
     * failure.
     */
    public interface OnGetTimeBlock{
        void OnGetTimeSuccess(ArrayList<XNXBookingCoachTimeScheduleModel> list);
    }
    /**
     * dateStr is sent unchanged as SchDate, so the caller must already have it in the form the
     * server accepts. Unlike the date lookup, this request sends no StuId, and code "2" has no
     * branch of its own.
     */
    public static void getTimeScheduleData(final Context context, String CoachId, String dateStr, final OnGetTimeBlock timeBlock){
        String url= NetHelper.SERVERADDR+"/PuWebHttp.aspx?Cmd=GetCoachScheduleKyByDay";
        RequestParams params=new RequestParams(url);
        params.addQueryStringParameter("UserId",XNXUserInfo.getInstance().UserId);
        params.addQueryStringParameter("CoachId", CoachId);
        params.addQueryStringParameter("SchDate", dateStr);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result.equals("0")){
                    Toast.makeText(context,"请求失败",Toast.LENGTH_SHORT).show();
                    timeBlock.OnGetTimeSuccess(null);


                }else if (result.equals("-1")){
                    Toast.makeText(context,"未登录",Toast.LENGTH_SHORT).show();
                    timeBlock.OnGetTimeSuccess(null);
                }else if (result.equals("-3")){
                    Toast.makeText(context,"参数错误",Toast.LENGTH_SHORT).show();
                    timeBlock.OnGetTimeSuccess(null);
                }else {
                    Type listType=new TypeToken<ArrayList<XNXBookingCoachTimeScheduleModel>>(){}.getType();
                    Gson gson=new Gson();
                    ArrayList<XNXBookingCoachTimeScheduleModel> list=gson.fromJson(result,listType);
                    // In the empty case the block is called before the toast is shown, the reverse
                    // of the order in the date lookup.
                    if (list.size()>0){
                        timeBlock.OnGetTimeSuccess(list);
                    }else {
                        timeBlock.OnGetTimeSuccess(null);
                        Toast.makeText(context,"没有排班记录",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // As with dates, a network error yields null with no toast, and cancellation below
                // calls nothing.
                timeBlock.OnGetTimeSuccess(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Gets true only when the server answers exactly "1". Every other reply, a network error or a
     * cancellation gives false.
     */
    public interface OnConfirmBookingBlock{
        void OnBookingSuccess(boolean isSuccess);
    }
    /**
     * Submits a booking order for the signed-in student with the given coach. scheduleStr is sent
     * verbatim as ScheduleIds, so if several slots are booked, the caller must already have joined
     * their ids into one string.
     */
    public static void confirmBooking(final Context context, String CoachId, String scheduleStr,final OnConfirmBookingBlock onConfirmBookingBlock){
        String url=NetHelper.SERVERADDR+"/PuWebHttp.aspx?Cmd=TrainOrderAdd";
        RequestParams params=new RequestParams(url);
        params.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        params.addQueryStringParameter("StuId", XNXUserInfo.getInstance().UserId); //学员编号
        params.addQueryStringParameter("CoachId",CoachId); //教练编号
        params.addQueryStringParameter("ScheduleIds",scheduleStr); //要预约的记录
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only "1" is a booking. The listed codes give their reason; any other reply fails.
                if (result.equals("0"))
                {
                    // Each recognised failure code shows its own reason through MyToast, and then
                    // reports false.
                    MyToast.showToastShort(context,"提交信息有误");
                    onConfirmBookingBlock.OnBookingSuccess(false);
                }
                else if (result.equals("-1"))
                {
                    MyToast.showToastShort(context,"未登录");
                    onConfirmBookingBlock.OnBookingSuccess(false);
                }
                else if (result.equals("-4"))
                {
                    MyToast.showToastShort(context,"无权限");
                    onConfirmBookingBlock.OnBookingSuccess(false);
                }
                else if (result.equals("2"))
                {
                    MyToast.showToastShort(context,"本周可约次数已满");
                    onConfirmBookingBlock.OnBookingSuccess(false);
                }
                else if (result.equals("3"))
                {
                    MyToast.showToastShort(context,"此时段已被占用");
                    onConfirmBookingBlock.OnBookingSuccess(false);
                }
                else if (result.equals("4"))
                {
                    MyToast.showToastShort(context,"约车时长超过限定值");
                    onConfirmBookingBlock.OnBookingSuccess(false);
                }
                else if (result.equals("1"))
                {
                    MyToast.showToastShort(context,"约车成功，请到约车查询中查询");
                    onConfirmBookingBlock.OnBookingSuccess(true);
                }
                else
                {
                    MyToast.showToastShort(context,"请求失败");
                    onConfirmBookingBlock.OnBookingSuccess(false);
                }
            }
            // A network failure reports false without any toast.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onConfirmBookingBlock.OnBookingSuccess(false);
            }

            // Unlike the two lookups, cancellation here still calls the block, so a cancelled
            // booking also gets an answer of false.
            @Override
            public void onCancelled(CancelledException cex) {
                onConfirmBookingBlock.OnBookingSuccess(false);
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
