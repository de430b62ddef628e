/*
 * Holds one page of a paged coach list as Gson reads it from JSON. A page is three paging counts
 * plus the rows of that page, each row a nested coach record. Both the page and each row are
 * Parcelable, so the whole result can move between Android components. writeToParcel writes the
 * counts and then the rows as a typed list, and the Parcel constructor rebuilds the rows through
 * the nested class's CREATOR, so the outer and inner layouts must each stay in step with their
 * readers.
 */
package com.zenronor.qyjp.Model.Mine.Student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XNXListForCoachToMakeBookingModel implements Parcelable {

    @SerializedName("TotalPage")
    public int TotalPage;
    @SerializedName("TotalRecord")
    public int TotalRecord;
    @SerializedName("CurrentPage")
    public int CurrentPage;
    /**
     * Gson fills this from the JSON array under Rows and leaves it null if the key is absent. That
     * null survives parcelling.
     */
    @SerializedName("Rows")
    public ArrayList<XNXListForMakeBookingRowsBean> Rows;

    /**
     * Reads the paging counts and the rows in the same order writeToParcel writes them: TotalPage,
     * TotalRecord, CurrentPage, Rows.
     */
    protected XNXListForCoachToMakeBookingModel(Parcel in) {
        TotalPage = in.readInt();
        TotalRecord = in.readInt();
        CurrentPage = in.readInt();
        // Uses the nested class's CREATOR to build each row. A list written as null comes back
        // null, and an empty list comes back empty.
        Rows = in.createTypedArrayList(XNXListForMakeBookingRowsBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(TotalPage);
        parcel.writeInt(TotalRecord);
        parcel.writeInt(CurrentPage);
        // Writes the list length and then each row through its own writeToParcel, which is the
        // layout createTypedArrayList expects when reading.
        parcel.writeTypedList(Rows);
    }

    public static final Creator<XNXListForCoachToMakeBookingModel> CREATOR = new Creator<XNXListForCoachToMakeBookingModel>() {
        @Override
        public XNXListForCoachToMakeBookingModel createFromParcel(Parcel in) {
            return new XNXListForCoachToMakeBookingModel(in);
        }

        @Override
        public XNXListForCoachToMakeBookingModel[] newArray(int size) {
            return new XNXListForCoachToMakeBookingModel[size];
        }
    };

    public static class XNXListForMakeBookingRowsBean implements Parcelable {
        @SerializedName("CoachId")
        public String CoachId;
        @SerializedName("SchoolId")
        public String SchoolId;
        @SerializedName("SchoolName")
        public String SchoolName;
        @SerializedName("CoachNo")
        public String CoachNo;
        @SerializedName("CoachName")
        public String CoachName;
        @SerializedName("IdCardNo")
        public String IdCardNo;
        @SerializedName("Mobile")
        public String Mobile;
        @SerializedName("TechType")
        public String TechType;
        @SerializedName("CoachImage")
        public String CoachImage;
        @SerializedName("UserState")
        public String UserState;
        @SerializedName("CarCardNo")
        public String CarCardNo;

        @SerializedName("CanAppDate")
        public String CanAppDate;

        /**
         * Reads the twelve fields from CoachId to CanAppDate in the same order writeToParcel
         * writes them. A mismatch would shift every later value.
         */
        protected XNXListForMakeBookingRowsBean(Parcel in) {
            CoachId = in.readString();
            SchoolId = in.readString();
            SchoolName = in.readString();
            CoachNo = in.readString();
            CoachName = in.readString();
            IdCardNo = in.readString();
            Mobile = in.readString();
            TechType = in.readString();
            CoachImage = in.readString();
            UserState = in.readString();
            CarCardNo = in.readString();
            CanAppDate = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(CoachId);
            parcel.writeString(SchoolId);
            parcel.writeString(SchoolName);
            parcel.writeString(CoachNo);
            parcel.writeString(CoachName);
            parcel.writeString(IdCardNo);
            parcel.writeString(Mobile);
            parcel.writeString(TechType);
            parcel.writeString(CoachImage);
            parcel.writeString(UserState);
            parcel.writeString(CarCardNo);
            parcel.writeString(CanAppDate);
        }

        /**
         * Called for each row by the outer constructor's createTypedArrayList, and by Android when
         * a row is parcelled on its own.
         */
        public static final Creator<XNXListForMakeBookingRowsBean> CREATOR = new Creator<XNXListForMakeBookingRowsBean>() {
            @Override
            public XNXListForMakeBookingRowsBean createFromParcel(Parcel in) {
                return new XNXListForMakeBookingRowsBean(in);
            }

            @Override
            public XNXListForMakeBookingRowsBean[] newArray(int size) {
                return new XNXListForMakeBookingRowsBean[size];
            }
        };
    }
}
