/*
 * One BaseAdapter serves several list layouts, chosen by the viewType fixed in the constructor.
 * Type 1 shows a name, a percentView bar and percent text; type 2 shows a name and a number text;
 * type 3 shows a histogramView with title, unit, time and number from the bean's histogramBean.
 * Type 4, and any other value, splits the bean name on underscores into three or four text
 * columns. Rows are recycled through a ViewHolder2 stored as the view tag, and since one adapter
 * never mixes types, a recycled view's tag always matches the current layout.
 */
package com.example.netvmeet.scene.huanbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.scene.huanbao.bean.huanbaoBean;
import com.example.netvmeet.scene.huanbao.view.histogramView;
import com.example.netvmeet.scene.huanbao.view.percentView;

import java.util.List;

public class huanbaolistAdapter extends BaseAdapter {
    /**
     * Stored as given, not copied: getCount and getView read the caller's list directly.
     */
    private List<huanbaoBean> items;
    private Context context;
    /**
     * Fixed for the adapter's life; it selects both the row layout and which ViewHolder2 fields
     * are set.
     */
    private int viewType;
    /**
     * One flag for the whole adapter, false at start; a click on any type-1 row flips it for every
     * row.
     */
    private boolean hidePercent ;

    public huanbaolistAdapter(List<huanbaoBean> items, Context context, int viewType) {
        this.items = items;
        this.context = context;
        this.viewType = viewType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder2;
        if (viewType == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.huanbaolistview_ietm, parent,false);
                viewHolder2 = new ViewHolder2();
                viewHolder2.nameText = (TextView) convertView.findViewById(R.id.name);
                viewHolder2.percentView = (percentView) convertView.findViewById(R.id.percent);
                viewHolder2.percentNumberText = (TextView) convertView.findViewById(R.id.percent_number);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2) convertView.getTag();
            }
            viewHolder2.nameText.setText(items.get(position).getName());
            // The maximum passed is always 100, so a bean number of 96 is drawn as 96 of 100;
            // numbers above 100 are not clamped here.
            viewHolder2.percentView.setData(100f,items.get(position).getNumber(),items.get(position).getBackgroundColor(),items.get(position).getBarColor());
            viewHolder2.percentNumberText.setText(items.get(position).getNumberText());
            // Visibility is set in both branches because a recycled row may still carry the
            // previous state.
            if(hidePercent){
                viewHolder2.percentView.setVisibility(View.GONE);
            }else{
                viewHolder2.percentView.setVisibility(View.VISIBLE);
            }
            // A new listener is attached on every bind. Flipping hidePercent and calling
            // notifyDataSetChanged rebinds all rows, so the percent bars of the whole list hide or
            // show together.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePercent=!hidePercent;
                    huanbaolistAdapter.this.notifyDataSetChanged();
                }
            });


            return convertView;
        } else if (viewType == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.huanbaolistview_ietm2, parent,false);
                viewHolder2 = new ViewHolder2();
                viewHolder2.nameUnitText = (TextView) convertView.findViewById(R.id.name_unit);
                viewHolder2.numberText = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2) convertView.getTag();
            }
            // Type 2 needs only the name and the number text; the holder's other fields stay null
            // for this layout.
            viewHolder2.nameUnitText.setText(items.get(position).getName());
            viewHolder2.numberText.setText(items.get(position).getNumberText());


            return convertView;
        }
        else if(viewType==3){
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.huanbaolistview_ietm3,parent,false);
                viewHolder2=new ViewHolder2();
                viewHolder2.histogramView=(histogramView)convertView.findViewById(R.id.histogramView);
                viewHolder2.nameText=(TextView)convertView.findViewById(R.id.tv_title);
                viewHolder2.unitText=(TextView)convertView.findViewById(R.id.unit);
                viewHolder2.timeText=(TextView)convertView.findViewById(R.id.time);
                viewHolder2.numberText=(TextView)convertView.findViewById(R.id.number);
                convertView.setTag(viewHolder2);
            }else{
                viewHolder2=(ViewHolder2)convertView.getTag();
            }
            // Every item for type 3 must carry a histogramBean, since all five views read from it.
            viewHolder2.histogramView.setDatas(items.get(position).getHistogram());
            viewHolder2.nameText.setText(items.get(position).getHistogram().getName());
            viewHolder2.unitText.setText(items.get(position).getHistogram().getUnit());
            viewHolder2.timeText.setText(items.get(position).getHistogram().getTime());
            viewHolder2.numberText.setText(items.get(position).getHistogram().getNumber());

            return convertView;
        }
        else if(viewType==4){
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.huanbaolistview_ietm4,parent,false);
                viewHolder2=new ViewHolder2();
                viewHolder2.nameText=(TextView)convertView.findViewById(R.id.name);
                viewHolder2.yuanmeiText=(TextView)convertView.findViewById(R.id.yuanmei);
                viewHolder2.yuanyouText=(TextView)convertView.findViewById(R.id.yuanyou);
                convertView.setTag(viewHolder2);
            }else{
                viewHolder2=(ViewHolder2)convertView.getTag();
            }
          // Types 4 and 5 pack their columns into the name with underscores. Type 4 needs at least
          // three parts, e.g. "A_B_C" gives name A, yuanmei B, yuanyou C; fewer parts throw
          // ArrayIndexOutOfBoundsException.
          viewHolder2.nameText.setText(items.get(position).getName().split("_")[0]);
            viewHolder2.yuanmeiText.setText(items.get(position).getName().split("_")[1]);
            viewHolder2.yuanyouText.setText(items.get(position).getName().split("_")[2]);
            return convertView;
        }
        else {
            // Any viewType other than 1 to 4 lands here and needs four parts, in a different order
            // from type 4: "A_B_C_D" gives name A, quanbu B, yuanmei C, yuanyou D.
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.huanbaolistview_ietm5,parent,false);
                viewHolder2=new ViewHolder2();
                viewHolder2.nameText=(TextView)convertView.findViewById(R.id.name);
                viewHolder2.yuanmeiText=(TextView)convertView.findViewById(R.id.yuanmei);
                viewHolder2.yuanyouText=(TextView)convertView.findViewById(R.id.yuanyou);
                viewHolder2.quanbuText=(TextView)convertView.findViewById(R.id.quanbu);
                convertView.setTag(viewHolder2);
            }else{
                viewHolder2=(ViewHolder2)convertView.getTag();
            }
            viewHolder2.nameText.setText(items.get(position).getName().split("_")[0]);
            viewHolder2.quanbuText.setText(items.get(position).getName().split("_")[1]);
            viewHolder2.yuanmeiText.setText(items.get(position).getName().split("_")[2]);
            viewHolder2.yuanyouText.setText(items.get(position).getName().split("_")[3]);
            return convertView;
        }
    }
    /**
     * One holder class for every layout. Each branch fills only the fields its layout has, and the
     * tag cast holds because an adapter keeps a single viewType.
     */
    private class ViewHolder2 {
        TextView nameText;
        TextView nameUnitText;
        TextView yuanmeiText;
        TextView yuanyouText;
        TextView quanbuText;
        TextView percentNumberText;
        percentView percentView;
        histogramView histogramView;
        TextView numberText;
        TextView timeText;
        TextView unitText;


    }




}
