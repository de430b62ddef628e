package com.zenronor.qyjp.student;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学员数据容器
 */
public class StudentPrivateData implements Parcelable {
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
    public int mFocus = 0;

    public int mReadStateCount = 0;
    public StudentPrivateData() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field must be done in both places, or every later field is shifted.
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
        // The two ints come after all strings and must keep that position.
        this.mFocus = in.readInt();
        this.mReadStateCount = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor one-for-one: 23 strings, then mFocus, then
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

    public static final Creator<StudentPrivateData> CREATOR = new Creator<StudentPrivateData>() {
        public StudentPrivateData createFromParcel(Parcel source) {
            return new StudentPrivateData(source);
        }


        public  StudentPrivateData[] newArray(int size) {
            return new  StudentPrivateData[size];
        }
    };



    /**
     * Returns null for a null or empty string, for malformed JSON, and whenever fromJsonObject
     * returns null. Callers must check for null.
     */
    public static StudentPrivateData fromJsonString(String json) {
        StudentPrivateData data;
        if (json == null || json.isEmpty()) {
            data = null;
        } else {
            try {
                JSONObject jsonLevelData = new JSONObject(json);
                data = fromJsonObject(jsonLevelData);

            } catch (JSONException e) {
                data = null;
                e.printStackTrace();
            }

        }


        return data;
    }

    /**
     * Every key below is read with getString, which throws if the key is absent. A single missing
     * key makes the whole result null rather than partially filled.
     */
    public static StudentPrivateData fromJsonObject(JSONObject jsonLevelData) {
        StudentPrivateData data;
        if (jsonLevelData == null) {
            data = null;
        } else {
            try {
                // mFocus and mReadStateCount are not read from JSON and stay 0.
                data = new StudentPrivateData();
                data.mStuId = jsonLevelData.getString("StuId");
                data.mSchoolId = jsonLevelData.getString("SchoolId");
                data.mSchoolName = jsonLevelData.getString("SchoolName");
                data.mStuNo = jsonLevelData.getString("StuNo");
                data.mStuName = jsonLevelData.getString("StuName");
                data.mStuImage = jsonLevelData.getString("StuImage");
                data.mIdCardNo = jsonLevelData.getString("IdCardNo");
                data.mMobile = jsonLevelData.getString("Mobile");
                data.mRegDate = jsonLevelData.getString("RegDate");
                data.mTechType = jsonLevelData.getString("TechType");
                data.mStuState = jsonLevelData.getString("StuState");
                data.mCoachName = jsonLevelData.getString("CoachName");
                data.mClassName = jsonLevelData.getString("ClassName");
                data.mLastTime = jsonLevelData.getString("LastTime");
                data.mUserState = jsonLevelData.getString("UserState");
                data.mStopDate = jsonLevelData.getString("StopDate");
                data.mStopReason = jsonLevelData.getString("StopReason");
                data.mState11 = jsonLevelData.getString("State11");
                data.mState23= jsonLevelData.getString("State23");
                data.mState33 = jsonLevelData.getString("State33");
                data.mMiles23 = jsonLevelData.getString("Miles23");
                data.mMiles33 = jsonLevelData.getString("Miles33");
                // No user id is read from JSON; the user id is taken to be the student id.
                data.mUserId = data.mStuId;
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }

        }
        return data;
    }
}
