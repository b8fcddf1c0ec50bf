/*
 * Shows one exam question as a page. newInstance packs the row text, the zero-based position and
 * the total count into the argument bundle. onCreateView inflates the layout, binds the views and
 * then calls loadData. loadData rebuilds a Row from that text, hands it to an ExaminationAdapter
 * for the answer list and fills the question and progress labels. The views must be bound before
 * loadData runs, because it writes into them.
 */
package com.example.netvmeet.tbl.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.tbl.activity.ExaminationActivity;
import com.example.netvmeet.tbl.adapter.ExaminationAdapter;
import com.fentara.netsocket.data.Row;

public class ExaminationFragment extends Fragment {
    /**
     * Activity passed to newInstance; the current host activity is preferred when it is available.
     */
    private ExaminationActivity activity;
    private ListView listView;
    private TextView tv_question;
    private TextView tv_topic;
    private TextView tv_current_num;

    private ExaminationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so no container applies the root element's
        // layout parameters; the framework attaches the returned view itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_examination, null);
        bindViews(rootView);

        //加载数据
        loadData();

        return rootView;
    }

    /**
     * Needs the arguments set by newInstance: getArguments returns null on a fragment created any
     * other way, and the getString call would then throw.
     */
    private void loadData() {
        Bundle bundle = getArguments();
        String rowStr = bundle.getString("rowStr");
        int position = bundle.getInt("position");
        int count = bundle.getInt("count");
        Row data = new Row();
        data.rowStr=rowStr;
        // Prefers the current host when it is an ExaminationActivity, so a fragment recreated by
        // the system, whose field is then null, still gets a host; otherwise it falls back to the
        // activity given to newInstance.
        ExaminationActivity host = getActivity() instanceof ExaminationActivity
                ? (ExaminationActivity) getActivity() : activity;
        adapter = new ExaminationAdapter(host, getContext(), data,position);
        listView.setAdapter(adapter);
        tv_question.setText(data.getValue("question"));
        // Position is zero-based, so the label adds one: position 0 with count 10 shows 1/10.
        tv_current_num.setText((position+1)+"/"+count);
    }

    private void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.exam_listview);
        tv_question = (TextView) rootView.findViewById(R.id.tv_question);
        tv_topic = (TextView) rootView.findViewById(R.id.tv_topic);
        tv_current_num = (TextView) rootView.findViewById(R.id.tv_current_num);
    }

    /**
     * The three values go into the bundle under the exact keys that loadData reads back (position,
     * rowStr, count), so they survive fragment recreation.
     */
    public static ExaminationFragment newInstance(ExaminationActivity activity, int position, String rowStr,int count){
        Bundle bundle=new Bundle();
        bundle.putInt("position",position);
        bundle.putString("rowStr",rowStr);
        bundle.putInt("count",count);
        ExaminationFragment examinationFragment=new ExaminationFragment();
        examinationFragment.setArguments(bundle);
        // Stored on this instance only.
        examinationFragment.activity=activity;
        return examinationFragment;
    }
}
