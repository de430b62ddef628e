/*
 * Asks the server to build a coach's schedule over a date range, with up to three daily time
 * windows and given quotas, price, subject and training site. Each argument is forwarded as a
 * query parameter. Optional values are left out when null, and delOld is always sent. The reply
 * "1" means success. "0" and "-4" are failures. Any other text is shown to the user as the dates
 * that could not be generated. The completion block receives true only for "1".
 */
package com.zenronor.qyjp.NetManager;

import android.content.Context;
import android.widget.Toast;

import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.login.LoginResult;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XNXGenerateScheduleNetManager {
    /**
     * Receives one result per request, from a reply branch, a network error or a cancellation.
     */
    public interface OnCompletionBlock {
        void onSuccess(boolean success);
    }

    /**
     * All values are passed through as strings unchanged, so the caller must already have
     * formatted dates, times and price the way the server reads them.
     */
    public static void GenerateScheduleDays(final Context context, String beginDate, String endDate, String timeInterval,
                                     String quotas, String price, String subject, String eduSiteId, String beginTime1,
                                     String endTime1, String beginTime2, String endTime2, String beginTime3, String endTime3,
                                     final OnCompletionBlock completionBlock) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=ScheduleBuildCoachDays";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        // A coach also sends its own id as CoachId.
        if (XNXUserInfo.getInstance().mUserType == LoginResult.COACH) {
            requestParams.addQueryStringParameter("CoachId", XNXUserInfo.getInstance().UserId);
        }
        requestParams.addQueryStringParameter("BeginDate", beginDate);
        requestParams.addQueryStringParameter("EndDate", endDate);
        requestParams.addQueryStringParameter("Times", timeInterval);
        requestParams.addQueryStringParameter("Quotas", quotas);
        requestParams.addQueryStringParameter("Price", price);
        // subject and eduSiteId are optional; when null their parameters are left out.
        if (subject != null) {
            requestParams.addQueryStringParameter("Subject", subject);
        }
        if (eduSiteId != null) {
            requestParams.addQueryStringParameter("EduSiteId", eduSiteId);
        }
        // The first time window is added unconditionally.
        requestParams.addQueryStringParameter("BeginTime1", beginTime1);
        requestParams.addQueryStringParameter("EndTime1", endTime1);
        // Each bound of the second and third windows is checked on its own, so either bound can be
        // sent without the other.
        if (beginTime2 != null) {
            requestParams.addQueryStringParameter("BeginTime2", beginTime2);
        }
        if (endTime2 != null) {
            requestParams.addQueryStringParameter("EndTime2", endTime2);
        }
        if (beginTime3 != null) {
            requestParams.addQueryStringParameter("BeginTime3", beginTime3);
        }
        if (endTime3 != null) {
            requestParams.addQueryStringParameter("EndTime3", endTime3);
        }
        // Always "true"; no argument lets a caller change it.
        requestParams.addQueryStringParameter("delOld", "true");
        System.out.println();

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result.equals("1")) {
                    MyToast.showToastShort(context, "排班成功");
                    completionBlock.onSuccess(true);
                } else if (result.equals("0")) {
                    MyToast.showToastShort(context, "生成排班失败");
                    completionBlock.onSuccess(false);
                } else if (result.equals("-4")) {
                    MyToast.showToastShort(context, "无权限");
                    completionBlock.onSuccess(false);
                } else {
                    // Any reply other than "1", "0" or "-4" is treated as partial failure. The raw
                    // reply text is appended to the message in a long centered toast.
                    MyToast.showCenterToast(context, "部分生成失败日期:" + result, Toast.LENGTH_LONG);
                    completionBlock.onSuccess(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure and cancellation report false without a toast.
                completionBlock.onSuccess(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                completionBlock.onSuccess(false);
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
