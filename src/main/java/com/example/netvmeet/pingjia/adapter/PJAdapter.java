/*
 * Fills the answer list, giving each question row a control picked by its "type" value and writing
 * the user's input back into the same Row objects the caller passed in. Star rows keep a star
 * count in score. "单选" and "多选" rows keep score as one 0/1 flag per option, joined by "⊥", where a
 * single choice sets exactly one flag and a multiple choice toggles one. "填写" rows keep free text
 * in "text". Views are recycled per type through ViewHolder2, but the option controls are rebuilt
 * on every getView from "choose", whose options are separated by newlines.
 */
package com.example.netvmeet.pingjia.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.netvmeet.BInew.Tools.DisplayUtil;
import com.example.netvmeet.R;
import com.example.netvmeet.util.Util;
import com.example.netvmeet.views.XLHRatingBar;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PJAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Margin params for each option's wrapper row and for the radio buttons; linearParams is the
     * full-width, wrap-height setting for the option controls.
     */
    private RadioGroup.LayoutParams radioParams;
    private LinearLayout.LayoutParams linearParams;
    /**
     * The list passed in, not a copy, so every answer set here lands in the caller's table rows.
     */
    private ArrayList<Row> rows;

    private HashMap<Integer, String> choices;

    public PJAdapter(Context context, ArrayList<Row> rows) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.rows = rows;

        choices = new HashMap<>();

        radioParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        radioParams.setMargins(0, DisplayUtil.dip2px(context, 1), 0,
                DisplayUtil.dip2px(context, 1));
        linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getCount() {
        // A null list gives an empty ListView instead of an exception.
        if (rows == null) {
            return 0;
        } else {
            return rows.size();
        }
    }

    public Row getRow(int position) {
        return rows.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getRow(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the row's type to a layout: 0 stars, 1 single choice, 2 multiple choice, 3 text.
        // Any other type falls back to the star layout. Values must stay below getViewTypeCount so
        // the ListView can recycle views by type.
        if (rows.get(position).getValue("type").equals("星星")) {
            return 0;
        } else if (rows.get(position).getValue("type").equals("单选")) {
            return 1;
        } else if (rows.get(position).getValue("type").equals("多选")) {
            return 2;
        } else if (rows.get(position).getValue("type").equals("填写")) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder;
        final int type = getItemViewType(position);

        // A view is inflated only when none can be recycled; its holder keeps the controls for
        // that type, so only type 3 holders have an editText.
        if (convertView == null) {
            viewHolder = new ViewHolder2();

            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.pj_appraise_item,
                            parent, false);
                    viewHolder.topicText = (TextView) convertView
                            .findViewById(R.id.appraise_item_topic);
                    viewHolder.labelText = (TextView) convertView
                            .findViewById(R.id.appraise_item_totalScore);
                    viewHolder.ratingBar = (XLHRatingBar) convertView
                            .findViewById(R.id.appraise_item_rating);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.pj_radio_group,
                            parent, false);
                    viewHolder.topicText = (TextView) (convertView
                            .findViewById(R.id.radio_topic));
                    viewHolder.labelText = (TextView) (convertView
                            .findViewById(R.id.appraise_item_totalScore));
                    viewHolder.radioGroup = (RadioGroup) convertView
                            .findViewById(R.id.radio_group);
                    break;
                case 2:
                    convertView = inflater.inflate(
                            R.layout.pj_multiple_choice, parent, false);
                    viewHolder.topicText = (TextView) convertView
                            .findViewById(R.id.multiple_choice_topic);
                    viewHolder.labelText = (TextView) convertView
                            .findViewById(R.id.appraise_item_totalScore);
                    viewHolder.choiceLayout = (LinearLayout) convertView
                            .findViewById(R.id.multiple_choice_con);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.pj_single_edit,
                            parent, false);
                    viewHolder.topicText = (TextView) convertView
                            .findViewById(R.id.single_edit_topic);
                    viewHolder.labelText = (TextView) convertView
                            .findViewById(R.id.appraise_item_totalScore);
                    viewHolder.editText = (EditText) convertView
                            .findViewById(R.id.single_edit_edit);
                    // The EditText's tag holds the position it now shows, and the text watcher
                    // reads it to know which row to write to. It is refreshed on reuse below.
                    viewHolder.editText.setTag(position);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder2) convertView.getTag();
            if (viewHolder.editText != null) {
                viewHolder.editText.setTag(position);
            }
        }

        final Row row = getRow(position);
        viewHolder.topicText.setText(row.getValue("topic"));
        // Cleared because a recycled view may still show an old label; the choice types set their
        // own.
        viewHolder.labelText.setText("");

        switch (type) {
            case 0:
                // An empty score, "-1" or a non-numeric value shows zero stars; otherwise the
                // score is taken as the star count.
                if (TextUtils.isEmpty(row.getValue("score"))) {
                    // 星星
                    viewHolder.ratingBar.setCountSelected(0);
                } else if (row.getValue("score").equals("-1")) { // 如果没有内容,则什么都不显示
                    viewHolder.ratingBar.setCountSelected(0);
                } else {
                    if (Util.isNumeric(row.getValue("score"))) {
                        viewHolder.ratingBar.setCountSelected(Integer.parseInt(row.getValue("score")));
                    } else {// 处理非整数的情况
                        viewHolder.ratingBar.setCountSelected(0);
                    }
                }
                // Replaced on every bind so a recycled bar writes to the row now shown; the count
                // is stored as text and the bar is set from it again.
                viewHolder.ratingBar.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(int ratingCount) {
                        row.setValue("score", ratingCount + "");
                        viewHolder.ratingBar.setCountSelected(Integer.parseInt(row.getValue("score")));
                    }
                });
                break;

            case 1: // 单选
                // Cleared because a recycled group still holds the previous row's buttons.
                viewHolder.radioGroup.removeAllViews();
                viewHolder.labelText.setText("( 单选 )");
                String[] multipleChoice = row.getValue("choose").split("\\n");
                // Each button sits in its own LinearLayout, not directly in the RadioGroup, so the
                // group does not manage them; this list lets the click handler reset every
                // button's drawable itself.
                List<RadioButton> radioButtons = new ArrayList<>();

                for (int i = 0; i < multipleChoice.length; i++) {
                    final int choiceIndex = i;
                    String text = multipleChoice[i];

                    // 动态生成RadioButton并及其设置属性数据
                    final RadioButton button = new RadioButton(context);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setLayoutParams(radioParams);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout.setPadding(
                            DisplayUtil.dip2px(context, 10),
                            DisplayUtil.dip2px(context, 1),
                            DisplayUtil.dip2px(context, 10),
                            DisplayUtil.dip2px(context, 1));
                    linearLayout.setBackgroundColor(context.getResources().getColor(R.color.pj_bar_bac));

                    button.setLayoutParams(linearParams);
                    button.setText(text);
                    // The id is the option index, which the click handler and the restore loop use
                    // to pick a part of score.
                    button.setId(i);
                    button.setTextColor(context.getResources().getColor(R.color.forecolor_smilar_black));
                    button.setTextSize(14);
                    button.setPadding(DisplayUtil.dip2px(context, 12),
                            DisplayUtil.dip2px(context, 8),
                            DisplayUtil.dip2px(context, 0),
                            DisplayUtil.dip2px(context, 8));
                    button.setGravity(Gravity.CENTER_VERTICAL);
                    button.setButtonDrawable(R.drawable.ab);

                    button.setLayoutParams(radioParams);

                    // 维护button的集合
                    radioButtons.add(button);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rewrites score so that only this option's part is "1". Example:
                            // score "1⊥0⊥0" and a click on index 2 give "0⊥0⊥1". The part count
                            // comes from the current score, not from the option count.
                            if (button.isChecked()) {
                                String[] scores = row.getValue("score").split("⊥");
                                for (int j = 0; j < scores.length; j++) {
                                    if (choiceIndex == j) {
                                        scores[j] = "1";
                                    } else {
                                        scores[j] = "0";
                                    }
                                }
                                String scoreText = "";
                                for (int j = 0; j < scores.length; j++) {
                                    if (j == scores.length - 1) {
                                        scoreText = scoreText + scores[j];
                                    } else {
                                        scoreText = scoreText + scores[j] + "⊥";
                                    }
                                }
                                row.setValue("score", scoreText);
                                for (int j = 0; j < radioButtons.size(); j++) {
                                    radioButtons.get(j).setButtonDrawable(R.drawable.ab);
                                }
                                button.setButtonDrawable(R.drawable.abb);
                            }
                        }
                    });

                    // Restores the saved choice. score must hold one integer per part, for example
                    // "0⊥1⊥0"; parseInt throws on any other part.
                    String[] yourChoice = row.getValue("score").split("⊥");
                    for (int j = 0; j < yourChoice.length; j++) {
                        if (Integer.parseInt(yourChoice[j]) == 1 && button.getId() == j) {
                            button.setChecked(true);
                            button.setButtonDrawable(R.drawable.abb);
                            break;
                        }
                    }

                    linearLayout.addView(button);

                    // 添加button到布局里面
                    viewHolder.radioGroup.addView(linearLayout);
                }

                break;
            case 2: // 多选
                viewHolder.labelText.setText("( 多选 )");
                // Cleared because a recycled layout still holds the previous row's boxes.
                viewHolder.choiceLayout.removeAllViews();
                String[] options = row.getValue("choose").split("\\n");
                for (int i = 0; i < options.length; i++) {
                    String text = options[i];

                    final CheckBox box = new CheckBox(context);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setLayoutParams(radioParams);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout.setPadding(
                            DisplayUtil.dip2px(context, 10),
                            DisplayUtil.dip2px(context, 1),
                            DisplayUtil.dip2px(context, 10),
                            DisplayUtil.dip2px(context, 1));
                    linearLayout.setBackgroundColor(context.getResources().getColor(R.color.pj_bar_bac));

                    box.setLayoutParams(linearParams);
                    box.setButtonDrawable(R.drawable.ab);
                    box.setId(i);

                    box.setText(text);
                    box.setTextSize(14);
                    box.setPadding(DisplayUtil.dip2px(context, 12),
                            DisplayUtil.dip2px(context, 8),
                            DisplayUtil.dip2px(context, 0),
                            DisplayUtil.dip2px(context, 8));
                    box.setGravity(Gravity.CENTER_VERTICAL);
                    box.setTextColor(context.getResources().getColor(R.color.forecolor_smilar_black));
                    box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ticking sets this box's part to "1" and unticking sets it to "0",
                            // leaving the others as they are. Example: "1⊥0⊥0", tick index 2 gives
                            // "1⊥0⊥1", then untick index 0 gives "0⊥0⊥1". score needs more parts
                            // than the box id.
                            if (box.isChecked()) {
                                String[] scores = row.getValue("score").split("⊥");
                                scores[v.getId()] = "1";
                                String scoreText = "";
                                for (int j = 0; j < scores.length; j++) {
                                    if (j == scores.length - 1) {
                                        scoreText = scoreText + scores[j];
                                    } else {
                                        scoreText = scoreText + scores[j] + "⊥";
                                    }
                                }
                                row.setValue("score", scoreText);
                                box.setButtonDrawable(R.drawable.abb);
                            } else {
                                String[] scores = row.getValue("score").split("⊥");
                                scores[v.getId()] = "0";
                                String scoreText = "";
                                for (int j = 0; j < scores.length; j++) {
                                    if (j == scores.length - 1) {
                                        scoreText = scoreText + scores[j];
                                    } else {
                                        scoreText = scoreText + scores[j] + "⊥";
                                    }
                                }
                                row.setValue("score", scoreText);
                                box.setButtonDrawable(R.drawable.ab);
                            }
                        }
                    });

                    // Same rule as for single choice: one integer part per option, and a part of 1
                    // ticks the box with that index.
                    String[] yourChoice = row.getValue("score").split("⊥");
                    for (int j = 0; j < yourChoice.length; j++) {
                        if (Integer.parseInt(yourChoice[j]) == 1 && box.getId() == j) {
                            box.setChecked(true);
                            box.setButtonDrawable(R.drawable.abb);
                            break;
                        }
                    }

                    linearLayout.addView(box);

                    viewHolder.choiceLayout.addView(linearLayout);
                }
                break;
            case 3: // 填写
                // Keyed by position; the watcher below replaces the entry with the typed text.
                if (choices.get(position) == null) {
                    choices.put(position, position + "");
                }
                // The old watcher is removed first; otherwise a recycled EditText would keep
                // writing to the rows it showed before.
                if (viewHolder.textWatcher != null) {
                    viewHolder.editText.removeTextChangedListener(viewHolder.textWatcher);
                }
                viewHolder.textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Uses the tag rather than the captured position so the write goes to the
                        // row this EditText shows now.
                        choices.put((Integer) viewHolder.editText.getTag(), editable.toString());
                        rows.get((int) viewHolder.editText.getTag()).setValue("text", editable.toString());
                    }
                };
                // The watcher is added before setText, so the setText below fires it and writes
                // the row's own text, or "", back into that row.
                viewHolder.editText.addTextChangedListener(viewHolder.textWatcher);

                if (TextUtils.isEmpty(row.getValue("text"))) {
                    viewHolder.editText.setText("");
                } else {
                    viewHolder.editText.setText(row.getValue("text"));
                }

                break;
        }
        return convertView;
    }

    /**
     * Holds the views for one recycled row; only the fields for that row's type are set.
     */
    private class ViewHolder2 {
        TextView labelText, topicText;
        XLHRatingBar ratingBar;
        RadioGroup radioGroup;
        LinearLayout choiceLayout;
        EditText editText;
        TextWatcher textWatcher;
    }
}
