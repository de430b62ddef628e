/*
 * Binds a list of PersonalItemData to list_item_personal rows and reuses recycled rows. Each row
 * shows either a text value or a picture loaded through Universal Image Loader.
 */
package com.zenronor.qyjp.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenronor.qyjp.R;

import java.util.List;

/**
 * Read-only rows of a profile: a label and its value, or, for a row with an image URL (the
 * avatar), the label and the picture.
 */
public class PersonalAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is kept by reference, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    private List<PersonalItemData> mList;

    public PersonalAdapter(Context context, List<PersonalItemData> list) {
        mContext = context;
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
        // Only a missing row is inflated; recycled rows are rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_personal, parent, false);
        }
        PersonalItemData item = mList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView value = (TextView) convertView.findViewById(R.id.value);
        ImageView image = (ImageView) convertView.findViewById(R.id.img);
        name.setText(item.mName);
        // Both branches set both visibilities, because a recycled row may still be laid out for
        // the other kind of item.
        if (item.mImage != null && !item.mImage.isEmpty()) {
            value.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.mImage, image);
        } else {
            image.setVisibility(View.GONE);
            value.setVisibility(View.VISIBLE);
            value.setText(item.mValue);
        }
        return convertView;
    }
}
