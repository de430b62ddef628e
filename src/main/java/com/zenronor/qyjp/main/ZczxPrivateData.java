/*
 * Holds one information item, such as a row from the GetInfoList reply that NetHelper parses. Like
 * the other data classes, fromJsonObject fills it from JSON and writeToParcel with CREATOR carry
 * it through a Parcel. The Parcel format is eight values in fixed order, two of them ints.
 */
package com.zenronor.qyjp.main;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ZczxPrivateData implements Parcelable {

	public String mInfoId = "";		// 资讯id
	public int mInfoType = 0;		// 资讯类型（1，驾考攻略；2，考试秘籍；3，历史真题；4，法律法规；5，培训指南；6，车型介绍；7，客户帮助等）
	public String mInfoIcon = "";	// 资讯图片
	public String mInfoTitle = "";	// 资讯标题
	public String mInfoFrom = "";	// 来源
	public String mFileUrl = "";	// 详细介绍
	public String mUpdateTime = "";	// 更新时间
	public int mIsTop = 0;		 	// 是否置顶(1置顶,0普通)
	
	
	/**
	 * Recreates instances from a Parcel; newArray only allocates an array of the given size with
	 * null slots.
	 */
	public static final Creator<ZczxPrivateData> CREATOR = new Creator<ZczxPrivateData>() {

		@Override
		public ZczxPrivateData createFromParcel(Parcel in) {
			return new ZczxPrivateData(in);
		}

		@Override
		public ZczxPrivateData[] newArray(int size) {
			return new ZczxPrivateData[size];
		}
	};

	public ZczxPrivateData() {
	};

	/**
	 * 从Parcel中恢复实例
	 * 
	 * @param in
	 *            传入一个Parcel实例
	 */
	private ZczxPrivateData(Parcel in) {
		// Order must match writeToParcel: a string, mInfoType as an int, five strings, then mIsTop
		// as an int.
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
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mInfoId);
		dest.writeInt(mInfoType);
		dest.writeString(mInfoIcon);
		dest.writeString(mInfoTitle);
		dest.writeString(mInfoFrom);
		dest.writeString(mFileUrl);
		dest.writeString(mUpdateTime);
		dest.writeInt(mIsTop);
	}
	
	public static ZczxPrivateData fromJsonString(String data)
	{
		ZczxPrivateData data1 = null;
		// Null or empty text returns null, and text that is not a JSON object is logged and
		// returns null.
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
	
	public static ZczxPrivateData fromJsonObject(JSONObject object)
	{
		ZczxPrivateData data1 = null;
		// All eight keys are required, and InfoType and IsTop must be numeric. Otherwise the
		// result is null, which NetHelper.getAppHomeDataMsg treats as a cue to try the next row.
		if(object != null)
		{
			try
			{
				data1 = new ZczxPrivateData();
		        data1.mInfoId = object.getString("InfoId");
		        data1.mInfoType = object.getInt("InfoType");
		        data1.mInfoIcon = object.getString("InfoIcon");
		        data1.mInfoTitle = object.getString("InfoTitle");
		        data1.mInfoFrom = object.getString("InfoFrom");
		        data1.mFileUrl = object.getString("FileUrl");
		        data1.mUpdateTime = object.getString("UpdateTime");
		        data1.mIsTop = object.getInt("IsTop");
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
