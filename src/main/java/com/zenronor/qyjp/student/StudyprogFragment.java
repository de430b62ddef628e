/*
 * Shows a student's study progress. onCreateView inflates the layout once, disables the four seek
 * bars and builds a GetStudyState query from the student's user and student ids. It then starts
 * GetDataTask, which reads the response text off the main thread and passes it to setData. setData
 * parses the JSON and fills the name, the type, the status labels, the percentage bars and the
 * cur/total texts for four subjects. It does this through small helpers that look views up in the
 * cached root view.
 */
package com.zenronor.qyjp.student;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;

import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////
//学习进度
////////////////////////////////////////////////
public class StudyprogFragment extends Fragment
{
    /**
     * Host activity, taken from getActivity(); it must be a StudentFragment or the cast in
     * onCreateView throws ClassCastException.
     */
    private StudentFragment mStudentFragment;
    public StudentPrivateData mStudentData;

    /**
     * Cached root view; later onCreateView calls return it unchanged, so the layout is not
     * re-inflated and progress is not fetched again.
     */
    private View mView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView != null) {
            return mView;
        }
        mStudentFragment = (StudentFragment) getActivity();

        mView = inflater.inflate(R.layout.studyprog_fragment, container, false);

        mStudentData = mStudentFragment.mStudentData;


        // The bars only display progress, so they are disabled against dragging; setData is what
        // moves them.
        setSeekBarDisable(R.id.net_seekbar);
        setSeekBarDisable(R.id.theory_seekbar);
        setSeekBarDisable(R.id.times23_seekbar);
        setSeekBarDisable(R.id.times33_seekbar);

        String schedUrl = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetStudyState";
        schedUrl += "&UserId=" + mStudentFragment.mStudentData.mUserId;
        schedUrl += "&StuId=" + mStudentFragment.mStudentData.mStuId;

        GetDataTask getTask = new GetDataTask();
        getTask.execute(schedUrl);


        return mView;
    }

    /**
     * Searches mView rather than the activity, so every helper below works only after onCreateView
     * has inflated it.
     */
    public final View findViewById(int id) {
        return mView.findViewById(id);
    }

    private class GetDataTask extends
            AsyncTask<String, Integer, String> {
        // 后台运行的子线程,获取学习进度数据
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the GetStudyState URL built in onCreateView.
            String str = NetHelper.readHttpStrng(params[0]);

            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask runs this on the main thread, which is where setData may touch views.
            super.onPostExecute(result);
            setData(result);
        }
    }

    private void setData(String str) {
        // A null response leaves the screen as inflated and shows no toast, unlike a JSON error.
        if (str == null)
            return;
        try {
            // All keys are read before any view is written, so one missing or mistyped key leaves
            // the whole screen unchanged and shows 查询失败.
            JSONObject jso = new JSONObject(str);
            String StuName = jso.getString("StuName");
            String TechType = jso.getString("TechType");
            double NetTime = jso.getDouble("NetTime");
            int NetTime_Period = jso.getInt("NetTime_Period");
            double Theory = jso.getDouble("Theory");
            int Theory_Period = jso.getInt("Theory_Period");
            double Times23 = jso.getDouble("Times23");
            int Times23_Period = jso.getInt("Times23_Period");
            double Times33 = jso.getDouble("Times33");
            int Times33_Period = jso.getInt("Times33_Period");

            int State11 = jso.getInt("State11");
            int State23 = jso.getInt("State23");
            int State33 = jso.getInt("State33");

            setViewText(R.id.StuName, StuName);
            setViewText(R.id.TechType, "类型:" + TechType);
            // The overall status comes from the shared student data, not from this response.
            setViewText(R.id.status, "总培训状态: " + mStudentData.mStuState);

            setViewText(R.id.State11, "(" + getStatus(State11)+ ")");
            // Example: NetTime 12.5 over a period of 20 gives 0.625, shown as 62. With a period of
            // 0 the double division gives Infinity, which is clamped to 100, or NaN when the time
            // is also 0, which casts to 0.
            setSeekBar(R.id.net_seekbar, NetTime / NetTime_Period);
            setSeekBarText(R.id.sub1_rate, NetTime / NetTime_Period);
            setScaleText(R.id.sub1_scale, NetTime, NetTime_Period);


            // Theory has no state label, unlike the other three subjects.
            setSeekBar(R.id.theory_seekbar, Theory / Theory_Period);
            setSeekBarText(R.id.theory_rate, Theory / Theory_Period);
            setScaleText(R.id.theory_scale, Theory, Theory_Period);

            setViewText(R.id.State23, "(" + getStatus(State23)+ ")");
            setSeekBar(R.id.times23_seekbar, Times23 / Times23_Period);
            setSeekBarText(R.id.times23_rate, Times23 / Times23_Period);
            setScaleText(R.id.times23_scale, Times23, Times23_Period);

            setViewText(R.id.State33, "(" + getStatus(State33)+ ")");
            setSeekBar(R.id.times33_seekbar, Times33 / Times33_Period);
            setSeekBarText(R.id.times33_rate, Times33 / Times33_Period);
            setScaleText(R.id.times33_scale, Times33, Times33_Period);

        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.showCenterToast(getContext(), "查询失败", Toast.LENGTH_SHORT);
        }
    }

    private void setViewText(int id, String str) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(str);
    }

    /**
     * Example: 12.5 and 20 give "12.5/20"; a whole value still prints its decimal, as in
     * "12.0/20".
     */
    private void setScaleText(int id, double cur, int total) {
        String str = Double.toString(cur) + "/" + Integer.toString(total);
        TextView tv = (TextView) findViewById(id);
        tv.setText(str);
    }

    private void setSeekBar(int id, double rate) {
        // The cast truncates toward zero (0.999 becomes 99), and only the upper end is clamped, so
        // a negative rate passes to setProgress unchanged.
        int iRate = (int)(100 * rate);
        if (100 < iRate)
            iRate = 100;
        SeekBar sb = (SeekBar) findViewById(id);
        sb.setProgress(iRate);
    }

    private void setSeekBarText(int id, double rate) {
        // Same rounding and clamp as setSeekBar, so the text always matches its bar.
        int iRate = (int)(100 * rate);
        if (100 < iRate)
            iRate = 100;
        String str = Integer.toString(iRate) + "%";
        TextView tv = (TextView) findViewById(id);
        tv.setText(str);
    }

    private void setSeekBarDisable(int id)
    {
        SeekBar sb = (SeekBar) findViewById(id);
        sb.setEnabled(false);
    }

    /**
     * Maps state codes 0 to 4 to awaiting training, in progress, awaiting review, not passed and
     * passed; any other code yields "", so the label reads "()".
     */
    private String getStatus(int state)
    {
        String strStatus = "";
        switch(state)
        {
            case 0:
                strStatus = "待培";
                break;
            case 1:
                strStatus = "进行中";
                break;
            case 2:
                strStatus = "待审核";
                break;
            case 3:
                strStatus = "未通过";
                break;
            case 4:
                strStatus = "已通过";
                break;
        }
        return strStatus;
    }

}
