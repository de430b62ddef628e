/*
 * Fills each horizontal_list_item cell with one coach from the given list, and opens CoachActivity
 * with that coach when the cell is tapped. The click listener is created once per inflated cell.
 * getView stores the current coach as the cell's tag on every bind, so a recycled cell opens the
 * coach it now shows. A coach without a photo URL gets the placeholder drawable instead.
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
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.colligate.CoachActivity;

import java.util.List;

/**
 * Recommended coaches on Home: picture and name. Tapping one opens the coach's details.
 */
public class CoachGridViewAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Held by reference; rows are read from it by position.
     */
    private List<CoachPrivateData> mList;

    public CoachGridViewAdapter(Activity activity, List<CoachPrivateData> list) {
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
        // The listener is attached once per inflated row and reads the coach from the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.horizontal_list_item, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, CoachActivity.class);
                    // The coach set as the tag in the last bind is passed under
                    // CoachPrivateData.EXTRA_KEY, with request code 0.
                    intent.putExtra(CoachPrivateData.EXTRA_KEY, (CoachPrivateData) v.getTag());
                    mActivity.startActivityForResult(intent, 0);
                }
            });
        }
        CoachPrivateData item = mList.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.hlvImage);
        TextView name = (TextView) convertView.findViewById(R.id.hlvName);
        name.setText(item.mCoachName);
        // A URL loads the photo. Without one, the cancel below stops a load still running for an
        // earlier coach from replacing the placeholder when it finishes.
        if (!item.mCoachImage.isEmpty()) {
            ImageLoader.getInstance().displayImage(item.mCoachImage, image);
        } else {
            // A reused cell drops the photo of the coach it showed before
            ImageLoader.getInstance().cancelDisplayTask(image);
            image.setImageResource(R.drawable.img_nullphoto);
        }
        convertView.setTag(item);
        return convertView;
    }
}
