/*
 * Shows one summary card per survey question, where each Row carries the question's type, topic
 * and aggregate results. getItemViewType maps the row's type string (星星 star rating, 单选 single
 * choice, 多选 multiple choice, 填写 fill-in) to view types 0 to 3. getView then inflates the matching
 * layout into a ViewHolder2 kept as the view's tag, and rebinds the values and click listeners on
 * every call. Choice questions get a nested ListView driven by PJChooseAdapter, which shows
 * per-option counts and the viewer's own flags. Every tap goes through openDetail, which starts
 * PJDetailActivity with the row plus the rowId1 and commitMode given at construction.
 */
package com.example.netvmeet.pingjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.pingjia.PJDetailActivity;
import com.example.netvmeet.scene.huanbao.bean.huanbaoBean;
import com.example.netvmeet.util.Util;
import com.example.netvmeet.views.XLHRatingBar;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.List;

public class PJAllAdapter extends BaseAdapter {
    private String tag = "PJAllAdapter";
    private LayoutInflater inflater;
    private Context context;
    /**
     * May be null, and getCount then reports zero; getRow and getItemViewType index it directly,
     * so they rely on being asked only for positions below getCount.
     */
    private ArrayList<Row> rows;
    private String rowId1;
    /**
     * Compared against 匿名 (anonymous) in openDetail to decide whether star and choice cards may
     * open their detail screen, and forwarded to that screen.
     */
    private String commitMode;

