/*
 * Shows the same briefing detail as JianBaoActivity, built from the "rowStr" extra. It is display
 * only: it never changes the isread field and sets no result, so the caller gets no updated row
 * back.
 */
package com.example.netvmeet.notice;

import android.os.Bundle;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

public class JianBaoActivityHistory extends BaseActivity {
	private Row row;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jian_bao);
		String rowStr = getIntent().getStringExtra("rowStr");
		row=new Row(rowStr);
		bindDetail();
	}
	private void bindDetail(){
		t_back_text.setText("简报详情");
		TextView title=(TextView) findViewById(R.id.jianbao_title);
		TextView topic=(TextView) findViewById(R.id.jianbao_topic);
		TextView desc=(TextView) findViewById(R.id.jianbao_desc);
		// The title, date line and description are filled from the row's fields in the same layout
		// JianBaoActivity uses.
		title.setText(row.getValue("topic"));
		topic.setText(DateTool.formatDate(row.getValue("releasedate"))+"  "+row.getValue("source"));
		desc.setText(row.getValue("desc"));
	}
}
