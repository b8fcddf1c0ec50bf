/*
 * Lists every individual answer to one question on its detail screen: each Row is one respondent's
 * submission, and question is the Row describing the question itself. getItemViewType reads
 * question rather than the row, so all rows share one layout: a rating bar for star questions,
 * check boxes rebuilt on each bind for choice questions, or plain text for fill-in. Every layout
 * also carries head, name and time views, which are filled first. When commitMode is 匿名
 * (anonymous), or the answer has no rowCreatMac, a default avatar and the name 匿名 replace the
 * author.
 */
package com.example.netvmeet.pingjia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.BInew.Tools.DisplayUtil;
import com.example.netvmeet.R;
import com.example.netvmeet.util.Util;
import com.example.netvmeet.views.XLHRatingBar;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

public class PJDetailAdapter extends BaseAdapter {
    private String tag = "PJDetailAdapter11";
    private LayoutInflater inflater;
    private Context context;
    private List<Row> rows;
    /**
     * Supplies the type for every position and the option labels under "choose", one per line.
     */
    private Row question;
    private String commitMode;
    private RadioGroup.LayoutParams itemLayoutParams;
    private LinearLayout.LayoutParams checkBoxLayoutParams;
    /**
     * Loaded once, then reused for anonymous rows and as the fallback passed to showHead_circle.
     */
    private Drawable defaultHead;


    public PJDetailAdapter(Context context, List<Row> rows, Row question,
                           String commitMode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.rows = rows;
        this.question = question;
        this.commitMode = commitMode;
        // Both parameter objects are built once and
        // shared by every option row and checkbox.
        itemLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(0, DisplayUtil.dip2px(context, 1), 0,
                DisplayUtil.dip2px(context, 1));
        checkBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        defaultHead = ImageShowHelper.getDefaultHeadCircleDrawable(context,false);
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
        // Separate recycle pools per type keep, for example, a rating layout from being rebound as
        // a choice layout; ten is above the largest type returned, 3.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // The decision ignores position, so every row gets the same type; unknown type strings
        // fall back to 0.
        if (question.getValue("type").equals("星星")) {
            return 0;
        } else if (question.getValue("type").equals("单选")) {
            return 1;
        } else if (question.getValue("type").equals("多选")) {
            return 2;
        } else if (question.getValue("type").equals("填写")) {
            return 3;
        }
        return 0;
    }

    @Override
    public android.view.View getView(int position, View convertView, android.view.ViewGroup parent) {
        final Row row = getRow(position);
        ViewHolder2 holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder2();
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.pj_start_item, parent, false);
                    holder.ratingBar = (XLHRatingBar) convertView.findViewById(R.id.appraise_show_rating);
                    break;
                case 1:
                case 2:
                    convertView = inflater.inflate(R.layout.pj_choose_item, parent, false);
                    holder.choiceLayout = (LinearLayout) convertView.findViewById(R.id.choose_list);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.pj_text2_item, parent, false);
                    holder.text = (TextView) convertView.findViewById(R.id.tv_text);
                    break;
            }
            // Looked up outside the switch and used unconditionally below, so pj_start_item,
            // pj_choose_item and pj_text2_item must each contain these three views.
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.head = (ImageView) convertView.findViewById(R.id.text_head);
            holder.name = (TextView) convertView.findViewById(R.id.text_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        //匿名什么都不显示
        if (("匿名".equals(commitMode))|| (TextUtils.isEmpty(row.getValue("rowCreatMac")))) {
            holder.head.setImageDrawable(defaultHead);
            holder.name.setText("匿名");
        } else {

            // Shows the circular head for the answer's creator, with defaultHead as the fallback
            // image.
            ImageShowHelper.showHead_circle(context, row.getValue("rowCreatMac"), holder.head,defaultHead);
            holder.name.setText(row.getValue("name"));
        }

        // Formats the submission's rowCreatTime with DateTool.formatTime for every type.
        holder.time.setText(DateTool.formatTime(row.getValue("rowCreatTime")));

        switch (type) {
            case 0:
                if (Util.isNumeric(row.getValue("score"))) {
                    holder.ratingBar.setCountSelected(Integer.parseInt(row.getValue("score")));
                } else {
                    holder.ratingBar.setCountSelected(0);
                }

                // Undoes any tap by restoring the submitted score; unlike the overview card, it
                // opens nothing.
                holder.ratingBar.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {

                    @Override
                    public void onRatingChange(int selectedNumber) {
                        // read-only: restore the submitted score
                        if (Util.isNumeric(row.getValue("score"))) {
                            holder.ratingBar.setCountSelected(Integer.parseInt(row.getValue("score")));
                        } else {
                            holder.ratingBar.setCountSelected(0);
                        }

                    }
                });
                break;
            case 1:
            case 2:
                // A recycled view still holds the check boxes from its previous bind; without
                // clearing them, options would pile up on every scroll.
                holder.choiceLayout.removeAllViews();
                // Builds one row per newline-separated option of the question, with the same
                // labels for every respondent.
                for (int i = 0; i < question.getValue("choose").split("\\n").length; i++) {
                    String sCheckText = question.getValue("choose").split("\\n")[i];
                    CheckBox cb = new CheckBox(context);
                    LinearLayout layout = new LinearLayout(context);
                    layout.setLayoutParams(itemLayoutParams);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setPadding(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 1),
                            DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 1));
                    layout.setBackgroundColor(context.getResources().getColor(
                            R.color.pj_bar_bac));

                    cb.setLayoutParams(checkBoxLayoutParams);
                    cb.setButtonDrawable(R.drawable.ab);
                    // The id is the option's index, so it can be matched against the flag position
                    // j below.
                    cb.setId(i);
                    cb.setText(sCheckText);
                    cb.setTextSize(14);
                    cb.setPadding(DisplayUtil.dip2px(context, 12),
                            DisplayUtil.dip2px(context, 8),
                            DisplayUtil.dip2px(context, 0),
                            DisplayUtil.dip2px(context, 8));
                    cb.setGravity(Gravity.CENTER_VERTICAL);
                    cb.setTextColor(context.getResources().getColor(
                            R.color.forecolor_smilar_black));
                    // Not clickable, so the respondent's choice can't be changed here; the checked
                    // look comes only from swapping the drawable from ab to abb, not from the
                    // CheckBox's checked state.
                    cb.setClickable(false);
                    // mark the option as checked when its flag in the score list is 1
                    for (int j = 0; j < row.getValue("score").split("\u22A5").length; j++) {
                        String flag = row.getValue("score").split("\u22A5")[j];
                        if (Util.isNumeric(flag) && Integer.parseInt(flag) == 1) {
                            if (cb.getId() == j) {
                                cb.setButtonDrawable(R.drawable.abb);
                                break;
                            }
                        }
                    }
                    layout.addView(cb);
                    holder.choiceLayout.addView(layout);
                }
                break;
            case 3:
                // Fill-in answers show the row's text field as is.
                holder.text.setText(row.getValue("text"));
                break;
        }
        return convertView;
    }

    private class ViewHolder2 {
        TextView name;
        TextView time;
        ImageView head;
        TextView text;
        XLHRatingBar ratingBar;
        LinearLayout choiceLayout;
    }

}
