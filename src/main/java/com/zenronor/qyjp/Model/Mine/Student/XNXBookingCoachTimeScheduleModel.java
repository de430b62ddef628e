/*
 * Holds one schedule slot as Gson fills it from a server JSON object, with each field bound to the
 * key named in its @SerializedName, and lets the slot pass between Android components as a
 * Parcelable. All fifteen fields are Strings, so values such as dates, times or prices stay text
 * here and are never parsed. writeToParcel and the Parcel constructor move the fields in one fixed
 * order, and CREATOR rebuilds instances from that stream.
 */
package com.zenronor.qyjp.Model.Mine.Student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XNXBookingCoachTimeScheduleModel  implements Parcelable {


    @SerializedName("Id")
    public String Id;
    @SerializedName("SchoolId")
    public String SchoolId;
    @SerializedName("CoachId")
    public String CoachId;
    @SerializedName("CoachName")
    public String CoachName;
    @SerializedName("SchDate")
    public String SchDate;
    @SerializedName("SchTimeBegin")
    public String SchTimeBegin;
    @SerializedName("SchTimeEnd")
    public String SchTimeEnd;
    @SerializedName("Times")
    public String Times;
    @SerializedName("Subject")
    public String Subject;
    @SerializedName("EduSiteId")
    public String EduSiteId;
    @SerializedName("EduSiteName")
    public String EduSiteName;
    @SerializedName("Residue")
    public String Residue;
    @SerializedName("Invited")
    public String Invited;
    @SerializedName("Price")
    public String Price;
    @SerializedName("SchState")
    public String SchState;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on only one side shifts every later value into the wrong field. A null
     * field is written as null and read back as null.
     */
    protected XNXBookingCoachTimeScheduleModel(Parcel in) {
        Id = in.readString();
        SchoolId = in.readString();
        CoachId = in.readString();
        CoachName = in.readString();
        SchDate = in.readString();
        SchTimeBegin = in.readString();
        SchTimeEnd = in.readString();
        Times = in.readString();
        Subject = in.readString();
        EduSiteId = in.readString();
        EduSiteName = in.readString();
        Residue = in.readString();
        Invited = in.readString();
        Price = in.readString();
        SchState = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Id);
        parcel.writeString(SchoolId);
        parcel.writeString(CoachId);
        parcel.writeString(CoachName);
        parcel.writeString(SchDate);
        parcel.writeString(SchTimeBegin);
        parcel.writeString(SchTimeEnd);
        parcel.writeString(Times);
        parcel.writeString(Subject);
        parcel.writeString(EduSiteId);
        parcel.writeString(EduSiteName);
        parcel.writeString(Residue);
        parcel.writeString(Invited);
        parcel.writeString(Price);
        parcel.writeString(SchState);
    }

    /**
     * Android finds this field by name when it unparcels the class, so it must stay public, static
     * and named CREATOR. newArray only allocates an array of nulls.
     */
    public static final Creator<XNXBookingCoachTimeScheduleModel> CREATOR = new Creator<XNXBookingCoachTimeScheduleModel>() {
        @Override
        public XNXBookingCoachTimeScheduleModel createFromParcel(Parcel in) {
            return new XNXBookingCoachTimeScheduleModel(in);
        }

        @Override
        public XNXBookingCoachTimeScheduleModel[] newArray(int size) {
            return new XNXBookingCoachTimeScheduleModel[size];
        }
    };
}
