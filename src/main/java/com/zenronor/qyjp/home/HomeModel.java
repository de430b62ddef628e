/*
 * Gson binding for a JSON payload. The top-level object holds two URL strings, one plain string
 * field and two lists whose elements are the nested row beans. Gson fills the public fields by
 * reflection, using the @SerializedName keys, which here equal the field names. A key missing from
 * the JSON leaves its field null or 0.
 */
package com.zenronor.qyjp.home;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeModel {

    @SerializedName("JklcUrl")
    public String JklcUrl;
    @SerializedName("ZczxInfoRows")
    public String ZczxInfoRows;
    @SerializedName("JktjUrl")
    public String JktjUrl;
    /**
     * Each JSON array element becomes one ImgInfoRowsBean; an absent or null array leaves this
     * list null rather than empty.
     */
    @SerializedName("ImgInfoRows")
    public List<ImgInfoRowsBean> ImgInfoRows;
    @SerializedName("SchoolRows")
    public List<SchoolRowsBean> SchoolRows;

    /**
     * Has the same eight keys and types as ImgInfoRowsBean, so both classes parse identical JSON.
     */
    public static class ZczxInfoRowsBean {
        @SerializedName("InfoId")
        public String InfoId;
        @SerializedName("InfoTitle")
        public String InfoTitle;
        @SerializedName("FileUrl")
        public String FileUrl;
        @SerializedName("InfoIcon")
        public String InfoIcon;
        @SerializedName("InfoFrom")
        public String InfoFrom;
        /**
         * InfoType and IsTop are int, so Gson needs a JSON number or a numeric string here; a
         * non-numeric value makes parsing fail.
         */
        @SerializedName("InfoType")
        public int InfoType;
        @SerializedName("IsTop")
        public int IsTop;
        @SerializedName("UpdateTime")
        public String UpdateTime;
    }

    public static class ImgInfoRowsBean {
        @SerializedName("InfoId")
        public String InfoId;
        @SerializedName("InfoTitle")
        public String InfoTitle;
        @SerializedName("FileUrl")
        public String FileUrl;
        @SerializedName("InfoIcon")
        public String InfoIcon;
        @SerializedName("InfoFrom")
        public String InfoFrom;
        @SerializedName("InfoType")
        public int InfoType;
        @SerializedName("IsTop")
        public int IsTop;
        @SerializedName("UpdateTime")
        public String UpdateTime;
    }

    public static class SchoolRowsBean {
        @SerializedName("SchoolId")
        public String SchoolId;
        @SerializedName("SchoolNo")
        public String SchoolNo;
        @SerializedName("SchoolName")
        public String SchoolName;
        @SerializedName("FullName")
        public String FullName;
        @SerializedName("SchoolType")
        public String SchoolType;
        @SerializedName("TechType")
        public String TechType;
        @SerializedName("RegMan")
        public String RegMan;
        @SerializedName("RegTel")
        public String RegTel;
        @SerializedName("CarCount")
        public int CarCount;
        /**
         * Declared as Object, so Gson keeps whatever JSON arrives: a string, a Double for a
         * number, a map for an object, or null.
         */
        @SerializedName("Fax")
        public Object Fax;
        @SerializedName("LatLng")
        public Object LatLng;
        @SerializedName("Area")
        public String Area;
        @SerializedName("Address")
        public String Address;
        @SerializedName("SchImage")
        public String SchImage;
        @SerializedName("FileUrl")
        public String FileUrl;
    }
}
