/*
 * Fetches the latest app version record from the server, parses it with Gson into an
 * XNXVersionModel, and hands it to the caller's listener. A null model signals failure.
 */
package com.zenronor.qyjp.NetManager.main;

import android.content.Context;

import com.zenronor.qyjp.Model.Home.XNXVersionModel;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XNXSearchForNewVersionNetManager {
    /**
     * onSuccess receives null both for the "0" reply and for a network error, so implementers must
     * check for null before reading the model.
     */
    public interface OnSearchVersionListener{
        void onSuccess(XNXVersionModel model);
    }
    public static void searchForNewVersion(final Context context, final OnSearchVersionListener onSearchVersionListener){
        String url = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetLatestVersion";
        // Only the Cmd in the URL is sent, with no user id, so this request does not need a
        // signed-in user.
        RequestParams params = new RequestParams(url);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) { //    返回的是一个对象
                System.out.println(result);
                if (result.equals("0")) {
                    MyToast.showToastShort(context,"获取版本信息失败");
                    onSearchVersionListener.onSuccess(null);
                }else {
                    Gson gson = new Gson();
                    // Any reply other than "0" is read as one JSON object, not a list.
                    XNXVersionModel versionModel = gson.fromJson(result,XNXVersionModel.class);
                    onSearchVersionListener.onSuccess(versionModel);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                MyToast.showToastShort(context,"获取版本信息失败");
                System.out.println("error获取版本信息失败");
                onSearchVersionListener.onSuccess(null);
            }
            // Cancellation neither shows a toast nor calls the listener.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {
            }
        });
    }
}
