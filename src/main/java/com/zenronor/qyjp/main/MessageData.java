/*
 * Holds one feedback message between a user and a driving school. It is built from a server JSON
 * object by fromJsonObject, with fromJsonString parsing text first and delegating to it, or
 * rebuilt from a Parcel through CREATOR. writeToParcel and the private Parcel constructor must
 * handle the fifteen values in the same order and with the same int or String type, because a
 * Parcel carries no field names.
 */
package com.zenronor.qyjp.main;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageData implements Parcelable {

	/**
	 * 传递这个实体类所用的key
	 */
	public static final String EXTRA_KEY = "com.zenronor.qyjp.main.MessageData";

	public String mFeedbackId = "";		// 消息ID
	public String mSchoolId = "";		// 驾校id
	public String mSchoolName = "";		// 驾校名称
	
	public String mUserType = "";		// 学员api接口编号 或者教练api接口编号
	public String mUserId = "";			// 学员Id 或者教练id
	public String mUserName = "";		// 学员名称 或者教练名称
	public String mMobile = "";			// 联系电话
	public String mFeedbackTime = "";	// 消息留言时间
	public int mFeedbackType = 0;		// 讯息类型(0具体内容,1意见,2表扬,3投诉,4预约)
	public String mTitle = "";			// 标题
	public String mContent = "";		// 内容
	public int mUserRead = 0;		 	// 用户已读(1已读,0未读) 
	public int mOpState = 0;		 	// 回复状态(1回复,0未回复)
	public String mOpContent = "";		// 回复内容
	public String mOpTime = "";			// 回复时间

	/**
	 * Used by Parcel and Intent extras to rebuild instances; newArray only allocates an array of
	 * the requested size with null slots.
	 */
	public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {

		@Override
		public MessageData createFromParcel(Parcel in) {
			return new MessageData(in);
		}

		@Override
		public MessageData[] newArray(int size) {
			return new MessageData[size];
		}
	};

	public MessageData() {
	};

	/**
	 * 从Parcel中恢复实例
	 * 
	 * @param in
	 *            传入一个Parcel实例
	 */
	private MessageData(Parcel in) {
		// Reads back in exactly the order writeToParcel wrote: eight strings, the int type, two
		// strings, two ints, then two strings. Reading one value out of place shifts every later
		// field.
		mFeedbackId = in.readString();
		mSchoolId = in.readString();
		mSchoolName = in.readString();
		mUserType = in.readString();
		mUserId= in.readString();
		mUserName = in.readString();
		mMobile = in.readString();
		mFeedbackTime = in.readString();
		mFeedbackType = in.readInt();
		mTitle = in.readString();
		mContent = in.readString();
		mUserRead = in.readInt();
		mOpState = in.readInt();
		mOpContent = in.readString();
		mOpTime = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the format the Parcel constructor expects, so a new field must be added at
		// the same position in both methods.
		dest.writeString(mFeedbackId);
		dest.writeString(mSchoolId);
		dest.writeString(mSchoolName);
		dest.writeString(mUserType);
		dest.writeString(mUserId);
		dest.writeString(mUserName);
		dest.writeString(mMobile);
		dest.writeString(mFeedbackTime);
		dest.writeInt(mFeedbackType);
		dest.writeString(mTitle);
		dest.writeString(mContent);
		dest.writeInt(mUserRead);
		dest.writeInt(mOpState);
		dest.writeString(mOpContent);
		dest.writeString(mOpTime);
	}
	
	public static MessageData fromJsonString(String data)
	{
		MessageData data1 = null;
		// Null or empty text returns null without parsing, and text that is not a JSON object is
		// logged and also yields null.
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
	
	public static MessageData fromJsonObject(JSONObject object)
	{
		MessageData data1 = null;
		// Every key is required. A missing key, or a non-numeric value for an int field, throws,
		// and the half-filled object is dropped, so the caller gets null instead of partial data.
		// A null object also returns null.
		if(object != null)
		{
			try
			{
		        data1 = new MessageData();
		        data1.mFeedbackId = object.getString("FeedbackId");
		        data1.mSchoolId = object.getString("SchoolId");
		        data1.mSchoolName = object.getString("SchoolName");
		        data1.mUserType = object.getString("UserType");
		        data1.mUserId = object.getString("UserId");
		        data1.mUserName = object.getString("UserName");
		        data1.mMobile = object.getString("Mobile");
		        data1.mFeedbackTime = object.getString("FeedbackTime");
		        data1.mFeedbackType = object.getInt("FeedbackType");
		        data1.mTitle = object.getString("Title");
		        data1.mContent = object.getString("Content");
		        data1.mUserRead = object.getInt("UserRead");
		        data1.mOpState = object.getInt("OpState");
		        data1.mOpContent = object.getString("OpContent");
		        data1.mOpTime = object.getString("OpTime");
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
