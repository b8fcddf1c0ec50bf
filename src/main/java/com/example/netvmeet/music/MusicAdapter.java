/*
 * Binds a list of Music items to rows that show a 1-based number and name, a background colour
 * marking the playing item, and a select mark for checked items. It keeps the caller's list
 * reference, so callers change that list and then call notifyDataSetChanged.
 */
package com.example.netvmeet.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.util.List;

/**播放音乐的列表的适配器*/
public class MusicAdapter extends BaseAdapter {
    private List<Music> musics;
    private LayoutInflater inflater;

    public MusicAdapter(List<Music> musics, Context context) {
        this.musics = musics;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderDemo viewHolder;
        // Rows are recycled: a new row stores its two TextViews in a holder kept as the view tag,
        // and a reused row takes them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_musics, parent, false);
            viewHolder = new ViewHolderDemo();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_music);
            viewHolder.selectView = (TextView) convertView.findViewById(R.id.tv_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderDemo) convertView.getTag();
        }
        // The select mark is hidden first on every bind so a recycled row doesn't keep the mark
        // from its previous item; position 0 reads "1 . name".
        viewHolder.selectView.setVisibility(View.GONE);
        viewHolder.nameView.setText((position + 1) + " . " + musics.get(position).getName());

        if (musics.get(position).isPlaying()) {
            convertView.setBackgroundResource(R.color.listviewBac_true);
        } else {
            convertView.setBackgroundResource(R.color.listviewBac_false);
        }
        if (musics.get(position).isChecked()) {
            viewHolder.selectView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolderDemo {
        TextView nameView, selectView;
    }
}
