/*
 * Shows one reimbursement form in three swipeable pages (content, attachments and approval
 * process), switched by three radio buttons. onCreate parses the form Row from the rowStr extra,
 * then binds the radio buttons to the pager and builds the pages, and each fragment gets that same
 * Row. The content page calls showProcessTab after an approval, so the process page is shown with
 * its flow refreshed.
 */
package com.example.netvmeet.baoxiao;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.FragmentListAdapter;
import com.example.netvmeet.listener.PagerRBsChangeListener;
import com.example.netvmeet.listener.RButtonPagerClickListener;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class BaoXiaoDetailActivity extends FragmentActivity implements View.OnClickListener{
	private ViewPager viewPager;

	private Row row;
	private BaoXiaoProcessFragment processFragment;
	private BaoXiaoContentFragment contentFragment;

	private String tag = "BaoXiaoDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bao_xiao_detail);

		setupTitleBar();

		readIntent();

		// bindTabs looks up the ViewPager, so it has to run before setupPages sets the pager's
		// adapter; readIntent comes earlier still because the fragments take the parsed row.
		bindTabs();

		setupPages();
	}

	private void readIntent() {
		Intent intent = getIntent();
		intent.getStringExtra("rowid1");
		String rowStr = intent.getStringExtra("rowStr");
		row = new Row(rowStr);
		// rowStr is set on the row so the content fragment can save the form through this field.
		row.rowStr = rowStr;
	}

	private void setupPages() {

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		contentFragment = BaoXiaoContentFragment
				.newInstance(row);// 报销申请单界面
		BaoXiaoAttachmentFragment attachmentFragment = BaoXiaoAttachmentFragment
				.newInstance(row);

		processFragment = BaoXiaoProcessFragment.newInstance(row);
		// The order the fragments are added fixes the page indices: 0 content, 1 attachments, 2
		// process, matching the radio buttons and showProcessTab.
		fragments.add(contentFragment);
		fragments.add(attachmentFragment);
		fragments.add(processFragment);

		FragmentListAdapter myFragmentPagerAdapter = new FragmentListAdapter(
				getSupportFragmentManager(), fragments);
		// 给ViewPager设置适配器
		viewPager.setAdapter(myFragmentPagerAdapter);
	}

	public void showProcessTab() {
		// Index 2 is the process page.
		viewPager.setCurrentItem(2);
		// After a recreation the pager shows the restored process page, not the one setupPages made.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BaoXiaoProcessFragment) {
				((BaoXiaoProcessFragment) fragment).refreshFlow();
			}
		}
	}

	private void bindTabs() {
		RadioButton radioContent = (RadioButton) findViewById(R.id.rb_content);
		RadioButton radioAttachment = (RadioButton) findViewById(R.id.rb_attachment);
		RadioButton radioProcess = (RadioButton) findViewById(R.id.rb_process);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager_oa_detail);
		// 给3个RadioButton添加点击事件的监听器
		radioContent.setChecked(true);
		RadioButton[] radios = { radioContent,
				radioAttachment, radioProcess };
		// Each button moves the pager to its own page index, and the pager listener receives the
		// buttons in the same page order.
		radioContent.setOnClickListener(new RButtonPagerClickListener(viewPager,
				0));
		radioAttachment.setOnClickListener(new RButtonPagerClickListener(
				viewPager, 1));
		radioProcess.setOnClickListener(new RButtonPagerClickListener(viewPager,
				2));

		viewPager.addOnPageChangeListener(new PagerRBsChangeListener(radios));
	}

	private void setupTitleBar() {
		// The action bar shows a custom title layout, whose back arrow finishes this activity
		// through onClick.
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		TextView t_back_text = (TextView) findViewById(R.id.t_back_text);
		ImageView t_back = (ImageView) findViewById(R.id.t_back);
		ImageView t_head = (ImageView) findViewById(R.id.t_head);
		t_head.setVisibility(View.GONE);
		t_back_text.setText("报销详情");
		t_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_back:
			BaoXiaoDetailActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
