/*
 * Loads tournament data for the splash screen in two chained web calls. The mobile-products call
 * runs first; its success callback stores the payload and site id, then copies org id and date
 * bounds into mRequestTournaments. It then starts the tournaments call, because newServiceTask
 * picks that task once org_id is no longer -1. The tournaments callback picks the tournament whose
 * start is nearest to now and makes it the current one. It then fills the menu content, checks
 * write permission when logged in, and reports the result to mCallbacks.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.content.SlidingMenuContent;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.gson.MobileProducts;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.Tournaments;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.callbacks.CanWriteCallback;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.requests.CanWriteRequest;
import com.brareno.android.tournament.webservices.requests.TournamentsRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This Fragment is used for retriving and displaying the tournament splash screen.
 *
 */
public class SplashFragment extends BaseWebTaskFragment {
	private static final String TAG = SplashFragment.class.getSimpleName();
	/**
	 * Static and shared across instances; it turns false only when the tournaments call returns an
	 * empty list, and nothing shown sets it back.
	 */
	public static boolean isTournamentsAvailable = true;

	/**
	 * Returns the tournament with the smallest absolute distance from currentDate to its start,
	 * whether before or after. For example, starts 3 days before and 5 days after now give
	 * distances of 3 and 5 days, so the earlier one wins. Returns null for an empty list.
	 */
	public static Tournament getNearestTournament(Tournaments tournaments,
			Date currentDate) {

		// Only the calendar date is read, so every start counts as midnight in the device's
		// default time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Consts.LOCALE);
		Tournament nearestTournament = null;
		// -1 marks "nothing seen yet", since a real distance from Math.abs is never negative.
		long minDiff = -1;
		long currentTime = currentDate.getTime();
		for (int i = 0; i < tournaments.getResult().size(); i++) {
			Tournament tournament = tournaments.getResult().get(i);
			try {
				Date date = sdf.parse(tournament.getStart_date());

				long diff = Math.abs(currentTime - date.getTime());
				// The strict comparison keeps the first of several tournaments that are equally
				// near.
				if (minDiff == -1L || diff < minDiff) {
					minDiff = diff;
					nearestTournament = tournament;
				}

			} catch (ParseException e) {
				e.printStackTrace();
				// A single unparsable start date makes the first tournament in the list the
				// result, whatever was picked so far, and ends the search.
				nearestTournament = tournaments.getResult().get(0);
				break;
			}

		}
		return nearestTournament;
	}

	// Needs mActivity
	private void noTournamentDataToast(String errorMessage) {
		Toast.makeText(mActivity, errorMessage, Toast.LENGTH_LONG).show();
	}

	public CanWriteRequest mCanWriteRequest;

	/**
	 * org_id -1 means the mobile-products step has not supplied an org yet; newServiceTask depends
	 * on this value.
	 */
	public TournamentsRequest mRequestTournaments = new TournamentsRequest(null,
			null, -1);

	private Activity mActivity;

	/**
	 * An empty request that starts the first call, before any org id is known.
	 */
	private Request defaultRequest = new Request() {

		private static final long serialVersionUID = 3056603884316564099L;
	};

	private Callback<MobileProducts> callbackMobileProducts = new Callback<MobileProducts>() {

		@Override
		public void onServiceSuccess(final MobileProducts... response) {
			final MobileProducts mobileProducts = response[0];
			int orgId = -1;
			String start_after = null, start_before = null;
			// The payload is used only when success is exactly TRUE and a payload exists.
			// Otherwise orgId stays -1 and only a toast is shown.
			if ((mobileProducts.getSuccess() != null)
					&& (mobileProducts.getSuccess() == true)
					&& (mobileProducts.getPayload() != null)) {
				TournamentApp.setMobileProductsPayload(mobileProducts
						.getPayload());
				// Only the first site id in the payload is saved.
				TournamentPrefs.saveSiteId(mActivity, String
						.valueOf((mobileProducts.getPayload().getSite_ids()[0])));
				orgId = mobileProducts.getPayload().getOrg_id();
				start_after = mobileProducts.getPayload()
						.getTournaments_start_date();
				start_before = mobileProducts.getPayload()
						.getTournaments_end_date();
			}

			if (orgId == -1) {
				noTournamentDataToast(getSherlockActivity().getString(
						R.string.couldn_t_fetch_tournament_data_));

			} else {
				// These must be set before onMobileProductsReceived, because newServiceTask checks
				// org_id to select the tournaments task.
				mRequestTournaments.org_id = orgId;
				mRequestTournaments.start_after = start_after;
				mRequestTournaments.start_before = start_before;

				onMobileProductsReceived();
			}
		}

		@Override
		public void onServiceError(final String errorMessage) {
			noTournamentDataToast(errorMessage);
		}
	};

