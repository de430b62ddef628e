/*
 * Holds one page of group member records parsed by Gson and passes it through a Parcel; the Parcel
 * constructor and writeToParcel share one fixed field order: TotalPage, TotalRecord, CurrentPage,
 * then Rows.
 */
package com.zenronor.qyjp.Model.Mine.Public;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：群成员列表信息
 */
public class XNXChatMemberListModel implements Parcelable {

    @SerializedName("TotalPage")
    public int TotalPage;
    @SerializedName("TotalRecord")
    public int TotalRecord;
    @SerializedName("CurrentPage")
    public int CurrentPage;
    @SerializedName("Rows")
    public ArrayList<XNXChatMemberModel> Rows;

    protected XNXChatMemberListModel(Parcel in) {
        TotalPage = in.readInt();
        TotalRecord = in.readInt();
        CurrentPage = in.readInt();
        Rows = in.createTypedArrayList(XNXChatMemberModel.CREATOR);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls of the given size.
     */
    public static final Creator<XNXChatMemberListModel> CREATOR = new Creator<XNXChatMemberListModel>() {
        @Override
        public XNXChatMemberListModel createFromParcel(Parcel in) {
            return new XNXChatMemberListModel(in);
        }

        @Override
        public XNXChatMemberListModel[] newArray(int size) {
            return new XNXChatMemberListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any new field must be written here and read in the constructor at the same position.
        parcel.writeInt(TotalPage);
        parcel.writeInt(TotalRecord);
        parcel.writeInt(CurrentPage);
        parcel.writeTypedList(Rows);
    }
}
