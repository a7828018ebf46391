/*
 * Collects a username and password and sends them as HTTP Basic credentials to the authentication
 * web service. On success it stores the returned item together with the password and returns to a
 * new SettingsFragment. It then re-registers for push with the stored GCM token and asks the
 * server whether the user can write to the currently selected tournament. The host must be a
 * MainMenuActivity, which supplies the loading indicator and fragment navigation. onAttach also
 * builds the CanWriteCallback that receives the permission answer. On failure, the server's error
 * message is shown in a toast.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gcm.ServerUtilities;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.callbacks.CanWriteCallback;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.requests.CanWriteRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class SignInFragment extends SherlockFragment {
	private static final String TAG = SignInFragment.class.getSimpleName();
	private MainMenuActivity mMainActivity;
	public CanWriteRequest mCanWriteRequest;
	private String mPassword;
	/**
	 * Empty request object for the authentication call, because the credentials travel only in the
	 * headers.
	 */
	private Request mRequest = new Request() {

		private static final long serialVersionUID = -3437340168033967723L;

	};

	private CanWriteCallback callbackCanWrite;

	private Callback<AuthenticationItem> mAuthenticationCallback = new Callback<AuthenticationItem>() {

		@Override
		public void onServiceSuccess(AuthenticationItem... response) {
			try {
				mMainActivity.hideLoadingIndicator();

				// The service returns an array and only its first element is used. If that element
				// is null, nothing is saved and the indicator simply hides.
				if (response[0] != null) {
					TournamentPrefs.saveAuthData(mMainActivity, mPassword,
							response[0]);

					// Two back-stack pops come before a new SettingsFragment starts, and that
					// fragment builds its view from the auth data just saved.
					mMainActivity.getSupportFragmentManager().popBackStack();
					mMainActivity.getSupportFragmentManager().popBackStack();
					mMainActivity.startFragment(SettingsFragment.class);

					// Registration runs off the main thread. An encoding exception is only
					// printed.
					final AsyncTask registerTask = new AsyncTask() {

						@Override
						protected Object doInBackground(Object[] objects) {
							try {
								Log.v(TAG,
										"Registering for push notifications after user login");
								ServerUtilities.register(
										mMainActivity,
										TournamentPrefs
												.getGcmToken(mMainActivity));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							return null;
						}
					};
					registerTask.execute(null, null, null);

					//Get user's tourney write permissions
					mCanWriteRequest = new CanWriteRequest();
					// The permission check covers only the tournament currently selected in
					// TournamentApp.
					mCanWriteRequest.tournament_id = TournamentApp
							.getCurrentlySelectedTournament().getId();

					// The headers here come from WebServiceUtils rather than getHeaders, and the
					// answer goes to callbackCanWrite.
					WebServiceTask<Request, CanWrite> getWritePermissionTask = new WebServiceTask<Request, CanWrite>(
							Operation.CAN_WRITE, CanWrite[].class,
							callbackCanWrite, WebServiceUtils
									.prepareAuthNginHeaders(mMainActivity));
					WebServiceTask.newInstance(getWritePermissionTask)
							.executeQuickly(mCanWriteRequest);
				}
			} catch (Exception e) {
				// Any exception in the success path is logged to Crashlytics instead of crashing,
				// and the steps after the failing one are skipped.
				Crashlytics.getInstance().core.logException(e);
			}
		}

		@Override
		public void onServiceError(String errorMessage) {
			mMainActivity.hideLoadingIndicator();
			Toast.makeText(mMainActivity, errorMessage, Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no container layout params are applied to the root.
		final View rootView = inflater.inflate(R.layout.fragment_sign_in, null);

		final EditText passwordView = (EditText) rootView
				.findViewById(R.id.et_password);

		// The field keeps the default typeface and masks its characters through a transformation
		// method rather than through its input type.
		passwordView.setTypeface(Typeface.DEFAULT);

		passwordView
				.setTransformationMethod(new PasswordTransformationMethod());

		rootView.findViewById(R.id.btn_sign_in_out).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMainActivity.showLoadingIndicator();

						// Kept in a field so the success callback can store it with the auth data.
						mPassword = passwordView.getText().toString();
						String usernameText = ((EditText) rootView
								.findViewById(R.id.et_username)).getText()
								.toString();
						executeSignInTask(usernameText, mPassword);
					}
				});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
		callbackCanWrite = new CanWriteCallback(mMainActivity);
	}

	/**
	 * Builds the API token and version headers plus HTTP Basic authorization. Username and
	 * password are joined by a colon, turned into bytes with the platform default charset, and
	 * Base64-encoded without line breaks; for example "a:b" becomes "YTpi".
	 */
	private Header[] getHeaders(String username, String password) {
		String basicAuth = String.format("%s:%s", username, password);
		basicAuth = Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP);

		Header[] headers = new BasicHeader[] {
				new BasicHeader(Consts.HEADER_NGIN_API_TOKEN_NAME,
						Consts.API_TOKEN),
				new BasicHeader(Consts.HEADER_NGIN_API_VERSION_NAME,
						Consts.NGIN_API_VERSION),
				new BasicHeader("Authorization", "Basic " + basicAuth) };

		return headers;
	}

	protected void executeSignInTask(String username, String password) {
		// Starts the authentication call, and its reply reaches mAuthenticationCallback.
		new WebServiceTask<Request, AuthenticationItem>(
				Operation.AUTHENTICATION, AuthenticationItem[].class,
				mAuthenticationCallback, getHeaders(username, password))
				.execute(mRequest);
	}
}
