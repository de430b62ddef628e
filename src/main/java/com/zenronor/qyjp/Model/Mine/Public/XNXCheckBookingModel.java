/*
 * Holds one page of booking order rows returned when checking whether a schedule slot can still be
 * booked, parsed by Gson and sent between components as a Parcelable. The outer model carries the
 * page counters and a list of row beans, and each row bean flattens one order into 29 string
 * fields covering school, coach, student, site, state, time, amount and sign-in data. Both classes
 * rebuild themselves from a Parcel in the exact order writeToParcel emits, and the outer list is
 * read back through the row bean's CREATOR.
 */
package com.zenronor.qyjp.Model.Mine.Public;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：检查该日程是不是还可以预约
 */
public class XNXCheckBookingModel implements Parcelable {


    /**
     * TotalPage, TotalRecord and CurrentPage are kept as sent by the server; nothing here checks
     * that CurrentPage lies within TotalPage or that the size of Rows matches either count.
     */
    @SerializedName("TotalPage")
    public int TotalPage;
    @SerializedName("TotalRecord")
    public int TotalRecord;
    @SerializedName("CurrentPage")
    public int CurrentPage;
    @SerializedName("Rows")
    public ArrayList<XNXCheckBookingRowBean> Rows;

    /**
     * Reads three ints and then the typed list, mirroring writeToParcel; a null Rows list written
     * there comes back as null.
     */
    protected XNXCheckBookingModel(Parcel in) {
        TotalPage = in.readInt();
        TotalRecord = in.readInt();
        CurrentPage = in.readInt();
        // Uses XNXCheckBookingRowBean.CREATOR, a static field of the nested class, so each row is
        // rebuilt by its own Parcel constructor.
        Rows = in.createTypedArrayList(XNXCheckBookingRowBean.CREATOR);
    }

    public static final Creator<XNXCheckBookingModel> CREATOR = new Creator<XNXCheckBookingModel>() {
        @Override
        public XNXCheckBookingModel createFromParcel(Parcel in) {
            return new XNXCheckBookingModel(in);
        }

        @Override
        public XNXCheckBookingModel[] newArray(int size) {
            return new XNXCheckBookingModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flags are not used; writeTypedList calls each row's writeToParcel in turn after the three
     * counters.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(TotalPage);
        parcel.writeInt(TotalRecord);
        parcel.writeInt(CurrentPage);
        parcel.writeTypedList(Rows);
    }

    /**
     * One booking order row; every value, including amounts, states and times, is kept as a String
     * exactly as it arrives, so callers must parse numbers or dates themselves.
     */
    public static class XNXCheckBookingRowBean implements Parcelable {

        /**
         * Declared before the fields but only used when a Parcel is read, so its position in the
         * class does not affect how rows are filled.
         */
        public static final Creator<XNXCheckBookingRowBean> CREATOR = new Creator<XNXCheckBookingRowBean>() {
            @Override
            public XNXCheckBookingRowBean createFromParcel(Parcel in) {
                return new XNXCheckBookingRowBean(in);
            }

            @Override
            public XNXCheckBookingRowBean[] newArray(int size) {
                return new XNXCheckBookingRowBean[size];
            }
        };
        @SerializedName("ID")
        public String ID;
        @SerializedName("OrderNo")
        public String OrderNo;
        @SerializedName("SchoolId")
        public String SchoolId;
        @SerializedName("SchoolName")
        public String SchoolName;
        @SerializedName("CoachId")
        public String CoachId;
        @SerializedName("CoachName")
        public String CoachName;
        @SerializedName("CoachIdCardNo")
        public String CoachIdCardNo;
        @SerializedName("CoachMobile")
        public String CoachMobile;
        @SerializedName("StuId")
        public String StuId;
        @SerializedName("StuName")
        public String StuName;
        @SerializedName("StuIdCardNo")
        public String StuIdCardNo;
        @SerializedName("StuMobile")
        public String StuMobile;
        @SerializedName("Subject")
        public String Subject;
        @SerializedName("EduSiteId")
        public String EduSiteId;
        @SerializedName("EduSiteName")
        public String EduSiteName;
        /**
         * OrderState, PayState and StuPjState are opaque codes here; this class defines no set of
         * allowed values for them.
         */
        @SerializedName("OrderState")
        public String OrderState;
        @SerializedName("PayState")
        public String PayState;
        @SerializedName("BeginTime")
        public String BeginTime;
        @SerializedName("EndTime")
        public String EndTime;
        @SerializedName("Times")
        public String Times;
        /**
         * AmountYF, AmountSF and AmountTK are three separate amount strings; this class does no
         * arithmetic on them.
         */
        @SerializedName("AmountYF")
        public String AmountYF;
        @SerializedName("OrderDate")
        public String OrderDate;
        @SerializedName("AmountSF")
        public String AmountSF;
        @SerializedName("PayDate")
        public String PayDate;
        @SerializedName("CancelDate")
        public String CancelDate;
        @SerializedName("AmountTK")
        public String AmountTK;
        @SerializedName("SignInTime")
        public String SignInTime;
        @SerializedName("SignInTicket")
        public String SignInTicket;
        @SerializedName("StuPjState")
        public String StuPjState;

        /**
         * Reads the 29 strings in the same sequence as writeToParcel; inserting a field in one
         * place but not the other shifts every later value by one slot.
         */
        protected XNXCheckBookingRowBean(Parcel in) {
            ID = in.readString();
            OrderNo = in.readString();
            SchoolId = in.readString();
            SchoolName = in.readString();
            CoachId = in.readString();
            CoachName = in.readString();
            CoachIdCardNo = in.readString();
            CoachMobile = in.readString();
            StuId = in.readString();
            StuName = in.readString();
            StuIdCardNo = in.readString();
            StuMobile = in.readString();
            Subject = in.readString();
            EduSiteId = in.readString();
            EduSiteName = in.readString();
            OrderState = in.readString();
            PayState = in.readString();
            BeginTime = in.readString();
            EndTime = in.readString();
            Times = in.readString();
            AmountYF = in.readString();
            OrderDate = in.readString();
            AmountSF = in.readString();
            PayDate = in.readString();
            CancelDate = in.readString();
            AmountTK = in.readString();
            SignInTime = in.readString();
            SignInTicket = in.readString();
            StuPjState = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes every field as a string in declaration order; null fields round-trip as null, and
         * flags is not used.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ID);
            dest.writeString(OrderNo);
            dest.writeString(SchoolId);
            dest.writeString(SchoolName);
            dest.writeString(CoachId);
            dest.writeString(CoachName);
            dest.writeString(CoachIdCardNo);
            dest.writeString(CoachMobile);
            dest.writeString(StuId);
            dest.writeString(StuName);
            dest.writeString(StuIdCardNo);
            dest.writeString(StuMobile);
            dest.writeString(Subject);
            dest.writeString(EduSiteId);
            dest.writeString(EduSiteName);
            dest.writeString(OrderState);
            dest.writeString(PayState);
            dest.writeString(BeginTime);
            dest.writeString(EndTime);
            dest.writeString(Times);
            dest.writeString(AmountYF);
            dest.writeString(OrderDate);
            dest.writeString(AmountSF);
            dest.writeString(PayDate);
            dest.writeString(CancelDate);
            dest.writeString(AmountTK);
            dest.writeString(SignInTime);
            dest.writeString(SignInTicket);
            dest.writeString(StuPjState);
        }
    }
}
