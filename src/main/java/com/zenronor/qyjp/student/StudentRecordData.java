/*
 * Holds one study-time record parsed by StudentRecAdapter and passed to ImageActivity as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same 16 strings in the same
 * order. Changing a field means updating both methods at the same position, or later fields read
 * back shifted.
 */
package com.zenronor.qyjp.student;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学员学时记录数据容器
 */
public class StudentRecordData implements Parcelable {

    //学员信息
    public String mStuId = "";
    /**
     * All fields default to "", so getView's equals calls on mStudyType and mExeState do not meet
     * null for a default-constructed record.
     */
    public String mStuNo = "";
    public String mStuName = "";
    public String mSchoolId = "";
    public String mTerminalNo = "";
    public String mSubject = "";
    public String mStudyType = "";
    //教练信息
    public String mCoachId = "";
    public String mCoachName = "";
    //学时详细信息
    public String mStudyDate = "";
    public String mBeginTime = "";
    public String mEndTime = "";
    public String mActualTime = "";
    public String mStudyMile = "";
    public String mExeState = "";

    public String mReason = "";

    public StudentRecordData() {
        super();
    }

    /**
     * The read order must match writeToParcel exactly, from mStuId through mReason.
     */
    private StudentRecordData(Parcel in) {
        super();
        this.mStuId = in.readString();
        this.mStuNo = in.readString();
        this.mStuName = in.readString();
        this.mSchoolId = in.readString();
        this.mTerminalNo = in.readString();
        this.mSubject = in.readString();
        this.mStudyType = in.readString();
        this.mCoachId = in.readString();
        this.mCoachName = in.readString();
        this.mStudyDate = in.readString();
        this.mBeginTime = in.readString();
        this.mEndTime = in.readString();
        this.mActualTime = in.readString();
        this.mStudyMile = in.readString();
        this.mExeState = in.readString();
        this.mReason = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mStuId);
        dest.writeString(this.mStuNo );
        dest.writeString(this.mStuName);
        dest.writeString(this.mSchoolId );
        dest.writeString(this.mTerminalNo );
        dest.writeString(this.mSubject );
        dest.writeString(this.mStudyType );
        dest.writeString(this.mCoachId );
        dest.writeString(this.mCoachName);
        dest.writeString(this.mStudyDate );
        dest.writeString(this.mBeginTime );
        dest.writeString(this.mEndTime );
        dest.writeString(this.mActualTime );
        dest.writeString(this.mStudyMile );
        dest.writeString(this.mExeState );
        dest.writeString(this.mReason );
    }

    /**
     * Used when ImageActivity reads the "sturec" extra back out of its Intent.
     */
    public static final Creator<StudentRecordData> CREATOR = new Creator<StudentRecordData>() {
        public StudentRecordData createFromParcel(Parcel source) {
            return new StudentRecordData(source);
        }


        public StudentRecordData[] newArray(int size) {
            return new StudentRecordData[size];
        }
    };

}
