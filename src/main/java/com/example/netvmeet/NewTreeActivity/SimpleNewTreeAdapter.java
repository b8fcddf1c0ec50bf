/*
 * Flattens a forest of node objects into ListView rows. It walks each node before its children and
 * skips the children of any node whose visible flag is true, so visible acts as "collapsed". Leaf
 * nodes are drawn as people with an avatar and open TreeShowActivity when tapped. Branch nodes
 * show "name(count)" and flip their flag when tapped. Every expand or collapse rebuilds the flat
 * list from the same root list and redraws it, and tapping a check box flips that node's checked
 * flag and writes TreeHelper.countChecked into the count view.
 */
package com.example.netvmeet.NewTreeActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SimpleNewTreeAdapter  extends BaseAdapter {
    /**
     * The caller's list, kept by reference; each rebuild walks it again.
     */
    private List<node> rootNodes;
    /**
     * Flat row order; a row's position indexes into this list.
     */
    private List<node> allNodes = new ArrayList<node>();
    private Context context;
    private int stem=0;
    /**
     * Text view for the checked count; when it is null, no count is shown.
     */
    private  TextView countView;
    private boolean closeOnSelect = false;
    private boolean showCheckBox=true;
    protected LayoutInflater inflater;
    private List<node> nodes=new ArrayList<>();
    private int scroll_num=0;
    /**
     * The last photo loaded in getView, shared across rows.
     */
    private Bitmap bitmap;
    public SimpleNewTreeAdapter(ListView mTree, Context context, List<node> nodes, TextView countView, boolean closeOnSelect)
    {
        this.context = context;
        this.rootNodes = nodes;
        this.allNodes.clear();
        this.countView=countView;
        this.closeOnSelect = closeOnSelect;
        inflater = LayoutInflater.from(context);
        // The flat list is built only here, by setAllExpanded and by branch taps, so tree changes
        // appear only after one of these runs.
        addNodes(this.rootNodes);
    }

    public void addNodes(List<node> rootNodes){
        for(node n:rootNodes){
            addNode(n);
        }
    }
    /**
     * Preorder walk that adds a node, then its children unless the node is collapsed. For example,
     * root R (open) with children A (collapsed, children x and y) and B gives the rows R, A, B.
     */
    public void addNode(node n)
    {
        allNodes.add(n);
        if(n.visible){
            return ;
        }
        for(node one:n.children){
            addNode(one);
        }
    }

    @Override
    public int getCount()
    {
        return allNodes.size();
    }

    @Override
    public Object getItem(int position)
    {
        return allNodes.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever branches open or close.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        ViewHolder holder = null;
        // Child views are looked up and cached only for a new row; recycled rows reuse the holder
        // in their tag.
        if (view == null)
        {
            view = inflater.inflate(R.layout.activity_new_tree_item_clouds, viewGroup, false);
            holder = new ViewHolder();
            holder.treeIcon = (ImageView) view
                    .findViewById(R.id.id_treenode_icon);
            holder.myImage= (ImageView) view
                    .findViewById(R.id.my_image);
            holder.avatar = (ImageView) view
                    .findViewById(R.id.id_treenode_avatar);
            holder.label = (TextView) view
                    .findViewById(R.id.id_treenode_label);
            holder.selectBox = (ImageView) view
                    .findViewById(R.id.id_treenode_sel);
            holder.myLinear=(LinearLayout)view.findViewById(R.id.my_linear);
            holder.itemLayout=(LinearLayout)view.findViewById(R.id.ll_item);
            // showCheckBox is applied only at inflation, so a recycled row keeps whatever state it
            // was inflated with.
            if(!showCheckBox){
                holder.selectBox.setVisibility(View.INVISIBLE);
            }
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        final node node = allNodes.get(position);
        // Listeners are set again on every bind because a recycled row may now show a different
        // position.
        holder.selectBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               // Reads the row by position at click time, so it acts on whichever node sits at
               // that position then.
               node one=allNodes.get(position);
               one.checked = !one.checked;
                node.updateParentCheck(one);
                node.propagateCheck(one);
                // For example, two checked people show the ensure text followed by "(2)"; with
                // none checked the label goes back to the ensure text plus spaces.
                if(countView!=null){
                    if(TreeHelper.countChecked()>0){
                        countView.setText(context.getString(R.string.ensure)+"("+TreeHelper.countChecked()+")");
                    }else{
                        countView.setText(context.getString(R.string.ensure)+"   ");
                    }
                }
                // Redraws every row so each check image is reread from its node's flag.
                notifyDataSetChanged();
            }
        });
        holder.myImage.setVisibility(View.GONE);
        view.setBackgroundResource(R.color.clouds_bac);
        // Indent grows by 40 px per level below 1; level 3 indents 80 px.
        holder.myLinear.setPadding((node.level-1)*40,0,0,0);
        // A node without children is drawn as a person row.
        if(node.children.size() ==0){
            view.setBackgroundColor(Color.WHITE);
            holder.myImage.setVisibility(View.VISIBLE);
            // The last row hides the divider.
            if(position==this.getCount()-1){
                holder.myImage.setVisibility(View.GONE);
            }
            holder.treeIcon.setVisibility(View.GONE);
            holder.label.setText(allNodes.get(position).name);
            holder.avatar.setImageResource(R.drawable.defaulthead);
            if(allNodes.get(position).data!=null) {
                // With no extraOne the default avatar is kept; otherwise the photo found by path
                // and extraOne is shown, or the default if none is found.
                if (allNodes.get(position).data.extraOne==null||allNodes.get(position).data.extraOne.length() == 0) {
                    bitmap=NetAndData.getPhoto(node.path,node.path);
                    holder.avatar.setImageResource(R.drawable.defaulthead);
                } else {
                    bitmap=NetAndData.getPhoto(node.path,allNodes.get(position).data.extraOne);
                    if(bitmap==null){
                        holder.avatar.setImageResource(R.drawable.defaulthead);
                    }else{
                        holder.avatar.setImageBitmap(bitmap);
                    }
                }
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen always gets the node path as "Msg"; without data or
                    // extraOne, every other extra is blank and img is null.
                    Intent intent=new Intent(context,TreeShowActivity.class);
                    intent.putExtra("Msg",node.path);
                    if(allNodes.get(position).data!=null) {
                        if (allNodes.get(position).data.extraOne == null || allNodes.get(position).data.extraOne.length() == 0) {
                            intent.putExtra("img", (byte[]) null);
                            intent.putExtra("company","");
                            intent.putExtra("name","");
                            intent.putExtra("dep","");
                            intent.putExtra("mac","");
                            context.startActivity(intent);
                        } else {
                            Bitmap photo=NetAndData.getPhoto(node.path,allNodes.get(position).data.extraOne);
                            if(photo==null){
                                intent.putExtra("img", (byte[]) null);
                            }else{
                                ByteArrayOutputStream output = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument 10 is ignored and the
                                // full image is sent.
                                photo.compress( Bitmap.CompressFormat.PNG, 10, output);
                                intent.putExtra("img", output.toByteArray());
                            }
                            String nodeName=allNodes.get(position).name;
                            if(nodeName==null){
                                intent.putExtra("company","");
                            }else{
                                intent.putExtra("company",nodeName);
                            }
                            intent.putExtra("name",nodeName);
                            String deptName=allNodes.get(position).data.deptName;
                            if(deptName==null){
                                intent.putExtra("company","");
                            }else{
                                intent.putExtra("company",deptName);
                            }
                            intent.putExtra("dep",allNodes.get(position).data.rank);
                            intent.putExtra("mac",allNodes.get(position).data.extraOne);
                            context.startActivity(intent);
                        }
                    }else{
                        intent.putExtra("img", (byte[]) null);
                        intent.putExtra("company","");
                        intent.putExtra("name","");
                        intent.putExtra("dep","");
                        intent.putExtra("mac","");
                        context.startActivity(intent);
                    }

                }
            });
        }else{
            // Branch row: department icon, tinted background and a visible expander.
            holder.avatar.setImageResource(R.drawable.tree_def);

            view.setBackgroundResource(R.color.default_bg);
            holder.myImage.setVisibility(View.GONE);
            holder.treeIcon.setVisibility(View.VISIBLE);
            node k=allNodes.get(position);
            // For example, a department with 12 people counted below it reads "Sales(12)".
            holder.label.setText(k.name+"("+k.count+")");
            Log.d("FBG",k.name+"("+k.count+")");
            // visible true means collapsed here, matching the rule in addNode.
            if (node.visible)
            {
                holder.treeIcon.setImageResource(R.drawable.tree_ec);
            }
            else
            {
                holder.treeIcon.setImageResource(R.drawable.tree_ex);
            }
            // The row tap and the icon tap do the same thing: flip the flag, rebuild the flat list
            // from the roots and redraw.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    node k=allNodes.get(position);
                    k.visible = !k.visible;
                    allNodes.clear();
                    addNodes(rootNodes);
                    allNodes.size();
                    notifyDataSetChanged();
                }
            });
            holder.treeIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    node k=allNodes.get(position);
                    k.visible = !k.visible;
                    allNodes.clear();
                    addNodes(rootNodes);
                    allNodes.size();
                    notifyDataSetChanged();
                }
            });
        }

        // Set for both kinds of row so a recycled view never keeps a stale check image.
        if (node.checked)
        {
            holder.selectBox.setImageResource(R.drawable.abb);
        }
        else
        {
            holder.selectBox.setImageResource(R.drawable.ab);
        }
        return view;

    }

    /**
     * Passes OPT straight into visible, so false opens every branch and true collapses everything
     * to the root rows; the rows are then rebuilt.
     */
    public void setAllExpanded(boolean OPT) {
        for(node ch:rootNodes){
            setExpandedRecursive(ch,OPT);
        }
        allNodes.clear();
        addNodes(rootNodes);
        this.notifyDataSetChanged();
    }
    /**
     * Leaves keep their flag, which addNode never needs because they have no children to skip.
     */
    void setExpandedRecursive(node node, boolean flag) {
        if (node.children.size() == 0) {
            return;
        }
        node.visible = flag;
        for(node one:node.children){
            setExpandedRecursive(one,flag);
        }
    }
    public class ViewHolder
    {
        //holder图片
        ImageView treeIcon;
        //联系人头像
        ImageView avatar;
        /**
         * Receives the row tap.
         */
        LinearLayout itemLayout;
        //选择框
        ImageView selectBox;
        //分割线
        ImageView myImage;
        //holder名字
        TextView label;
        /**
         * Carries the per-level indentation.
         */
        LinearLayout myLinear;


    }

}
