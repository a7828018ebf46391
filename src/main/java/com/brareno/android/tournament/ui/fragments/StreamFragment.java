/*
 * Loads and lists the stream items of the tournament currently selected in TournamentApp. onAttach
 * keeps the host activity, onCreateView finds the list view, and onViewCreated shows the host's
 * loading indicator and starts a TOURNAMENT_STREAM task for that tournament, the event page node
 * and the current local time. The task reports back through mStreamCallback, which hides the
 * indicator and, on success, replaces the list adapter with one built from the returned items; an
 * error leaves the list as it was. onAttach must run before onViewCreated, because the callbacks
 * and the request setup use mActivity.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.StreamAdapter;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.requests.StreamRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * A list fragment showing the stream of the currently selected tournament.
 */
public class StreamFragment extends BaseListFragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Read by onViewCreated and by both callback methods to show and hide the host's loading
     * indicator.
     */
    private MainMenuActivity mActivity;

    private ListView mListView;
    private StreamAdapter mStreamAdapter;

    /**
     * Holds the array from the latest successful response.
     */
    private BaseStreamItem[] mStreamItems;

    // server requests
    private Header[] mHeaders = prepareHeaders();

    /**
     * Built anew on each onViewCreated, so recreating the view sends a fresh request with the
     * then-current time.
     */
    private StreamRequest mStreamRequest;

    // tournament stream callback
    private Callback<BaseStreamItem> mStreamCallback = new Callback<BaseStreamItem>() {

        @Override
        public void onServiceError(String error) {
            mActivity.hideLoadingIndicator();
        }

        @Override
        public void onServiceSuccess(BaseStreamItem... response) {
            mActivity.hideLoadingIndicator();

            mStreamItems = response;
            // Copied into a new ArrayList rather than the fixed-size Arrays.asList view, so the
            // adapter gets a resizable list separate from the mStreamItems array.
            List<BaseStreamItem> items = new ArrayList<BaseStreamItem>();
            items.addAll(Arrays.asList(mStreamItems));
            // A new adapter is created for every response instead of the old one being updated.
            mStreamAdapter = new StreamAdapter(mActivity, items);
            mListView.setAdapter(mStreamAdapter);
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StreamFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than a MainMenuActivity.
        mActivity = (MainMenuActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stream, container, false);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setDividerHeight(0);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // show loading ui
        mActivity.showLoadingIndicator();

        // get currently selected tournament
        Tournament tourney = TournamentApp.getCurrentlySelectedTournament();

        // mWebServiceTask is inherited; newServiceTask below wires it to the stream callback and
        // the headers prepared when the fragment was built.
        mWebServiceTask = newServiceTask();
        // get date and format
        SimpleDateFormat sdf = new SimpleDateFormat(Consts.DATE_FORMAT, Consts.LOCALE);
        // Uses the device's default time zone, so the end time sent follows the local clock.
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        String dateString = sdf.format(new Date());

        // Sends the selected tournament's id, the event page node constant as a decimal string,
        // and the formatted current time.
        mStreamRequest = new StreamRequest(
                tourney.getId(),
                Integer.toString(Consts.EVENT_PAGE_NODE_ID),
                dateString);

        // start up service
        mWebServiceTask.executeQuickly(mStreamRequest);
    }

    /**
     * @return the current time formatted with {@link Consts#DATE_FORMAT}
     */
    public String getFormattedDate() {
        // Same pattern as the request date but without setting a time zone, so the formatter falls
        // back to the default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Consts.DATE_FORMAT, Consts.LOCALE);
        Calendar cal = Calendar.getInstance();
        String currentTimestamp = dateFormat.format(cal.getTime());

        return currentTimestamp;
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        // Each call builds a new task that parses the response as a BaseStreamItem array and hands
        // it to mStreamCallback.
        return new WebServiceTask<Request, BaseStreamItem>(
                Operation.TOURNAMENT_STREAM, BaseStreamItem[].class, mStreamCallback, mHeaders);
    }
}
