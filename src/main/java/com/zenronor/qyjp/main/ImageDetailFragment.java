/*
 * Shows one picture from a URL in a zoomable ImageView, with a spinner while it loads and a
 * centred toast if loading fails. newInstance puts the URL in the arguments, onCreate reads it
 * back, onCreateView inflates the layout and attaches PhotoViewAttacher, and onActivityCreated
 * starts the Universal Image Loader request. The order matters: the request starts only after the
 * view and the attacher exist, because its listener uses both.
 */
package com.zenronor.qyjp.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenronor.qyjp.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One zoomable photo of ImageActivity's pager, loaded from the URL given to newInstance.
 */
public class ImageDetailFragment extends Fragment {

    /**
     * Stays null when the fragment was created without arguments.
     */
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private PhotoViewAttacher mAttacher;

    /**
     * The URL goes into the arguments Bundle rather than a field because the framework recreates
     * fragments through the no-argument constructor and hands the same arguments back.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        // The attacher wraps the ImageView for pinch zoom, and it must be told through update()
        // whenever the drawable changes.
        mAttacher = new PhotoViewAttacher(mImageView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bitmap is cached in memory and on disk, so swiping back to a page does not download
        // it again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        ImageLoader.getInstance().displayImage(mImageUrl, mImageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The toast text is chosen from the failure type; a type not listed below leaves
                // it null.
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                // getActivity() is null once the fragment is detached, and MyToast then shows
                // nothing; the spinner is hidden either way.
                MyToast.showCenterToast(getActivity(), message, Toast.LENGTH_SHORT);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgressBar.setVisibility(View.GONE);
                // Recomputes the zoom bounds for the new bitmap; without this the attacher would
                // keep the scale it computed for the empty view.
                mAttacher.update();
            }
        });
    }
}
