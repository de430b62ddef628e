/*
 * Carries one evaluation of an order as Gson binds it from JSON, and passes it between Android
 * components as a Parcelable. Its seven String fields go to and from a Parcel in one fixed order,
 * and CREATOR rebuilds the object from that stream.
 */
package com.zenronor.qyjp.Model.Mine.Student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Attitude (string, optional),
 Content (string, optional),
 Honest (string, optional),
 ID (string, optional),
 OrderNo (string, optional),
 Quality (string, optional),
 Standard (string, optional)
 */

public class XNXEvaluateOrderModel  implements Parcelable {

    @SerializedName("Attitude")
    public String Attitude;
    @SerializedName("Content")
    public String Content;
    @SerializedName("Honest")
    public String Honest;
    @SerializedName("ID")
    public String ID;
    @SerializedName("OrderNo")
    public String OrderNo;
    @SerializedName("Quality")
    public String Quality;
    @SerializedName("Standard")
    public String Standard;

    /**
     * Must read Attitude through Standard in the same order writeToParcel writes them. Otherwise
     * values land in the wrong fields.
     */
    protected XNXEvaluateOrderModel(Parcel in) {
        Attitude = in.readString();
        Content = in.readString();
        Honest = in.readString();
        ID = in.readString();
        OrderNo = in.readString();
        Quality = in.readString();
        Standard = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Attitude);
        parcel.writeString(Content);
        parcel.writeString(Honest);
        parcel.writeString(ID);
        parcel.writeString(OrderNo);
        parcel.writeString(Quality);
        parcel.writeString(Standard);
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling, so the name and its
     * public static modifiers must stay.
     */
    public static final Creator<XNXEvaluateOrderModel> CREATOR = new Creator<XNXEvaluateOrderModel>() {
        @Override
        public XNXEvaluateOrderModel createFromParcel(Parcel in) {
            return new XNXEvaluateOrderModel(in);
        }

        @Override
        public XNXEvaluateOrderModel[] newArray(int size) {
            return new XNXEvaluateOrderModel[size];
        }
    };
}
