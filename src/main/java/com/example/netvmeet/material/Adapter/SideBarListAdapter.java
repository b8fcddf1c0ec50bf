/*
 * Feeds the side bar's section list and paints each row's indicator and background from that
 * section's own selected flag. A separate selectedSection reference starts as the first section,
 * or null for a null or empty list. It changes only through setSelectedSection, which does not
 * redraw. getPositionOf maps a title to the index stored in its section.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.material.entity.SideBarSectionObj;

import java.util.ArrayList;

/**
 * 侧边栏列表的适配器
 */
public class SideBarListAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<SideBarSectionObj> sections;
    /**
     * Kept apart from the highlight: getView reads each section's getSelected flag, so changing
     * this field alone changes nothing on screen.
     */
    private SideBarSectionObj selectedSection;

    /**
     * 构造函数
     */
    public SideBarListAdapter(Context context, ArrayList<SideBarSectionObj> sections)
    {
        this.context = context;
        this.sections = sections;

        // A null list and an empty list both leave no section selected.
        if (null == sections)
        {
            this.selectedSection = null;
        }
        else if (sections.size() == 0)
        {
            this.selectedSection = null;
        }
        else
        {
            this.selectedSection = sections.get(0);
        }
    }

    @Override
    public int getCount()
    {
        // A null section list counts as empty, so the side bar shows no rows.
        if (null == sections)
        {
            return 0;
        }

        return sections.size();
    }

    @Override
    public Object getItem(int position)
    {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder2 holder2 = null;
        View cView = null;
        if (convertView == null)
        {
            holder2 = new ViewHolder2();
            cView = LayoutInflater.from(context).inflate(R.layout.layout_side_bar_list_element, null);
            holder2.indicatorView = (TextView) cView.findViewById(R.id.side_bar_list_element_indicator);
            holder2.nameText = (TextView) cView.findViewById(R.id.side_bar_list_element_name);
            cView.setTag(holder2);
        }
        else
        {
            holder2 = (ViewHolder2) convertView.getTag();
            cView = convertView;
        }

        // Both colours are set on every bind so a recycled row never keeps the previous section's
        // look. A selected row gets the indicator colour on its strip and the select colour behind
        // it; an unselected row uses the unselect colour for both.
        if (sections.get(position).getSelected())
        {
            holder2.indicatorView.setBackgroundColor(context.getResources().getColor(R.color.color_side_bar_indicator));
            cView.setBackgroundColor(context.getResources().getColor(R.color.color_side_bar_select));
        }
        else
        {
            holder2.indicatorView.setBackgroundColor(context.getResources().getColor(R.color.color_side_bar_unselect));
            cView.setBackgroundColor(context.getResources().getColor(R.color.color_side_bar_unselect));
        }
        holder2.nameText.setText(sections.get(position).getTitle());

        return cView;
    }

    /**
     * 获取某个标题的位置编号
     */
    public int getPositionOf(String title)
    {
        // Returns the index stored in the first section whose title equals the argument, not that
        // section's position in this list, and -1 when no title matches.
        int position = -1;

        for (SideBarSectionObj section : this.sections)
        {
            if (section.getTitle().equals(title))
            {
                position = section.getIndex();
                break;
            }
        }

        return position;
    }

    /**
     * 设置选择的分组，不刷新视图
     */
    public void setSelectedSection(SideBarSectionObj section)
    {
        // The sections' own selected flags are left untouched, so the drawn highlight does not
        // follow this call.
        this.selectedSection = section;
    }

    public ArrayList<SideBarSectionObj> getSections()
    {
        return this.sections;
    }

    public SideBarSectionObj getSelectedSection()
    {
        return this.selectedSection;
    }

    /**
     * 缓存
     */
    private class ViewHolder2
    {
        TextView indicatorView;
        TextView nameText;
    }
}
