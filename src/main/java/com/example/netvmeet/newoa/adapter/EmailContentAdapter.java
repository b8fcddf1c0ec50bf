/*
 * Renders a form-like list of Row records in a ListView, where each row's "type" value (0 to 11)
 * picks one of twelve layouts and the "cn", "cn2", "value" and "clickable" fields fill it.
 * Editable fields write typed text back into their Row's "value", and agree/disagree buttons store
 * "1" or "0" there, so the caller can read results from getRows after editing. Three callbacks
 * report to the caller: a whole-row tap goes to RowSelectListener, button taps and detail links go
 * to ChildClickListener with the position, and comment edits go to AfterTextChangedListener with
 * the row and new text. notifyChage swaps in a new list and redraws.
 */
package com.example.netvmeet.newoa.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.AfterTextChangedListener;
import com.example.netvmeet.callback.ChildClickListener;
import com.example.netvmeet.callback.RowSelectListener;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;

// 12种字段类型
public class EmailContentAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Row> rows;
    /**
     * Created empty in the constructor and handed out by getDriInfo; nothing in this adapter
     * writes to it.
     */
    private HashMap<String, String> driInfo;
    private RowSelectListener onItemRowClick;
    private ChildClickListener onChildClick;
    private AfterTextChangedListener editAferTextRowChanged;

    public HashMap<String, String> getDriInfo() {
        return driInfo;
    }

    public void setOnItemRowClick(RowSelectListener onItemRowClick) {
        this.onItemRowClick = onItemRowClick;
    }

    public void setOnChildClick(ChildClickListener onChildClick) {
        this.onChildClick = onChildClick;
    }

    public void setEditAferTextRowChanged(AfterTextChangedListener editAferTextRowChanged) {
        this.editAferTextRowChanged = editAferTextRowChanged;
    }

    /**
     * Returns the live list, including any values the bound views have written into its rows.
     */
    public ArrayList<Row> getRows() {
        return rows;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every visible row from the
     * new rows.
     */
    public void notifyChage(ArrayList<Row> pRows) {
        rows = pRows;
        notifyDataSetChanged();
    }

    public EmailContentAdapter(Context pContext, ArrayList<Row> pRows) {
        super();
        mContext = pContext;
        rows = pRows;
        driInfo = new HashMap<String, String>();
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * The row's "type" field is parsed as a decimal integer, so "3" gives the agree/disagree
     * layout. ListView needs the result to lie in 0 to 11 because getViewTypeCount returns 12, and
     * a non-numeric value makes parseInt throw.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(rows.get(position).getValue("type"));
    }

    @Override
    public int getViewTypeCount() {
        // Must stay one more than the largest type handled in getView so that ListView keeps a
        // separate recycle pool for each layout.
        return 12;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoler holder;
        // The row is final so that the listeners created below capture this position's Row and
        // write into it.
        final Row row = getItem(position);
        int type = getItemViewType(position);
        // A new view is inflated only when none is offered for recycling. Because recycling is per
        // view type, a reused view carries the holder fields for this type.
        if (convertView == null) {
            holder = new ViewHoler();
            // Types 4, 7 and 8 share the user-selection layout and holder fields. Types 0 and 9
            // share the singleHint and singleTv fields but use different layouts. Types 2 and 10
            // share the comment fields, with 10 adding the typical-comment link.
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.cardetail_content_single, parent, false);
                    holder.singleHint = (TextView) convertView.findViewById(R.id.content_single_hint);
                    holder.singleTv = (TextView) convertView.findViewById(R.id.content_single_tv);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.cardetail_content_multi, parent, false);
                    holder.multiHint = (TextView) convertView.findViewById(R.id.content_multi_hint);
                    holder.multiTv = (TextView) convertView.findViewById(R.id.content_multi_tv);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.cardetail_content_comment, parent, false);
                    holder.commentHint = (TextView) convertView.findViewById(R.id.content_comment_hint);
                    holder.commentEdit = (EditText) convertView.findViewById(R.id.content_comment_edit);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.cardetail_content_selcomment, parent, false);
                    holder.selAgree = (RadioButton) convertView.findViewById(R.id.btn_agree);
                    holder.selDisagree = (RadioButton) convertView.findViewById(R.id.btn_unagree);
                    break;
                case 4:
                    convertView = inflater.inflate(R.layout.cardetail_content_seluser, parent, false);
                    holder.seluserHint = (TextView) convertView.findViewById(R.id.content_seluser_hint);
                    holder.seluserTv = (TextView) convertView.findViewById(R.id.content_seluser_tv);
                    break;
                case 5:
                    convertView = inflater.inflate(R.layout.cardetail_content_edit, parent, false);
                    holder.edit_Hint = (TextView) convertView.findViewById(R.id.content_edit_hint);
                    holder.edit_edit = (EditText) convertView.findViewById(R.id.content_edit_tv);
                    break;
                case 6:
                    convertView = inflater.inflate(R.layout.cardetail_content_commint, parent, false);
                    holder.commit = (Button) convertView.findViewById(R.id.btn_commit);
                    break;
                case 7:
                case 8:
                    convertView = inflater.inflate(R.layout.cardetail_content_seluser, parent, false);
                    holder.seluserHint = (TextView) convertView.findViewById(R.id.content_seluser_hint);
                    holder.seluserTv = (TextView) convertView.findViewById(R.id.content_seluser_tv);
                    break;
                case 9:
                    convertView = inflater.inflate(R.layout.cardetail_content_single_go, parent, false);
                    holder.singleHint = (TextView) convertView.findViewById(R.id.content_singleGo_hint);
                    holder.singleTv = (TextView) convertView.findViewById(R.id.content_singleGo_tv);
                    break;
                case 10:
                    convertView = inflater.inflate(R.layout.cardetail_content_comment_typical, parent, false);
                    holder.content_comment_typic = (TextView) convertView.findViewById(R.id.content_comment_typic);
                    holder.commentHint = (TextView) convertView.findViewById(R.id.content_comment_hint);
                    holder.commentEdit = (EditText) convertView.findViewById(R.id.content_comment_edit);
                    break;
                case 11:
                    convertView = inflater.inflate(R.layout.cardetail_content_single_go1, parent, false);
                    holder.xiangqing = (TextView) convertView.findViewById(R.id.tv_detial);
                    break;
            }
            // The holder is stored as the tag so that later recycled views skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHoler) convertView.getTag();
        }
        // Binding runs on every call, for new and recycled views alike, so each case resets the
        // text, listeners and backgrounds left by the previous row.
        switch (type) {
            case 0:
            case 9:
                if (row != null) {
                    holder.singleHint.setText(row.getValue("cn"));
                    holder.singleTv.setText(row.getValue("value"));
                }

                break;
            case 1:
                holder.multiHint.setText(row.getValue("cn"));
                holder.multiTv.setText(row.getValue("value"));
                break;
            case 2:
                holder.commentHint.setText(row.getValue("cn"));
                // The old watcher is detached before setText; otherwise filling a recycled
                // EditText would fire the previous row's watcher and overwrite that row's value
                // with this row's text.
                holder.commentEdit.removeTextChangedListener(holder.textWatcher);
                holder.commentEdit.setText(row.getValue("value"));
                // The new watcher is kept on the holder so the next bind can remove it. Each edit
                // stores the text in this row's value and then notifies editAferTextRowChanged.
                holder.commentEdit.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        row.setValue("value", s.toString());
                        if (editAferTextRowChanged != null) {
                            editAferTextRowChanged.onAferTextChanged(row, s.toString());
                        }
                    }

                });
                break;
            case 3:
                holder.selAgree.setText(row.getValue("cn"));
                holder.selDisagree.setText(row.getValue("cn2"));
                // Both buttons are reset to the normal background first, because a recycled view
                // may still carry the grey one from a row whose clickable is "0".
                holder.selAgree.setBackgroundResource(R.drawable.circle_corner_blue_bg);
                holder.selDisagree.setBackgroundResource(R.drawable.circle_corner_blue_bg);
                // A clickable value of "0" greys both buttons.
                if (row.getValue("clickable").equals("0")) {
                    holder.selAgree.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
                    holder.selDisagree.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
                }

                // The choice is recorded in value even when clickable is "0"; only the call to
                // onChildClick is withheld then.
                holder.selAgree.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 1 同意
                        row.setValue("value", "1");
                        if (onChildClick != null && !row.getValue("clickable").equals("0")) {
                            // The position lets the caller find this row again through getItem or
                            // getRows.
                            onChildClick.onChildClick(position);
                        }
                    }
                });
                holder.selDisagree.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {// 0不同意
                        row.setValue("value", "0");
                        if (onChildClick != null && !row.getValue("clickable").equals("0")) {
                            onChildClick.onChildClick(position);
                        }
                    }
                });
                break;
            case 4:
                holder.seluserHint.setText(row.getValue("cn"));
                holder.seluserTv.setText(row.getValue("value"));
                break;
            case 5:
                holder.edit_Hint.setText(row.getValue("cn"));
                // Uses the same detach, set and attach sequence as type 2, but edits here only
                // update the row's value and do not call editAferTextRowChanged.
                holder.edit_edit.removeTextChangedListener(holder.textWatcher);
                holder.edit_edit.setText(row.getValue("value"));
                holder.edit_edit.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        row.setValue("value", s.toString());
                    }

                });
                break;
            case 6:
                holder.commit.setText(row.getValue("cn"));
                // Reset before the clickable check so that a recycled button does not keep a grey
                // background.
                holder.commit.setBackgroundResource(R.drawable.circle_corner_blue_bg);
                if (row.getValue("clickable").equals("0")) {
                    holder.commit.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
                }


                // Taps report the position to onChildClick only when clickable is not "0".
                holder.commit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onChildClick != null && !row.getValue("clickable").equals("0")) {
                            onChildClick.onChildClick(position);
                        }
                    }
                });
                break;
            case 7:
            case 8:
                holder.seluserHint.setText(row.getValue("cn"));
                holder.seluserTv.setText(row.getValue("value"));
                break;
            case 10:
                holder.commentHint.setText(row.getValue("cn"));
                // Detached before setText for the same reason as type 2; the new watcher is
                // attached after the link listener below.
                holder.commentEdit.removeTextChangedListener(holder.textWatcher);
                holder.commentEdit.setText(row.getValue("value"));
                //点击常用意见
                holder.content_comment_typic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("dianji4433", "d9aji9");
                        // Unlike types 3 and 6, this link and the type 11 detail link call
                        // onChildClick regardless of the clickable field.
                        if (onChildClick != null) {
                            onChildClick.onChildClick(position);
                        }
                    }
                });

                //正常意见
                holder.commentEdit.addTextChangedListener(holder.textWatcher = new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        Log.e("dianji4433", "d9aji9");

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        Log.e("dianji4433", "d9aji9");
                    }

                    // As in type 2, the text goes into the row's value and then to
                    // editAferTextRowChanged.
                    @Override
                    public void afterTextChanged(Editable s) {
                        Log.e("dianji4433", "d9aji9");
                        row.setValue("value", s.toString());
                        if (editAferTextRowChanged != null) {
                            editAferTextRowChanged.onAferTextChanged(row, s.toString());
                        }
                    }

                });
                break;
            case 11:
                // Shows the row's cn as the detail link text; tapping it reports the position to
                // onChildClick.
                holder.xiangqing.setText(row.getValue("cn"));
                holder.xiangqing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (onChildClick != null) {
                            onChildClick.onChildClick(position);
                        }
                    }

                });

                break;
        }
        // Set for every type, so a tap anywhere on the row that a child view does not consume
        // passes the Row to onRowSelected.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("dianji4433", "d9aji9");
                if (onItemRowClick != null) {
                    onItemRowClick.onRowSelected(row);
                }
            }
        });
        return convertView;
    }

    /**
     * One holder class serves all twelve types; only the fields for the type the view was inflated
     * for are set, and the others stay null.
     */
    private class ViewHoler {
        // case type 0
        TextView singleHint, singleTv;
        //多行文字 1
        TextView multiHint, multiTv;
        // case type 2
        TextView commentHint;
        EditText commentEdit;
        // case type 3
        RadioButton selAgree, selDisagree;
        // case type 4
        TextView seluserHint, seluserTv;
        //type 5
        TextView edit_Hint;
        EditText edit_edit;

        //type6
        Button commit;
        //type10
        TextView content_comment_typic;
        ImageView iv_go;
        //type11
        TextView xiangqing;
        // type 2, 5 and 10: the watcher added at the last bind
        TextWatcher textWatcher;
    }
}
