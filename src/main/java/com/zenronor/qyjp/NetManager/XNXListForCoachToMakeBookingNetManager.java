/*
 * Serves a student who is picking a coach to book: a paged search of coaches, filtered by training
 * site and subject, and the list of training sites tied to the user. The search sends the
 * logged-in id both as UserId and as StuId, and passes each page's Rows to its block. At the end
 * of the pages it passes an empty list with a toast. When there are no records at all it does the
 * same with a different toast. The site list comes back whole in one reply and is parsed straight
 * into its block, with an empty list on error or cancellation.
 */
package com.zenronor.qyjp.NetManager;

import android.content.Context;
import android.widget.Toast;

import com.zenronor.qyjp.Model.Mine.Student.XNXGetTrainGroundDataModel;
import com.zenronor.qyjp.Model.Mine.Student.XNXListForCoachToMakeBookingModel;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.main.NetHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XNXListForCoachToMakeBookingNetManager {
    public interface OnListForCoachToMakeBookingBlock {
        /**
         * Receives one page of coach rows, or an empty list when paging is past the end or nothing
         * matches.
         */
        void OnGetDataSuccess(ArrayList<XNXListForCoachToMakeBookingModel.XNXListForMakeBookingRowsBean> rows);
    }

    /**
     * refreshCount is the page number, sent as text and later compared through intValue(); pages
     * hold 10 rows. eduId and subject are optional filters, left out when null.
     */
    public static void getListDataForCoachToBeMakeBooking(final OnListForCoachToMakeBookingBlock listForMakeBookingBlock,
                                                          final Number refreshCount, final Context context, String eduId, String subject) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=SearchStuAppCoach";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("PageSize", "10");
        requestParams.addQueryStringParameter("CurrentPage", String.valueOf(refreshCount));
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);
        // The same logged-in id is sent a second time as the student id.
        requestParams.addQueryStringParameter("StuId", XNXUserInfo.getInstance().UserId);
        if (eduId != null) {
            requestParams.addQueryStringParameter("EduSiteId", eduId);
        }
        if (subject != null) {
            requestParams.addQueryStringParameter("Subject", subject);
        }

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Gson returns null for an empty reply, which is why both checks below test model
                // before reading its fields.
                XNXListForCoachToMakeBookingModel model = gson.fromJson(result,
                        XNXListForCoachToMakeBookingModel.class);
                // Worked case: TotalRecord 25 with TotalPage 3. Page 2 passes its Rows on. Page 4
                // shows a "no more" toast and passes an empty list.
                if (model != null && model.TotalRecord > 0) {
                    if (model.TotalPage < refreshCount.intValue()) {
                        Toast.makeText(context, "已没有更多", Toast.LENGTH_SHORT).show();
                        listForMakeBookingBlock.OnGetDataSuccess(new ArrayList<XNXListForCoachToMakeBookingModel.XNXListForMakeBookingRowsBean>());
                    } else {
                        listForMakeBookingBlock.OnGetDataSuccess(model.Rows);
                    }
                }
                // Zero records gives an empty list and a "no records" toast. A null model matches
                // neither branch, so the block is not called.
                if (model != null && model.TotalRecord == 0) {
                    listForMakeBookingBlock.OnGetDataSuccess(new ArrayList<XNXListForCoachToMakeBookingModel.XNXListForMakeBookingRowsBean>());
                    Toast.makeText(context, "无相关记录", Toast.LENGTH_SHORT).show();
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

    public interface OnGetTrainGroundDataBlock {
        void OnGetTrainGroundSuccess(ArrayList<XNXGetTrainGroundDataModel> trainGroundDataModels);
    }

    /**
     * Fetches the training sites tied to the logged-in user in a single request, with no paging.
     */
    public static void getTrainGroundData(final OnGetTrainGroundDataBlock getTrainGroundDataBlock) {
        String urlStr = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetEduSiteByUserId";
        RequestParams requestParams = new RequestParams(urlStr);
        requestParams.addQueryStringParameter("UserId", XNXUserInfo.getInstance().UserId);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The TypeToken asks for a List, and Gson's default list type is ArrayList, which
                // the assignment below relies on.
                Type type = new TypeToken<List<XNXGetTrainGroundDataModel>>(){}.getType();
                Gson gson = new Gson();
                ArrayList<XNXGetTrainGroundDataModel> trainGroundDataModels = gson.fromJson(result, type);
                getTrainGroundDataBlock.OnGetTrainGroundSuccess(trainGroundDataModels);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure and cancellation both report an empty site list.
                getTrainGroundDataBlock.OnGetTrainGroundSuccess(new ArrayList<XNXGetTrainGroundDataModel>());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                getTrainGroundDataBlock.OnGetTrainGroundSuccess(new ArrayList<XNXGetTrainGroundDataModel>());
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
