/*
 * Runs a paged quiz. It reads a question file, splits it into rows and builds one
 * ExaminationFragment per row in a ViewPager. onOptionSelected either advances to the next page
 * or, after the last question, opens ExamRecoderActivity with all rows under request code 17. The
 * index that ExamRecoderActivity returns moves the pager back to the question that was tapped.
 * Shared.positionMap is reset here before the fragments are created, so each run starts with no
 * recorded answers.
 */
package com.example.netvmeet.tbl.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.fragment.ExaminationFragment;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ExaminationActivity extends FragmentActivity
		implements com.example.netvmeet.tbl.adapter.ExaminationAdapter.OnOptionSelectedListener {

	private ViewPager viewPager;
	private ExaminationAdapter adapter;
	private TextView titleView;
	private String[] questions;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examination);
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		initView();
		loadQuestions();
		setupAdapter();
	}

	private void setupAdapter() {
		FragmentManager fm = getSupportFragmentManager();
		adapter = new ExaminationAdapter(fm);
		viewPager.setAdapter(adapter);
	}

	private void loadQuestions() {
		// The file sits under MyApplication.externalAppPath; the fixed set header is stripped
		// before the text is split into one string per question using Separator.row.
		String path = MyApplication.externalAppPath + "党员学习.txt";
		String text = FileTool.readText(new File(path));
		text = text.replace("EXAMSET∈党员学习∈", "");
		questions = text.split(Separator.row);
		// A fresh map is created per run, so choices from an earlier exam are not used in the
		// result grid.
		Shared.positionMap = new HashMap<Integer, Integer>();
		for (int i = 0; i < questions.length;) {
			// The index argument is read before questions[i++] increments it, so fragment k gets
			// index k and question k; for example, i of 0 yields newInstance(this, 0,
			// questions[0], n) and leaves i at 1.
			fragments.add(ExaminationFragment.newInstance(this, i, questions[i++], questions.length));
		}
	}

	private void initView() {

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		titleView = (TextView) findViewById(R.id.t_back_text);
		ImageView backBtn = (ImageView) findViewById(R.id.t_back);
		titleView.setText("答题");
		ImageView head = (ImageView) findViewById(R.id.t_head);
		head.setVisibility(View.GONE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExaminationActivity.this.finish();
			}
		});
	}

	@Override
	public void onOptionSelected(int position) {
		// With 5 questions, position 3 moves to page 4, and position 4 (the last) opens the result
		// grid; negative positions do nothing.
		if (position < questions.length - 1 && position >= 0) {
			viewPager.setCurrentItem(position + 1);
		} else if (position >= questions.length - 1) {
			Intent intent = new Intent(ExaminationActivity.this, ExamRecoderActivity.class);
			intent.putExtra("rows", questions);
			// Request code 17 is the value onActivityResult checks before moving the pager.
			startActivityForResult(intent, 17);
		}
	}

	class ExaminationAdapter extends FragmentPagerAdapter {

		public ExaminationAdapter(FragmentManager fm) {
			super(fm);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		// A result without "position" yields -1; only OK results pass the switch below.
		int position = data.getIntExtra("position", -1);
		switch (resultCode) {
		case RESULT_OK:
			break;
		default:
			return;
		}
		if (requestCode == 17) {
			viewPager.setCurrentItem(position);
		}
	}
}
