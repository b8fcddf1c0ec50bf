/*
 * Shows one numbered grid cell per exam question. Each cell is coloured right or wrong by
 * comparing the row's answer field with the choice stored in Shared.positionMap for that index.
 * Tapping a cell returns its index as an OK result and finishes this activity; ExaminationActivity
 * uses that index to jump back to the question. The back button instead returns to
 * LauncherActivity.
 */
package com.example.netvmeet.tbl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

public class ExamRecoderActivity extends BaseActivity {

	private GridView gridView;
	private String[] answers;
	private AnswerGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_recoder);

		initView();
		// The question rows passed by ExaminationActivity under "rows"; the adapter's count and
		// items read this array directly.
		answers = getIntent().getStringArrayExtra("rows");
		adapter = new AnswerGridAdapter();
		gridView.setAdapter(adapter);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.grid_exam_recoder);
		t_back_text.setText("答案");
		t_head.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_back:
			Intent intent = new Intent(ExamRecoderActivity.this, LauncherActivity.class);
			// CLEAR_TOP together with SINGLE_TOP brings an existing LauncherActivity to the front
			// and removes the activities above it, instead of stacking a new launcher.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finishActivity(17);// 结束之前的那个界面
			finish();// 结束本界面
			break;
		}
	}

	class AnswerGridAdapter extends BaseAdapter {

		/**
		 * One holder field shared by the adapter and reassigned on each getView call, either
		 * freshly created or taken from the recycled view's tag.
		 */
		ViewHolder2 holder = null;

		@Override
		public int getCount() {
			return answers.length;
		}

		@Override
		public Object getItem(int position) {
			return answers[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_exam_grid_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.tv_grid_itme);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// Cells are labelled from 1, so position 0 shows "1".
			holder.text.setText(position + 1 + "");
			Row row = new Row();
			row.rowStr = (String) getItem(position);
			// Each question row string is wrapped in a Row so its "answer" field can be read and
			// compared with the option index stored for that question number.
			if (Integer.valueOf(row.getValue("answer")) == Shared.positionMap.get(position)) {
				holder.text.setBackground(getResources().getDrawable(R.drawable.exam_right));
			} else {
				holder.text.setBackground(getResources().getDrawable(R.drawable.exam_wrong));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					// RESULT_OK with "position" is what ExaminationActivity.onActivityResult
					// needs, for request code 17, to move its pager to that question.
					ExamRecoderActivity.this.setResult(RESULT_OK, intent);
					ExamRecoderActivity.this.sendBroadcast(intent);
					ExamRecoderActivity.this.finish();

				}
			});
			return convertView;
		}

		class ViewHolder2 {
			public TextView text;
		}
	}
}
