/*
 * Runs the app's main screen: a detail container whose fragments are driven by a named back stack,
 * a sliding side menu, a three-button bottom navigation bar and an action bar with optional edit
 * and accept icons. Nav buttons, list callbacks and other fragments push fragments into
 * R.id.menuitem_detail_container through onNavMenuSelected, onItemSelected, startFragment and
 * startFragmentIfExists. Back stack entries named "0", "1" or "2" mark which nav tab is current. A
 * back stack listener re-derives the highlighted tab and hides the keyboard after every change.
 * onBackPressed unwinds the sliding menu, then an attached WebView's history, then the stack; the
 * activity also shows timed in-app banners and forwards its lifecycle to GCMHelper.
 */
package com.brareno.android.tournament.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.rampo.updatechecker.UpdateChecker;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.content.SectionsPagerContent;
import com.brareno.android.tournament.gcm.GCMHelper;
import com.brareno.android.tournament.prod.BuildConfig;
import com.brareno.android.tournament.ui.fragments.AnnouncementsFragment;
import com.brareno.android.tournament.ui.fragments.CrudFragment;
import com.brareno.android.tournament.ui.fragments.MainMenuFragment;
import com.brareno.android.tournament.ui.fragments.RefreshableFragment;
import com.brareno.android.tournament.ui.fragments.SlidingListFragment;
import com.brareno.android.tournament.ui.fragments.SplashFragment;
import com.brareno.android.tournament.ui.fragments.callbacks.OnListItemSelected;
import com.brareno.android.tournament.utils.FragmentUtils;

import java.io.Serializable;

public class MainMenuActivity extends BaseActivity implements OnListItemSelected, MainMenuFragment.Callbacks, GCMHelper.Callbacks, MenuItem.OnMenuItemClickListener
{
	private final static String TAG = MainMenuActivity.class.getCanonicalName();
	/**
	 * Passed to setTouchmodeMarginThreshold together with TOUCHMODE_MARGIN, so only drags that
	 * start within this margin open the sliding menu.
	 */
	private static final int TOUCHMODE_MARGIN_THRESHOLD = 80;
	private SlidingMenu mSlidingMenu;
	private ListFragment mMenuFragment;
	private View mHolderNavigation;
	/**
	 * True from onStart until onSaveInstanceState; startFragment does nothing while it is false,
	 * so no fragment transaction is committed after the state has been saved.
	 */
	private boolean mActivityRunning;
	private GCMHelper mGcmHelper;
	/**
	 * Set through setWebView; while it has history, onBackPressed steps back in it instead of
	 * popping fragments.
	 */
	private WebView mWebView;
	private MenuItem mEditMenuItem;
	private MenuItem mAcceptMenuItem;
	/**
	 * One handler is shared by all showNotification calls, so a new call can cancel the hide that
	 * an earlier call still has pending.
	 */
	private final Handler mNotificationHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// The update check starts only for release builds; BuildConfig here declares BUILD_TYPE as
		// "release".
		if("release".equals(BuildConfig.BUILD_TYPE))
		{
			new UpdateChecker(this);
			UpdateChecker.start();
		}

		setContentView(R.layout.activity_menuitem_list);
		setupActionbar();
		setupSlidingMenu(savedInstanceState);

