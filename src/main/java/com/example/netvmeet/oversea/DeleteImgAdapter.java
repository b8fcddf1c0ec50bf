/*
 * A RecyclerView adapter that shows a list of image paths as thumbnails, each with a delete button
 * that removes that path from the list it was given and redraws the grid.
 */
package com.example.netvmeet.oversea;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.netvmeet.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteImgAdapter extends
		RecyclerView.Adapter<DeleteImgAdapter.ViewHolder> {

	private Context context;
	private LayoutInflater inflater;
	private List<String> imagePaths = new ArrayList<>();

	public DeleteImgAdapter(List<String> imagePaths, Context c) {
		// The caller's list is kept by reference, so deletions here change the caller's list too.
		this.imagePaths = imagePaths;
		this.context = c;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.recycler_delete_name_item, parent,
				false);
		ViewHolder holder = new ViewHolder(view);

		holder.imageView = (ImageView) view.findViewById(R.id.recyler_item_iv);
		holder.dotsView = (ImageView) view.findViewById(R.id.recyler_item_dots);
		holder.nameView = (TextView) view.findViewById(R.id.recyler_item_name);
		// INVISIBLE hides the name but keeps its space in the layout, so the item size stays the
		// same.
		holder.nameView.setVisibility(View.INVISIBLE);
		holder.deleteButton = (ImageView) view.findViewById(R.id.recyler_item_delete);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		String path = imagePaths.get(position);

		Glide.with(context).load(path).centerCrop().into(holder.imageView);
		// The dots view is hidden for every item, the last one included.
		holder.dotsView.setVisibility(View.GONE);
		if (position == imagePaths.size() - 1) {
			holder.dotsView.setVisibility(View.GONE);
		}
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is fixed when the row is bound. removeItem redraws every row, so
				// each row gets a fresh position after a deletion.
				removeItem(imagePaths, position);
			}
		});
	}

	private void removeItem(List<String> list, final int position) {
		// The removal runs only when the index is inside the list. For example, with 3 paths,
		// index 2 is removed but index 3 is skipped; the list is redrawn either way.
		if (list.size() >= position+1)
			list.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return imagePaths.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		ImageView dotsView;
		TextView nameView;
		ImageView deleteButton;

		public ViewHolder(View view) {
			super(view);
		}

	}
}
