package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.EventsAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Event;
import com.brareno.android.tournament.gson.Events;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.requests.EventsRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.Header;

/**
 * A list fragment representing a list of Events.
 *
 */
public class EventsFragment extends BaseListFragment {
	public static final String ARG_ITEM_ID = "item_id";

	private BaseMenuItem mItem;
	private ListView mListView;
	private Events mEvents;
	private EventsAdapter mEventsAdapter;
	private TextView mTvLoading;
	private EventsRequest mEventsRequest;
	private boolean mIsTaskRunning;
    private MainMenuActivity mMainActivity;

	/**
	 * Built once at construction time and reused by every task this fragment creates.
	 */
	private Header[] mHeaders = prepareHeaders();

	/**
	 * The web service callback that will handle the results from the web
	 * service call.
	 */
	private Callback<Events> mEventsCallback = new Callback<Events>() {
		@Override
		public void onServiceSuccess(Events... response) {
			mMainActivity.hideLoadingIndicator();
			mTvLoading.setVisibility(View.GONE);
			// The first response (mEvents still null) is stored and gets a new adapter. Later
			// responses are appended as further pages and release the paging lock.
			if (mEvents != null) {
				// Assumes the response array has at least one element.
				setListAdapter(response[0]);
				mIsTaskRunning = false;
		    } else {
		    	mEvents = response[0];
				setListAdapter(null);
		    }
		}

		@Override
		public void onServiceError(String errorMessage) {
			mMainActivity.hideLoadingIndicator();
			mTvLoading.setVisibility(View.GONE);
			// A failed page releases the paging lock and is asked for again on the next scroll.
			if (mIsTaskRunning) {
				mEventsRequest.skip = (Integer.parseInt(mEventsRequest.skip) - Consts.EVENT_QUERY_ITEM_COUNT) + "";
				mIsTaskRunning = false;
			}
		}
	};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a MainMenuActivity as well as the OnListItemSelected required by
        // the base class.
        mMainActivity = (MainMenuActivity) activity;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps loaded events, the adapter and the paging offset across configuration changes.
		setRetainInstance(true);

