/*
 * Turns a JSON home-page payload into two URL strings and four row lists, each row built by its
 * own type's fromJsonObject. Any missing key or wrong JSON type makes the whole parse return null,
 * so callers get either a fully filled object or nothing.
 */
package com.zenronor.qyjp.home;

import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.main.ZczxPrivateData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHomeInfo {
    /**
     * Starts empty so a directly built instance has non-null URLs; fromJsonString overwrites both.
     */
    public String mJktjUrl = "";
    public String mJklcUrl = "";
    /**
     * The lists stay null until fromJsonString fills them; after a successful parse all four are
     * non-null but may be empty.
     */
    public List<HomeImageData> mImgInfoRows;
    public List<SchoolPrivateData> mSchoolRows;
    public List<CoachPrivateData> mCoachRows;
    public List<ZczxPrivateData> mZczxInfoRows;

    /**
     * Returns null for null or empty input and for any JSONException; otherwise it sets every
     * field.
     */
    static public AppHomeInfo fromJsonString(String data) {
        AppHomeInfo temp = null;
        if (data != null && !data.isEmpty()){
            try {
                temp = new AppHomeInfo();
                JSONObject jsonObject = new JSONObject(data);
                // getString throws when the key is absent, so a missing URL aborts the parse
                // rather than leaving an empty string.
                temp.mJktjUrl = jsonObject.getString("JktjUrl");
                temp.mJklcUrl = jsonObject.getString("JklcUrl");
                temp.mImgInfoRows = new ArrayList<HomeImageData>();
                JSONArray ImgInfoRows = jsonObject.getJSONArray("ImgInfoRows");
                for (int i=0; i < ImgInfoRows.length(); i++) {
                    // Rows whose fromJsonObject returns null are skipped, so a list can be shorter
                    // than its array: three elements with one rejected gives two rows.
                    JSONObject object = (JSONObject)ImgInfoRows.get(i);
                    HomeImageData row = HomeImageData.fromJsonObject(object);
                    if (row != null){
                        temp.mImgInfoRows.add(row);
                    }
                }

                temp.mSchoolRows = new ArrayList<SchoolPrivateData>();
                // Every array key is required; getJSONArray throws when it is absent or not an
                // array, which discards the rows already parsed.
                JSONArray SchoolRows = jsonObject.getJSONArray("SchoolRows");
                for (int i=0; i < SchoolRows.length(); i++) {
                    JSONObject object = (JSONObject)SchoolRows.get(i);
                    SchoolPrivateData row = SchoolPrivateData.fromJsonObject(object);
                    if (row != null){
                        temp.mSchoolRows.add(row);
                    }
                }

                temp.mCoachRows = new ArrayList<CoachPrivateData>();
                JSONArray CoachRows = jsonObject.getJSONArray("CoachRows");
                for (int i=0; i < CoachRows.length(); i++) {
                    JSONObject object = (JSONObject)CoachRows.get(i);
                    CoachPrivateData row = CoachPrivateData.fromJsonObject(object);
                    if (row != null){
                        temp.mCoachRows.add(row);
                    }
                }

                temp.mZczxInfoRows = new ArrayList<ZczxPrivateData>();
                JSONArray ZczxInfoRows = jsonObject.getJSONArray("ZczxInfoRows");
                for (int i=0; i < ZczxInfoRows.length(); i++) {
                    JSONObject object = (JSONObject)ZczxInfoRows.get(i);
                    ZczxPrivateData row = ZczxPrivateData.fromJsonObject(object);
                    if (row != null){
                        temp.mZczxInfoRows.add(row);
                    }
                }
                return temp;

            } catch (JSONException e) {
                e.printStackTrace();
                // Drops the partly filled object so a half-parsed result never reaches the caller.
                temp = null;
            }

        }
        return temp;
    }
}
