/*
 * Sends a student's sign-in for an order to the server and reports the outcome only as a toast.
 * The order number and sign-in ticket come from the caller, and the user id comes from
 * XNXUserInfo. The method returns nothing and takes no callback, so no code can react to whether
 * the sign-in worked.
 */
package com.zenronor.qyjp.NetManager.home;

import android.content.Context;

import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XNXHomeFragmentNetManager {
    /**
     * Each known status code maps to one short toast. A reply other than "1", "0", "-1", "-4" or
     * "2" to "5" shows nothing at all.
     */
    public static void studentSignIn(final Context context, String orderNo,String signInTicket){
        String url= NetHelper.SERVERADDR+"/PuWebHttp.aspx?Cmd=StudentSignInByApp";
        RequestParams params=new RequestParams(url);
        params.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        params.addQueryStringParameter("OrderNo",orderNo);
        // The ticket is passed exactly as given; the server answers "5" when it does not accept
        // it.
        params.addQueryStringParameter("SignInTicket",signInTicket);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result.equals("1"))
                {
                    MyToast.showToastShort(context, "签到成功");
                }
                else if (result.equals("0"))
                {
                    MyToast.showToastShort(context, "发生错误");
                }
                else if(result.equals("-1"))
                {
                    MyToast.showToastShort(context, "未登录");
                }
                else if(result.equals("-4"))
                {
                    MyToast.showToastShort(context, "无权限");
                }
                else if(result.equals("2"))
                {
                    MyToast.showToastShort(context, "订单不存在");
                }
                else if(result.equals("3"))
                {
                    MyToast.showToastShort(context, "不在签到时间段");
                }
                else if(result.equals("4"))
                {
                    MyToast.showToastShort(context, "非本人不能签到");
                }
                else if(result.equals("5"))
                {
                    MyToast.showToastShort(context, "签到标识码错误");
                }
            }

            // Network errors and cancellation each get their own toast, because with no callback a
            // toast is the only sign the user receives.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyToast.showToastShort(context,"网络错误");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyToast.showToastShort(context,"用户取消");
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
