/*
 * Adapter for a list of coaches held in an InfoDataArry. Each row shows the coach's name, area and
 * photo and has three click targets: the row opens CoachActivity with the coach parcelable, the
 * sign-up button opens SignupActivity, and the photo opens PhotoActivity. Listeners are attached
 * once when a row is inflated, and getView refreshes the view tags on every bind, so a recycled
 * row always acts on the coach it currently shows.
 */
package com.zenronor.qyjp.colligate;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.main.InfoDataArry;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CoachListAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this initial list with the caller's object, and the adapter reads
	 * that object directly.
	 */
	private InfoDataArry<String, CoachPrivateData> mList = new InfoDataArry<String, CoachPrivateData>();
	private Activity mActivity;

	public CoachListAdapter(Activity activity, InfoDataArry<String, CoachPrivateData> list) {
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
		// The id is just the position, so it doesn't stay with a coach if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {

			convertView = LayoutInflater.from(mActivity)
					.inflate(R.layout.list_item_school, parent, false);

			// 查看教练详细信息
			convertView.findViewById(R.id.school_list_item_layout).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The coach is read from the clicked view's tag at click time, not
							// captured when the row is inflated.
							CoachPrivateData item = (CoachPrivateData) v.getTag();

							Intent intent = new Intent(mActivity, CoachActivity.class);
							intent.putExtra(CoachPrivateData.EXTRA_KEY, item);
							mActivity.startActivityForResult(intent, 0);

						}
					});

			// 报名操作
			convertView.findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CoachPrivateData item = (CoachPrivateData) v.getTag();

					Intent intent = new Intent(mActivity, SignupActivity.class);

					intent.putExtra("SchoolId", item.mSchoolId);
					intent.putExtra("SchoolName", item.mSchoolName);
					intent.putExtra("CoachId", item.mCoachId);
					intent.putExtra("CoachName", item.mCoachName);
					// The class id is empty, so sign-up from the list never preselects a class.
					intent.putExtra("ClassId", "");

					mActivity.startActivityForResult(intent, 0);
				}
			});
			
			// 查看教练图片, 使用universal-image-loader
			convertView.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The tag holds the image URL that getView set; a null or empty URL makes the
					// click do nothing.
					String urlImg = (String)v.getTag();
					
					if (urlImg != null && !urlImg.isEmpty()){
						
						Intent intent = new Intent(mActivity, PhotoActivity.class);
						intent.putExtra("photo", urlImg);
						mActivity.startActivityForResult(intent, 0);						
					}
				}
			});
		}

		CoachPrivateData item = mList.get(position);

		ImageView image = (ImageView) convertView.findViewById(R.id.img);

		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView area = (TextView) convertView.findViewById(R.id.area);
		Button signup = (Button) convertView.findViewById(R.id.signup);

		name.setText(item.mCoachName);

		area.setText(item.mArea);

		// Assumes mCoachImage is non-null; an empty string selects the placeholder branch.
		if (!item.mCoachImage.isEmpty()) {

			ImageLoader.getInstance().displayImage(item.mCoachImage, image);
		} else {
			// A reused row drops the photo of the coach it showed before
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageResource(R.drawable.img_nullphoto);
		}

		// The tags are reset on every bind, so listeners attached at inflation see the current
		// coach.
		convertView.setTag(item);

		image.setTag(item.mCoachImage);

		signup.setTag(item);

		return convertView;
	}
}
