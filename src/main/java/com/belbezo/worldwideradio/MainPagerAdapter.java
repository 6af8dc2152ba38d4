/*
 * Supplies a view pager with three fixed pages: a main page, a radios page and a stations page.
 * Each fragment is built once in the constructor, and getItem hands back the same instances by
 * position.
 */
package com.belbezo.worldwideradio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter
{
	MainFragment mainFragment;
	RadiosFragment radiosFragment;
	StationsFragment stationsFragment;
	   
	public MainPagerAdapter(FragmentManager fm)
	{
		super(fm);
		
		mainFragment = new MainFragment();
		radiosFragment = new RadiosFragment();
		stationsFragment = new StationsFragment();
	}

	@Override
	public int getCount()
	{
		// This count must match the cases in getItem, where positions 0 to 2 map to the three
		// fragments.
		return 3;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Any position outside 0 to 2 leaves frag null.
		Fragment frag = null;
		
		switch(position)
		{
			case 0:
				frag = mainFragment;
				break;
			
			case 1:
				frag = radiosFragment;
				break;
				
			case 2:
				frag = stationsFragment;
				break;
		}
		
		return frag;
	}

}
