package com.zenronor.qyjp.colligate;

import android.app.Activity;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.home.GetInfoListDataAdapter;

/**
 * 驾考攻略 (exam tips): the articles of InfoType 1, paged (pull down reloads, pull up loads the next page); a row
 * opens its page.
 */
public class RaidersActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raiders_activity);
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView.setAdapter(new GetInfoListDataAdapter(this, listView,
                "/PuWebHttp.aspx?Cmd=GetInfoList&InfoType=1", null));
    }
}
