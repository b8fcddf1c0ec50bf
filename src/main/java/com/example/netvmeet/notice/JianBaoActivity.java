/*
 * Shows one briefing row, passed as a serialized string in the "rowStr" extra, and marks it read.
 * If the row's isread field is not "1", it is set to "1" and the updated row string is returned
 * with RESULT_OK so the caller can store it. A row that was already read sets no result.
 */
package com.example.netvmeet.notice;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

public class JianBaoActivity extends BaseActivity {
	private Row row;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jian_bao);
		String rowStr = getIntent().getStringExtra("rowStr");
		row=new Row(rowStr);
		// Any value other than "1", including an empty one, is treated as unread here.
		if(!row.getValue("isread").equals("1")){
			row.setValue("isread", "1");
			Intent intent=new Intent();
			intent.putExtra("rowStr", row.rowStr);
			setResult(RESULT_OK, intent);
		}
		bindDetail();
	}
	private void bindDetail(){
		t_back_text.setText("简报详情");
		TextView title=(TextView) findViewById(R.id.jianbao_title);
		TextView topic=(TextView) findViewById(R.id.jianbao_topic);
		TextView desc=(TextView) findViewById(R.id.jianbao_desc);
		title.setText(row.getValue("topic"));
		// The formatted release date and the source are joined by two spaces on a single line.
		topic.setText(DateTool.formatDate(row.getValue("releasedate"))+"  "+row.getValue("source"));
		desc.setText(row.getValue("desc"));
	}
}
