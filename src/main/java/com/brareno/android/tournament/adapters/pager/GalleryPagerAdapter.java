/*
 * Turns an array of stream items into pager pages and builds a new fragment for each getItem.
 * FragmentStatePagerAdapter saves the state of pages and destroys fragments that are off screen.
 */
package com.brareno.android.tournament.adapters.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.brareno.android.tournament.ui.fragments.SinglePhotoFragment;
import com.brareno.android.tournament.ui.fragments.SingleVideoFragment;

/**
 * One page per gallery item: a SingleVideoFragment for a video, a SinglePhotoFragment for a
 * photo.
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

	private final BaseStreamItem[] mItems;

	public GalleryPagerAdapter(FragmentManager fm, BaseStreamItem[] items) {
		super(fm);
		mItems = items;
	}

	/**
	 * The page's arguments hold the item and nothing else: both page fragments cast every
	 * argument value to their item type.
	 */
	@Override
	public Fragment getItem(int position) {
		BaseStreamItem item = mItems[position];
		Bundle bundle = new Bundle();
		// Example: a video item gets the key KEY_FRAGMENT_DATA_OBJECT + "_VideoStreamItem". The
		// suffix is the runtime simple class name, so a subclass gets its own name.
		bundle.putSerializable(Consts.KEY_FRAGMENT_DATA_OBJECT + "_" + item.getClass().getSimpleName(), item);
		if (item instanceof VideoStreamItem) {
			return SingleVideoFragment.getInstance(bundle);
		}
		// Every item that is not a VideoStreamItem becomes a photo page.
		return SinglePhotoFragment.getInstance(bundle);
	}

	@Override
	public int getCount() {
		return mItems.length;
	}
}
