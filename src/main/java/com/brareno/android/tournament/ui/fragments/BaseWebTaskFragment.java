package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.ui.fragments.callbacks.OnWebTaskDone;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.io.Serializable;

import org.apache.http.Header;

/**
 * This class acts as a base class for most of the fragment that appear as part
 * of the main activity. It provides callback properties and boiler plate for
 * communicating with the web service.
 *
 */
public abstract class BaseWebTaskFragment extends SherlockFragment {
	private static final String TAG = BaseWebTaskFragment.class.getSimpleName();
	
    /**
     * A dummy implementation of the {@link OnWebTaskDone} interface that does
     * nothing.
     */
    private static OnWebTaskDone sDummyCallbacks = new OnWebTaskDone() {
        @Override
        public void onWebTaskDone(Serializable object) {
        }
    };

    /**
     * A reference to our listener
     */
    protected OnWebTaskDone mCallbacks = sDummyCallbacks;

    /**
     * The asynch task that will communicate with the web service
     */
    protected WebServiceTask<Request, ?> mWebServiceTask = null;

    /**
     * This method is called when the fragment is attached to the owning
     * activity. We make sure the activity implements OnWebTaskDone so we can
     * return our result to the calling activity, then create the web service task.
     *
     * @param activity the activity that owns this fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof OnWebTaskDone)) {
            // Fails at attach time rather than with a ClassCastException on the first callback.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (OnWebTaskDone) activity;
        // Runs during onAttach, before onCreate, so a subclass's newServiceTask() can rely only on
        // field initializers.
        mWebServiceTask = newServiceTask();
    }

    /**
     * This method is called when the this fragment is about to be detached
     * from it's owning activity. Any running web service task is cancelled.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // A running task is cancelled with interruption, and the field is cleared so a second
        // detach has nothing to cancel.
        if (mWebServiceTask != null) {
            mWebServiceTask.cancel(true);
            mWebServiceTask = null;
        }

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * A concrete instance of this class must override this method and
     * instantiate it's web service task.
     */
    protected abstract WebServiceTask<Request, ?> newServiceTask();
    
    /**
     * Prepares a list of standard Ngin request headers excluding the user's
     * Authorization header
     */
    protected Header[] prepareNginHeaders() {
    	// Thin wrapper over WebServiceUtils so subclasses can override which headers their
    	// requests carry.
    	return WebServiceUtils.prepareNginHeaders();
    }
    
    /**
     * Prepares a list of standard Ngin request headers requiring authentication
     */
    protected Header[] prepareAuthHeaders(Context context) {
    	// The context is passed through to WebServiceUtils to build the authenticated headers.
    	return WebServiceUtils.prepareAuthNginHeaders(context);
    }

    /**
     * Prepares a list of standard Ngin request headers that don't require authentication
     */
    protected Header[] prepareUnAuthHeaders() {
    	return WebServiceUtils.prepareUnAuthHeaders();
    }    
}
