/*
 * Shows one single-elimination bracket of a flight stage in a child fragment, with a popup dialog
 * for switching to other pool or bracket views. The arguments supply the selected position
 * (mSelected) and the full FlightStages. That position is looked up in the static list
 * StandingsPoolPlayFragment.indexes, which gives the stage and bracket indexes. onCreateView
 * builds the popup from the stages, and onStart installs the chosen bracket and sets the subtitle
 * from the popup names. The popup positions and the entries of StandingsPoolPlayFragment.indexes
 * must line up one to one.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.Bracket;
import com.brareno.android.tournament.gson.BracketRound;
import com.brareno.android.tournament.gson.FlightStageBase;
import com.brareno.android.tournament.gson.FlightStagePool;
import com.brareno.android.tournament.gson.FlightStageSingleElimination;
import com.brareno.android.tournament.gson.FlightStageStanding;
import com.brareno.android.tournament.gson.FlightStages;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.utils.PlatformKeyMaps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class StandingsBrackets extends SherlockFragment {

	private MainMenuActivity mActivity;
	private List<BracketRound> bracketRounds;
	private int mStageIndex;
	private static final String TAG = StandingsBrackets.class.getSimpleName();
	/**
	 * Both formats are static and shared, and formatStartTime resets their time zone on each call.
	 */
	private static SimpleDateFormat jsonDateFormat = new SimpleDateFormat(
			Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
	private static SimpleDateFormat bracketDateFormat = new SimpleDateFormat(
			"MMM dd @ h:mma", Consts.LOCALE);

	/**
	 * Parses startTime in the tournament time zone, adds that zone's offset at the parsed instant,
	 * and formats in the same zone. The result is therefore shifted by the offset: with an offset
	 * of -5 hours, a parsed 2:00PM is shown as 9:00AM.
	 */
	public static String formatStartTime(String startTime) throws ParseException {
		Calendar c = Calendar.getInstance(TournamentApp.getTimeZone(),
				Consts.LOCALE);
		c.setLenient(true);
		jsonDateFormat.setTimeZone(TournamentApp.getTimeZone());
		c.setTimeZone(TournamentApp.getTimeZone());

		c.setTimeInMillis(jsonDateFormat.parse(startTime).getTime()
				+ TournamentApp.getTimeZone().getOffset(
						jsonDateFormat.parse(startTime).getTime()));
		bracketDateFormat.setTimeZone(TournamentApp.getTimeZone());

		return bracketDateFormat.format(c.getTime());
	}

	private Integer mSelected = null;
	private TextView mTvSubTitle;
	private FlightStages mFlightStages;
	private BracketStandingsFragment mBracketFragment;
	private Bracket mCurBracket;
	private AlertDialog mSwitchLayoutPopup;
	private CharSequence[] mPopupNamesChars;
	private ViewGroup rootView;
	private Map<String, String> mBracketLabelMap;
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only argument keys that contain KEY_FRAGMENT_DATA_OBJECT are read. An Integer value
		// becomes the selected position, and a FlightStages value becomes the stage data.
		for (String key : getArguments().keySet()) {
			if (key.contains(Consts.KEY_FRAGMENT_DATA_OBJECT)) {
				if (getArguments().get(key) instanceof Integer) {
					mSelected = (Integer) getArguments().get(key);
				}
				if (getArguments().get(key) instanceof FlightStages) {
					mFlightStages = (FlightStages) getArguments().get(key);
				}
			}
		}
		// Relies on onAttach having set mActivity, which happens before onCreate.
		mBracketLabelMap = PlatformKeyMaps.getBracketLabels(mActivity);
		if (bracketRounds == null) {
            Log.w(TAG, "No bracket rounds");
		}

	}

	/**
	 * Builds the popup names in stage order: one entry per pool stage and one per bracket of each
	 * single-elimination stage. Elimination stages are included only when bracket display is on.
	 * Other stage types add nothing.
	 */
	private void createNavigationPopup(final List<FlightStageBase> flightStages) {
		// create array of pool and bracket names
		List<String> popupNames = new ArrayList<String>();
		List<FlightStageStanding> pools = new ArrayList<FlightStageStanding>();
		for (FlightStageBase flightStage : flightStages) {
			// pool play
			if (flightStage instanceof FlightStagePool) {
				popupNames.add(flightStage.getName());
				FlightStageStanding standings = ((FlightStagePool) flightStage)
						.getStandings();
				if (standings != null) {
					List<FlightStageStanding> poolNodes = standings
							.getChildNodes();
					if ((poolNodes != null) && (poolNodes.size() > 0)) {
						pools.addAll(poolNodes);
					}
				}
			}
			// single elim
			else if ((flightStage instanceof FlightStageSingleElimination)
					&& TournamentApp.getShouldDisplayBrackets()) {
				List<Bracket> brackets = ((FlightStageSingleElimination) flightStage)
						.getBrackets();
				boolean hasElimination = hasElimination(brackets);
				for (Bracket bracket : brackets) {
					String labelDisplay = bracket.getLabelDisplay();
					if (labelDisplay == null) {
						labelDisplay = bracket.getLabel();
						// A bracket labelled "main" is shown as "upper_bracket" only when a
						// sibling bracket in the same stage is labelled "elimination".
						if ("main".equals(labelDisplay) && (hasElimination)) {
							labelDisplay = "upper_bracket";
						}
					}

					String popupName = mBracketLabelMap.containsKey(labelDisplay) ? mBracketLabelMap
							.get(labelDisplay) : bracket.getFlight_stage_name();

					// if the stage has only one bracket AND that bracket has
					// one round AND that round has one bracket node, show the
					// name of the stage, otherwise show the label map value or,
					// if the label isn't mapped, the flight stage name
					if ((brackets.size() == 1)
							&& (bracket.getBracket_rounds().size() == 1)
							&& (bracket.getBracket_rounds().get(0)
									.getBracket_nodes().size() == 1)) {
						popupName = flightStage.getName();
					}
					popupNames.add(popupName);
				}
			}
		}
		mPopupNamesChars = new CharSequence[popupNames.size()];
		popupNames.toArray(mPopupNamesChars);

		mSwitchLayoutPopup = new AlertDialog.Builder(mActivity).setItems(
				mPopupNamesChars, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The clicked position is mapped through StandingsPoolPlayFragment.indexes
						// to a stage index and, for brackets, a bracket index.
						FlightStageBase flightStage = flightStages
								.get(StandingsPoolPlayFragment.indexes
										.get(which).stageIndex);
						mSelected = which;
						String type = flightStage.getType();

						if (Consts.FLIGHT_STAGE_SINGLE_ELIMINATION.equals(type)
								|| Consts.FLIGHT_STAGE_DOUBLE_ELIMINATION.equals(type)) {
							// Double-elimination stages are also cast to
							// FlightStageSingleElimination here.
							Bracket bracket = ((FlightStageSingleElimination) flightStage)
									.getBrackets().get(
											StandingsPoolPlayFragment.indexes
													.get(which).bracketIndex);
							// The tag joins the popup name and the bracket label, such as
							// "<name>_main", so each bracket gets its own fragment entry.
							String fragmentTag = mPopupNamesChars[which]
									.toString()
									+ "_" + bracket.getLabel();

							mCurBracket = bracket;
							if (mActivity.startFragmentIfExists(
									StandingsBrackets.class, fragmentTag,
									mFlightStages, which)) {

							}
						} else if (Consts.FLIGHT_STAGE_POOL.equals(type)) {

							// With flag 0, every back-stack entry above the pool entry is popped,
							// but the pool entry itself stays.
							mActivity.getSupportFragmentManager()
									.popBackStackImmediate(
											Consts.KEY_FRAGMENT_TAG + "_POOL",
											0);

						}

						dialog.dismiss();
					}
				}).create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_standings_brackets, container, false);
		this.inflater = inflater;
		// Needs mSelected from the arguments; its indexes entry gives the stage to display.
		mStageIndex = StandingsPoolPlayFragment.indexes.get(mSelected).stageIndex;

		(rootView.findViewById(R.id.iv_arrows))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mSwitchLayoutPopup.show();
					}
				});

		mTvSubTitle = (TextView) rootView.findViewById(R.id.tv_subtitle);

		// The popup is built before onStart, because setupFragment reads mPopupNamesChars for the
		// subtitle.
		createNavigationPopup(mFlightStages.getResult());

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		setupFragment();

	}

	private void setupFragment() {

		// The stage at mStageIndex must be a single-elimination stage, or this cast fails.
		final FlightStageSingleElimination eliminationStage = (FlightStageSingleElimination) mFlightStages
				.getResult().get(mStageIndex);

		// On first display, the bracket comes from the selected position's bracket index. Later
		// calls reuse the bracket picked from the popup.
		if (mCurBracket == null) {
			if ((eliminationStage.getBrackets() != null)
					&& (eliminationStage.getBrackets().size() > 0)) {
				Bracket bracket = eliminationStage
						.getBrackets()
						.get(StandingsPoolPlayFragment.indexes.get(mSelected).bracketIndex);
				if (bracket != null) {
					mCurBracket = bracket;
					setupNewBracket(bracket);
				}
			}
		}
		else {
			setupNewBracket(mCurBracket);
		}

		String stageName = mBracketLabelMap.containsKey(mCurBracket.getLabel()) ? mBracketLabelMap
				.get(mCurBracket.getLabel()) : eliminationStage.getName();

		// The subtitle is the popup name at the selected position, so it matches the dialog entry.
		mTvSubTitle.setText(mPopupNamesChars[mSelected]);

	}

	/**
	 * Adds the bracket fragment when the container is empty and replaces it otherwise, so the
	 * container holds at most one. Each call creates a new fragment.
	 */
	private void setupNewBracket(Bracket bracket) {
		FragmentManager fm = getChildFragmentManager();
		Fragment curFrag = fm.findFragmentById(R.id.fl_bracket_fragment_container);

		mBracketFragment = new BracketStandingsFragment();
		if (curFrag == null) {
			fm.beginTransaction()
					.add(R.id.fl_bracket_fragment_container, mBracketFragment)
					.commit();
		} else {

			fm.beginTransaction()
					.replace(R.id.fl_bracket_fragment_container, mBracketFragment)
					.commit();
		}

		mBracketFragment.setData(bracket);
	}

	/**
	 * True when any bracket has the exact label "elimination"; an empty list gives false.
	 */
	private boolean hasElimination(List<Bracket> brackets) {
		boolean ret = false;
		for (Bracket bracket : brackets) {
			if ("elimination".equals(bracket.getLabel())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainMenuActivity, since the popup uses its startFragmentIfExists.
		mActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so the fragment no longer holds the activity.
		mActivity = null;
	}

}
