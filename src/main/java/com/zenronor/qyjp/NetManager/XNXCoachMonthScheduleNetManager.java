/*
 * Fetches one month of a coach's schedule from the server and hands it to a caller's callback as a
 * list of booking-date models. The request carries the logged-in user's id from XNXUserInfo, plus
 * the year and month cut out of a date string. The reply arrives asynchronously through xUtils.
 * The status replies "0" and "-1", a network error and a cancellation each deliver an empty list
 * to that same callback, so callers handle failures as an empty month.
 */
package com.zenronor.qyjp.NetManager;

import android.content.Context;

import com.zenronor.qyjp.Model.Mine.Student.XNXStudyBookingDateModel;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.login.LoginResult;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XNXCoachMonthScheduleNetManager {
    /**
     * Single callback for this request; besides real data it also receives an empty list on every
     * handled failure.
     */
    public interface OnGetCoachMonthScheduleBlock {
        void getCoachMonthScheduleSuccess(ArrayList<XNXStudyBookingDateModel> array);
    }

    public static void getCoachMonthScheduleData(final Context context, String dateStr,
                                                 final OnGetCoachMonthScheduleBlock coachMonthScheduleBlock) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetCoachScheduleMonthGroup";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        // A coach also sends its own id as CoachId. Every other user type sends only UserId.
        if (XNXUserInfo.getInstance().mUserType == LoginResult.COACH) {
            requestParams.addQueryStringParameter("CoachId", XNXUserInfo.getInstance().UserId);
        }
        // dateStr must follow a "yyyy-MM..." layout, because characters 0–3 are taken as the year
        // and 5–6 as the month. The month keeps its leading zero, so March goes out as "03". A
        // string shorter than seven characters throws StringIndexOutOfBoundsException before any
        // request is built.
        String year = dateStr.substring(0,4);
        String month = dateStr.substring(5,7);
        requestParams.addQueryStringParameter("Year", year);
        requestParams.addQueryStringParameter("Month", month);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // "0" and "-1" are plain status replies, not JSON. Each shows a toast and still
                // calls back with an empty list so the screen can clear.
                if (result.equals("0")) {
                    MyToast.showToastShort(context, "获取拍板信息失败");
                    coachMonthScheduleBlock.getCoachMonthScheduleSuccess(new ArrayList<XNXStudyBookingDateModel>());
                } else if (result.equals("-1")) {
                    MyToast.showToastShort(context, "未登录");
                    coachMonthScheduleBlock.getCoachMonthScheduleSuccess(new ArrayList<XNXStudyBookingDateModel>());
                } else {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the element type, which a plain class
                    // literal would lose to erasure; Gson needs it to build
                    // XNXStudyBookingDateModel items.
                    Type type = new TypeToken<ArrayList<XNXStudyBookingDateModel>>(){}.getType();
                    ArrayList<XNXStudyBookingDateModel> dateModels = gson.fromJson(result, type);
                    coachMonthScheduleBlock.getCoachMonthScheduleSuccess(dateModels);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure and cancellation show no toast and only report an empty list.
                coachMonthScheduleBlock.getCoachMonthScheduleSuccess(new ArrayList<XNXStudyBookingDateModel>());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                coachMonthScheduleBlock.getCoachMonthScheduleSuccess(new ArrayList<XNXStudyBookingDateModel>());
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
