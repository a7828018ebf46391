/*
 * Loads the current tournament's announcements from the web service, sorts them and shows them in
 * a list whose taps open a detail fragment. Request headers are chosen once at construction,
 * authenticated when the user may write to the tournament. A String argument names an announcement
 * to open straight after the first successful load. The fragment is retained across configuration
 * changes, refresh cancels any running task and starts a new load, and crudSelected opens the edit
 * form with a blank announcement.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.AnnouncementAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Announcement;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * Displays a list of announcements of the current event/tournament that the
 * user is viewing
 */
public class AnnouncementsFragment extends BaseListFragment implements
        CrudFragment, RefreshableFragment {

    public static final String ARG_ITEM_ID = "item_id";
    private BaseMenuItem mItem;
    private Announcement[] mAnnouncements;
    private ListView mListView;
    private AnnouncementAdapter mAnnouncementAdapter;
    private MainMenuActivity mMainActivity;
    /**
     * Id of the announcement to open once the list arrives; null when the fragment was not opened
     * for a specific item.
     */
    private String mAnnouncementToView = null;
    private Header[] mHeaders;

    /**
     * The header choice is made here, once; a change of write permission later does not change the
     * headers of this instance.
     */
    public AnnouncementsFragment() {
        if (TournamentApp.hasWritePermissionCurrentTournament()) {
            mHeaders = WebServiceUtils.prepareAuthNginHeaders(TournamentApp.getContext());
        } else {
            mHeaders = prepareHeaders();
        }
    }

    /*
     * find the item and call out to mainactivity to launch new fragment.
     */
    private void findAnnouncementById(Announcement[] response) {
        // Opens the first announcement whose id matches; when none matches nothing is opened and
        // the list stays shown.
        for (Announcement item : response) {
            if (item.getId().equals(mAnnouncementToView)) {
                mMainActivity.startFragment(AnnouncementDetailsFragment.class,
                        item);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fetched announcements, headers and pending id across
        // activity recreation.
        setRetainInstance(true);

        // Clear the pending announcement to view in prefs
        TournamentPrefs.clearAnnouncementToView(getActivity());
        // User came from a deep link.
        for (String key : getArguments().keySet()) {
            // Any String argument is taken as the id to open; non-String arguments are ignored,
            // and with several Strings the last one iterated wins.
            if (getArguments().get(key) instanceof String) {
                mAnnouncementToView = (String) getArguments().get(key);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_announcements,
                container, false);

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(mMainActivity
                .getString(R.string.cap_announcements));
        // The list uses the platform list id so the base list fragment can find it.
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions refer to the sorted list held by the adapter, not to the server order
                // in mAnnouncements.
                Announcement announcement = mAnnouncementAdapter
                        .getItem(position);
                mCallbacks.onFragmentListItemSelected(
                        AnnouncementDetailsFragment.class, announcement);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading is started once the view exists, because the success callback sets the adapter
        // on mListView.
        loadAnnouncements();
    }

    private void loadAnnouncements() {

        mMainActivity.showLoadingIndicator();

        // A new request is built for each load so it carries the site and tournament selected at
        // that moment.
        mAnnouncementsRequest = new Request() {
            private static final long serialVersionUID = -2049647904601685866L;
            private String siteId = ""
                    + TournamentApp.getMobileProductsPayload().getSite_ids()[0];
            private String tournamentId = "" + TournamentApp.getCurrentlySelectedTournament().getId();
        };
        mWebServiceTask.executeQuickly(mAnnouncementsRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only users with write permission on the current tournament get the edit action that
        // leads to crudSelected.
        if (TournamentApp.hasWritePermissionCurrentTournament()) {
            mMainActivity.showEditIcon();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mMainActivity.hideEditIcon();

    }

    private Request mAnnouncementsRequest;

    private Callback<Announcement> mAnnouncementsCallback = new Callback<Announcement>() {

        public void onServiceError(String errorMessage) {
            mMainActivity.hideLoadingIndicator();
        }

        public void onServiceSuccess(Announcement... response) {
            mMainActivity.hideLoadingIndicator();
            // mAnnouncements keeps the server order; the sort below works on a copy.
            mAnnouncements = response;

            // sort these bad boys
            List<Announcement> list = new ArrayList<Announcement>();
            // The copy into an ArrayList gives a list that sorting and the adapter's clear can
            // change without touching the response array.
            list.addAll(Arrays.asList(mAnnouncements));
            Collections.sort(
                    list,
                    new Announcement.AnnouncementComparator(TournamentApp
                            .hasWritePermissionCurrentTournament()));

            mAnnouncementAdapter = new AnnouncementAdapter(getActivity(), list);
            mListView.setAdapter(mAnnouncementAdapter);

            // Are we looking at a specific item from a deeplink?
            if (mAnnouncementToView != null) {
                // The lookup runs over the unsorted response, so the id match does not depend on
                // the sort.
                findAnnouncementById(response);
                // opened once: later loads (back to the list, refresh) stay on the list
                mAnnouncementToView = null;
            }
        }
    };

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        // Each task is bound to the list callback and to the headers chosen in the constructor.
        return new WebServiceTask<Request, Announcement>(
                Operation.TOURNAMENT_ANNOUNCEMENTS, Announcement[].class,
                mAnnouncementsCallback, mHeaders);
    }

    public void crudSelected() {
        // A new Announcement is passed; the edit fragment treats it as a create when its creation
        // date is empty.
        mMainActivity.startFragment(AnnouncementEditFragment.class,
                new Announcement());
    }

    @Override
    public void refresh() {
        // the adapter only exists after a successful load
        if (mAnnouncementAdapter != null) {
            mAnnouncementAdapter.clear();
        }
        // A fresh task is built for each refresh rather than reusing the one from the previous
        // load, which is cancelled first in case it is still running.
        if (mWebServiceTask != null) {
            mWebServiceTask.cancel(true);
        }
        mWebServiceTask = newServiceTask();
        loadAnnouncements();
    }
}
