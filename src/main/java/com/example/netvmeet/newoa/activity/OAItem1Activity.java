/*
 * Builds one row for each of three OA lists, showing its title and the number of rows its stored
 * "oalist" table held on the last fetch. Counts are rebuilt in onResume, so they are current again
 * after the user comes back from a list. Tapping a row opens the screen at the same index.
 */
package com.example.netvmeet.newoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newoa.bean.EmailBean;
import com.example.netvmeet.newoa.lishi.SerchLSListActivity;
import com.example.netvmeet.newoa.zaiban.OAZBListActivity3;
import com.example.netvmeet.oaitem.ItemOAListAdapter;
import com.example.netvmeet.oaitem.OnOAItemClickListener;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

/**
 * The new OA hub (to-do row "oalist2"): one row per OA list with the number of entries it held when
 * last fetched; a tap opens that list.
 */
public class OAItem1Activity extends BaseActivity implements OnOAItemClickListener {
	/**
	 * TITLES, SCREENS and the sets array in onResume are parallel by index, so a new list needs an
	 * entry in all three.
	 */
	private static final String[] TITLES = {"待办待阅", "在办工作", "已办待收"};
	private static final Class<?>[] SCREENS = {OAListActivity3.class, OAZBListActivity3.class, SerchLSListActivity.class};
	private final List<EmailBean> items = new ArrayList<EmailBean>();
	private ItemOAListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daiban);
		t_back_text.setText("新OA");
		// The to-do list refreshes its counts when this screen returns RESULT_OK.
		setResult(RESULT_OK);
		adapter = new ItemOAListAdapter(this, items);
		adapter.setOnOAItemClickListener(this);
		((ListView) findViewById(R.id.fragment_message_lv_head_lv)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each set's "oalist" table is reloaded from storage, so the counts reflect the last saved
		// fetch.
		Set[] sets = {MyApplication.oaSet2, MyApplication.oaZbSet, MyApplication.oaLsSet};
		items.clear();
		for (int i = 0; i < TITLES.length; i++) {
			Tbl tbl = sets[i].getTable("oalist");
			tbl.load();
			EmailBean item = new EmailBean();
			// The row index goes into unid, and onEmailClick parses it back to choose the screen.
			item.setUnid(String.valueOf(i));
			item.setName(TITLES[i]);
			// The shown count is the row total plus a suffix, for example 5 rows gives "5条".
			item.setWenhao(tbl.rows.size() + "条");
			item.setTime("");
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onEmailClick(EmailBean email) {
		startActivity(new Intent(this, SCREENS[Integer.parseInt(email.getUnid())]));
	}
}
