package com.example.netvmeet.notice;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.notice.fragment.NoticeRecsFragment;
import com.example.netvmeet.notice.fragment.NoticeUnrecsFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class NoticeRecsActivity extends FragmentActivity {
	private ViewPager pager;
	private TextView countText;
	private NoticeRecsFragment recsFragment;
	private NoticeUnrecsFragment unrecsFragment;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentAdapter pagerAdapter;
	private int totalCount;
	private int recipientCount;
	private int currentPage;
	private RadioButton recsRadio;
	private RadioButton unrecsRadio;
	private Tbl noticeTable;
	private Row noticeRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar views are looked up in the custom action bar view before the content
		// layout is set.
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView textBack = (TextView) findViewById(R.id.t_back_text);

		noticeTable = MyApplication.bizSet.getTable("notice");
		if (noticeTable.rows.size() == 0)
			noticeTable.load();
		
		countText = (TextView) findViewById(R.id.title_text);
		countText.setVisibility(View.VISIBLE);
		ImageView backButton = (ImageView) findViewById(R.id.t_back);
		ImageView headButton = (ImageView) findViewById(R.id.t_head);
		headButton.setVisibility(View.VISIBLE);
		headButton.setBackgroundResource(R.drawable.contact_update);
		headButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求单条数据
				if (NetTools.isNetworkAvailable(NoticeRecsActivity.this)) {
					GetDataInfo getDataInfo = new GetDataInfo("BIZSET∈notice∈rowid1"
							+ Separator.keyValue + noticeRow.getValue("rowid1"),
							InfoType.SearchRows, PathType.pub, MyApplication.socketObj.getHost(),
							MyApplication.socketObj.getPort(),
							MyApplication.socketObj, new StringCallback() {
								@Override
								public void onResult(String resultStr) {
									// The reply is split on "∈", and its third field holds the row
									// string. A reply with fewer than three fields is ignored.
									if (resultStr == null || resultStr.split("∈").length < 3) {
										return;
									}
									// An unchanged row is neither saved nor refreshed.
									if (noticeRow.rowStr.equals(resultStr.split("∈")[2])) {
										return;
									}
									// noticeRow is the object held in the table's rowMap, so
									// changing it and saving the table stores the update.
									noticeRow.rowStr = "" + resultStr.split("∈")[2];
									noticeTable.save();
									recsFragment.refresh();
									unrecsFragment.refresh();
									updateCount(totalCount);
								}
							});
					SocketUtil.requestData(getDataInfo);
				} else {
					Toast.makeText(NoticeRecsActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textBack.setText("通知详情");
		String rowStr = getIntent().getStringExtra("rowStr");
		Row row = new Row();
		row.rowStr = rowStr;
		loadRow(row);
		// The total is the number of "⊥"-separated entries in members. For example, "a_1⊥b_2⊥c"
		// gives 3.
		totalCount = noticeRow.getValue("members").split("⊥").length;

		setContentView(R.layout.activity_notice_recs);
		recsRadio = (RadioButton) findViewById(R.id.rb_recs);
		unrecsRadio = (RadioButton) findViewById(R.id.rb_unrecs);
		recsRadio.setChecked(true);
		recsRadio.setOnClickListener(new txListener(0));
		unrecsRadio.setOnClickListener(new txListener(1));
		pager = (ViewPager) findViewById(R.id.notice_pager);
		createFragments();
		setupPager();
		updateCount(totalCount);
	}

	private void loadRow(Row row) {
		if (!TextUtils.isEmpty(row.getValue("rowid1"))) {
			// noticeRow stays unset when rowid1 is empty.
			noticeRow = noticeTable.rowMap.get(row.getValue("rowid1"));
		}
	}
	private int countRecipients() {
		recipientCount = 0;
		String[] memberArray = noticeRow.getValue("members").split("⊥");
		String recipientMacs = "";
		for (int i = 0; i < memberArray.length; i++) {
			// Counts only entries containing "_". An entry is skipped when its part before "_" is
			// the own address, or matches the creator's address from the fourth character on.
			if (memberArray[i].contains("_") && !memberArray[i].split("_")[0].substring(3).equals(noticeRow.getValue("rowCreatMac").substring(3)) && !memberArray[i].split("_")[0].equals(MyApplication.macAddress)) {
				// The last entry gets no comma. Otherwise a trailing comma remains, and
				// String.split drops the empty piece it leaves.
				if(i == memberArray.length-1){
					recipientMacs = recipientMacs + memberArray[i].split("_")[0];
				}else{
					recipientMacs = recipientMacs + memberArray[i].split("_")[0] + ",";
				}
			}
		}
		// The own address is always counted. The creator is added separately unless the two match
		// from the fourth character on. Example: the own address, a different creator and one
		// other "_" member give 3.
		if(MyApplication.macAddress.substring(3).equals(noticeRow.getValue("rowCreatMac").substring(3))){
			recipientMacs = MyApplication.macAddress + "," + recipientMacs;
		}else{
			recipientMacs = MyApplication.macAddress + "," + noticeRow.getValue("rowCreatMac") + "," + recipientMacs;	
		}
		recipientCount = recipientMacs.split(",").length;
		return recipientCount;
	}

	private void updateCount(int totalCount) {
		if (recsRadio.isChecked()) {
			// The count is capped at totalCount. The second tab shows totalCount minus the count,
			// floored at 0.
			countText.setText(countRecipients() >= totalCount ? totalCount + "/" + totalCount
					: countRecipients() + "/" + totalCount);
		} else {
			countText.setText(countRecipients() >= totalCount ? 0
					+ "/" + totalCount : totalCount - countRecipients() + "/" + totalCount);
		}

	}

	private void setupPager() {
		pagerAdapter = new FragmentAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				switch (pos) {
				case 0:
					recsRadio.setChecked(true);
					
					// These page-change texts use the count without the cap applied in
					// updateCount.
					countText.setText(countRecipients() + "/" + totalCount);
					
					break;
				case 1:
					unrecsRadio.setChecked(true);
					countText.setText(totalCount - countRecipients() + "/"
							+ totalCount);
					break;
				default:
					break;
				}
				currentPage = pos;
			}
		});
	}

	public void createFragments() {
		recsFragment = new NoticeRecsFragment();
		Bundle bundle = new Bundle();
		// Both fragments receive the same Bundle, which holds only rowid1.
		bundle.putString("rowid1", noticeRow.getValue("rowid1"));
		
		recsFragment.setArguments(bundle);
		unrecsFragment = new NoticeUnrecsFragment();
		unrecsFragment.setArguments(bundle);
		fragments.add(recsFragment);
		fragments.add(unrecsFragment);
	}

	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}

	}

	/**
	 * Page 0 is recsFragment and page 1 is unrecsFragment, matching the txListener indexes and the
	 * two radio buttons.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> fragments = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
