/*
 * Holds one student's profile fields. It can be built from a server JSON object or passed between
 * screens as a Parcelable. fromJsonString parses text and delegates to fromJsonObject, and both
 * return null rather than a partial object on any failure. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order for a round trip to restore every
 * value.
 */
package com.zenronor.qyjp.student;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学员数据容器
 */
public class StudentPrivateData implements Parcelable {
    /**
     * String fields start as "" so an object made by the default constructor has no null strings.
     */
    public String mUserId = "";
    public String mStuId = "";
    public String mSchoolId = "";
    public String mSchoolName = "";
    public String mStuNo = "";
    public String mStuName = "";
    public String mStuImage = "";
    public String mIdCardNo = "";
    public String mMobile = "";
    public String mRegDate = "";
    public String mTechType = "";
    public String mStuState = "";
    public String mCoachName = "";
    public String mClassName = "";
    public String mLastTime = "";
    public String mUserState = "";
    public String mStopDate = "";
    public String mStopReason = "";
    public String mState11 = "";
    public String mState23 = "";
    public String mState33 = "";
    public String mMiles23 = "";
    public String mMiles33 = "";
    /**
     * mFocus and mReadStateCount are never filled from JSON. They keep their default of 0 unless
     * set by other code, and they survive parceling.
     */
    public int mFocus = 0;

    public int mReadStateCount = 0;
    public StudentPrivateData() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Adding a field means inserting
     * it at the matching position in both methods, or every later field is shifted.
     */
    private StudentPrivateData(Parcel in) {
        super();
        this.mUserId = in.readString();
        this.mStuId = in.readString();
        this.mSchoolId = in.readString();
        this.mSchoolName = in.readString();
        this.mStuNo = in.readString();
        this.mStuName = in.readString();
        this.mStuImage = in.readString();
        this.mIdCardNo = in.readString();
        this.mMobile = in.readString();
        this.mRegDate = in.readString();
        this.mTechType = in.readString();
        this.mStuState = in.readString();
        this.mCoachName = in.readString();
        this.mClassName = in.readString();
        this.mLastTime = in.readString();
        this.mUserState = in.readString();
        this.mStopDate = in.readString();
        this.mStopReason = in.readString();
        this.mState11 = in.readString();
        this.mState23 = in.readString();
        this.mState33 = in.readString();
        this.mMiles23 = in.readString();
        this.mMiles33 = in.readString();
        this.mFocus = in.readInt();
        this.mReadStateCount = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract with the Parcel constructor: 23 strings, then mFocus, then
     * mReadStateCount.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUserId);
        dest.writeString(this.mStuId);
        dest.writeString(this.mSchoolId);
        dest.writeString(this.mSchoolName);
        dest.writeString(this.mStuNo);
        dest.writeString(this.mStuName);
        dest.writeString(this.mStuImage);
        dest.writeString(this.mIdCardNo);
        dest.writeString(this.mMobile);
        dest.writeString(this.mRegDate);
        dest.writeString(this.mTechType);
        dest.writeString(this.mStuState);
        dest.writeString(this.mCoachName);
        dest.writeString(this.mClassName);
        dest.writeString(this.mLastTime);
        dest.writeString(this.mUserState);
        dest.writeString(this.mStopDate);
        dest.writeString(this.mStopReason);
        dest.writeString(this.mState11);
        dest.writeString(this.mState23);
        dest.writeString(this.mState33);
        dest.writeString(this.mMiles23);
        dest.writeString(this.mMiles33);
        dest.writeInt(this.mFocus);
        dest.writeInt(this.mReadStateCount);
    }

    /**
     * Used by Intent.getParcelableExtra to rebuild the object, as StudentFragment does with the
     * student extra.
     */
    public static final Creator<StudentPrivateData> CREATOR = new Creator<StudentPrivateData>() {
        public StudentPrivateData createFromParcel(Parcel source) {
            return new StudentPrivateData(source);
        }


        public  StudentPrivateData[] newArray(int size) {
            return new  StudentPrivateData[size];
        }
    };



    /**
     * A null or empty string returns null without parsing. Malformed JSON is logged and also
     * returns null.
     */
    public static StudentPrivateData fromJsonString(String json) {
        StudentPrivateData data;
        if (json == null || json.isEmpty()) {
            data = null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                data = fromJsonObject(jsonObject);

            } catch (JSONException e) {
                data = null;
                e.printStackTrace();
            }

        }


        return data;
    }

    /**
     * A null object returns null. JSONObject.getString throws when a key is absent, so one missing
     * key, for example "Miles33", makes the whole result null even though earlier fields were
     * already set.
     */
    public static StudentPrivateData fromJsonObject(JSONObject jsonObject) {
        StudentPrivateData data;
        if (jsonObject == null) {
            data = null;
        } else {
            try {
                data = new StudentPrivateData();
                data.mStuId = jsonObject.getString("StuId");
                data.mSchoolId = jsonObject.getString("SchoolId");
                data.mSchoolName = jsonObject.getString("SchoolName");
                data.mStuNo = jsonObject.getString("StuNo");
                data.mStuName = jsonObject.getString("StuName");
                data.mStuImage = jsonObject.getString("StuImage");
                data.mIdCardNo = jsonObject.getString("IdCardNo");
                data.mMobile = jsonObject.getString("Mobile");
                data.mRegDate = jsonObject.getString("RegDate");
                data.mTechType = jsonObject.getString("TechType");
                data.mStuState = jsonObject.getString("StuState");
                data.mCoachName = jsonObject.getString("CoachName");
                data.mClassName = jsonObject.getString("ClassName");
                data.mLastTime = jsonObject.getString("LastTime");
                data.mUserState = jsonObject.getString("UserState");
                data.mStopDate = jsonObject.getString("StopDate");
                data.mStopReason = jsonObject.getString("StopReason");
                data.mState11 = jsonObject.getString("State11");
                data.mState23= jsonObject.getString("State23");
                data.mState33 = jsonObject.getString("State33");
                data.mMiles23 = jsonObject.getString("Miles23");
                data.mMiles33 = jsonObject.getString("Miles33");
                // mUserId is not read from JSON and always mirrors the student id here.
                data.mUserId = data.mStuId;
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }

        }
        return data;
    }
}
