/*
 * Binds each school from the supplied list into a list_item_school row and starts the matching
 * screen when part of the row is tapped. getView inflates a row only when there is none to reuse,
 * and attaches the three click listeners at that moment. On every call it writes the current
 * school, or its image URL, into view tags that those listeners read back. Each screen is started
 * with startActivityForResult and request code 0, so results come back to mActivity.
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
import com.zenronor.qyjp.main.InfoDataArry;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * School list rows. Each row opens the school's details, signup, or the full-size photo.
 */
public class SchoolListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getView read it by position.
	 */
	private InfoDataArry<String, SchoolPrivateData> mList;
	private Activity mActivity;

	public SchoolListAdapter(Activity activity, InfoDataArry<String, SchoolPrivateData> list) {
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

		// Listeners are attached once, when a row is inflated, and read the row's data from tags
		// that are set on every bind.
		if (null == convertView) {

			// Inflated without attaching to the parent, because the ListView adds the row itself.
			convertView = LayoutInflater.from(mActivity)
					.inflate(R.layout.list_item_school, parent, false);

			// 查看驾校详细信息
			convertView.findViewById(R.id.school_list_item_layout).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SchoolPrivateData item = (SchoolPrivateData) v.getTag();

							Intent intent = new Intent(mActivity, SchoolActivity.class);
							intent.putExtra(SchoolPrivateData.EXTRA_KEY, item);
							mActivity.startActivityForResult(intent, 0);
						}
					});

			// 报名操作: no coach or class is chosen from this list.
			convertView.findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SchoolPrivateData item = (SchoolPrivateData) v.getTag();

					Intent intent = new Intent(mActivity, SignupActivity.class);
					intent.putExtra("SchoolId", item.mSchoolId);
					intent.putExtra("SchoolName", item.mSchoolName);
					intent.putExtra("CoachId", "");
					intent.putExtra("ClassId", "");
					mActivity.startActivityForResult(intent, 0);
				}
			});

			// 查看驾校图片: this tag holds the image URL, and a row without one ignores the tap.
			convertView.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String urlImg = (String) v.getTag();
					if (urlImg != null && !urlImg.isEmpty()) {
						Intent intent = new Intent(mActivity, PhotoActivity.class);
						intent.putExtra("photo", urlImg);
						mActivity.startActivityForResult(intent, 0);
					}
				}
			});
		}

		// The school is looked up by position on each bind, because the row may have been reused
		// from another position.
		SchoolPrivateData item = mList.get(position);

		ImageView image = (ImageView) convertView.findViewById(R.id.img);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView area = (TextView) convertView.findViewById(R.id.area);
		Button signup = (Button) convertView.findViewById(R.id.signup);

		name.setText(item.mSchoolName);
		area.setText(item.mArea);
		// The loader runs only for a non-empty image URL.
		if (!item.mSchImage.isEmpty()) {
			ImageLoader.getInstance().displayImage(item.mSchImage, image);
		}

		// Tags are rewritten on every bind, so a recycled row's listeners act on the school now
		// shown, not the one the row was inflated for.
		convertView.setTag(item);
		image.setTag(item.mSchImage);
		signup.setTag(item);

		return convertView;
	}
}
