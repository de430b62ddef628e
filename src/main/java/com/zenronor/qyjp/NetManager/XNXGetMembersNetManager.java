/*
 * Loads the people the logged-in user can contact or look up: bound students or coaches, the
 * school's customer-service accounts, the customer-service user name, and a paged search of school
 * members. Each method sends a GET with the user's id from XNXUserInfo, and all except the
 * user-name lookup parse the JSON reply with Gson before handing it to a listener. getFriendsData
 * and getCustomerService share OnGetMembersListener; the others have their own interfaces. A
 * network error yields an empty list or empty string. Cancellation does the same for the first two
 * lookups only.
 */
package com.zenronor.qyjp.NetManager;

import android.content.Context;

import com.zenronor.qyjp.Model.Mine.Public.XNXChatMemberListModel;
import com.zenronor.qyjp.Model.Mine.Public.XNXChatMemberModel;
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

public class XNXGetMembersNetManager {
    /**
     * Shared by getFriendsData and getCustomerService. On their success path it only ever gets a
     * non-empty list, so an empty list here comes from an error or cancellation.
     */
    public interface OnGetMembersListener {
        void onSuccess(ArrayList<XNXChatMemberModel> members);
    }

    /**
     * Receives one page of search results, or an empty list once the pages run out or the request
     * fails.
     */
    public interface OnGetSchoolMembersListListener {
        void onGetSchoolMembersSuccess(ArrayList<XNXChatMemberModel> members);
    }

    /**
     * Receives the reply text as-is, or an empty string after a network error.
     */
    public interface OnGetSchoolCustomerNameListener {
        void onSuccess(String customerServiceName);
    }

    public static void getFriendsData(final Context context, final OnGetMembersListener membersListener) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetFriends";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<XNXChatMemberModel>>(){}.getType();
                ArrayList<XNXChatMemberModel> memberModels = gson.fromJson(result, type);
                // A non-empty list goes to the listener. An empty list only shows a toast, and the
                // listener is not called for it.
                if (memberModels.size() > 0) {
                    membersListener.onSuccess(memberModels);
                } else {
                    MyToast.showToastShort(context, "暂时没有绑定学员/教练");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                membersListener.onSuccess(new ArrayList<XNXChatMemberModel>());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                membersListener.onSuccess(new ArrayList<XNXChatMemberModel>());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same flow as getFriendsData, but for the school's customer-service accounts and with its own
     * toast for an empty list.
     */
    public static void getCustomerService(final Context context, final OnGetMembersListener onGetMembersListener) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetSchoolCustomerService";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<XNXChatMemberModel>>(){}.getType();
                ArrayList<XNXChatMemberModel> memberModels = gson.fromJson(result, type);
                if (memberModels.size() > 0) {
                    onGetMembersListener.onSuccess(memberModels);
                } else {
                    MyToast.showToastShort(context, "暂时没有绑定客服");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onGetMembersListener.onSuccess(new ArrayList<XNXChatMemberModel>());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                onGetMembersListener.onSuccess(new ArrayList<XNXChatMemberModel>());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public static void getSchoolCustomerServiceUserName(final Context context, final OnGetSchoolCustomerNameListener onGetSchoolCustomerNameListener) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetSchoolCustomerServiceUserName";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply body is not parsed; the whole string is taken as the name.
                onGetSchoolCustomerNameListener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The listener gets an empty string first, then the user is asked through a toast
                // to log in again.
                onGetSchoolCustomerNameListener.onSuccess(new String());
                MyToast.showToastShort(context, "获取客服账号失败,请重新登陆");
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
     * refreshCount is the page number sent as CurrentPage, with a fixed page size of 10. userName
     * and idCardNo are optional filters, left out when null. The same refreshCount is later
     * compared with the reply's TotalPage.
     */
    public static void getSearchSchoolMember(final Context context, String userName, String idCardNo, final int refreshCount,
                                      final OnGetSchoolMembersListListener onGetSchoolMembersListListener) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=SearchSchoolMember";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        requestParams.addQueryStringParameter("PageSize", "10");
        requestParams.addQueryStringParameter("CurrentPage", String.valueOf(refreshCount));
        if (userName != null) {
            requestParams.addQueryStringParameter("UserName", userName);
        }
        if (idCardNo != null) {
            requestParams.addQueryStringParameter("IdCardNo", idCardNo);
        }

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                XNXChatMemberListModel chatMemberListModel = gson.fromJson(result, XNXChatMemberListModel.class);
                // Worked case: with TotalPage 3, pages 1–3 pass their Rows on. A request for page
                // 4 gets an empty list plus a "no more" toast, which tells the caller to stop
                // paging.
                if (chatMemberListModel.TotalPage >= refreshCount) {
                    onGetSchoolMembersListListener.onGetSchoolMembersSuccess(chatMemberListModel.Rows);
                } else {
                    onGetSchoolMembersListListener.onGetSchoolMembersSuccess(new ArrayList<XNXChatMemberModel>());
                    MyToast.showToastShort(context, "已没有更多");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network failure the listener gets an empty list. Cancellation calls nothing.
                onGetSchoolMembersListListener.onGetSchoolMembersSuccess(new ArrayList<XNXChatMemberModel>());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
