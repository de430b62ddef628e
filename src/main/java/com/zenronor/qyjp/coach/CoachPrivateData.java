/*
 * Carries a coach's profile as public string fields, built either from a server JSON object or
 * from a Parcel so it can travel between activities as an Intent extra. fromJsonString parses the
 * text and hands off to fromJsonObject, which needs every key except UserId and returns null if
 * one is missing. writeToParcel and the private Parcel constructor must list fields in the same
 * order, because Parcel strings are read back by position.
 */
package com.zenronor.qyjp.coach;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CoachPrivateData implements Parcelable {
	public static final String EXTRA_KEY = "com.zenronor.qyjp.school.extra_key";
	
	public String mCoachId = "";
	public String mSchoolId = "";
	public String mSchoolName = "";
	public String mArea = "";
	public String mCoachNo = "";
	public String mCoachName = "";
	public String mSex = "";
	public String mBirthday = "";
	public String mIdCardNo = "";
	public String mMobile = "";
	public String mCoachCardNo = "";
	public String mTechType = "";
	public String mCoachState = "";
	public String mTeachType = "";
	public String mCoachImage = "";
	public String mLastTime = "";	
	public String mUserState = "";
	public String mStopDate = "";
	public String mStopReason = "";
	public String mUserId = "";
	
	/**
	 * Not written to or read from the Parcel and not set from JSON, so it is 0 after either path.
	 */
	public int mReadStateCount = 0;
	

	public CoachPrivateData() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
	 * the same position in both.
	 */
	private CoachPrivateData(Parcel in) {
		mCoachId = in.readString();
		mSchoolId = in.readString();
		mSchoolName = in.readString();
		mArea = in.readString();
		mCoachNo = in.readString();
		mCoachName = in.readString();
		mSex = in.readString();
		mBirthday = in.readString();
		mIdCardNo = in.readString();
		mMobile = in.readString();
		mCoachCardNo = in.readString();
		mTechType = in.readString();
		mCoachState = in.readString();
		mTeachType = in.readString();
		mCoachImage = in.readString();
		mLastTime = in.readString();
		mUserState = in.readString();
		mStopDate = in.readString();
		mStopReason = in.readString();
		mUserId = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCoachId);
		dest.writeString(mSchoolId);
		dest.writeString(mSchoolName);
		dest.writeString(mArea);
		dest.writeString(mCoachNo);
		dest.writeString(mCoachName);
		dest.writeString(mSex);
		dest.writeString(mBirthday);
		dest.writeString(mIdCardNo);
		dest.writeString(mMobile);
		dest.writeString(mCoachCardNo);
		dest.writeString(mTechType);
		dest.writeString(mCoachState);
		dest.writeString(mTeachType);
		dest.writeString(mCoachImage);
		dest.writeString(mLastTime);
		dest.writeString(mUserState);
		dest.writeString(mStopDate);
		dest.writeString(mStopReason);
		dest.writeString(mUserId);
	}
	
	/**
	 * getParcelableExtra uses this creator to rebuild instances through the private constructor.
	 */
	public static final Parcelable.Creator<CoachPrivateData> CREATOR = new Parcelable.Creator<CoachPrivateData>() {
		@Override
		public CoachPrivateData createFromParcel(Parcel in) {
			return new CoachPrivateData(in);
		}

		@Override
		public CoachPrivateData[] newArray(int size) {

			return new CoachPrivateData[size];
		}
	};
	
	/**
	 * Returns null for null, empty or malformed input, so callers cannot tell a parse error apart
	 * from missing data.
	 */
	public static CoachPrivateData fromJsonString(String data) {
		if (data == null || data.isEmpty()) {
			return null;
		}
		
		try {
			JSONObject json = new JSONObject(data);
			
			return fromJsonObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * getString throws when a key is absent, so a single missing required key abandons the object
	 * and the method returns null.
	 */
	public static CoachPrivateData fromJsonObject(JSONObject object) {
		if (object == null) {
			return null;
		}
		
		try {
			CoachPrivateData data = new CoachPrivateData();
			data.mCoachId = object.getString("CoachId");
			data.mSchoolId = object.getString("SchoolId");
			data.mSchoolName = object.getString("SchoolName");
			data.mArea = object.getString("Area");
			data.mCoachNo = object.getString("CoachNo");
			data.mCoachName = object.getString("CoachName");
			data.mSex = object.getString("Sex");			
			data.mBirthday = object.getString("Birthday");
			data.mIdCardNo = object.getString("IdCardNo");
			data.mMobile = object.getString("Mobile");
			data.mCoachCardNo = object.getString("CoachCardNo");
			data.mTechType = object.getString("TechType");
			data.mCoachState = object.getString("CoachState");
			data.mTeachType = object.getString("TeachType");
			data.mCoachImage = object.getString("CoachImage");		
			data.mLastTime = object.getString("LastTime");
			data.mUserState = object.getString("UserState");
			data.mStopDate = object.getString("StopDate");
			data.mStopReason = object.getString("StopReason");
			// UserId alone is optional: its own try keeps a missing key from discarding the
			// object, leaving mUserId as the empty string.
			try {
			data.mUserId = object.getString("UserId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return data;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
