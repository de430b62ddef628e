/*
 * Holds one group member's ID card number, image, name and user ID, filled by Gson from JSON and
 * copied across a Parcel as four strings.
 */
package com.zenronor.qyjp.Model.Mine.Public;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：群成员信息model
 */
public class XNXChatMemberModel implements Parcelable {
    @SerializedName("IdCardNo")
    public String IdCardNo;
    @SerializedName("Image")
    public String Image;
    @SerializedName("Name")
    public String Name;
    @SerializedName("UserID")
    public String UserID;

    /**
     * Reads the strings in the same order writeToParcel writes them; swapping two would silently
     * put, for example, the name into Image.
     */
    protected XNXChatMemberModel(Parcel in) {
        IdCardNo = in.readString();
        Image = in.readString();
        Name = in.readString();
        UserID = in.readString();
    }

    public static final Creator<XNXChatMemberModel> CREATOR = new Creator<XNXChatMemberModel>() {
        @Override
        public XNXChatMemberModel createFromParcel(Parcel in) {
            return new XNXChatMemberModel(in);
        }

        @Override
        public XNXChatMemberModel[] newArray(int size) {
            return new XNXChatMemberModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; null fields are written as null strings and come back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(IdCardNo);
        parcel.writeString(Image);
        parcel.writeString(Name);
        parcel.writeString(UserID);
    }
}
