/*
 * Pages a fixed list of PlaceholderFragment instances, taking tab titles from a parallel list.
 * When the titles list is not empty it must hold at least as many titles as there are fragments.
 */
package com.example.netvmeet.material.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.netvmeet.material.fragment.PlaceholderFragment;

import java.util.ArrayList;

public class SectionsPagerAdapter extends FragmentPagerAdapter   
{
	private ArrayList<PlaceholderFragment> fragments;
	private FragmentManager fragmentManager;
	private ArrayList<String> titles;

	public SectionsPagerAdapter(FragmentManager fm,
		ArrayList<PlaceholderFragment> fragments,ArrayList<String> titles) 
	{
		super(fm);
		this.fragments = fragments;
		this.fragmentManager = fm;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) 
	{
		return fragments.get(position);

	}

	@Override
	public int getCount()
	{
		return fragments.size();

	}
	/*******
	 * 以fragment的hashCode作为id
	 * @see android.support.v4.app.FragmentPagerAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) 
	{
		// FragmentPagerAdapter tags each fragment with this id, so a different fragment instance
		// at the same position gets its own tag instead of reusing the old fragment.
		return fragments.get(position).hashCode();
	}
	@Override
	public CharSequence getPageTitle(int position) 
	{
		if (titles.size() == 0) return null;
		else
			return titles.get(position);
	}

	@Override
	public int getItemPosition(Object object) 
	{
		// With POSITION_NONE, notifyDataSetChanged treats every page as changed, so pages are
		// rebuilt from the current list.
		return POSITION_NONE;
	}
}
