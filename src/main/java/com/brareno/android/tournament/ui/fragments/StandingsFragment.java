/*
 * Lists a tournament's flights, lets the user filter them by typed text, and opens a tapped flight
 * in StandingsPoolPlayFragment. onCreate reads an optional Team and the menu item from the
 * arguments, and onCreateView wires the list, filter box and click handler. onViewCreated then
 * starts the flights request, whose callback builds the adapter, narrowed to the team's flights
 * when a team was given. Alongside, it fetches a standings module per sport into a static field
 * shared by all instances, sending headers built at call time. The isTaskRunning flag keeps
 * filtering off until flights arrive.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Flight;
import com.brareno.android.tournament.gson.Flights;
import com.brareno.android.tournament.gson.StandingsModule;
import com.brareno.android.tournament.gson.StandingsModules;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.utils.AuthKeyGenerator;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;

import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class StandingsFragment extends BaseListFragment {

	protected static final String TAG = StandingsFragment.class.getSimpleName();
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * Backing list for the adapter; stays null until the flights callback succeeds with a non-null
	 * body.
	 */
	private List<Flight> flightsList = null;

	private MainMenuActivity mActivity;
	private EditText mSearchFilter;
	private ListView mListView;
	private CustomArrayAdapter<Flight> mFlightsAdapter;

	/**
	 * True from newServiceTask until a flights callback clears it; a null success body leaves it
	 * set, so filtering then stays off.
	 */
	private boolean isTaskRunning;

	private BaseMenuItem mItem;
	private Request mFlightsRequest;
	private Request mStandingsModuleRequest;
	private Team mTeam = null;
	/**
	 * Static, so it is shared by every instance. Once it is loaded, later instances for the same
	 * sport (sStandingsModuleSport) skip the standings-module request (see onViewCreated).
	 */
	public static StandingsModule sStandingsModule;
	/**
	 * Sport id the cached sStandingsModule was requested for; onViewCreated compares it with the
	 * current tournament's sport to decide whether to refetch.
	 */
	private static Integer sStandingsModuleSport;
	WebServiceTask<Request, ?> mStandingsModuleTask;

	public static String FLIGHT_NAME = "FLIGHT_NAME", FLIGHT_ID = "FLIGHT_ID";

	private Callback<Flights> mFlightsCallback = new Callback<Flights>() {

		@Override
		public void onServiceSuccess(Flights... response) {
			mActivity.hideLoadingIndicator();
			// Only the first element of the varargs response is used.
			final Flights flights = response[0];
			if (flights == null) {
				Log.w(TAG, "Flights is null");
			} else {
				// With a team passed in, only that team's flights are listed; otherwise every
				// flight in the result.
				if (mTeam != null) {
					flightsList = response[0].filterFlightsByTeamId(mTeam);
				} else {
					flightsList = flights.result;
				}
				mFlightsAdapter = new CustomArrayAdapter<Flight>(mActivity, R.layout.list_item_mainmenu,
						R.id.row_title, flightsList);
				mListView.setAdapter(mFlightsAdapter);
				isTaskRunning = false;
			}
		}

		@Override
		public void onServiceError(String errorMessage) {
			Log.e(TAG, errorMessage);
			Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
			mActivity.hideLoadingIndicator();
			isTaskRunning = false;
		}
	};

	private Callback<StandingsModules> mStandingsModulesCallback = new Callback<StandingsModules>() {

		@Override
		public void onServiceSuccess(StandingsModules... response) {
			if ((response != null) && (response.length > 0)) {
				// On error nothing is stored, and onViewCreated already set the field to null, so
				// the next instance for this sport sends the request again.
				sStandingsModule = response[0].result;
			}
		}

		@Override
		public void onServiceError(String errorMessage) {
			Log.e(TAG, errorMessage);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each argument key is checked: one containing KEY_FRAGMENT_DATA_OBJECT holds a serialized
		// Team, and any other key makes the menu item be looked up by the int stored under
		// ARG_ITEM_ID.
		for (String key : getArguments().keySet()) {
			if (key.contains(Consts.KEY_FRAGMENT_DATA_OBJECT)) {
				mTeam = (Team) getArguments().getSerializable(key);
			} else {
				mItem = TournamentApp.getMainMenuContent().getItemMap()
						.get(getArguments().getInt(ARG_ITEM_ID));
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a MainMenuActivity; any other
		// activity throws ClassCastException here.
		mActivity = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_standings, container, false);

		if (mItem != null) {
			((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name
					.toUpperCase(Consts.LOCALE));
		}
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mSearchFilter = (EditText) rootView.findViewById(R.id.clearable_edit);
		mSearchFilter.setHint(R.string.type_to_filter);
		mSearchFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only filter once the flights have been loaded
				if (mFlightsAdapter != null && !isTaskRunning) {
					mFlightsAdapter.addAll(flightsList);
					mFlightsAdapter.notifyDataSetChanged();
					mFlightsAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Flight flight = mFlightsAdapter.getItem(position);
				// Passing the team lets the pool-play screen keep only the pools that contain that
				// team.
				if (mTeam != null) {
					mCallbacks.onFragmentListItemSelected(Consts.KEY_FRAGMENT_TAG + "_POOL",
							StandingsPoolPlayFragment.class, flight, mTeam);
				} else {
					mCallbacks.onFragmentListItemSelected(Consts.KEY_FRAGMENT_TAG + "_POOL",
							StandingsPoolPlayFragment.class, flight);
				}
			}

		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The request's only field, the selected tournament's id, is not read in this class, hence
		// the warning suppression.
		mFlightsRequest = new Request() {
			private static final long serialVersionUID = 2420137213562850756L;
			@SuppressWarnings("unused")
			private String tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
		};

		// newServiceTask also sets isTaskRunning, so the filter box does nothing until the flights
		// callback has run.
		mWebServiceTask = newServiceTask();
		mWebServiceTask.executeQuickly(mFlightsRequest);
		mActivity.showLoadingIndicator();

		final Integer sportid = TournamentApp.getCurrentlySelectedTournament().getSport_id();
		mStandingsModuleRequest = new Request() {
			private static final long serialVersionUID = 2420137293512450756L;
			@SuppressWarnings("unused")
			private String sportId = sportid.toString();
		};
		// The module request is sent only if no earlier instance has stored a result for this sport.
		if (sStandingsModule == null || !sportid.equals(sStandingsModuleSport)) {
			// another sport's module is not this one's
			sStandingsModule = null;
			// The sport is recorded before the response arrives, so a second instance for the same
			// sport created meanwhile still finds sStandingsModule null and requests again.
			sStandingsModuleSport = sportid;
			mStandingsModuleTask = newStandingsModuleTask();
			mStandingsModuleTask.executeQuickly(mStandingsModuleRequest);
		}
	}

	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		// Set when the task is created rather than when it executes, so any caller of
		// newServiceTask marks flights as loading.
		isTaskRunning = true;
		return new WebServiceTask<Request, Flights>(Operation.TOURNAMENT_FLIGHTS, Flights[].class,
				mFlightsCallback);

	}

	protected WebServiceTask<Request, ?> newStandingsModuleTask() {
		return new WebServiceTask<Request, StandingsModules>(Operation.TOURNAMENT_STANDINGS_MODULE,
				StandingsModules[].class, mStandingsModulesCallback, prepareStandingsModulesHeaders());
	}

	private Header[] prepareStandingsModulesHeaders() {
		// Current Unix time in whole seconds as a decimal string, e.g. 12345678 ms gives "12345";
		// the same string is sent as the timestamp header and fed to the key generator.
		String timeInSeconds = "" + (Calendar.getInstance().getTimeInMillis() / 1000);
		String authKey = AuthKeyGenerator.generateAuthKey2(timeInSeconds);
		// The auth key header is derived from the timestamp header's value, so both must come from
		// the same timeInSeconds.
		Header[] headers = new BasicHeader[] { new BasicHeader(Consts.HEADER_ACCEPT_NAME,
				"application/vnd.stat-ngin.v2,application/json"),
				new BasicHeader(Consts.AUTH_HEADER_API_TOKEN, Consts.API_TOKEN),
				new BasicHeader(Consts.AUTH_HEADER_CLIENT_ID, Consts.USER_SERVICE_OAUTH_IDENTIFIER),
				new BasicHeader(Consts.AUTH_HEADER_TIMESTAMP, timeInSeconds),
				new BasicHeader(Consts.AUTH_HEADER_KEY, authKey) };
		return headers;
	}
}
