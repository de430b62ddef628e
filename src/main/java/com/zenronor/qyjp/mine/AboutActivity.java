/*
 * Shows a fixed about page by loading the about layout and putting a hard-coded studio description
 * into its about_context text view.
 */
package com.zenronor.qyjp.mine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenronor.qyjp.R;

public class AboutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The description is set in code each time the activity is created, so it replaces
		// whatever text the layout defines.
		setContentView(R.layout.about_activity);
		// 查找一个在布局文件中定义的视图
		findViewById(R.id.about_context);
		((TextView)findViewById(R.id.about_context)).setText("\t示例软件工作室是一家高新技术应用领域中专业从事应用系统开发、信息安全服务的信息技术企业。" +
				"示例长期专注于驾驶培训管理、道路运输信息化管理平台、市政运营管理等相关行业信息化领域，凭借多年在应用系统开发以及信息安全服务积累的经验，示例已经成为该领域内专业的应用系统解决方案提供商。\n" +
				" \t示例倡导“专业、务实、高效、创新”的企业精神，具有良好的内部机制。优良的工作环境以及良好的激励机制。吸引了一批年轻的、有学识的、" +
				"具有实干精神的人才，高素质、高水平、高效率的人才是示例在当今激烈市场竞争中的保障。");
	}

}