		// The main menu is the root entry, named "0". getLastSelectedNavItemPosition finds it by
		// that name, and onBackPressed finishes rather than popping it. On recreation the fragment
		// manager restores the stack, so the entry is added only on first launch.
		if (savedInstanceState == null)
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.menuitem_detail_container, new MainMenuFragment())
					.addToBackStack("0" ) //tag
					.commit();
		// The commit above is asynchronous, so on first launch the stack may still be empty here
		// and the fallback position 0 is highlighted.
		setSelectedNavItem(getLastSelectedNavItemPosition());

		// setup a fragment manager listener to hide softkeyboard when past fragment page
		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener()
				{
					public void onBackStackChanged()
					{
						hideSoftkeyBoard();
						//Get that last selected nav item from backstack to correctly set the nav
						setSelectedNavItem(getLastSelectedNavItemPosition());
					}
				});

		mHolderNavigation = findViewById(R.id.holder_navigation);

		// Created once here; onResume calls init on every resume, and onPause and onDestroy
		// forward those lifecycle steps to it.
		mGcmHelper = new GCMHelper(this);

		// Supplies the localized section titles, passed in menu, stream, post order;
		// onNavMenuSelected later looks sections up in SectionsPagerContent.ITEMS by tab position.
		SectionsPagerContent.init(
				getString(R.string.menu),
				getString(R.string.stream),
				getString(R.string.post));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume runs after onStart, so mActivityRunning is already true and startFragment
		// actually opens the announcement.
		checkAnnouncementToView();

		mGcmHelper.init();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mGcmHelper.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mGcmHelper.onDestroy();
	}

	@Override
	protected void onStart()
	{
		FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
		super.onStart();
		mActivityRunning = true;
	}

	@Override
	protected void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// From here until the next onStart, startFragment ignores requests.
		mActivityRunning = false;
	}

	protected void setupActionbar()
	{
		//Get the navigation buttons and setup the onClicks
		findViewById(R.id.navmenu_menu).setOnClickListener(onNavItemClicked);

		// Without tournaments the stream and post buttons get no click listener, so only the menu
		// tab responds to taps.
		if(SplashFragment.isTournamentsAvailable)
		{
			findViewById(R.id.navmenu_stream).setOnClickListener(onNavItemClicked);
			findViewById(R.id.navmenu_post).setOnClickListener(onNavItemClicked);
		}

		// setup the actionbar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");

		// apply the branded background to the actionbar
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setIcon(R.drawable.icon_list_menu);
		actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * The two icons depend on inherited flags and drawables. Both items send their clicks to
	 * onMenuItemClick.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// if the fragment has requested to show an edit icon on the actionbar
		if(mShowEditIcon)
		{
			mEditMenuItem = menu.add("");
			mEditMenuItem.setIcon(mEditIcon);
			mEditMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mEditMenuItem.setOnMenuItemClickListener(this);
		}

		if(mShowAcceptIcon)
		{
			mAcceptMenuItem = menu.add("");
			mAcceptMenuItem.setIcon(mAcceptIcon);
			mAcceptMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mAcceptMenuItem.setOnMenuItemClickListener(this);
		}

		return true;
	}

   /**
    * Edit and accept both trigger the same crudSelected call on the current detail fragment. The
    * click counts as handled even when that fragment is not a CrudFragment; any other item returns
    * false.
    */
   @Override
   public boolean onMenuItemClick( MenuItem menuItem )
   {
	   boolean result = false;
	   if( menuItem == mEditMenuItem || menuItem == mAcceptMenuItem )
	   {
		   // if this item is the loaded fragment, then trigger the crud action
		   Fragment f = getSupportFragmentManager().findFragmentById(R.id.menuitem_detail_container);
		   if(f instanceof CrudFragment)
		   {
			   ((CrudFragment)f).crudSelected();
		   }

		   result = true;
	   }

	   return result;
   }

	/**
	 * Each nav button's view tag holds its tab position as text, which onNavMenuSelected parses.
	 */
	private View.OnClickListener onNavItemClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			onNavMenuSelected( v.getTag().toString() );
		}
	};

	/**
	 * If a back stack entry named after the tab position exists, the stack is popped down to it so
	 * it becomes the top again; otherwise a new fragment of the section's class is added under
	 * that name. Example: names "0","1","X" and tag "1" give a match at index 1, "X" is popped and
	 * "1" is left on top. A non-numeric tag or a position outside ITEMS is only logged to
	 * Crashlytics, and nothing changes.
	 */
	public void onNavMenuSelected(String tag)
	{
		try
		{
			int position = Integer.valueOf(tag);
			BaseMenuItem navItem = SectionsPagerContent.ITEMS.get(position);
			Fragment navFragment = FragmentUtils.createFragmentFromClass( navItem.fragmentClass );

			// A null fragment from FragmentUtils means nothing is switched and the highlighted tab
			// stays as it was.
			if(navFragment != null)
			{
				// look for an existing fragment transaction
				int backStackPos = -1;
				String backStackTag = null;

				// loop through the backstack in reverse order and break when you hit the matching navTab
				for(int i = getSupportFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--)
				{
					FragmentManager.BackStackEntry backstackEntry = getSupportFragmentManager().getBackStackEntryAt(i);
					// A null entry ends the search, so the tab is then treated as absent and added
					// anew.
					if(backstackEntry == null)
					{
						break;
					}

					if(backstackEntry.getName().equals(String.valueOf(position)))
					{
						backStackPos = i;
						backStackTag = backstackEntry.getName();
						break;
					}
				}

				// if a backstack transaction is not already in place then add it to the fragment backstack
				if(backStackPos == -1)
				{
					getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.menuitem_detail_container, navFragment)
							.addToBackStack(String.valueOf(position))
							.commit();
				}
				// else, clear backstack up to the fragment transaction you hit
				else
				{
					// Flag 0 keeps the matching entry itself and removes only the entries above
					// it, synchronously.
					getSupportFragmentManager().popBackStackImmediate(backStackTag, 0);
				}

				setSelectedNavItem( position );
			}
		}
		catch(NumberFormatException e)
		{
			Crashlytics.getInstance().core.log(Log.ERROR, TAG, "Caught number format exception: " + e.getMessage());
		}
		catch(IndexOutOfBoundsException e)
		{
			Crashlytics.getInstance().core.log(Log.ERROR, TAG, "Caught Index out of bound exception: " + e.getMessage());
		}
	}

	/**
	 * Attaches the sliding menu to the whole window and puts a SlidingListFragment into its frame
	 * on first creation.
	 */
	protected void setupSlidingMenu(Bundle savedInstanceState)
	{
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.45f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setTouchmodeMarginThreshold(TOUCHMODE_MARGIN_THRESHOLD);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		mSlidingMenu.setMenu(R.layout.slidingmenu_frame);
		// set the menu fragment
		if (savedInstanceState == null)
		{
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mMenuFragment = new SlidingListFragment();
			t.replace(R.id.menu_frame, mMenuFragment);
			t.commit();
		}
		else
		{
			// On recreation the fragment manager has already restored the menu fragment into
			// R.id.menu_frame, so it is looked up rather than created a second time.
			mMenuFragment = (ListFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
	}

	/**
	 * Resets all three buttons to their normal backgrounds, then gives the selected one its "on"
	 * drawable; a position other than 0, 1 or 2 leaves none highlighted.
	 */
	protected void setSelectedNavItem(int position)
	{
		findViewById(R.id.navmenu_menu).setBackgroundResource(R.drawable.navmenu_menu);
		findViewById(R.id.navmenu_stream).setBackgroundResource(R.drawable.navmenu_stream);
		findViewById(R.id.navmenu_post).setBackgroundResource(R.drawable.navmenu_post);

		switch(position)
		{
			case 0:findViewById(R.id.navmenu_menu).setBackgroundResource(R.drawable.tab_menu_on); break;
			case 1:findViewById(R.id.navmenu_stream).setBackgroundResource(R.drawable.tab_stream_on); break;
			case 2:findViewById(R.id.navmenu_post).setBackgroundResource(R.drawable.tab_add_on); break;
		}
	}

	public void showLoadingIndicator()
	{
		setProgressBarIndeterminateVisibility( true );
	}

	public void hideLoadingIndicator()
	{
		setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
			// The home icon toggles the sliding menu rather than navigating up.
			case android.R.id.home:
			{
				mSlidingMenu.toggle();
				result = true;
				break;
			}
			default:
			{
				result = super.onOptionsItemSelected(item);
				break;
			}
		}

		return result;
	}

	/**
	 * Order of precedence: close an open sliding menu, step back in the attached WebView, pop a
	 * fragment, and finish only when the stack holds at most the root main menu entry.
	 */
	@Override
	public void onBackPressed()
	{
		if(mSlidingMenu.isMenuShowing())
			mSlidingMenu.toggle();
		else if(mWebView != null && mWebView.canGoBack()){
			mWebView.goBack();
			// Shows the progress spinner for the page load that goBack starts;
			// hideLoadingIndicator turns it off.
			showLoadingIndicator();
		}
		else if(getSupportFragmentManager().getBackStackEntryCount() > 1)
			goBackFragmentStack();
		else
			finish();
	}

	/**
	 * Pops synchronously, so findFragmentById already returns the fragment now exposed, which is
	 * refreshed if it is a RefreshableFragment. With one or no entries it does nothing, keeping
	 * the root main menu.
	 */
	public void goBackFragmentStack()
	{
		FragmentManager fm = getSupportFragmentManager();
		if(fm.getBackStackEntryCount() > 1)
		{
			fm.popBackStackImmediate();

			Fragment frag = fm.findFragmentById( R.id.menuitem_detail_container );
			if(frag instanceof RefreshableFragment)
			{
				((RefreshableFragment)frag).refresh();
			}
		}
	}

	protected void hideSoftkeyBoard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

	/**
	 * Scans from the top of the stack for the nearest entry named after a nav tab and returns its
	 * position; entries with any other name are skipped. Example: names "0","2","Detail" give 2.
	 * Returns 0 when none match.
	 */
	protected int getLastSelectedNavItemPosition(){
		for(int i = getSupportFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--)
		{
			FragmentManager.BackStackEntry backstackEntry = getSupportFragmentManager().getBackStackEntryAt(i);
			if(backstackEntry.getName().equals("0" )
			|| backstackEntry.getName().equals("1" )
			|| backstackEntry.getName().equals("2" ))
			{
				return Integer.parseInt(backstackEntry.getName());
			}
		}
		return 0;
	}

	/**
	 * The fragment receives the position as "item_id". Its back stack entry is named after the
	 * item, so getLastSelectedNavItemPosition skips it unless that name is "0", "1" or "2".
	 */
	@Override
	public void onItemSelected(int position)
	{
		Bundle arguments = new Bundle();
		arguments.putInt("item_id", position);
		BaseMenuItem menuItem = TournamentApp.getMainMenuContent().getItems().get(position);
		Fragment fragment = FragmentUtils.createFragmentFromClass( menuItem.fragmentClass );
		fragment.setArguments(arguments);

		getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.menuitem_detail_container, fragment)
			.addToBackStack(menuItem.name )
			.commit();
	}

	public void startFragment(Class<?> clz, String tag, Serializable... objects)
	{
		startFragment(true, clz, tag, objects);
	}

	/**
	 * @param add2backstack - whether to add the transaction to the backstack
	 * @param clz - fragment class to create
	 * @param tag - fragment tag to use for the backstack
	 * @param objects - A list of serializable objects to add to the fragment as arguments
	 */
	public void startFragment(boolean add2backstack, Class<?> clz, String tag, Serializable... objects)
	{
		// Requests arriving after onSaveInstanceState are dropped without any transaction.
		if(mActivityRunning)
		{
			Bundle arguments = new Bundle();
			if (objects.length > 0)
			{
				for (Serializable obj : objects)
				{
					// Each argument is keyed by KEY_FRAGMENT_DATA_OBJECT plus "_" plus the
					// object's simple class name, so two objects of the same class share one key
					// and only the later one is kept.
					arguments.putSerializable(Consts.KEY_FRAGMENT_DATA_OBJECT + "_" + obj
							.getClass().getSimpleName(), obj);
				}
			}

			Fragment fragment = FragmentUtils.createFragmentFromClass(clz);
			fragment.setArguments(arguments);

			if (add2backstack)
			{
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.menuitem_detail_container, fragment)
						.addToBackStack(tag)
						.commit();
			}
			else
			{
				// With no back stack entry, popping the stack does not remove this fragment.
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.menuitem_detail_container, fragment)
						.commit();
			}

		}
	}

	/**
	 * Returns true when an entry named tag already exists and the stack was popped down to it,
	 * keeping that entry; the passed objects are then not used. Otherwise it adds a new fragment
	 * of clz under that name with the objects as arguments and returns false.
	 */
	public boolean startFragmentIfExists(Class<?> clz, String tag, Serializable... objects)
	{
		boolean result = false;
		// look for an existing fragment transaction
		int backStackPos = -1;
		String backStackTag = null;

		// loop through the backstack in reverse order and break when you hit the matching tag
		for(int i = getSupportFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--)
		{
			FragmentManager.BackStackEntry backstackEntry = getSupportFragmentManager().getBackStackEntryAt(i);
			if(backstackEntry.getName().equals(tag))
			{
				backStackPos = i;
				backStackTag = backstackEntry.getName();
				break;
			}
		}

		if(backStackPos == -1)
		{
			Bundle arguments = new Bundle();
			if (objects.length > 0)
			{
				for (Serializable obj : objects)
				{
					arguments.putSerializable(Consts.KEY_FRAGMENT_DATA_OBJECT + "_" + obj
							.getClass().getSimpleName(), obj);
				}
			}

			Fragment fragment = FragmentUtils.createFragmentFromClass(clz);
			fragment.setArguments(arguments);

			Log.v(TAG, "didn't find fragment with tag " + tag + " creating/adding frag");
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.menuitem_detail_container, fragment)
				.addToBackStack(tag)
				.commit();
			result = false;
		}
		else
		{
			Log.v(TAG, "found fragment with tag " + tag + " popping off back stack");
			// this will immediately pop every transaction above the matching one
			getSupportFragmentManager().popBackStackImmediate(backStackTag, 0);
			result = true;
		}

		return result;
	}

	@Override
	public void onFragmentListItemSelected(Class<?> clz, Serializable... objects)
	{
		// Uses the shared default tag KEY_FRAGMENT_TAG, whereas the overload below lets the caller
		// name the back stack entry.
		startFragment(clz, Consts.KEY_FRAGMENT_TAG, objects);
	}


	@Override
	public void onFragmentListItemSelected(String tag, Class<?> clz, Serializable... objects) {
		startFragment(clz, tag, objects);
	}

	public void startFragment(Class<?> clz, Serializable... objects) {
		startFragment(clz, Consts.KEY_FRAGMENT_TAG, objects);
	}

	@Override
	public void onRegistrationSkip()
	{
		Log.i(TAG, "onRegistrationSkip() called");
	}

	/**
	 * GONE removes the navigation holder from layout entirely, not just from view; nothing happens
	 * before the holder has been looked up in onCreate.
	 */
	public void toggleNavMenu(boolean isVisible){
		if(mHolderNavigation != null)
			mHolderNavigation.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void toggleSlidingMenu(){
		mSlidingMenu.toggle();
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void setWebView(WebView webView) {
		mWebView = webView;
	}

	/**
	 * Shows the banner with message and a background chosen by type; an unknown type leaves the
	 * previous background image in place. Tapping hides it early; otherwise it hides after
	 * NOTIFICATION_HIDE_DELAY.
	 */
	public void showNotification(int type, String message){
		final View holder = findViewById(R.id.holder_notification);
		holder.setVisibility(View.VISIBLE);

		ImageView imageView = (ImageView) findViewById(R.id.iv_notification_bg);
		TextView textView = (TextView) findViewById(R.id.tv_notification_text);
		textView.setText(message);

		if(type == Consts.NOTIFICATION_SUCCESS){
			imageView.setImageResource(R.drawable.alertbg_success);
		} else if(type == Consts.NOTIFICATION_WARNING){
			imageView.setImageResource(R.drawable.alertbg_warning);
		} else if(type == Consts.NOTIFICATION_ERROR){
			imageView.setImageResource(R.drawable.alertbg_error);
		}

		holder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				holder.setVisibility(View.GONE);
			}
		});

		// Each call cancels the hide of an earlier call and posts its own.
		mNotificationHandler.removeCallbacksAndMessages(null);
		mNotificationHandler.postDelayed(new Runnable(){
			public void run() {
				holder.setVisibility(View.GONE);
			}
		}, Consts.NOTIFICATION_HIDE_DELAY);
	}


	/**
	 * For as long as TournamentPrefs returns a stored announcement, every resume opens
	 * AnnouncementsFragment with it as the argument.
	 */
	private void checkAnnouncementToView() {
		if(TournamentPrefs.getAnnouncementToView(this) != null){
			startFragment(AnnouncementsFragment.class, new Serializable[]{TournamentPrefs.getAnnouncementToView(this)});
		}
	}

}
