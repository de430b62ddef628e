/*
 * Holds one label/value/image row for the personal-info lists and carries it between components as
 * a Parcelable. The Parcel constructor reads the three strings in the same order that
 * writeToParcel writes them: name, value, image.
 */
package com.zenronor.qyjp.mine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人中心信息数据类
 */

public class PersonalItemData implements Parcelable 
{
    public String mName  = "";     // 显示的名称
    public String mValue = "";     // 显示的数值
    public String mImage = "";     // 显示的图上名称
    
    public PersonalItemData() {}
    
    public PersonalItemData(String name, String value, String image)
    {
    	mName  = name;
    	mValue = value;
    	mImage = image; 	
    }
    
    private PersonalItemData(Parcel in) 
	{
		// The read order must match writeToParcel exactly, otherwise the fields arrive swapped.
		mName    = in.readString();
		mValue   = in.readString();
		mImage   = in.readString();
	}
	
	/**
	 * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PersonalItemData> CREATOR =
			           new Parcelable.Creator<PersonalItemData>() 
	{
		@Override
		public PersonalItemData createFromParcel(Parcel in) 
		{
			return new PersonalItemData(in);
		}
		
		@Override
		public PersonalItemData[] newArray(int size) 
		{
			return new PersonalItemData[size];
		}
	};

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(mName);
		dest.writeString(mValue);
		dest.writeString(mImage);
	}
}
