/*
 * Shows a set of videos passed in the launching intent as swipeable pages and keeps a "current of
 * total" title in step with the selected page. The intent supplies a serializable holder under
 * "key" whose items become the pager adapter's data, plus an optional start index under "pos". The
 * activity registers itself as the pager's page-change listener, and only page selection updates
 * the title. The action bar is cleared of title, home and logo.
 */
package com.brareno.android.tournament.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.pager.GalleryPagerAdapter;
import com.brareno.android.tournament.gson.BaseStreamItemHolder;
import com.brareno.android.tournament.gson.VideoStreamItem;

/**
 * Activity that contains a view pager that enables the user to view the video details
 */
public class VideoViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private TextView mTitle;
	private VideoStreamItem[] mVideos;
	private ViewPager mViewPager;
	/**
	 * Zero-based index of the page to open first; stays 0 when the intent has no "pos" extra.
	 */
	private int positionToShow;
	private String titleFormat;
	private GalleryPagerAdapter mPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_photo_view_pager);
		setupActionbar();

		titleFormat = getString(R.string.cnt_of_cnt);
		
		if (getIntent() != null) {
			// The holder's items array is cast to VideoStreamItem[], so the sender must put a
			// holder whose items really are VideoStreamItem instances.
			BaseStreamItemHolder holder = (BaseStreamItemHolder) getIntent().getSerializableExtra("key"); 
			mVideos = (VideoStreamItem[]) holder.items;
			positionToShow = getIntent().getIntExtra("pos", 0);
		}

		mPagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), mVideos);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(mPagerAdapter);
		// Selecting the start page before registering the listener means this jump does not go
		// through onPageSelected, so the title is set by hand below.
		mViewPager.setCurrentItem(positionToShow);
		mViewPager.setOnPageChangeListener(this);

		mTitle = (TextView) findViewById(R.id.tv_title);
		// Index is zero-based, the title one-based: opening index 2 of 7 videos passes "3" and 7
		// to the format.
		mTitle.setText(String.format(titleFormat, (positionToShow + 1) + "", mVideos.length));
	}
	
	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	protected void setupActionbar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Same formatting as in onCreate, so swiping to index 4 of 7 shows the text for 5 of 7.
		mTitle.setText(String.format(titleFormat, (position + 1) + "", mVideos.length));
	}

}
