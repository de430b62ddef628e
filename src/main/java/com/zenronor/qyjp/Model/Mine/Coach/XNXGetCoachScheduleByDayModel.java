/*
 * Carries one page of a coach's schedule rows, parsed by Gson from JSON, and lets it travel
 * between Android components as a Parcelable. The Parcel constructor reads the three page counters
 * and then the row list in exactly the order writeToParcel writes them, so the two must always be
 * changed together.
 */
package com.zenronor.qyjp.Model.Mine.Coach;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenronor.qyjp.Model.Mine.Student.XNXBookingCoachTimeScheduleModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：按日期查询的教练日程分页数据
 */
public class XNXGetCoachScheduleByDayModel implements Parcelable {
    @SerializedName("TotalPage")
    public int TotalPage;
    @SerializedName("TotalRecord")
    public int TotalRecord;
    @SerializedName("CurrentPage")
    public int CurrentPage;
    @SerializedName("Rows")
    public ArrayList<XNXBookingCoachTimeScheduleModel> Rows;

    protected XNXGetCoachScheduleByDayModel(Parcel in) {
        TotalPage = in.readInt();
        TotalRecord = in.readInt();
        CurrentPage = in.readInt();
        // Rows are rebuilt through the row type's CREATOR; a null list written by writeTypedList
        // comes back as null, not as an empty list.
        Rows = in.createTypedArrayList(XNXBookingCoachTimeScheduleModel.CREATOR);
    }

    public static final Creator<XNXGetCoachScheduleByDayModel> CREATOR = new Creator<XNXGetCoachScheduleByDayModel>() {
        @Override
        public XNXGetCoachScheduleByDayModel createFromParcel(Parcel in) {
            return new XNXGetCoachScheduleByDayModel(in);
        }

        @Override
        public XNXGetCoachScheduleByDayModel[] newArray(int size) {
            return new XNXGetCoachScheduleByDayModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(TotalPage);
        parcel.writeInt(TotalRecord);
        parcel.writeInt(CurrentPage);
        parcel.writeTypedList(Rows);
    }
}
