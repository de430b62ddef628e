/*
 * Fills each horizontal_list_item cell with one school from the given list, and opens
 * SchoolActivity with that school when the cell is tapped. The click listener is created once per
 * inflated cell. It reads the school that getView stores as the cell's tag on every bind, so a
 * recycled cell opens the school it now shows. CoachGridViewAdapter uses the same cell layout.
 */
package com.zenronor.qyjp.home;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.colligate.SchoolActivity;
import com.zenronor.qyjp.main.SchoolPrivateData;

import java.util.List;

/**
 * Recommended schools on Home: picture and name. Tapping one opens the school's details.
 */
public class SchoolGridViewAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Held by reference; cells read it by position.
     */
    private List<SchoolPrivateData> mList;

    public SchoolGridViewAdapter(Activity activity, List<SchoolPrivateData> list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The listener is attached once per inflated row and reads the school from the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.horizontal_list_item, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, SchoolActivity.class);
                    // Passes the tagged school under SchoolPrivateData.EXTRA_KEY with request code
                    // 0.
                    intent.putExtra(SchoolPrivateData.EXTRA_KEY, (SchoolPrivateData) v.getTag());
                    mActivity.startActivityForResult(intent, 0);
                }
            });
        }
        SchoolPrivateData item = mList.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.hlvImage);
        TextView name = (TextView) convertView.findViewById(R.id.hlvName);
        name.setText(item.mSchoolName);
        // The loader runs only when the school has a non-empty image URL.
        if (!item.mSchImage.isEmpty()) {
            ImageLoader.getInstance().displayImage(item.mSchImage, image);
        }
        // Set after binding, on every call, so the tag always matches the text and picture now
        // shown.
        convertView.setTag(item);
        return convertView;
    }
}
