/*
 * Holds one entry of the home image pager. fromJsonObject builds it from a JSON object, and it
 * travels between components as a Parcelable. The private Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package com.zenronor.qyjp.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeImageData implements Parcelable{

    public String mInfoId = "";
    public int mInfoType = 0;
    public String mInfoIcon = "";//图片
    public String mInfoTitle = "";
    public String mInfoFrom = "";
    public String mFileUrl = "";
    public String mUpdateTime = "";
    public int mIsTop = 0;

    public HomeImageData() {
    }

    /**
     * The read order must match writeToParcel: a string, an int, five strings, then an int.
     */
    private HomeImageData(Parcel in){
        mInfoId = in.readString();
        mInfoType = in.readInt();
        mInfoIcon = in.readString();
        mInfoTitle = in.readString();
        mInfoFrom = in.readString();
        mFileUrl = in.readString();
        mUpdateTime = in.readString();
        mIsTop = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mInfoId);
        parcel.writeInt(mInfoType);
        parcel.writeString(mInfoIcon);
        parcel.writeString(mInfoTitle);
        parcel.writeString(mInfoFrom);
        parcel.writeString(mFileUrl);
        parcel.writeString(mUpdateTime);
        parcel.writeInt(mIsTop);
    }

    public static final Parcelable.Creator<HomeImageData> CREATOR = new Parcelable.Creator<HomeImageData>() {

        @Override
        public HomeImageData createFromParcel(Parcel parcel) {
            return new HomeImageData(parcel);
        }

        @Override
        public HomeImageData[] newArray(int i) {
            return new HomeImageData[i];
        }
    };

    /**
     * Returns null for null or empty input and for text that is not a JSON object; otherwise the
     * result comes from fromJsonObject.
     */
    public static HomeImageData fromJsonString(String jsonString){
        HomeImageData homeImageData = null;
        if(jsonString != null && !jsonString.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                homeImageData = fromJsonObject(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return homeImageData;
    }
    public static HomeImageData fromJsonObject(JSONObject jsonObject){
        HomeImageData homeImageData = null;
        if(jsonObject == null){
            return null;
        }
        // All eight keys are required. A missing key or an unconvertible value makes getString or
        // getInt throw, and the catch turns the whole result into null rather than a partly filled
        // object. org.json's getInt also accepts numeric strings such as "3".
        try {
            homeImageData = new HomeImageData();
            homeImageData.mInfoId = jsonObject.getString("InfoId");
            homeImageData.mInfoType = jsonObject.getInt("InfoType");
            homeImageData.mInfoIcon = jsonObject.getString("InfoIcon");
            homeImageData.mInfoTitle = jsonObject.getString("InfoTitle");
            homeImageData.mInfoFrom = jsonObject.getString("InfoFrom");
            homeImageData.mFileUrl = jsonObject.getString("FileUrl");
            homeImageData.mUpdateTime = jsonObject.getString("UpdateTime");
            homeImageData.mIsTop = jsonObject.getInt("IsTop");
        } catch (JSONException e) {
            e.printStackTrace();
            homeImageData = null;
        }
        return homeImageData;
    }
}
