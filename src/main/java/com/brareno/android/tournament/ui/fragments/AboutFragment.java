/*
 * Shows the About page of Settings in a WebView. While this screen is on top the WebView is handed
 * to MainMenuActivity, which lets Back step through the page history. A back stack listener takes
 * the WebView back when another screen covers this one and hands it over again when that screen is
 * popped, and onDestroyView removes both the listener and the handover. The loading indicator is
 * shown before each load and hidden when a page finishes.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.ui.MainMenuActivity;

/**
 * Settings' About row: shows the CMS page in a WebView. The WebView is handed to MainMenuActivity
 * while this screen is shown, so Back steps through its history before leaving the screen.
 */
public class AboutFragment extends SherlockFragment {

	private MainMenuActivity mMainActivity;
	private WebView mWebView;

	/**
	 * Hands the WebView to MainMenuActivity only while this screen is on top, so Back never walks
	 * the history of a page covered by another screen.
	 */
	private FragmentManager.OnBackStackChangedListener mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			// Compares the fragment now in the detail container with this one: after another
			// screen is pushed this is false and the WebView is withdrawn; after that screen is
			// popped it is true and the WebView is handed back.
			boolean onTop = getFragmentManager().findFragmentById(R.id.menuitem_detail_container) == AboutFragment.this;
			mMainActivity.setWebView(onTop ? mWebView : null);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);

		((TextView) rootView.findViewById(R.id.tv_title)).setText(Consts.ABOUT_CELL_TEXT.toUpperCase(Consts.LOCALE));

		mWebView = (WebView) rootView.findViewById(R.id.wv_about);
		// Links open inside the WebView, so they join its history. MainMenuActivity shows the
		// loading indicator when Back goes back a page; it is hidden once the page has loaded.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mMainActivity.hideLoadingIndicator();
			}
		});
		// Handed over at once, since the listener only fires on a later back stack change.
		mMainActivity.setWebView(mWebView);
		// Added for each created view and removed in onDestroyView, so listeners do not pile up
		// when the view is created again.
		getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
		// Shown before loadUrl; onPageFinished hides it again.
		mMainActivity.showLoadingIndicator();
		mWebView.loadUrl(Consts.BASE_CMS_URL);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this, the listener would keep calling into this fragment after its view is gone.
		getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
		// Back must not walk the history of a page that is no longer shown.
		mMainActivity.setWebView(null);
		// Hides the indicator in case the page was still loading when the view went away.
		mMainActivity.hideLoadingIndicator();
	}
}