		// Look up the menu item specified by the fragment arguments.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = TournamentApp.getMainMenuContent().getItemMap()
					.get(getArguments().getInt(ARG_ITEM_ID));
		}
	}

	/**
	 * The first load uses the activity's indicator; later pages show the inline loading text
	 * instead.
	 */
	protected void callGetEventsTask(Request request, boolean useIndeterminateProgress) {
		if(useIndeterminateProgress){
			mMainActivity.showLoadingIndicator();
		} else {
			mTvLoading.setVisibility(View.VISIBLE);
		}
		
		// Each request gets a freshly created task.
		mWebServiceTask = newServiceTask();
		mWebServiceTask.executeQuickly(request);
	}

	protected String getFormattedDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(Consts.DATE_FORMAT, Consts.LOCALE);
		return dateFormat.format(Calendar.getInstance().getTime());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_events,
				container, false);
		
		// Show menu item title, if supplied
		if (mItem != null)
			((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name.toUpperCase(Consts.LOCALE));

		// Get the list view for the fragment
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		
		// Attach item listener
		mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Event event = (Event) parent.getItemAtPosition(position);
				
				// Notify listeners
				mCallbacks.onFragmentListItemSelected(EventDetailsFragment.class, event);
			}
		});

		mListView.setOnScrollListener(mOnScrollListener);
		mTvLoading = (TextView) rootView.findViewById(R.id.tv_loading);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A retained instance (after a rotation) lists the events it already has in the new view. A
		// page that onDetach cancelled counts as failed, so the next scroll asks for it again.
		if (mEvents != null) {
			setListAdapter(null);
			mEventsCallback.onServiceError(null);
			return;
		}
		mEventsRequest = new EventsRequest(Consts.EVENT_PAGE_NODE_ID + "", "0", Consts.EVENT_QUERY_ITEM_COUNT + "");
		callGetEventsTask(mEventsRequest, true);
	}

	
	/**
	 * Returns null for null or empty input. Otherwise it returns the events with date headers (id
	 * "-1") inserted, assuming events are in ascending time order.
	 */
	private List<Event> formatResults(List<Event> events) throws ParseException {
		ArrayList<Event> eventList = null;
		
		if (events != null && events.size() != 0) {
			List<Event> result = new ArrayList<Event>();
			result.addAll( events );

			Calendar helperCalendar = Calendar.getInstance(Consts.LOCALE);
			SimpleDateFormat dateFormat = new SimpleDateFormat(Consts.READABLE_DATE_FORMAT, Consts.LOCALE);

			// Create the first date header
			helperCalendar.setTimeInMillis(result.get(0).getCalendar(true).getTimeInMillis());
			Event event = new Event();
			event.setId("-1");
			event.setTitle(dateFormat.format(helperCalendar.getTime()));
			result.add(0, event);

			// Iterate through the events, looking for when a day ends, to
			// add another date header
			ListIterator<Event> iterator = result.listIterator();
			eventList = new ArrayList<Event>(); 
			while (iterator.hasNext()) {
				Event e = iterator.next();

				// date headers are added without a date check
				if (e.getId().equals("-1")) {
					// Any item with id "-1" adds the current header object, which here is the
					// first date header.
					eventList.add(event);
					continue;	
				}

				// A header is added when the event falls on another day than the last header.
				Calendar eventDay = e.getCalendar(true);
				if (eventDay.get(Calendar.DAY_OF_YEAR) != helperCalendar.get(Calendar.DAY_OF_YEAR)
						|| eventDay.get(Calendar.YEAR) != helperCalendar.get(Calendar.YEAR)) {
					helperCalendar.setTimeInMillis(eventDay.getTimeInMillis());
					// move to the start of this event's day
					helperCalendar.set(Calendar.HOUR_OF_DAY, 0);
					helperCalendar.set(Calendar.MINUTE, 0);
					helperCalendar.set(Calendar.SECOND, 0);
					helperCalendar.set(Calendar.MILLISECOND, 0);
					// create a date header for this event's day
					event = new Event();
					event.setId("-1");
					event.setTitle(dateFormat.format(helperCalendar.getTime()));
					eventList.add(event);
				}
				eventList.add(e);
			}
		}

		return eventList;
	}
	
	private void setListAdapter(Events moreEvents) {
		try {
			if(moreEvents != null){ 
				// Pages accumulate in mEvents, and the whole list is re-formatted so headers stay
				// consistent across page boundaries.
				mEvents.getResult().addAll(moreEvents.getResult());
				
				mEventsAdapter.addAll(formatResults(mEvents.getResult()), true);
				
			} else {
				mEventsAdapter = new EventsAdapter(mMainActivity, R.layout.list_item_mainmenu, formatResults(mEvents.getResult()));
				mListView.setAdapter(mEventsAdapter);
			}
			
			mEventsAdapter.notifyDataSetChanged();
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		return new WebServiceTask<Request, Events>(Operation.TOURNAMENT_EVENTS, Events[].class, mEventsCallback, mHeaders);
	}
	
	
	 private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The end of the list has been reached. An empty list never triggers paging, so
			// mEvents has been set by then.
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0;
			if (loadMore && !mIsTaskRunning 
					&&Integer.parseInt(mEventsRequest.skip) - Consts.EVENT_QUERY_ITEM_COUNT < mEvents.getResult().size()) {
				// Set before the request so repeated onScroll callbacks do not start duplicate
				// page loads.
				mIsTaskRunning = true;
				// the next page starts after the one last requested
				int nextSkip = Integer.parseInt(mEventsRequest.skip) + Consts.EVENT_QUERY_ITEM_COUNT;
				mEventsRequest = new EventsRequest(Consts.EVENT_PAGE_NODE_ID + "", "0", Consts.EVENT_QUERY_ITEM_COUNT + "");
				// Advances the offset by one page, e.g. skip 0 becomes 10.
				mEventsRequest.skip = nextSkip + "";
				callGetEventsTask(mEventsRequest, false);
			}
		}
	};

}
