/*
 * Holds an app update answer that Gson fills from the JSON keys code, apkurl and des.
 */
package com.zenronor.qyjp.Model.Home;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：app更新model
 */
public class XNXVersionModel {
    @SerializedName("code")
    public String code;

    @SerializedName("apkurl")
    public String apkurl;

    @SerializedName("des")
    public String des;

}
