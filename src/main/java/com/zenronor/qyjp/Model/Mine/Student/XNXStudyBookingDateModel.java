/*
 * Holds one date entry with CoachId, SchDate, KyMinute and YwMinute, all as Strings read by Gson
 * from JSON. It passes the entry between Android components as a Parcelable.
 */
package com.zenronor.qyjp.Model.Mine.Student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XNXStudyBookingDateModel implements Parcelable {


    @SerializedName("CoachId")
    public String CoachId;
    @SerializedName("SchDate")
    public String SchDate;
    @SerializedName("KyMinute")
    public String KyMinute;
    @SerializedName("YwMinute")
    public String YwMinute;

    /**
     * Reads the four fields in the order writeToParcel writes them. The two sides must change
     * together, or values move into the wrong fields.
     */
    protected XNXStudyBookingDateModel(Parcel in) {
        CoachId = in.readString();
        SchDate = in.readString();
        KyMinute = in.readString();
        YwMinute = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(CoachId);
        parcel.writeString(SchDate);
        parcel.writeString(KyMinute);
        parcel.writeString(YwMinute);
    }

    /**
     * Android needs this public static CREATOR to rebuild the object.
     */
    public static final Creator<XNXStudyBookingDateModel> CREATOR = new Creator<XNXStudyBookingDateModel>() {
        @Override
        public XNXStudyBookingDateModel createFromParcel(Parcel in) {
            return new XNXStudyBookingDateModel(in);
        }

        @Override
        public XNXStudyBookingDateModel[] newArray(int size) {
            return new XNXStudyBookingDateModel[size];
        }
    };
}
