package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.callbacks.OnListItemSelected;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;

import java.io.Serializable;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Base class list fragments. Performs all the boilerplate for
 * web service communication.
 *
 */

public abstract class BaseListFragment extends SherlockFragment {

	/**
	 * Same key and value as EventsFragment.ARG_ITEM_ID, which hides this field in that subclass.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	protected WebServiceTask<Request, ?> mWebServiceTask = null;

	/**
	 * Starts as the no-op listener, so calls made before onAttach or after onDetach do nothing
	 * instead of failing.
	 */
	protected OnListItemSelected mCallbacks = sDummyCallbacks;
	
	/**
	 * A dummy implementation of the {@link OnListItemSelected} interface that does nothing. 
	 */
	private static OnListItemSelected sDummyCallbacks = new OnListItemSelected() {
		@Override
		public void onFragmentListItemSelected(Class<?> clz, Serializable... objects) {}
		@Override
		public void onFragmentListItemSelected(String tag, Class<?> clz, Serializable... objects) {}	
	};
	
	/**
	 * Builds a new array on each call from fixed Consts values: accept type, API token and API
	 * version.
	 */
	protected Header[] prepareHeaders() {
		Header[] headers = new BasicHeader[] {
				new BasicHeader(Consts.HEADER_ACCEPT_NAME, Consts.HEADER_ACCEPT_VALUE),
				new BasicHeader(Consts.HEADER_NGIN_API_TOKEN_NAME, Consts.API_TOKEN),
				new BasicHeader(Consts.HEADER_NGIN_API_VERSION_NAME, Consts.NGIN_API_VERSION)
				};

		return headers;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof OnListItemSelected)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (OnListItemSelected) activity;
		// The task is created during attach, so newServiceTask() runs before the subclass's
		// onCreate and view setup.
		mWebServiceTask = newServiceTask();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		if (mWebServiceTask != null) {
			// Cancels any in-flight request so it does not outlive the activity it was started
			// for.
			mWebServiceTask.cancel(true);
			mWebServiceTask = null;
			
			((MainMenuActivity) getActivity()).hideLoadingIndicator();
		}

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}
	
	/**
	 * A concrete instance of this class must override this method and
	 * instantiate it's web service task. 
	 */
	protected abstract WebServiceTask<Request, ?> newServiceTask();
}
