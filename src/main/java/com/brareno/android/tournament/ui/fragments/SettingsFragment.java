/*
 * Shows the settings screen: a list of menu entries built from the stored sign-in data, the app's
 * version name and code, and a button that signs the user in or out. The host activity must be a
 * MainMenuActivity that also implements OnListItemSelected. onAttach stores it and hides its
 * navigation menu, and onDetach shows the menu again. Tapping a list row hands that row's fragment
 * class to the activity, except for the last row, which opens a share chooser. Signing out
 * re-registers for push with the user id and clears the stored auth data and each tournament's
 * write permission. It then unsubscribes from every tournament's notifications in the background
 * while a loading dialog that the user cannot cancel stays up.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.SettingsAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.content.SettingsMenuContent;
import com.brareno.android.tournament.gcm.ServerUtilities;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.Tournaments;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.callbacks.OnListItemSelected;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

public class SettingsFragment extends SherlockFragment {
    private MainMenuActivity mMainActivity;
    /**
     * Starts as the no-op listener, so calls made before onAttach do nothing. onAttach replaces it
     * with the activity.
     */
    protected OnListItemSelected mCallbacks = sDummyCallbacks;

    /**
     * Shared empty implementation of both callback forms.
     */
    private static OnListItemSelected sDummyCallbacks = new OnListItemSelected() {
        @Override
        public void onFragmentListItemSelected(Class<?> clz, Serializable... objects) {
        }

        @Override
        public void onFragmentListItemSelected(String tag, Class<?> clz, Serializable... objects) {
        }
    };

    private FragmentActivity mContext;
    private TextView mVersionTextView;
    private View mRootView;
    private ListView mListView;
    private SettingsAdapter mAdapter;
    private Button mBtnSignInOut;
    /**
     * Created once in onCreate and shown by the sign-out click. It is dismissed either by
     * unsubscribeFromAllTournaments when no push registration is recorded, or by the unsubscribe
     * task's onPostExecute.
     */
    protected AlertDialog mLoadingDialog;
    /**
     * Holds the unsubscribe task while it runs and is set back to null when it finishes.
     */
    private AsyncTask<Void, Void, Void> mUnsubscribeTask;
    /**
     * Written on the background thread by the unsubscribe task and read in its onPostExecute. It
     * holds the result returned by ServerUtilities.subscribe.
     */
    protected Boolean mPushTaskResult;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting here means attaching to any other activity type fails at once with
        // ClassCastException.
        mMainActivity = (MainMenuActivity) activity;
        mMainActivity.toggleNavMenu(false);
        mCallbacks = (OnListItemSelected) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMainActivity.toggleNavMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a sign-in finished elsewhere shows up here. With
        // no stored auth it leaves the views as they are.
        setupUiSignedIn(getUserAuth());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mMainActivity is already set here.
        mContext = mMainActivity;
        // Made non-cancelable, so only code can close it, never the back key or a tap outside.
        mLoadingDialog = new AlertDialog.Builder(mMainActivity)
                .setTitle(mContext.getString(R.string.loading))
                .setMessage(mContext.getString(R.string.please_wait)).setCancelable(false).create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The menu content is shared app-wide and is rebuilt from the current auth data before the
        // adapter takes its items.
        final SettingsMenuContent menuContent = TournamentApp.getSettingsMenuContent();
        menuContent.populateSettingsContent(getUserAuth());
        TextView title = (TextView) mRootView.findViewById(R.id.tv_title);
        title.setText(mContext.getString(R.string.cap_settings));


        mVersionTextView = (TextView) mRootView.findViewById(R.id.tv_app_version);
        PackageInfo pInfo = null;

        try {
            // Flag 0 requests only the basic package info, which is enough for versionName and
            // versionCode.
            pInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionNumber = pInfo.versionCode;

            Resources res = getResources();
            // Stays empty if formatting throws, so the version view is then blank and the screen
            // still loads.
            String versionString = "";

            try {
                // The resource string receives the version name first and the version code second,
                // formatted with Consts.LOCALE.
                versionString = String.format(Consts.LOCALE, res.getString(R.string.app_version_string), versionName, versionNumber);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalFormatException e) {
                e.printStackTrace();
            }

            mVersionTextView.setText(versionString);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mAdapter = new SettingsAdapter(mMainActivity, menuContent.getItems());
        mListView = (ListView) mRootView.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // the last item is the "share" entry
                //TODO: Hardcoded!!!!

                if (pos == menuContent.getItems().size() - 1) {
                    // Reached only for the last row. With five items only position 4 shares, and
                    // rows 0 to 3 open their fragment class.
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    // The message/rfc822 type asks the chooser for apps that send e-mail style
                    // messages.
                    shareIntent.setType("message/rfc822");

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, Consts.SHARE_TELL_A_FRIEND_SUBJECT);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Consts.SHARE_TELL_A_FRIEND_BODY);

                    mMainActivity.startActivity(Intent.createChooser(shareIntent,
                                    "")
                    );

                } else
                    mCallbacks.onFragmentListItemSelected(menuContent.getItems().get(pos).fragmentClass);
            }
        });

        mBtnSignInOut = (Button) mRootView.findViewById(R.id.btn_sign_in_out);
        mBtnSignInOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's current label decides the action, so it must match the sign_in or
                // sign_out string exactly. Any other label does nothing.
                if (mBtnSignInOut.getText().equals(mMainActivity.getString(R.string.sign_in)))
                    mMainActivity.startFragment(SignInFragment.class);
                else if (mBtnSignInOut.getText().equals(mMainActivity.getString(R.string.sign_out))) {
                    mLoadingDialog.show();
                    // Read before clearAuthData below, which removes the stored data this id comes
                    // from.
                    final int userId = TournamentPrefs.getAuthData(mMainActivity).getId();
                    // Re-registers for push on a background thread, passing null in place of a
                    // token along with the signed-out user's id. An UnsupportedEncodingException
                    // is only printed.
                    final AsyncTask registerTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            try {
                                Log.v("SettingsFragment", "Registering for push notifications after user logout");
                                ServerUtilities.register(mMainActivity, null, userId);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    };
                    registerTask.execute(null, null, null);

                    // Clears the stored auth data and rebuilds the shared menu for a signed-out
                    // user. The adapter refresh at the end of this branch depends on that rebuilt
                    // menu.
                    clearAuthData();

                    //Clear permissions for tournament


                    Tournaments tourneys = TournamentApp.getTournaments();

                    // Every loaded tournament loses write permission, not just the selected one.
                    for (Tournament t : tourneys.getResult()) {
                        TournamentPrefs.setTourneyWritePermission(mMainActivity, t.getId(), false);
                    }

                    // This call also dismisses the loading dialog, either right away or when its
                    // task ends.
                    unsubscribeFromAllTournaments();


                    // Changing the label makes the next click take the sign-in branch.
                    mBtnSignInOut.setText(mMainActivity.getString(R.string.sign_in));
                    mRootView.findViewById(R.id.tv_user).setVisibility(View.GONE);

                    // Reloads the list with the items that clearAuthData rebuilt.
                    mAdapter.clear();
                    mAdapter.addAll(TournamentApp.getSettingsMenuContent().getItems());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        return mRootView;
    }

    /**
     * Sends the stored GCM token and the ids of all loaded tournaments to
     * ServerUtilities.subscribe. The task runs only when a push registration is recorded.
     * Otherwise the method only dismisses the dialog.
     */
    protected void unsubscribeFromAllTournaments() {
        // A new task for each sign-out: a task runs only once.
        mUnsubscribeTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String regId = TournamentPrefs.getGcmToken(mContext);
                List<String> tournamentIds = new ArrayList<String>();

                for (Tournament t : TournamentApp.getTournaments().getResult()) {
                    tournamentIds.add(t.getId());
                }
                String on = "0";
                mPushTaskResult = ServerUtilities.subscribe(mContext, regId, tournamentIds, on);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                //get back to activity and deal with UI
                mLoadingDialog.dismiss();

                // onPostExecute runs on the main thread, so the dialog and the preferences are
                // updated only after the server call has returned.
                if (mPushTaskResult) {
                    Log.d("SettingsFragment", "subscription to all tournaments was successful");
                } else {
                    Log.d("SettingsFragment", "subscription to all tournaments failed :(");
                }

                // the "has" push notifications flag of all tournaments: off once the unsubscribe
                // succeeded, still on when it failed
                for (Tournament t : TournamentApp.getTournaments().getResult()) {
                    TournamentPrefs.setHasPushNotifications(mContext, t.getId(), !mPushTaskResult);
                }

                // A null field means no unsubscribe is in flight.
                mUnsubscribeTask = null;
            }

        };
        final boolean hasRegistered = TournamentPrefs.getHasPushRegistered(mMainActivity);

        if (hasRegistered)
            mUnsubscribeTask.execute(null, null, null);
        else
            mLoadingDialog.dismiss();
    }

    /**
     * The order matters: the menu is rebuilt after the clear, so getUserAuth already sees the
     * signed-out state.
     */
    protected void clearAuthData() {
        TournamentPrefs.clearAuthData(mMainActivity);
        TournamentApp.getSettingsMenuContent().populateSettingsContent(getUserAuth());
    }

    /**
     * Returns whatever TournamentPrefs has stored. setupUiSignedIn treats a null result as signed
     * out.
     */
    private AuthenticationItem getUserAuth() {

        return TournamentPrefs.getAuthData(mMainActivity);
    }

    /**
     * Only switches the views to the signed-in look and never back. The sign-out click resets them
     * itself.
     */
    private void setupUiSignedIn(AuthenticationItem authItem) {
        if (authItem != null) {
            mRootView.findViewById(R.id.tv_user).setVisibility(View.VISIBLE);
            ((TextView) mRootView.findViewById(R.id.tv_user)).setText(authItem.getUserName());
            mBtnSignInOut.setText(mMainActivity.getString(R.string.sign_out));
        }
    }
}
