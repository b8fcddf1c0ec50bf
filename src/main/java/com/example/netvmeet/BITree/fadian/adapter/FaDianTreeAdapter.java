/*
 * Builds the row views for one column of the two-list company tree. The adapter's type string,
 * fixed at construction, picks both the layout inflated for a new row and which values of the
 * node's Row are written into it. The "Name" type draws an indented label with an expand icon. The
 * figure types ("rfd", "sssj", "rlr", "rcm", "rys") show values read by column key, most of them
 * passed through NumberHelper.formatTwoDecimals. The base adapter calls getNodeView from getView
 * and then colours the returned row by level.
 */
package com.example.netvmeet.BITree.fadian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.BITree.util.NumberHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.cloudstree.Node;
import com.fentara.netsocket.data.Row;

import java.util.List;

public class FaDianTreeAdapter extends FaDianTreeBaseAdapter {


    public FaDianTreeAdapter(final String type, Context context,
                             List<Row> rows, ListView lv, int maxlevel) {
        super(type, context, rows, lv, maxlevel);
    }


    /**
     * Holds the views looked up once per inflated row; only the fields for the adapter's own type
     * are filled, and the rest stay null. Because an adapter's type never changes, a recycled
     * convertView always carries a holder of the matching kind.
     */
    private class ViewHolder2{
        TextView label;
        ImageView icon;

        ImageView avatar;

        TextView planCapacity;
        TextView allCapacity;
        TextView electricType;


        TextView zhiValue;
        TextView monthValue;

        TextView availableDays;
        TextView rcmValue;
        TextView rlmValue;
        TextView ylmValue;
        TextView nlmValue;
        TextView rhmValue;
        TextView yhmValue;
        TextView nhmValue;

        TextView operatingIncome;
        TextView operatingMargin;
        TextView operatingNetIncome;
        TextView payableTax;
    }

    @Override
    public View getNodeView(Node node, int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder2 wv;
        // A new row is built only when ListView has no view to recycle; the holder is stored as
        // the tag so later calls skip the findViewById lookups.
        if(convertView==null) {

            wv = new ViewHolder2();

            if ("Name".equals(adapterType)) {

                v = LayoutInflater.from(context).inflate(R.layout.bitree_item_name, parent, false);

                wv.label = (TextView) v.findViewById(R.id.id_treenode_label);
                wv.icon = (ImageView) v.findViewById(R.id.id_treenode_icon);

                wv.avatar = (ImageView) v.findViewById(R.id.id_treenode_avatar);

                // The name layout has a selection checkbox that this tree does not use, so it is
                // hidden on every new row.
                CheckBox ck = v.findViewById(R.id.id_treenode_sel);
                ck.setVisibility(View.GONE);

            } else if ("rfd".equals(adapterType) || "sssj".equals(adapterType)) {
                v = LayoutInflater.from(context).inflate(R.layout.bitree_fadian_item, parent, false);

                wv.electricType = (TextView) v.findViewById(R.id.firm_item_electicType);
                wv.planCapacity = (TextView) v.findViewById(R.id.firm_item_planCapacity);
                wv.allCapacity = (TextView) v.findViewById(R.id.firm_item_allCapaciy);

            } else if ("rlr".equals(adapterType)) {
                v = LayoutInflater.from(context).inflate(R.layout.bitree_rilirun_item, parent, false);

                wv.zhiValue = (TextView) v.findViewById(R.id.tv_rilirun_zhi);
                wv.monthValue = (TextView) v.findViewById(R.id.tv_rilirun_month);
            } else if ("rcm".equals(adapterType)) {
                v = LayoutInflater.from(context).inflate(R.layout.bitree_ricunmei_item, parent, false);

                wv.availableDays = (TextView) v.findViewById(R.id.tv_kyts);
                wv.rcmValue = (TextView) v.findViewById(R.id.tv_rcm);
                wv.rlmValue = (TextView) v.findViewById(R.id.tv_rlm);
                wv.ylmValue = (TextView) v.findViewById(R.id.tv_ylm);
                wv.nlmValue = (TextView) v.findViewById(R.id.tv_nlm);
                wv.rhmValue = (TextView) v.findViewById(R.id.tv_rhm);
                wv.yhmValue = (TextView) v.findViewById(R.id.tv_yhm);
                wv.nhmValue = (TextView) v.findViewById(R.id.tv_nhm);
            } else if ("rys".equals(adapterType)) {
                v = LayoutInflater.from(context).inflate(R.layout.bitree_riyingshou_item, parent, false);

                wv.operatingIncome = (TextView) v.findViewById(R.id.tv_yysr);
                wv.operatingMargin = (TextView) v.findViewById(R.id.tv_yyyl);
                wv.operatingNetIncome = (TextView) v.findViewById(R.id.tv_yynl);
                wv.payableTax = (TextView) v.findViewById(R.id.tv_ydys);

            } else {
                v = LayoutInflater.from(context).inflate(R.layout.bitree_rilirun_item, parent, false);

                wv.zhiValue = (TextView) v.findViewById(R.id.tv_rilirun_zhi);
                wv.monthValue = (TextView) v.findViewById(R.id.tv_rilirun_month);

            }

            v.setTag(wv);
        }else{

            v = convertView;
            wv=(ViewHolder2)v.getTag();
        }

        if ("Name".equals(adapterType)) {
            // The icon is hidden first because a recycled row may still show it from a parent
            // node; it is shown again only for nodes with children, using tree_ex when expanded
            // and tree_ec when collapsed.
            wv.icon.setVisibility(View.GONE);
            wv.label.setText(node.getName());
            if (node.getChildren().size() > 0) {
                wv.icon.setVisibility(View.VISIBLE);
                if (node.isExpanded()) {
                    wv.icon.setImageResource(R.drawable.tree_ex);
                } else {
                    wv.icon.setImageResource(R.drawable.tree_ec);
                }
            }
            // Indents by 30 px per level, so a level-2 node starts 60 px in.
            v.setPadding(node.getLevel() * 30, 0, 0, 0);
        } else if ("rfd".equals(adapterType)) {
            // For rfd the three shared fields show ZVALUE, MONVAL and YEARVAL, each formatted to
            // two decimals.
            wv.electricType.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("ZVALUE")));
            wv.planCapacity.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("MONVAL")));
            wv.allCapacity.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("YEARVAL")));

        }else if ("rlr".equals(adapterType)) {
            wv.zhiValue.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("ZVALUE")));
            wv.monthValue.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("MONVAL")));
        } else if ("sssj".equals(adapterType)) {
            // The same three views show fdgl, fhl and zt here; zt is written as it is, without
            // number formatting.
            wv.electricType.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("fdgl")));
            wv.planCapacity.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("fhl")));
            wv.allCapacity.setText(node.getRow().getValue("zt"));

        } else if ("rcm".equals(adapterType)) {
            // The available-days field is cleared rather than bound to any key.
            wv.availableDays.setText("");
            wv.rcmValue.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("rcm")));
            wv.rlmValue.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("rlm")));
            wv.ylmValue.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("ylm")));
            wv.nlmValue.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("nlm")));
            wv.rhmValue.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("rhm")));
            wv.yhmValue.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("yhm")));
            wv.nhmValue.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("nhm")));
        } else if ("rys".equals(adapterType)) {
            wv.operatingIncome.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("yysr")));
            wv.operatingMargin.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("yyyl")));
            wv.operatingNetIncome.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("yynl")));
            wv.payableTax.setText(NumberHelper.formatTwoDecimals(node.getRow().getValue("ydys")));

        }


        return v;
    }


}
