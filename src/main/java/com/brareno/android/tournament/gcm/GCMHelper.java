/*
 * Drives push registration and keeps two pieces of state. mReceiverRegistered makes sure the
 * status receiver is registered only once. mRegisterTask allows only one server registration to
 * run at a time. The expected call order is init on every resume and onPause to cancel running
 * work. onDestroy cancels, unregisters the receiver, then lets GCMRegistrar clean up.
 */
package com.brareno.android.tournament.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.io.UnsupportedEncodingException;

/**
 * Registers the device for push messages: first with GCM, then with the app's server (which also
 * subscribes it to the tournaments whose push is on). MainMenuActivity calls init() on resume and
 * onPause()/onDestroy() to clean up.
 */
public class GCMHelper {
    private static final String TAG = GCMHelper.class.getSimpleName();

    /**
     * Implemented by the activity that wants to know the outcome of init().
     */
    public interface Callbacks {
        /**
         * Called when the device is already registered on the server, so nothing is sent.
         */
        void onRegistrationSkip();
    }

    /**
     * Serves as the Context for GCMRegistrar calls and for registering the receiver.
     */
    private MainMenuActivity mActivity;
    /**
     * The constructor sets this to the same activity, so MainMenuActivity must implement
     * Callbacks.
     */
    private Callbacks mCallbacks;
    /**
     * Non-null only while a server registration runs. init checks it so that a resume during a run
     * does not start a second one.
     */
    private AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Tracked because unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    private boolean mReceiverRegistered = false;

    /**
     * Shows on screen the status texts that ServerUtilities broadcasts through
     * CommonUtilities.displayMessage.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE), Toast.LENGTH_LONG).show();
        }
    };

    public GCMHelper(MainMenuActivity activity) {
        mActivity = activity;
        mCallbacks = activity;
    }

    /**
     * Gets the GCM registration id (registering with GCM when there is none yet) and, unless the
     * device is already registered on the server, registers it there off the main thread.
     */
    public void init() {
        // Both checks throw when the device cannot use GCM or the manifest lacks what it needs, so
        // init stops before registering anything.
        GCMRegistrar.checkDevice(mActivity);
        GCMRegistrar.checkManifest(mActivity);

        // init runs on every resume; the receiver stays registered until onDestroy.
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION);
            // From API 33 on an app receiver must say whether others may reach it: only the app
            // itself sends this message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(mHandleMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(mHandleMessageReceiver, filter);
            }
            mReceiverRegistered = true;
        }

        String regId = GCMRegistrar.getRegistrationId(mActivity);
        // GCMRegistrar gives "" rather than null when it has no id, so equals is enough here.
        if (regId.equals("")) {
            GCMRegistrar.register(mActivity, CommonUtilities.SENDER_ID);
            regId = GCMRegistrar.getRegistrationId(mActivity);
            if (regId.equals("")) {
                // The push service answers later; the next init finds the id and goes on.
                Log.i(TAG, "No registration id yet");
                return;
            }
        }

        // Once the server knows the device, the callback fires on every resume and no task starts.
        if (GCMRegistrar.isRegisteredOnServer(mActivity)) {
            mCallbacks.onRegistrationSkip();
        } else if (mRegisterTask == null) {
            registerOnServer(regId);
        }
    }

    private void registerOnServer(final String regId) {
        // The application context, so the task does not hold on to the activity.
        final Context context = mActivity.getApplicationContext();
        // doInBackground runs off the main thread, while onPostExecute and onCancelled run on it,
        // so mRegisterTask is only reset on the main thread.
        mRegisterTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean registered = false;
                try {
                    // An encoding failure leaves registered false, so the id is dropped just as it
                    // is when the server refuses.
                    registered = ServerUtilities.register(context, regId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The server does not know the id: drop it, so the next init starts over with GCM.
                if (!registered) {
                    GCMRegistrar.unregister(context);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Clearing the field lets a later init try again if the server still does not know
                // the device.
                mRegisterTask = null;
            }

            @Override
            protected void onCancelled() {
                mRegisterTask = null;
            }
        };
        // The three nulls are the task's parameters, which doInBackground does not read.
        mRegisterTask.execute(null, null, null);
    }

    /**
     * Cancels a server registration still running. Once it has stopped (onCancelled), the next
     * init starts it again unless the device got registered on the server meanwhile.
     */
    public void onPause() {
        if (mRegisterTask != null) {
            // cancel(true) may interrupt the thread running doInBackground. onCancelled then runs
            // instead of onPostExecute.
            mRegisterTask.cancel(true);
        }
    }

    public void onDestroy() {
        // Cancels any running task first, then unregisters the receiver, then lets GCMRegistrar
        // clean up.
        onPause();
        if (mReceiverRegistered) {
            mActivity.unregisterReceiver(mHandleMessageReceiver);
            mReceiverRegistered = false;
        }
        // Lets GCMRegistrar release what it holds for this context.
        GCMRegistrar.onDestroy(mActivity);
    }
}
