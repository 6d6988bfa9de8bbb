/*
 * Pages through a caller-supplied list of fragments using the state-saving pager base. The list
 * reference is kept, not copied. getItemPosition always returns POSITION_NONE, so each
 * notifyDataSetChanged makes the pager drop and rebuild every page from the current list.
 */
package com.minonor.waza.ad.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PageSliderAdapter extends FragmentStatePagerAdapter {

	List<Fragment> fragments = new ArrayList<Fragment>();
	
	public PageSliderAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);		
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override    
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		return super.instantiateItem(container, position);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		
		super.setPrimaryItem(container, position, object);
	}

}
