/*
 * Holds one car's record as nineteen string fields, fills it from a JSON object or JSON text using
 * fixed key names, and carries it between Android components through a Parcel. fromJsonString
 * parses the text and hands the object to fromJsonObject. Both return null, never a partly filled
 * instance, when the input is null or empty or when any key is missing. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package com.zenronor.qyjp.main;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CarPrivateData implements Parcelable {
    /**
     * Every field starts as an empty string, so an instance from the public constructor has no
     * null fields; a Parcel read can still store null where null was written.
     */
    public String mCarId = "";

    public String mSchoolId = "";
    public String mSchoolName = "";
    public String mEduSiteId = "";
    public String mEduSiteName = "";

    public String mCarNo = "";
    public String mCarCardNo = "";
    public String mCarModel = "";
    public String mEngineNo = "";
    public String mCarType = "";
    public String mShelfNo = "";
    public String mBuyDate = "";
    public String mAnnualExamDate = "";
    public String mCarColor = "";
    public String mTechType = "";
    public String mCarImage = "";
    public String mCarState = "";
    public String mTerminalNo = "";
    public String mTerminalState = "";

    public CarPrivateData() {
    }

    /**
     * A Parcel carries no field names, only positions, so this read order must match writeToParcel
     * line for line; swapping two lines would silently swap the two values.
     */
    private CarPrivateData(Parcel in) {
        mCarId  = in.readString();
        mSchoolId  = in.readString();
        mSchoolName  = in.readString();
        mEduSiteId  = in.readString();
        mEduSiteName = in.readString();
        mCarNo  = in.readString();
        mCarCardNo  = in.readString();
        mCarModel  = in.readString();
        mEngineNo  = in.readString();
        mCarType  = in.readString();
        mShelfNo  = in.readString();
        mBuyDate  = in.readString();
        mAnnualExamDate  = in.readString();
        mCarColor  = in.readString();
        mTechType  = in.readString();
        mCarImage  = in.readString();
        mCarState  = in.readString();
        mTerminalNo  = in.readString();
        mTerminalState  = in.readString();
    }
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCarId );
        dest.writeString(mSchoolId );
        dest.writeString(mSchoolName );
        dest.writeString(mEduSiteId );
        dest.writeString(mEduSiteName );
        dest.writeString(mCarNo );
        dest.writeString(mCarCardNo );
        dest.writeString(mCarModel );
        dest.writeString(mEngineNo );
        dest.writeString(mCarType );
        dest.writeString(mShelfNo );
        dest.writeString(mBuyDate );
        dest.writeString(mAnnualExamDate );
        dest.writeString(mCarColor );
        dest.writeString(mTechType );
        dest.writeString(mCarImage );
        dest.writeString(mCarState );
        dest.writeString(mTerminalNo );
        dest.writeString(mTerminalState );
    }

    /**
     * Android looks up this static CREATOR when rebuilding the object, for example from an Intent
     * extra, so it must stay public and named exactly so.
     */
    public static final Parcelable.Creator<CarPrivateData> CREATOR
            = new Parcelable.Creator<CarPrivateData>() {
        public CarPrivateData createFromParcel(Parcel in) {
            return new CarPrivateData(in);
        }

        public CarPrivateData[] newArray(int size) {
            return new CarPrivateData[size];
        }
    };
    /**
     * getString throws JSONException for any absent key, so a reply lacking even one of the
     * nineteen keys yields null rather than a car with gaps.
     */
    public static  CarPrivateData fromJsonObject(JSONObject object){

        CarPrivateData privateData = null;
        if(object==null) return privateData;

        try{
            privateData = new CarPrivateData();
            privateData.mCarId  = object.getString("CarId");
            privateData.mSchoolId  = object.getString("SchoolId");
            privateData.mSchoolName  = object.getString("SchoolName");
            privateData.mEduSiteId  = object.getString("EduSiteId");
            privateData.mEduSiteName = object.getString("EduSiteName");
            privateData.mCarNo  = object.getString("CarNo");
            privateData.mCarCardNo  = object.getString("CarCardNo");
            privateData.mCarModel  = object.getString("CarModel");
            privateData.mEngineNo  = object.getString("EngineNo");
            privateData.mCarType  = object.getString("CarType");
            privateData.mShelfNo  = object.getString("ShelfNo");
            privateData.mBuyDate  = object.getString("BuyDate");
            privateData.mAnnualExamDate  = object.getString("AnnualExamDate");
            privateData.mCarColor  = object.getString("CarColor");
            privateData.mTechType  = object.getString("TechType");
            privateData.mCarImage  = object.getString("CarImage");
            privateData.mCarState  = object.getString("CarState");
            privateData.mTerminalNo  = object.getString("TerminalNo");
            privateData.mTerminalState  = object.getString("TerminalState");
        }
        catch (JSONException e){
            e.printStackTrace();
            // Reset because the instance was created before the reads began and may already hold
            // some of the new values.
            privateData = null;
        }
        return privateData;
    }

    /**
     * Null or empty text returns null without parsing; malformed text is caught here, while a
     * well-formed object with a missing key is already turned into null by fromJsonObject.
     */
    public static  CarPrivateData fromJsonString(String data){

        CarPrivateData privateData = null;
        if((data==null)||data.isEmpty()) return privateData;

        try{
            JSONObject object = new JSONObject(data);
            privateData = fromJsonObject(object);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return privateData;
    }
}
