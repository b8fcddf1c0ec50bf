/*
 * Lists preset comment phrases taken from a Row that arrives as the "rowStr" string extra, and
 * returns the one the user taps. The "comments" and "dzcomments" fields are each split on
 * Separator.item, giving one Row per non-empty phrase stored under "content". Tapping a row sends
 * its text back as "typicalComment" with RESULT_OK and closes the activity.
 */
package com.example.netvmeet.oldOA.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.oldOA.adapter.OACommentWordsAdapter;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

public class TypicalWordsActivity extends BaseActivity {
	private ListView listView;

	private ArrayList<Row> rows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);

		initViews();

		// This must run before setupAdapter, which hands the rows list to the adapter.
		loadRowFromIntent();

		setupAdapter();
	}

	private void initViews() {
		t_back_text.setText(getString(R.string.back));
		listView = (ListView) findViewById(R.id.listview1);
	}

	private void setupAdapter() {
		OACommentWordsAdapter adapter = new OACommentWordsAdapter(this, rows);

		listView.setAdapter(adapter);

		// 行选择回调
		adapter.setListener(new RowSelectListener() {

			@Override
			public void onRowSelected(Row row) {
				Intent intent = new Intent();
				// The caller reads the chosen phrase from the "typicalComment" extra.
				intent.putExtra("typicalComment", row.getValue("content"));
				TypicalWordsActivity.this.setResult(RESULT_OK, intent);
				TypicalWordsActivity.this.finish();
			}
		});
	}

	private void loadRowFromIntent() {
		Intent intent = getIntent();
		String rowStr = intent.getStringExtra("rowStr");

		Row row = new Row(rowStr);
		loadComments(row);
	}

	private void loadComments(Row row) {
		rows = new ArrayList<Row>();
		// rows is always created, so the adapter gets an empty list when there is no row. Phrases
		// from "comments" come before those from "dzcomments".
		if (row != null) {
			addCommentsFrom(row, "comments");

			addCommentsFrom(row, "dzcomments");
		}
	}

	private void addCommentsFrom(Row row, String string) {
		String commentString = row.getValue(string);
		if (TextUtils.isEmpty(commentString))
			return;
		// Example: "A", separator, "B", separator, separator yields rows "A" and "B". Empty pieces
		// between separators are skipped by the check below, and trailing ones are already dropped
		// by split.
		String[] typicalComments = commentString.split(Separator.item);
		for (int i = 0; i < typicalComments.length; i++) {
			String typicalComment = typicalComments[i];
			if (!TextUtils.isEmpty(typicalComment)) {
				Row commentRow = new Row();
				commentRow.setValue("content", typicalComment);

				rows.add(commentRow);
			}
		}
	}
}
