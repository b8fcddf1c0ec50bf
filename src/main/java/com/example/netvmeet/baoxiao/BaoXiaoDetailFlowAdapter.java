/*
 * Supplies the items of the approval-flow list: each item is one entry of the form's approver
 * field, split on ⊥, drawn with the approver's name, head image and, once decided, the decision,
 * comment and time. An entry with more than three underscore-separated parts is read as
 * MAC_suggestion_comment_time; a shorter one is shown as a pending approver. updateRow reloads the
 * entries from a changed form and redraws the list. getView also reads the form's currentMac and
 * result to tell a re-review apart from a finished decision.
 */
package com.example.netvmeet.baoxiao;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.views.VerticalDashView;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class BaoXiaoDetailFlowAdapter extends BaseAdapter {
	private String tag = "BaoXiaoDetailFlowAdapter";
	private ArrayList<String> approvers;

	@Override
	public Object getItem(int position) {
		return getApprover(position);
	}

	private Context context;

	private LayoutInflater inflater;
	private final Drawable defaultHeadDrawable;
	private final Drawable greyHeadDrawable;
	private Row row;

	public BaoXiaoDetailFlowAdapter(Context context, Row row) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		// With a null row nothing is loaded, approvers stays null and getCount returns 0.
		loadApprovers(row);

		defaultHeadDrawable = ImageShowHelper.getDefaultHeadCircleDrawable(
				context, false);
		greyHeadDrawable = ImageShowHelper.getDefaultHeadCircleDrawable(
				context, true);
	}

	public void updateRow(Row row) {
		Tool.log(tag, "notifyRowChange row " + row.rowStr);
		loadApprovers(row);
		notifyDataSetChanged();
	}

	private void loadApprovers(Row row) {
		if (row==null) {
			return;
		}
		this.row = row;
		if (approvers == null) {
			approvers = new ArrayList<String>();
		} else {
			approvers.clear();
		}
		
		String arr_approver = row.getValue("approver");
		if (!TextUtils.isEmpty(arr_approver)) {
			// A trailing ⊥ is removed before splitting, e.g. A_1_ok_t⊥B⊥ gives the entries
			// A_1_ok_t and B.
			if (arr_approver.endsWith("⊥")) {
				arr_approver = arr_approver.substring(0,
						arr_approver.length() - 1);
			}
			String[] arr = arr_approver.split("⊥");

			for (String str : arr) {
				approvers.add(str);
			}
		}
	}

	@Override
	public int getCount() {
		if (approvers == null) {
			return 0;
		}
		return approvers.size();
	}

	public String getApprover(int position) {
		return approvers.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder2 holder;
		// 使用 view holder 复用列表项的子控件
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_oa_process_item,
					null);
			holder = new ViewHolder2();
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.process_content_tv);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.process_time);
			holder.usernameTv = (TextView) convertView
					.findViewById(R.id.process_username);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.process_touxiang);
			holder.dashTop = (VerticalDashView) convertView
					.findViewById(R.id.dash_top);
			holder.dashBottom = (VerticalDashView) convertView
					.findViewById(R.id.dash_bottom);
			holder.approveBackButton = (Button) convertView
					.findViewById(R.id.btn_huiqian);
			holder.stateTv = (TextView) convertView
					.findViewById(R.id.process_content_state);
			holder.suggestionImage = (ImageView) convertView
					.findViewById(R.id.img_suggesiton_detail);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		// Recycled item views keep the previous item's visibility, so every optional part is reset
		// before the entry is drawn.
		holder.suggestionImage.setVisibility(View.GONE);
		// 把回签按钮 先置为不可见
		holder.approveBackButton.setVisibility(View.GONE);
		// 先把两个竖虚线置为不可见
		holder.dashTop.setVisibility(View.INVISIBLE);
		holder.dashBottom.setVisibility(View.INVISIBLE);

		String approver_info = getApprover(position);
		// An empty entry returns right after the resets above, with its text views, state and head
		// image cleared.
		if (TextUtils.isEmpty(approver_info)) {
			holder.usernameTv.setText("");
			holder.contentTv.setText("");
			holder.timeTv.setText("");
			holder.stateTv.setVisibility(View.GONE);
			holder.headImage.setImageDrawable(null);
			return convertView;
		}
		Log.i("CarDetailFlowAdapter", "ss  " + approver_info);
		String[] arr_oneapprover = approvers.get(position).split("_");
		// 获取审批人mac
		String approverMac = DataTool.normalizeMac(arr_oneapprover[0]);
		String state = "";
		String currentMac = row.getValue("currentMac");
		// Example: A_1_ok_t splits into four parts and shows 同意：ok at time t; if currentMac is A
		// and result is neither 同意 nor 退回, the same entry shows 重审 instead.
		if (arr_oneapprover.length > 3) {
			if (currentMac.equals(arr_oneapprover[0])
					&& !row.getValue("result").equals(
							"同意")
					&& !row.getValue("result").equals(
							"退回")) {
				state = "重审";
			} else {
				if (arr_oneapprover[1].equals("1")) {
					state = "同意";
				} else if (arr_oneapprover[1]
						.equals("0")) {
					state = "退回";
				}
			}

			holder.usernameTv.setText(DataTool.getUserName(approverMac,
					context.getString(R.string.myApp_unknown_name)));
			holder.contentTv.setText(state + "：" + arr_oneapprover[2]);
			holder.timeTv.setText(arr_oneapprover[3]);
		} else {
			// An entry with three or fewer parts, such as a bare MAC, shows only the name and
			// leaves state empty, which gives it the grey head below.
			holder.usernameTv.setText(DataTool.getUserName(approverMac,
					context.getString(R.string.myApp_unknown_name)));
			holder.contentTv.setText("");
			holder.timeTv.setText("");
		}
		// 未审批或重审显示灰色头像
		if (TextUtils.isEmpty(state) || state.equals("重审")) {
			ImageShowHelper.showHead_circle_grey(context, approverMac,
					holder.headImage, greyHeadDrawable);
		} else {
			ImageShowHelper.showHead_circle(context, approverMac,
					holder.headImage, defaultHeadDrawable);
		}

		// The state label is hidden for every entry; the decision appears in contentTv instead.
		holder.stateTv.setVisibility(View.GONE);

		// The dashed lines join neighbouring items, so the top line is hidden on the first item
		// and the bottom line on the last.
		if (position == 0) {
			holder.dashTop.setVisibility(View.INVISIBLE);
		} else {
			holder.dashTop.setVisibility(View.VISIBLE);
		}

		if (position == getCount() - 1) {
			holder.dashBottom.setVisibility(View.INVISIBLE);
		} else {
			holder.dashBottom.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds one item's child views, so getView looks them up only when a view is first inflated.
	 */
	private class ViewHolder2 {
		TextView timeTv;
		TextView usernameTv;
		TextView contentTv;
		ImageView headImage;
		VerticalDashView dashTop, dashBottom;
		Button approveBackButton;
		TextView stateTv;

		ImageView suggestionImage;
	}
}
