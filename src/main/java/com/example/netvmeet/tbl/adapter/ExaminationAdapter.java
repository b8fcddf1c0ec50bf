/*
 * Shows one exam question's options as a single-choice list, each row labelled with a letter and
 * the option text. The constructor splits the row's "options" value on "⊕" and seeds per-option
 * checked flags from Shared.positionMap, a static map from question index to the chosen option's
 * 1-based number. A click on a row rewrites the flags so only that option is checked, records
 * position + 1 in Shared.positionMap, tells the listener which question changed and redraws the
 * list. Because the choice lives in the static map, a new adapter for the same rowIndex shows the
 * earlier answer.
 */
package com.example.netvmeet.tbl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;

public class ExaminationAdapter extends BaseAdapter {

    /**
     * Option texts in the order they appear in the split string; the list position is also the
     * option's index.
     */
    private ArrayList<String> options = new ArrayList<String>();
    /**
     * One flag per option index, filled for 0..options.size()-1 in the constructor so getView can
     * always unbox a value.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    private OptionViewHolder holder;
    private Context context;
    private ExaminationAdapter.OnOptionSelectedListener listener;
    private int rowIndex;

    public ExaminationAdapter(OnOptionSelectedListener listener, Context context, Row row, int rowIndex) {
        this.listener = listener;
        this.context = context;
        this.rowIndex = rowIndex;

        String data = row.getValue("options");
        // For example, "red⊕green⊕blue" gives three options, and a value without "⊕" gives a
        // single option.
        String[] splits = data.split("⊕");
        for(String opton : splits){
            options.add(opton);
        }


        for (int i=0;i<options.size();i++) {
            // Example: a stored value of 2 checks index 1 and clears the rest; no stored value for
            // this question clears all.
            if (Shared.positionMap.get(rowIndex) != null) {
                if ( Shared.positionMap.get(rowIndex) == i + 1) {
                    checkedStates.put(i, true);
                } else {
                    checkedStates.put(i, false);
                }
            } else {
                checkedStates.put(i, false);
            }
        }

    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new OptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_examination_item,null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.rb_exam);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_exam);
            convertView.setTag(holder);
        }
        else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        String str = "";
        // Positions past 9 keep the empty label.
        if (position == 0) {
            str = "A";
        }
        else if (position == 1) {
            str = "B";
        }
        else if (position == 2) {
            str = "C";
        }
        else if (position == 3) {
            str = "D";
        }
        else if (position == 4) {
            str = "E";
        }
        else if (position == 5) {
            str = "F";
        }
        else if (position == 6) {
            str = "I";
        }
        else if (position == 7) {
            str = "J";
        }
        else if (position == 8) {
            str = "K";
        }
        else if (position == 9) {
            str = "L";
        }

        holder.checkBox.setText(str);

        holder.textView.setText(options.get(position));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Walks every flag, so exactly one option is left checked after a click.
                for (int i=0;i<checkedStates.size();i++) {
                    if (i == position) {
                        checkedStates.put(i, true);
                        Shared.positionMap.put(rowIndex, position + 1);

                    }
                    else {
                        checkedStates.put(i, false);
                    }
                }

                for (int i=0;i<Shared.positionMap.size();i++) {
                }
                // The listener is called after the shared map holds the new answer, so it can read
                // the choice back.
                listener.onOptionSelected(rowIndex);
                notifyDataSetChanged();
            }
        });

        holder.checkBox.setChecked(checkedStates.get(position) == true ? true : false);

        return convertView;
    }

    class OptionViewHolder {
        CheckBox checkBox;
        TextView textView;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }
}