	private Callback<Tournaments> callbackTournaments = new Callback<Tournaments>() {

		@Override
		public void onServiceSuccess(final Tournaments... response) {
			Intent nullTourney = new Intent(getActivity(),
					MainMenuActivity.class);
			final Tournaments tournaments = response[0];
			Log.v("SplashFragment", "pulled tournaments, num = "
					+ tournaments.getResult().size());
			// With no tournaments, a toast is shown, the main menu opens anyway, and two menu
			// items are dropped.
			if (tournaments.getResult().size() < 1) {
				noTournamentDataToast(getSherlockActivity().getString(
						R.string.couldn_t_fetch_tournament_data_));
				startActivity(nullTourney);
				// Index 2 is removed before index 1 so that the first removal does not shift the
				// second item's position.
				SlidingMenuContent.ITEMS.remove(2);
				SlidingMenuContent.ITEMS.remove(1);
				isTournamentsAvailable = false;
			}

			if (tournaments.getResult().size() >= 1) {
				TournamentApp.setTournaments(tournaments);

				final Tournament nearestTournament = getNearestTournament(
						tournaments, new Date(System.currentTimeMillis()));

				TournamentApp.setCurrentlySelectedTournament(nearestTournament);

				if (TournamentPrefs.isLoggedIn()) {
					mCanWriteRequest = new CanWriteRequest();
					mCanWriteRequest.tournament_id = nearestTournament.getId();
					// Replaces the current task with one built from the write-permission template.
					// Its result goes to callbackCanWrite, created in onAttach.
					mWebServiceTask  = WebServiceTask.newInstance(getWritePermissionTask);
					mWebServiceTask.executeQuickly(mCanWriteRequest);
				} else {
					// Logged-out users get write permission false for this tournament, with no
					// network call.
					TournamentPrefs.setTourneyWritePermission(mActivity,
							nearestTournament.getId(), false);
				}

				TournamentApp.getMainMenuContent().populateMainMenu(
						nearestTournament);
				// Manually Populate My Teams Information
				TournamentApp.getMyTeamsContent().populateDetailContent(
						nearestTournament);
				// set display brackets boolean
				TournamentApp.setShouldDisplayBrackets(nearestTournament
						.getMicrositeSettings().getBrackets());
				// The listener is told only on the non-empty path, after all content for the
				// chosen tournament has been filled.
				mCallbacks.onWebTaskDone(
					tournaments);
			}
		}

		@Override
		public void onServiceError(String errorMessage) {
			noTournamentDataToast(getSherlockActivity().getString(
					R.string.couldn_t_fetch_tournament_data_));
		}

	};

	private CanWriteCallback callbackCanWrite;

	private WebServiceTask<Request, MobileProducts> getMobileProductsTask = new WebServiceTask<Request, MobileProducts>(
			Operation.MOBILE_PRODUCTS, MobileProducts[].class,
			callbackMobileProducts, super.prepareNginHeaders());

	private WebServiceTask<Request, Tournaments> getTournamentsTask = new WebServiceTask<Request, Tournaments>(
			Operation.TOURNAMENTS, Tournaments[].class, callbackTournaments,
			super.prepareUnAuthHeaders());

	private WebServiceTask<Request, CanWrite> getWritePermissionTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Built here, where the activity is known.
		callbackCanWrite = new CanWriteCallback(mActivity);
		getWritePermissionTask = new WebServiceTask<Request, CanWrite>(
				Operation.CAN_WRITE, CanWrite[].class, callbackCanWrite,
				super.prepareAuthHeaders(mActivity));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs with the empty request while org_id is still -1, which is the mobile-products step.
		mWebServiceTask.executeQuickly(defaultRequest);
		SlidingMenuContent.init(this.getString(R.string.home),
				this.getString(R.string.search),
				this.getString(R.string.my_teams),
				this.getString(R.string.settings));
	}

	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		// The choice rests only on org_id: -1 gives a task built from the mobile-products
		// template, and any other value gives one built from the tournaments template.
		return (this.mRequestTournaments.org_id != -1) ? WebServiceTask
				.newInstance(getTournamentsTask)
				: WebServiceTask.newInstance(getMobileProductsTask);
	}

	/**
	 * Called after mRequestTournaments has been filled, so newServiceTask chooses the tournaments
	 * task and this request carries the org and date range.
	 */
	public void onMobileProductsReceived() {
		mWebServiceTask = newServiceTask();
		mWebServiceTask.executeQuickly(this.mRequestTournaments);
	};
}
