package com.example.netvmeet.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;

/**
 * Shows one column of each Row. When checkable, the picked rows' rowStr values are kept in one
 * string, each followed by Separator.row, and selectedCount tracks how many there are.
 */
public class RowTextAdapter extends BaseAdapter
{
	private Context context;
	private Button confirmButton;
	private ArrayList<Row> rows;
	private String columnName; // 显示的字段名
	private boolean checkable; // 可否选择
	private StringBuilder selection;// 选中的值
	private int selectedCount = 0;// 选中数量
	// 回调接口
	private RowSelectListener clickListener;

	// 可进行勾选
	public RowTextAdapter(Context context, ArrayList<Row> rows, String columnName,
						  boolean checkable, String selection, Button confirmButton)
	{
		this.context = context;
		this.rows = rows;
		this.columnName = columnName;
		this.confirmButton = confirmButton;
		this.checkable = checkable;
		if (checkable)
		{
			this.selection = new StringBuilder();
			if (!TextUtils.isEmpty(selection))
			{
				this.selection.append(selection);
				// split takes Separator.row as a regular expression and drops trailing empty
				// pieces. A preset string that ends with the separator is therefore not counted
				// one too many: two entries give 2.
				this.selectedCount = selection.split(Separator.row).length;
			}
		}
	}

	// 不可进行勾选
	public RowTextAdapter(Context context, ArrayList<Row> rows, String columnName)
	{
		// In this form selection stays null, and it is only read inside the checkable branches.
		this(context, rows, columnName, false, "", null);
	}

	@Override
	public int getCount()
	{
		if (this.rows == null)
			return 0;
		else
			return this.rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getRow(position);
	}

	public Row getRow(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RowHolder holder;
		// 取出每一行
		final Row row;
		if (convertView == null)
		{
			holder = new RowHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.row_text_item, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.text_tv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.text_checkBox);
			// The checkbox visibility is set only when the view is inflated. checkable never
			// changes after construction, so recycled views stay correct.
			if (checkable)
				holder.checkBox.setVisibility(View.VISIBLE);
			else
				holder.checkBox.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RowHolder) convertView.getTag();
		}

		// 把每行放到相应的View中
		row = getRow(position);
		final String columnValue = row.getValue(columnName);
		holder.textView.setText(columnValue);
		final RowHolder finalHolder = holder;
		if (checkable)
		{
			boolean isSelected = selection.indexOf(row.rowStr + Separator.row) != -1;
			finalHolder.checkBox.setChecked(isSelected);
			setCheckState(finalHolder.checkBox, isSelected);
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//回调
				if (clickListener != null)
				{
					clickListener.onRowSelected(row);
				}
				else
				{
					if (checkable)
					{
						// setCheckState only swaps the background drawable, so the checked flag
						// itself is flipped here.
						boolean selected = finalHolder.checkBox.isChecked();
						finalHolder.checkBox.setChecked(!selected);
						applySelection(finalHolder.checkBox, !selected, row.rowStr);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * 处理点击事件
	 *
	 * @param checkBox 当前选择框
	 * @param checked  当前选择状态
	 * @param newId    当前选择内容Id
	 */
	private void applySelection(CheckBox checkBox, boolean checked, String newId)
	{
		setCheckState(checkBox, checked);
		updateSelectionText(newId, checked);
		// 底部显示选中数量
		if (confirmButton != null)
		{
			// With three picks the button reads the ensure text followed by "(3)". With none it
			// shows the bare text.
			if (selectedCount > 0)
				confirmButton.setText(context.getString(R.string.ensure) + "(" + selectedCount + ")");
			else
				confirmButton.setText(context.getString(R.string.ensure));
		}
	}

	/**
	 * 更新保存选择内容
	 *
	 * @param newId   当前选择内容Id
	 * @param checked 当前选择状态
	 */
	private void updateSelectionText(String newId, boolean checked)
	{
		// Matching with the trailing separator keeps an id from matching a longer id that only
		// starts with it.
		String selStr = newId + Separator.row;
		if (checked)
		{
			// Adding an id that is already present does nothing, so selectedCount never counts it
			// twice.
			if (selection.indexOf(selStr) == -1)
			{
				selection.append(newId);
				selection.append(Separator.row);
				selectedCount++;
			}
		}
		else
		{
			int intPosition = selection.indexOf(selStr);
			// Removing an id that is not present leaves both the string and the count unchanged.
			if (selection.indexOf(selStr) != -1)
			{
				selection.delete(intPosition, intPosition + selStr.length());
				selectedCount--;
			}
		}
	}

	/**
	 * 设置选择状态
	 *
	 * @param checkBox 当前选择框
	 * @param checked  当前选择状态
	 */
	private void setCheckState(CheckBox checkBox, boolean checked)
	{
		if (checked)
			checkBox.setBackgroundResource(R.drawable.abb);
		else
			checkBox.setBackgroundResource(R.drawable.ab);
	}

	// 抽取rows
	private class RowHolder
	{
		TextView textView;
		CheckBox checkBox;
	}
}
