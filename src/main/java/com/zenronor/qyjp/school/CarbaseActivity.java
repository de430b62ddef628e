/*
 * Detail screen for one vehicle. It reads the CarPrivateData that CarsearchFragment puts into the
 * Intent under MineFragment.PERSONALACTIVITY_KEY. It turns ten of its fields into label/value rows
 * with no image and shows them in a ListView through PersonalAdapter.
 */
package com.zenronor.qyjp.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.CarPrivateData;
import com.zenronor.qyjp.mine.PersonalAdapter;
import com.zenronor.qyjp.mine.PersonalItemData;
import com.zenronor.qyjp.mine.MineFragment;

import java.util.ArrayList;

public class CarbaseActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseinfo_activity);
		
		Intent intent = getIntent();
		// The extra must be present, because every row below reads a field from CarData.
		CarPrivateData CarData = intent.getParcelableExtra(MineFragment.PERSONALACTIVITY_KEY);
		
		ArrayList<PersonalItemData> data = new ArrayList<PersonalItemData>();
		// Rows appear in the order they are added here. The third argument is empty, so no row
		// carries an image.
		data.add(new PersonalItemData("车牌号", CarData.mCarCardNo, ""));
		data.add(new PersonalItemData("训练场", CarData.mEduSiteName, ""));
		data.add(new PersonalItemData("车辆编号", CarData.mCarNo, ""));
		data.add(new PersonalItemData("车辆型号", CarData.mCarModel, ""));
		data.add(new PersonalItemData("类型", CarData.mCarType, ""));
		data.add(new PersonalItemData("购买日期", CarData.mBuyDate, ""));
		data.add(new PersonalItemData("年检日期", CarData.mAnnualExamDate, ""));
		data.add(new PersonalItemData("准教车型", CarData.mTechType, ""));
		data.add(new PersonalItemData("车辆状态", CarData.mCarState, ""));
		data.add(new PersonalItemData("设备状态", CarData.mTerminalState, ""));
		
		ListView listview = (ListView) findViewById(R.id.ListView);
		listview.setAdapter(new PersonalAdapter(this, data));
	}
}
