/*
 * Shows pool standings for one flight and a popup for switching between its pools and brackets.
 * onCreate takes the Flight and an optional Team from the arguments and loads the bracket label
 * map, and onViewCreated sends a flight-stages request for that flight's id. The callback fills
 * the popup rows and the static indexes list in the same order, so a row position maps to a stage
 * and bracket, then shows the first pool or, if there is none, the popup. Picking a pool row
 * refills the list in place, while picking an elimination row opens StandingsBrackets.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.FlightStagesAdapter;
import com.brareno.android.tournament.gson.Bracket;
import com.brareno.android.tournament.gson.Flight;
import com.brareno.android.tournament.gson.FlightStageBase;
import com.brareno.android.tournament.gson.FlightStagePool;
import com.brareno.android.tournament.gson.FlightStageSingleElimination;
import com.brareno.android.tournament.gson.FlightStageStanding;
import com.brareno.android.tournament.gson.FlightStages;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.TeamRecords;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.utils.PlatformKeyMaps;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.requests.StandingsPoolPlayRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StandingsPoolPlayFragment extends BaseListFragment {
	private static final String TAG = StandingsPoolPlayFragment.class.getSimpleName();

	private Flight mFlight;
	protected FlightStages mFlightStages;
	/**
	 * Stages in server order; each Indexes.stageIndex is a position in this list.
	 */
	protected List<FlightStageBase> mFlightStagesList;
	private FlightStagesAdapter mFlightStagesAdapter;
	private ListView mListView;
	private AlertDialog mSwitchLayoutPopup;
	private TextView mTvSubTitle;
	private MainMenuActivity mActivity;

	private String mTitle;
	private StandingsPoolPlayRequest mStandingsRequest;
	/**
	 * Maps a bracket label to its display name; a label missing from it falls back to the
	 * bracket's flight stage name.
	 */
	private Map<String, String> mBracketLabelMap;

	/**
	 * One entry per popup row. stageIndex is the stage's position in mFlightStagesList. bracketIndex
	 * is the position within that stage's bracket list, and is 0 for pools.
	 */
	public class Indexes {
		public int stageIndex;
		public int bracketIndex;
		public String uiName;
	}

	/**
	 * Rebuilt by each successful flight-stages callback; being static it is shared by all
	 * instances, and the popup listener reads it by row position.
	 */
	public static List<Indexes> indexes;
	private String mFlightId;
	private Team mTeam = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are matched by value type, not by key: a Flight sets the title and flight id,
		// a Team sets mTeam, and anything else is ignored.
		if (getArguments().size() > 0) {
			for (String key : getArguments().keySet()) {
				Serializable argument = getArguments().getSerializable(key);
				if (argument instanceof Flight) {
					mFlight = (Flight) argument;
					mTitle = mFlight.getName();
					mFlightId = mFlight.getId();
				} else if (argument instanceof Team) {
					mTeam = (Team) argument;
				}
			}
		}
		// mActivity is already set here because onAttach runs before onCreate.
		mBracketLabelMap = PlatformKeyMaps.getBracketLabels(mActivity);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_standings_poolplay, container, false);

		if (mTitle != null) {
			((TextView) rootView.findViewById(R.id.tv_title)).setText(mTitle);
		}
		mTvSubTitle = (TextView) rootView.findViewById(R.id.tv_subtitle);
		mTvSubTitle.setText(getText(R.string.pool_play_subtitle));
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		rootView.findViewById(R.id.iv_arrows).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup exists only after stages have loaded; before that, tapping the arrows
				// does nothing.
				if (mSwitchLayoutPopup != null) {
					mSwitchLayoutPopup.show();
				}
			}
		});		

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mStandingsRequest = new StandingsPoolPlayRequest();
		mStandingsRequest.setFlightId(mFlightId);

		// An IllegalStateException is taken to mean this task has already been executed, so the
		// request is not repeated and no loading indicator is shown.
		try{
			mWebServiceTask.executeQuickly(mStandingsRequest);
			mActivity.showLoadingIndicator();
		} catch(IllegalStateException e){
			Log.v(TAG, "Already have called API, no need to repeat.");
		}
	}

	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		// The response is parsed as a FlightStages array, and the callback uses its first element.
		return new WebServiceTask<Request, FlightStages>(Operation.TOURNAMENT_FLIGHT_STAGES,
				FlightStages[].class, mFlightStagesCallback);
	}

	// --------------------------------------------------------------
	// Callbacks
	// --------------------------------------------------------------
	private Callback<FlightStages> mFlightStagesCallback = new Callback<FlightStages>() {

		@Override
		public void onServiceSuccess(FlightStages... response) {
			mActivity.hideLoadingIndicator();
			mFlightStages = response[0];
			mFlightStagesList = mFlightStages.getResult();

			List<String> popupNames = new ArrayList<String>();
			indexes = new ArrayList<Indexes>();

			// Each pool stage adds one popup row; each single-elimination stage adds one row per
			// bracket when brackets are allowed; stages of any other class add no row.
			for (int i = 0; i < mFlightStagesList.size(); i++) {
				FlightStageBase flightStage = mFlightStagesList.get(i);
				// add names for popup
				if (flightStage instanceof FlightStagePool) {
					popupNames.add(flightStage.getName());
					Indexes index = new Indexes();
					index.stageIndex = i;
					index.bracketIndex = 0;
					index.uiName = flightStage.getName();
					indexes.add(index);
				} else if (flightStage instanceof FlightStageSingleElimination) {
					// Brackets are listed only if both the tournament and the flight allow them; a
					// flight without microsite settings counts as allowing them.
					boolean tournamentBracketsAllowed = TournamentApp
							.getCurrentlySelectedTournament().getMicrositeSettings().getBrackets();
					boolean flightBracketsAllowed = true;
					if (mFlight.getMicrosite_settings() != null) {
						flightBracketsAllowed = mFlight.getMicrosite_settings().getBrackets();
					}

					if (tournamentBracketsAllowed && flightBracketsAllowed) {
						List<Bracket> brackets = ((FlightStageSingleElimination) flightStage)
								.getBrackets();
						boolean hasElimination = hasElimination(brackets);
						for (int j = 0; j < brackets.size(); j++) {
							Bracket bracket = brackets.get(j);
							String label = null;
							String labelDisplay = bracket.getLabelDisplay();
							// Label display may be null; then fall back to the label,
							// using upper_bracket for the main bracket when an elimination bracket exists.
							if (labelDisplay == null){
								label = bracket.getLabel();
								// For example, brackets labelled "main" and "elimination" with no
								// label display: "main" becomes "upper_bracket" before the label
								// map is consulted.
								if ("main".equals(label) && hasElimination){
									label = "upper_bracket";
								}
							} else {
								label = labelDisplay;
							}
							String name = null;
							if (mBracketLabelMap.containsKey(label)) {
								name = mBracketLabelMap.get(label);
							} else {
								name = bracket.getFlight_stage_name();
							}
							// A single bracket with a single game is titled with the flight stage name.
							if (brackets.size() == 1 && bracket.getBracket_rounds().size() == 1 &&
									bracket.getBracket_rounds().get(0).getBracket_nodes().size() == 1){
								name = flightStage.getName();
							}
							popupNames.add(name);
							Indexes index = new Indexes();
							index.stageIndex = i;
							index.bracketIndex = j;
							index.uiName = name;
							indexes.add(index);
						}
					}
				}
			}

			CharSequence[] popupNamesChars = new CharSequence[popupNames.size()];
			popupNames.toArray(popupNamesChars);
			// The listener's "which" indexes both popupNamesChars and indexes, which stay aligned
			// because every popup name was added together with its Indexes entry.
			mSwitchLayoutPopup = new AlertDialog.Builder(mActivity).setItems(popupNamesChars,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FlightStageBase flightStage = mFlightStagesList.get(indexes
									.get(which).stageIndex);
							String type = flightStage.getType();

							// The branch is chosen by the stage's type string, not its Java class;
							// for bracket rows the popup row position is what StandingsBrackets
							// receives.
							if (Consts.FLIGHT_STAGE_SINGLE_ELIMINATION.equals(type)
									|| Consts.FLIGHT_STAGE_DOUBLE_ELIMINATION.equals(type)) {
								final String title = popupNamesChars[which].toString();
								mActivity.startFragment(true, StandingsBrackets.class, title,
										mFlight, mFlightStages, which);
							} else if (Consts.FLIGHT_STAGE_POOL.equals(type)) {
								populatePoolPlayList((FlightStagePool) flightStage);
								mTvSubTitle.setText(flightStage.getName());
							}
							dialog.dismiss();
						}
					}).create();

			final FlightStagePool flightStagePool = getFirstPool(mFlightStagesList);
			// With no pool stage, the popup opens at once so the user can pick a bracket; it has
			// no rows if brackets were not allowed either.
			if (flightStagePool == null) {
				Log.w(TAG, "There are no pools!");
				if (mSwitchLayoutPopup != null) {
					mSwitchLayoutPopup.show();
				}
			} else {
				populatePoolPlayList(flightStagePool);
				mTvSubTitle.setText(flightStagePool.getName());
			}
		}

		@Override
		public void onServiceError(String errorMessage) {
			Log.e(TAG, errorMessage);
			Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
			mActivity.hideLoadingIndicator();
		}
	};
	
	// --------------------------------------------------------------
	// Private Methods
	// --------------------------------------------------------------
	private void populatePoolPlayList(FlightStagePool flightStagePool){
		List<FlightStageStanding> pools = new ArrayList<FlightStageStanding>();
		// Standings come as a single node; collect its child nodes into a list
		FlightStageStanding standings = flightStagePool.getStandings();
		// A pool stage without standings, or with no child nodes, leaves the list empty.
		if (standings != null){
			List<FlightStageStanding> poolNodes = standings.getChildNodes();
			if (poolNodes != null && poolNodes.size() > 0){
				// Each of a node's team records whose team id matches the team adds that node,
				// which leaves only the pools that contain the team.
				if (mTeam != null) {
					// get the team standings
					for(FlightStageStanding node : poolNodes){
						for(TeamRecords teamRecord : node.getTeamRecords()){
							if (teamRecord.getTeam_id().equals(mTeam.getId())){
								pools.add(node);
							}
						}
					}
				} else {
					pools.addAll(poolNodes);
				}
			}
		}
		// Don't draw standings if the tournament or flight doesn't allow them
		boolean tournamentStandingsAllowed = TournamentApp.getCurrentlySelectedTournament().getMicrositeSettings().getStandings();
		boolean flightStandingsAllowed = true;
		if (mFlight.getMicrosite_settings() != null){
			flightStandingsAllowed = mFlight.getMicrosite_settings().getStandings(); 
		}
		// Both settings must allow standings, a flight without microsite settings counting as
		// allowing them; otherwise the list keeps its previous adapter.
		if (tournamentStandingsAllowed && flightStandingsAllowed)
		{
			mFlightStagesAdapter = new FlightStagesAdapter(mActivity, pools, mTeam);
			mListView.setAdapter(mFlightStagesAdapter);
			mFlightStagesAdapter.notifyDataSetChanged();
		} else {
			Log.i(TAG, "We don't have tournamentStandings and flightStandings permission");
		}
		pools.clear();
	}

	private FlightStagePool getFirstPool(List<FlightStageBase> flightStageBases) {
		// Returns null for a null or empty list, and also when no stage's type string equals the
		// pool type; otherwise the first pool in list order.
		if (flightStageBases == null || flightStageBases.size() == 0) {
			return null;
		}

		for (FlightStageBase flightStageBase : flightStageBases) {
			String type = flightStageBase.getType();
			if (Consts.FLIGHT_STAGE_POOL.equals(type)) {
				return (FlightStagePool) flightStageBase;
			}
		}
		return null;
	}

	private boolean hasElimination(List<Bracket> brackets) {
		boolean ret = false;
		// Only the raw label is checked, not the label display; the loop stops at the first
		// "elimination" match.
		for(Bracket bracket : brackets){
			if ("elimination".equals(bracket.getLabel())){
				ret = true;
				break;
			}
		}
		return ret;
	}
}
