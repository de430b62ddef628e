/*
 * Shows a single image, given by URL in the "photo" extra, in a zoomable view. PhotoViewAttacher
 * adds pinch zoom and pan to the ImageView, and ImageLoader fetches the image with memory and disk
 * caching. The loading listener shows the progress bar when loading starts, hides it on success or
 * failure, and shows a toast naming the failure type. After a successful load it calls
 * mAttacher.update() so zoom works on the new image. A missing or empty URL closes the activity at
 * once.
 */
package com.zenronor.qyjp.colligate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoActivity extends Activity {
	
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private PhotoViewAttacher mAttacher;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		
		mImageView = (ImageView)findViewById(R.id.image);
		mProgressBar = (ProgressBar)findViewById(R.id.loading);
		// Created before the load starts so onLoadingComplete can call update() on it.
		mAttacher = new PhotoViewAttacher(mImageView);
				
		Intent intent = getIntent();
		String urlImage = intent.getStringExtra("photo");
				
		if (urlImage != null && !urlImage.isEmpty()){
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				 .cacheInMemory(true)
				 .cacheOnDisk(true)
				 .imageScaleType(ImageScaleType.EXACTLY)
				 .build();
			
			// 加载图片
			ImageLoader.getInstance().displayImage(urlImage, mImageView, options, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					mProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
					 String message = null;
			            // Maps the loader's failure type to a user-facing message; the progress
			            // bar is hidden afterwards in every failure case.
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
			                    message = "未知的错诿";
			                    break;
			            }
			            
			        showToast(message);
			        mProgressBar.setVisibility(View.GONE);	
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mProgressBar.setVisibility(View.GONE);
					// Refreshes the attacher for the newly set drawable; without this, zoom and
					// pan would still use the earlier image's bounds.
					mAttacher.update();
				}
				
			});
		}else{
			
			// With no image to load there is nothing to show, so the activity closes immediately.
			finish();
			return;
		}
	}
	
	public void showToast(String value){
		MyToast.showCenterToast(getApplicationContext(), value, Toast.LENGTH_SHORT);
	}
}
