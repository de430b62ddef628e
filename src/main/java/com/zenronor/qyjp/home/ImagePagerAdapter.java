/*
 * Supplies ViewPager pages built from a list of HomeImageData. instantiateItem creates a fresh,
 * stretched ImageView per page, loads its icon URL and adds it to the container; destroyItem
 * removes it again. The page view itself is the key object the pager tracks, which
 * isViewFromObject checks by identity. Taps go through MainActivity.startWebView with the row's
 * file URL.
 */
package com.zenronor.qyjp.home;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.web.MyWebViewActivity;

import java.util.List;

/**
 * Banner pages: one picture per image row. Tapping a picture opens its page; a row without a page
 * URL ignores the tap.
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Used only to create the page views; mActivity is what the web page is started from.
     */
    private Context mContext;
    private Activity mActivity;
    private List<HomeImageData> mList;

    public ImagePagerAdapter(Context context, Activity activity, List<HomeImageData> list) {
        mContext = context;
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so the click listener below keeps this page's row.
        final HomeImageData item = mList.get(position);
        ImageView imageView = new ImageView(mContext);
        // FIT_XY stretches the picture to fill the page, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (item.mInfoIcon != null && !item.mInfoIcon.isEmpty()) {
            ImageLoader.getInstance().displayImage(item.mInfoIcon, imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.mFileUrl != null && !item.mFileUrl.isEmpty()) {
                    MainActivity.startWebView(mActivity, MyWebViewActivity.class, item.mFileUrl);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
