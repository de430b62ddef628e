/*
 * Holds one login reply: the outcome code, a message and the user fields. It is built from the
 * server's JSON by fromJsonString and fromJsonObject, and passed between screens as a Parcelable.
 * The defaults describe a failed login, so an instance built with the no-argument constructor
 * reads as failure.
 */
package com.zenronor.qyjp.login;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult implements Parcelable {

    /**
     * These values match the server's UserType strings "1", "2" and "3", which fromJsonObject maps
     * here.
     */
    public static final int SCHOOL = 1;
    public static final int STUDENT = 2;
    public static final int COACH = 3;


    /**
     * LoginActivity treats only 1 as success; 0 with the default message is the failure state.
     */
    public int mResult = 0;
    public String mMsg = "登陆失败";

    public String mUserId = "";
    public String mTrueName = "";
    public String mSchoolId = "";
    public String mLastTime = "";

    public int mUserType = 0;

    public LoginResult() {}

    public LoginResult(int type, String userId) {
        mUserType = type;
        mUserId = userId;
    }

    public LoginResult(int type, String userId, String school) {
        mUserType = type;
        mUserId = userId;
        mSchoolId = school;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the values.
     */
    private LoginResult(Parcel in) {
        mResult = in.readInt();
        mMsg = in.readString();
        mUserId = in.readString();
        mTrueName = in.readString();
        mSchoolId = in.readString();
        mLastTime = in.readString();
        mUserType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResult);
        dest.writeString(mMsg);
        dest.writeString(mUserId);
        dest.writeString(mTrueName);
        dest.writeString(mSchoolId);
        dest.writeString(mLastTime);
        dest.writeInt(mUserType);
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };

    public static LoginResult fromJsonString(String contant) {
        // Null, empty or malformed JSON all yield null.
        if (contant == null || contant.isEmpty()) {
            return null;
        }

        LoginResult result = null;
        try {
            JSONObject object = new JSONObject(contant);
            result = fromJsonObject(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static LoginResult fromJsonObject(JSONObject object) {
        if (object == null) {
            return null;
        }

        LoginResult data = null;
        // Every key is read with a strict getter, so a reply missing any of them throws, and this
        // returns null instead of a partial object.
        try {
            data = new LoginResult();
            data.mResult = object.getInt("Result");
            data.mMsg = object.getString("Description");
            data.mUserId = object.getString("UserId");
            data.mTrueName = object.getString("TrueName");
            data.mSchoolId = object.getString("SchoolId");
            data.mLastTime = object.getString("LastTime");

            String userType = object.getString("UserType");
            if (userType.equals("1")) {
                data.mUserType = SCHOOL;
            } else if (userType.equals("2")) {
                data.mUserType = STUDENT;
            } else if (userType.equals("3")) {
                data.mUserType = COACH;
            } else {
                // For example, UserType "4" keeps the parsed fields but sets mResult to 0 and a
                // server-data-error message, so the caller treats it as a failed login.
                data.mMsg = "服务器返回数据异常";
                data.mResult = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }
}
