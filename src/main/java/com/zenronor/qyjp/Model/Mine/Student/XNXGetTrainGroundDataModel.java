/*
 * Holds one training site's EduSiteId, EduSiteName and SchoolId as Gson reads them from JSON. It
 * passes them between Android components as a Parcelable, writing and reading the three Strings in
 * the same fixed order.
 */
package com.zenronor.qyjp.Model.Mine.Student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XNXGetTrainGroundDataModel implements Parcelable {

    @SerializedName("EduSiteId")
    public String EduSiteId;
    @SerializedName("EduSiteName")
    public String EduSiteName;
    @SerializedName("SchoolId")
    public String SchoolId;

    /**
     * Reads the fields in writeToParcel's order, so both sides must change together.
     */
    protected XNXGetTrainGroundDataModel(Parcel in) {
        EduSiteId = in.readString();
        EduSiteName = in.readString();
        SchoolId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(EduSiteId);
        parcel.writeString(EduSiteName);
        parcel.writeString(SchoolId);
    }

    /**
     * Android needs this public static CREATOR to unparcel the class.
     */
    public static final Creator<XNXGetTrainGroundDataModel> CREATOR = new Creator<XNXGetTrainGroundDataModel>() {
        @Override
        public XNXGetTrainGroundDataModel createFromParcel(Parcel in) {
            return new XNXGetTrainGroundDataModel(in);
        }

        @Override
        public XNXGetTrainGroundDataModel[] newArray(int size) {
            return new XNXGetTrainGroundDataModel[size];
        }
    };
}
