/*
 * Describes one driving school. It is filled from a server JSON object by fromJsonObject, with
 * fromJsonString parsing text first, or restored from a Parcel through CREATOR, and EXTRA_KEY is
 * the key it is passed under. writeToParcel and the private Parcel constructor share a fixed order
 * of eighteen values, two of them ints, which must stay aligned. The JSON path fills fifteen
 * fields, while mLastTime, mUserId and mReadStateCount keep their defaults there.
 */
package com.zenronor.qyjp.main;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驾校实体信息
 */
public class SchoolPrivateData implements Parcelable {

	/**
	 * 传递这个实体类所用的key
	 */
	public static final String EXTRA_KEY = "com.zenronor.qyjp.school.extra_key";

	/********************* 学校Id ********************/
	public String mSchoolId = "";
	
	public String mSchoolNo = "";

	/******************** 学校名称 ***************************/
	public String mSchoolName = "";
	
	public String mFullName = "";
	
	public String mSchoolType = "";
	
	public int mCarCount = 0;
	
	public String mTechType = "";
	
	public String mRegMan = "";
	
	public String mFax = "";
	
	public String mArea = "";
	
	/**
	 * Stores the server's LatLng value as one raw string; nothing here splits it into coordinates.
	 */
	public String mLatLng = "";

	/******************** 学校电话 ***************************/
	public String mRegTel = "";

	/******************** 学校图片 ***************************/
	public String mSchImage = "";
	
	public String mFileUrl = "";
	
	public String mAddress = "";
	
	public String mLastTime = "";
	
	/** 教练账号 **/
	public String mUserId = "";
	
	/**
	 * Travels through the Parcel, but the JSON parser never sets it, so it stays 0 unless code
	 * assigns it.
	 */
	public int mReadStateCount = 0;

	/**
	 * Lets Parcel and Intent extras recreate instances; newArray only allocates an array of the
	 * given size with null slots.
	 */
	public static final Creator<SchoolPrivateData> CREATOR = new Creator<SchoolPrivateData>() {

		@Override
		public SchoolPrivateData createFromParcel(Parcel in) {
			return new SchoolPrivateData(in);
		}

		@Override
		public SchoolPrivateData[] newArray(int size) {
			return new SchoolPrivateData[size];
		}
	};

	public SchoolPrivateData() {
	};

	/**
	 * 从Parcel中恢复实例
	 * 
	 * @param in
	 *            传入一个Parcel实例
	 */
	private SchoolPrivateData(Parcel in) {
		
		// Mirrors writeToParcel: five strings, mCarCount as an int, eleven strings, then
		// mReadStateCount as an int.
		mSchoolId = in.readString();
		mSchoolNo = in.readString();
		mSchoolName = in.readString();
		mFullName = in.readString();
		mSchoolType = in.readString();
		mCarCount = in.readInt();
		mTechType = in.readString();
		mRegMan = in.readString();
		mFax = in.readString();
		mArea = in.readString();
		mLatLng = in.readString();
		mRegTel = in.readString();
		mSchImage = in.readString();
		mFileUrl = in.readString();
		mAddress = in.readString();
		mLastTime = in.readString();
		mUserId = in.readString();
		mReadStateCount = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// A new field must go at the same position here and in the Parcel constructor, or every
		// value after it is read into the wrong field.
		dest.writeString(mSchoolId);
		dest.writeString(mSchoolNo);
		dest.writeString(mSchoolName);
		dest.writeString(mFullName);
		dest.writeString(mSchoolType);
		dest.writeInt(mCarCount);
		dest.writeString(mTechType);
		dest.writeString(mRegMan);
		dest.writeString(mFax);
		dest.writeString(mArea);
		dest.writeString(mLatLng);
		dest.writeString(mRegTel);
		dest.writeString(mSchImage);
		dest.writeString(mFileUrl);
		dest.writeString(mAddress);
		dest.writeString(mLastTime);
		dest.writeString(mUserId);
		dest.writeInt(mReadStateCount);
	}
	
	public static SchoolPrivateData fromJsonString(String data)
	{
		SchoolPrivateData data1 = null;
		// Null or empty text returns null without parsing, and text that is not a JSON object is
		// logged and yields null.
		if(data != null && !data.isEmpty())
		{
			try {
				JSONObject json = new JSONObject(data);
				data1 = fromJsonObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data1;
	}
	
	public static SchoolPrivateData fromJsonObject(JSONObject object)
	{
		SchoolPrivateData data1 = null;
		// All fifteen keys are required, and CarCount must be numeric. Any failure discards the
		// partly filled object and returns null.
		if(object != null)
		{
			try
			{
		        data1 = new SchoolPrivateData();
		        data1.mSchoolId = object.getString("SchoolId");
		        data1.mSchoolNo = object.getString("SchoolNo");
		        data1.mSchoolName = object.getString("SchoolName");
		        data1.mFullName = object.getString("FullName");
		        data1.mSchoolType = object.getString("SchoolType");
		        data1.mCarCount = object.getInt("CarCount");
		        data1.mTechType = object.getString("TechType");
		        data1.mRegMan = object.getString("RegMan");
		        data1.mFax = object.getString("Fax");
		        data1.mArea = object.getString("Area");
		        data1.mLatLng = object.getString("LatLng");
		        data1.mRegTel = object.getString("RegTel");
		        data1.mSchImage = object.getString("SchImage");
		        data1.mFileUrl = object.getString("FileUrl");
		        data1.mAddress = object.getString("Address");
			}
			catch (JSONException e)
			{
				data1 = null;
				e.printStackTrace();
			}
		}
		return data1;
	}
	
}
