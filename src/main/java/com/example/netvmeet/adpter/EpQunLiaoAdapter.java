/*
 * Lists group chat rows by name with a group avatar. Tapping a row opens MsgMain for that group
 * and records it in the recent-message table. The constructor takes three tables from the
 * MyApplication data sets and loads each one only when it has no rows in memory. getView binds
 * each row and attaches a click handler that builds the Intent from the row's fields.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.myImageutil.helper.ImageHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.msg.MsgMain;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class EpQunLiaoAdapter extends BaseAdapter {
    private Context context;
    private Tbl msgTbl;
    private Tbl groupListTbl;
    private Tbl groupsTbl;
    private ImageHelper imageHelper;
    private String TAG = "EpQunLiaoAdapter";
    private ArrayList<Row> rows;

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    public EpQunLiaoAdapter(Context context, ArrayList<Row> Rows) {
        this.rows = Rows;
        this.context = context;
        this.imageHelper = new ImageHelper();
        // Loads only when the table has zero rows, so existing in-memory data is not reloaded.
        this.msgTbl = MyApplication.msgSet.getTable(MsgData.recentListTable);
        if (msgTbl.rows.size() == 0)
            msgTbl.load();
        this.groupListTbl = MyApplication.baseSet.getTable("grouplist");
        if (groupListTbl.rows.size() == 0)
            groupListTbl.load();
        this.groupsTbl = MyApplication.groupSet.getTable("groups");
        if (groupsTbl.rows.size() == 0)
            groupsTbl.load();
    }

    public int getCount() {
        if (this.rows != null)
            return this.rows.size();
        return 0;
    }

    public Row getRow(int position) {
        return this.rows.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_qunliao_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.qunliao_item_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.qunliao_item_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        final Row row = this.getRow(position);
        final String name = row.getValue("name");
        final String rowId = row.getValue("rowid1");
        // Loads the avatar by the group's rowid1 through this adapter's own ImageHelper.
        ImageShowHelper.ShowGroupHead(imageHelper, rowId, holder.avatar, 0);
        // An empty name leaves the text unchanged.
        if (name.length() > 0) {
            holder.nameText.setText(name);
        }
        // A new listener is attached on each bind and captures this position's row, id and name.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MsgMain.class);
                intent.putExtra("currmac", rowId);
                // The members list, separated by Separator.item, goes into the Intent with commas.
                // The recent-table entry below gets Separator.listSeparator instead.
                intent.putExtra("sendMac", row.getValue("members").replace(Separator.item, ","));
                intent.putExtra("name", name);
                intent.putExtra("rowCreatMac", row.getValue("rowCreatMac"));
                intent.putExtra("row", row.rowStr);
                // Writes the recent entry into msgTbl before the activity starts.
                MsgData.newGroupRecentNamed(name, rowId,
                        row.getValue("members").replace(Separator.item, Separator.listSeparator),
                        row.getValue("rowCreatMac"), msgTbl);
                context.startActivity(intent);
                // Sets the shared selectedIndex to 1 after the activity has been started.
                MyApplication.selectedIndex = 1;
            }
        });
        return convertView;
    }

    private class ViewHolder2 {
        TextView nameText;
        ImageView avatar;
    }
}
