/*
 * Shows a grid of attachment placeholders for one row given through newInstance or setRow. The row
 * is saved as its rowStr string and rebuilt from that string when the fragment is recreated.
 * createAttachmentList gives null when there is no row or the "attach" value is empty, and
 * otherwise seven blank rows for BiaoXiaoPicAdapter. Tapping a cell opens BaoXiaoViewPagerActivity
 * with a row holding a drawable id, the 1-based position and a count of 7.
 */
package com.example.netvmeet.baoxiao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.example.netvmeet.R;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class BaoXiaoAttachmentFragment extends Fragment {
	private GridView gridView;
	private ArrayList<Row> rows;
	private Row row;
	
	
	public void setRow(Row row)
	{
		this.row = row;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// A fragment recreated by the system has had no setRow call, so the row is rebuilt from
		// the string saved in onSaveInstanceState.
		if (row == null) {
			row = new Row(savedInstanceState.getString("rowStr"));
		}
		View v = inflater.inflate(R.layout.baoxiao_attach, null);
		gridView = (GridView) v.findViewById(R.id.baoxiao_attach_gridview);
		rows = this.createAttachmentList(this.row);
		this.initGridView();
		return v;
	}
	

	private void initGridView() 
	{
		BiaoXiaoPicAdapter adapter = new BiaoXiaoPicAdapter(this.getActivity(), this.rows);
		
		this.gridView.setAdapter(adapter);
		
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Row row = new Row();
				row.setValue("src", R.drawable.baoxiao_pic + "");
				// Converts the 0-based grid position to 1-based: the first cell (position 0) gives
				// "1" and the seventh gives "7", which equals the "num" value.
				row.setValue("pos", (position + 1) + "");
				row.setValue("num", "7");
				
				
				Intent intent=new Intent(getActivity(),BaoXiaoViewPagerActivity.class);
				intent.putExtra("rowStr", row.rowStr);
				startActivity(intent);
				
				
			}
		});
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the row's string form so onCreateView can rebuild it after recreation.
		outState.putString("rowStr", row.rowStr);
	}

	public static BaoXiaoAttachmentFragment newInstance(Row row)
	{
		Tool.log("BaoXiaoAttachmentFragment", "newInstance");
		BaoXiaoAttachmentFragment fragment = new BaoXiaoAttachmentFragment();
		fragment.setRow(row);
		return fragment;
	}
	

	private ArrayList<Row> createAttachmentList(Row row) 
	{
		if(row == null)
		{
			return null;
		}
		if(TextUtils.isEmpty(row.getValue("attach"))){
			return null;
		}
		ArrayList<Row> data=new ArrayList<Row>();
		// The text of "attach" is only checked for emptiness; any non-empty value yields exactly
		// seven empty rows.
		for (int i = 0; i < 7; i++) 
		{
			data.add(new Row());
		}
		return data;
	}

	
}
