/*
 * Shows a swipeable full-screen gallery of photos passed in the intent extra "key" as a
 * BaseStreamItemHolder, opening at the index in "pos" (default 0). A title shows the current
 * position as "n of count" and is updated on each page change. The activity owns an in-memory
 * bitmap LRU cache and a download queue. requestImage serves cache hits directly and otherwise
 * shows a placeholder and queues a download.
 */
package com.brareno.android.tournament.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.pager.GalleryPagerAdapter;
import com.brareno.android.tournament.gson.BaseStreamItemHolder;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.utils.BitmapLruCache;
import com.brareno.android.tournament.utils.ImageDownloadQueue;

import java.lang.ref.WeakReference;

public class PhotoViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
	private GalleryPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private PhotoStreamItem[] mPhotos;
	private TextView mTitle;
	private int positionToShow;
	private String titleFormat;

	/**
	 * Set in setupPhotoCaches to a fifth of the maximum heap and passed to BitmapLruCache as its
	 * size.
	 */
	private int MEMORY_CACHE_SIZE;
	private BitmapLruCache memoryCache;
	private ImageDownloadQueue downloadQueue;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_photo_view_pager);

		setupActionbar();
		titleFormat = getString(R.string.cnt_of_cnt);
		setupPhotoCaches();

		if(getIntent() != null)
		{
			// mPhotos is taken from the holder's items array, and later lines read mPhotos.length.
			BaseStreamItemHolder holder = (BaseStreamItemHolder) getIntent().getSerializableExtra("key");
			mPhotos = (PhotoStreamItem[]) holder.items;
			positionToShow = getIntent().getIntExtra("pos", 0);
		}

		mPagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), mPhotos);
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(positionToShow);
		mViewPager.setOnPageChangeListener(this);
		mTitle = (TextView)findViewById(R.id.tv_title);
		// The pager index is zero-based, so 1 is added for display: index 2 of 5 photos passes "3"
		// and 5 to the format.
		mTitle.setText(String.format(titleFormat, "" + (positionToShow+1), mPhotos.length));

	}

	protected void setupActionbar()
	{
		// setup the actionbar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");

		// apply the branded background to the actionbar
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
	}

	@Override
	protected void onStart()
	{
		FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	private void setupPhotoCaches(){
		// Example: a 67108864 maximum gives 67108864 / 5 = 13421772.8, truncated by the cast to
		// 13421772.
		MEMORY_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 5);
		memoryCache = new BitmapLruCache(MEMORY_CACHE_SIZE);
		downloadQueue = new ImageDownloadQueue(memoryCache);
	}

	@Override
	public void onPageScrollStateChanged(int state){ }
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){ }
	@Override
	public void onPageSelected(int position){
		mTitle.setText(String.format(titleFormat, "" + (position+1), mPhotos.length));
	}

	/**
	 * On a cache hit the bitmap is set at once. On a miss the placeholder is shown, the view is
	 * tagged with imageName, and the queue gets only a weak reference so it does not keep the view
	 * alive.
	 */
	public void requestImage(ImageView imageView, String imageName)
	{
		if(memoryCache.get(imageName) != null)
		{
			imageView.setImageBitmap(memoryCache.get(imageName));
		}
		else
		{
			imageView.setImageResource(R.drawable.image_placeholder);
			imageView.setTag(imageName);
			downloadQueue.requestImage(imageName, new WeakReference<ImageView>(imageView));
		}
	}
}
