/*
 * Builds a help screen of collapsible question rows. onCreate fills mList with fixed question and
 * answer pairs, then showHelpList turns each question that has answers into an inflated row and
 * appends it to the container in help_activity. Each row puts its answers into its own
 * CollapsableLinearLayout. That container starts expanded only when the row's shown position
 * equals index, and clicking the row title toggles it. The inflater and collapsablelist fields are
 * shared by the row builders and must be set before any row is built.
 */
package com.zenronor.qyjp.help;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronor.qyjp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助页面
 */
public class HelpActivity extends Activity {
    /**
     * Created in onCreate from this activity and used to inflate both question rows and answer
     * rows.
     */
    private LayoutInflater inflater;
    // 记录手风琴效果的所有折叠容器
    private List<CollapsableLinearLayout> collapsablelist;

    /**
     * Question entries in display order, filled once by initData and read by showHelpList.
     */
    private ArrayList<HelpInfo> mList = new ArrayList<>();

    /**
     * 初始展开项的引索
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        // Both fields must be set before showHelpList, because createHelpInfoItem uses them for
        // every row.
        collapsablelist = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        // Must run before showHelpList, or mList is still empty and no rows are added.
        initData();
        showHelpList();
    }

    private void initData() {
        mList.add(new HelpInfo("网络错误，请检查网络是否可用？", new HelpItem("答：请检查网络是否连接，以及该连接是否可用。")));
        mList.add(new HelpInfo("请问在哪里注册？", new HelpItem("答：App登陆功能暂时只对已在驾校存留信息的学员开放，之后考虑开放注册功能。")));
        mList.add(new HelpInfo("怎么查看是否已成功报名？", new HelpItem("答：在点击报名按钮后，如果屏幕显示报名成功，证明系统已成功登记了您的报名 信息，或者你可以拨打驾校电话进行核实。")));
        mList.add(new HelpInfo("报名之后，我应该怎样与驾校联系？", new HelpItem("答：您可以拨打驾校的电话进行联系，驾校在收到您的报名信息之后也会主动按照您在报名时留的手机号主动与您联系，请放心！")));
        mList.add(new HelpInfo("怎么联系你们？", new HelpItem("答：请关注我们的官方网站和微信公众号。")));
        mList.add(new HelpInfo("我可以在哪里提建议？", new HelpItem("答：您可以登陆相关模块(学生/教练/驾校)后，在投诉建议模块提出对我们的建议、咨询或者投诉，欢迎您多给我们提出建议哦！这会帮助我们把App完善得更好，进一步提升您使用时的体验！")));
        mList.add(new HelpInfo("我可以在哪里获得最新咨询？", new HelpItem("答：在首页页面我们会推送最新的的通知通告以及政策新闻，如果您想了解更多，可以点击驾车指引模块，查看更多相关的通告和政策新闻。")));
        mList.add(new HelpInfo("学员查到的数据是真实的吗？", new HelpItem("答：当天学车后，数据大概会在半个小时内上传到系统服务器，当你刚学完车马上查询可能数据还没更新，请耐心等待，过一段时候再查询，就能查询到最新的关于您的学车信息！")));
    }

    /**
     * 对问题项生成对应的手风琴View项
     */
    private void showHelpList() {
        // Rows come back in list order, with questions that have no answers already left out.
        List<View> comboViews = createContentViews(mList);
        LinearLayout comboInfoContainer = (LinearLayout) findViewById(R.id.combo_info_container_linear);
        for (View comboView:comboViews) {
            comboInfoContainer.addView(comboView);
            View dividerView = new View(this);
            comboInfoContainer.addView(dividerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 生成手风琴view项对应的队列
     */
    private List<View> createContentViews(List<HelpInfo> helpInfos) {
        List<View> contentViews = new ArrayList<>();
        // realIndex counts only the rows actually built, so skipped questions leave no gaps. If
        // the first entry had no answers, the second would get position 0, be numbered 1 and start
        // expanded.
        int realIndex = 0;
        // Null or empty input returns an empty list, so showHelpList adds nothing to the
        // container.
        if (helpInfos != null && helpInfos.size() != 0) {
            //将有答案的问题展示在页面上
            for (int i = 0; i < helpInfos.size(); i++) {
                HelpInfo help = helpInfos.get(i);
                if (help.mList == null || help.mList.size() == 0) {
                    continue;
                }
                View helpInfoItem = createHelpInfoItem(help, realIndex);
                contentViews.add(helpInfoItem);
                realIndex++;
            }
        }
        return contentViews;
    }

    /**
     * 处理手风琴的开展公用函数
     */
    private View createHelpInfoItem(HelpInfo helpInfo, int position) {
        //为每个问题条目从布局文件中生成View
        View comboItem = inflater.inflate(R.layout.help_combo, new LinearLayout(this), false);
        RelativeLayout combo_title_container = (RelativeLayout) comboItem.findViewById(R.id.combo_title_container);
        TextView questionView = (TextView) comboItem.findViewById(R.id.combo_nick_name_text);
        TextView comboNumText = (TextView) comboItem.findViewById(R.id.combo_num_text_01);
        ImageView arrowImage = (ImageView) comboItem.findViewById(R.id.combo_arrow_image);
        //取每个问题条目对应的答案容器
        final CollapsableLinearLayout childContainer =
                (CollapsableLinearLayout) comboItem.findViewById(R.id.combo_products_container);
        //给视图展开节点触发设置视图和方法
        childContainer.setToggleView(arrowImage);
        //为每个问题条目添加细节信息，首先判断是否存在对应的答案
        if (helpInfo.mList != null && helpInfo.mList.size() > 0) {
            for (HelpItem childBean : helpInfo.mList) {
                View childView = createComboChildItem(childBean);
                childContainer.addView(childView);
            }
        }
        //记录该条目的折叠容器，并按初始展开项决定展开或收起
        collapsablelist.add(childContainer);
        // With index 0, only the first shown row starts open and every other row starts collapsed.
        if (index == position) {
            childContainer.expand();
        } else {
            childContainer.collapse();
        }
        //加入问题
        questionView.setText(helpInfo.mQuestion);
        //设置序号
        comboNumText.setText(position + 1 + "");
        //加入事件
        combo_title_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the captured childContainer, which is declared final so this anonymous
                // listener can reach it. Each title therefore toggles the container of its own
                // row.
                childContainer.toggle();
            }
        });
        //返回已经填入数据的完整的处理过的View对象
        return comboItem;
    }


    /**
     * 生成二级手风琴（答案）的方法
     */
    private View createComboChildItem(HelpItem childBean) {
        // With a null root, the layout_ attributes of help_combo_child's root are not applied. The
        // addView call in createHelpInfoItem gives it default params instead.
        View comboChildItem = inflater.inflate(R.layout.help_combo_child, null);
        LinearLayout product_linear = (LinearLayout) comboChildItem.findViewById(R.id.product_linear);
        TextView childNameView = (TextView) comboChildItem.findViewById(R.id.combo_product_name);
        // mName is an empty string when the HelpItem was built with the no-argument constructor.
        childNameView.setText(childBean.mName);
        product_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only writes a log entry; tapping an answer changes no view.
                Log.e(HelpActivity.class.getName(), "点击商品");
            }
        });
        return comboChildItem;
    }

}