    public PJAllAdapter(Context context, ArrayList<Row> rows, String rowId1, String commitMode) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.rows = rows;
        this.rowId1 = rowId1;
        this.commitMode = commitMode;
    }

    @Override
    public int getCount() {
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    public Row getRow(int position) {
        return rows.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list keeps a separate recycle pool per view type, so a star card is never handed
        // back to be rebound as a choice card; the count only has to exceed the largest value
        // getItemViewType returns, which is 3.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type string other than the four checked falls through to 0 and is drawn as a star
        // card; for example 填写 yields 3 and is shown with pj_single_edit_all.
        if (rows.get(position).getValue("type").equals("星星")) {
            return 0;
        } else if (rows.get(position).getValue("type").equals("单选")) {
            return 1;
        } else if (rows.get(position).getValue("type").equals("多选")) {
            return 2;
        } else if (rows.get(position).getValue("type").equals("填写")) {
            return 3;
        }
        return 0;
    }

    @Override
    public android.view.View getView(final int position, View convertView, android.view.ViewGroup parent) {

        final ViewHolder2 holder;
        int type = getItemViewType(position);

        // A recycled convertView already has the layout for this type, because the list only
        // reuses views from the same type pool, so its tag can be cast back to the holder.
        if (convertView == null) {
            holder = new ViewHolder2();
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.pj_appraise_all_item,
                            parent, false);
                    holder.topic = (TextView) convertView
                            .findViewById(R.id.appraise_item_topic);
                    holder.ratingBar = (XLHRatingBar) convertView
                            .findViewById(R.id.appraise_item_rating);
                    holder.number = (TextView) convertView
                            .findViewById(R.id.appraise_item_No);
                    break;
                case 1:
                // Single and multiple choice share one layout; only the label set later ("(单选)" or
                // "(多选)") tells them apart.
                case 2:
                    convertView = inflater.inflate(
                            R.layout.pj_multiple_choice_all, parent, false);
                    holder.topic = (TextView) convertView
                            .findViewById(R.id.multiple_choice_topic);
                    holder.choiceList = (ListView) convertView
                            .findViewById(R.id.choose_list);
                    holder.number = (TextView) convertView
                            .findViewById(R.id.appraise_item_No);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.pj_single_edit_all,
                            parent, false);
                    holder.topic = (TextView) convertView
                            .findViewById(R.id.single_edit_topic);
                    // The fill-in layout has no count view, so holder.number stays null for type
                    // 3, and the bind step for that type never touches it.
                    holder.actionText = (TextView) convertView
                            .findViewById(R.id.pj_tv_all);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Final so the listeners below can capture it; the listeners are set again on every bind,
        // so a recycled view never opens the row it showed before.
        final Row row = getRow(position);

        holder.topic.setText(row.getValue("topic"));
        switch (type) {
            case 0:
                // An empty allScore shows "0星/0人"; otherwise, for example, allScore "12" with No
                // "3" shows "12 星/3人".
                if (TextUtils.isEmpty(row.getValue("allScore"))) {
                    holder.number.setText("0星/0人");
                } else {
                    holder.number.setText(row.getValue("allScore") + " 星/"
                            + row.getValue("No") + "人");
                }
                // A non-numeric score, including an empty one, selects zero stars instead of
                // letting parseInt throw.
                if (Util.isNumeric(row.getValue("score"))) {
                    holder.ratingBar.setCountSelected(Integer
                            .parseInt(row.getValue("score")));
                } else {
                    holder.ratingBar.setCountSelected(0);
                }

                holder.ratingBar
                        .setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
                            @Override
                            public void onRatingChange(int selectedNumber) {
                                // the overview is read-only: restore the stored score
                                if (Util.isNumeric(row.getValue("score"))) {
                                    holder.ratingBar.setCountSelected(Integer
                                            .parseInt(row.getValue("score")));
                                } else {
                                    holder.ratingBar.setCountSelected(0);
                                }
                                // Passes false, so star cards open only when the commit mode is
                                // not anonymous.
                                openDetail(row, false);
                            }
                        });
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openDetail(row, false);
                    }
                });

                break;
            case 1:
            case 2:
                List<huanbaoBean> chooses = new ArrayList<huanbaoBean>();
                for (int i = 0; i < row.getValue("allScore").split("\u22A5").length; i++) {
                    String choose = row.getValue("choose").split("\\n")[i];
                    String scorePart = row.getValue("allScore").split("\u22A5")[i];
                    // An empty count part becomes 0 instead of making parseInt throw.
                    int percent = TextUtils.isEmpty(scorePart) ? 0 : Integer.parseInt(scorePart);
                    huanbaoBean bean = new huanbaoBean(choose, percent + "",
                            percent);
                    bean.setBackgroundColor(context.getResources().getColor(
                            R.color.huanbao_bar_background));
                    bean.setBarColor(context.getResources().getColor(
                            R.color.huanbao_bar));
                    chooses.add(bean);
                }
                holder.choiceList
                        .setAdapter(new PJChooseAdapter(
                                row.getValue("score").split("\u22A5"), chooses,
                                context, Integer.parseInt(row.getValue("No")), row
                                .getValue("rowid1")));

                if (type == 1) {
                    holder.number.setText("(单选)");
                } else {
                    holder.number.setText("(多选)");
                }

                // Tapping an option inside the nested list opens the same detail screen as tapping
                // the card.
                holder.choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        openDetail(row, false);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openDetail(row, false);
                    }
                });
                break;
            case 3:
                // Fill-in cards show no aggregates, only the prompt "点击查看详情" (tap to view
                // details), and open the detail screen with isEditSingle true.
                holder.actionText.setText("点击查看详情");
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openDetail(row, true);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * One holder type serves all three layouts; the fields a layout doesn't contain stay null.
     */
    private class ViewHolder2 {
        TextView topic;
        TextView number;
        XLHRatingBar ratingBar;
        TextView actionText;
        ListView choiceList;
    }

    /**
     * 打开某一议题查看所有选项详情
     */
    private void openDetail(Row row, boolean isEditSingle) {
        // The test reduces to isEditSingle or commitMode not being 匿名. Fill-in cards always open,
        // but star and choice cards do nothing in anonymous mode. The screen receives the row's
        // raw rowStr, its topicId, the commit mode and the adapter's rowId1.
        if (isEditSingle || (!isEditSingle && !"匿名".equals(commitMode))) {
            Intent intent = new Intent(context, PJDetailActivity.class);
            intent.putExtra("rowStr", row.rowStr);
            intent.putExtra("topicId", row.getValue("topicId"));
            intent.putExtra("commitMode", commitMode);
            intent.putExtra("rowid1", rowId1);
            context.startActivity(intent);
        }
    }
}
