/*
 * Reads and submits a student's evaluation of a training order. getEvaluateInfo fetches the stored
 * evaluation for an order number. confirmEvaluate sends four integer scores and optional text.
 * Both add the logged-in user's id from XNXUserInfo and turn the server's short numeric replies
 * into toasts. The two calls share no state and can run in any order, each reporting through its
 * own callback interface.
 */
package com.zenronor.qyjp.NetManager;

import android.content.Context;

import com.zenronor.qyjp.Model.Mine.Student.XNXEvaluateOrderModel;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XNXEvaluateOrderNetManager {
    /**
     * Called only when the reply is parsed as an evaluation model; the status replies, network
     * errors and cancellation never reach it.
     */
    public interface OngetEvaluateInfoBlock {
        void OnGetEvaluateSucess(XNXEvaluateOrderModel orderModel);
    }

    public static void getEvaluateInfo(final Context context, String orderNo, final OngetEvaluateInfoBlock evaluateInfoBlock) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetTrainOrderStuPJByOrderNo";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        requestParams.addQueryStringParameter("OrderNo", orderNo);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The server answers "0", "-1" or "-3" as bare status codes; these only show a
                // toast.
                if (result.equals("0")) {
                    MyToast.showToastShort(context, "评价失败");
                } else if (result.equals("-1")) {
                    MyToast.showToastShort(context, "未登录");
                } else if (result.equals("-3")) {
                    MyToast.showToastShort(context, "参数错误");
                } else {
                    Gson gson = new Gson();
                    // Any other reply is read as one JSON object of XNXEvaluateOrderModel and
                    // passed on.
                    XNXEvaluateOrderModel orderModel = gson.fromJson(result, XNXEvaluateOrderModel.class);
                    evaluateInfoBlock.OnGetEvaluateSucess(orderModel);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Gets one boolean per submission, from the reply branches below or from an error or
     * cancellation.
     */
    public interface OnConfirmEvaluateBlock {
        void OnConfirmSuccess(boolean success);
    }

    /**
     * The scores travel as decimal strings through String.valueOf, so a score of 5 is sent as "5".
     * content must not be null, because equals is called on it before the request is sent.
     */
    public static void confirmEvaluate(final Context context, String orderNo, int quality, int attitude,
                                int standard, int honest, String content, final OnConfirmEvaluateBlock confirmEvaluateBlock) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=TrainOrderStuPj";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        requestParams.addQueryStringParameter("OrderNo", orderNo);
        requestParams.addQueryStringParameter("Quality", String.valueOf(quality));
        requestParams.addQueryStringParameter("Attitude", String.valueOf(attitude));
        requestParams.addQueryStringParameter("Standard", String.valueOf(standard));
        requestParams.addQueryStringParameter("Honest", String.valueOf(honest));
        // An empty content leaves the Content parameter out of the request entirely, rather than
        // sending it blank.
        if (!content.equals("")) {
            requestParams.addQueryStringParameter("Content", content);
        }

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only "1" reports true. "2" (already evaluated), "-1", "-4" and any other reply
                // report false with a toast.
                if (result.equals("1")) {
                    MyToast.showToastShort(context, "评价成功");
                    confirmEvaluateBlock.OnConfirmSuccess(true);
                } else if (result.equals("-1")) {
                    MyToast.showToastShort(context, "未登录");
                    confirmEvaluateBlock.OnConfirmSuccess(false);
                } else if (result.equals("-4")) {
                    MyToast.showToastShort(context, "无权限");
                    confirmEvaluateBlock.OnConfirmSuccess(false);
                } else if (result.equals("2")){
                    MyToast.showToastShort(context, "已经评价过了");
                    confirmEvaluateBlock.OnConfirmSuccess(false);
                } else {
                    MyToast.showToastShort(context, "评价失败");
                    confirmEvaluateBlock.OnConfirmSuccess(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure and cancellation report false without a toast, unlike the
                // server's own rejections.
                confirmEvaluateBlock.OnConfirmSuccess(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                confirmEvaluateBlock.OnConfirmSuccess(false);
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
