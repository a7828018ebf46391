/*
 * Works in two web service steps. When the view is created, the inherited task asks for the
 * tournament's galleries, and mGalleriesCallback keeps the array in galleryItems and lists it. A
 * tap sends a second request, with the tapped gallery's id, on a new WebServiceTask.
 * mGalleryCallback then wraps the videos in a BaseStreamItemHolder and starts the pager activity.
 * The title comes from the main menu row whose id is passed as ARG_ITEM_ID.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.BaseStreamItemHolder;
import com.brareno.android.tournament.gson.GalleryItem;
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.VideoViewPagerActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;

import java.util.Arrays;

/**
 * Lists the video galleries of the selected tournament. Tapping one fetches its videos and opens
 * them in VideoViewPagerActivity, starting with the first.
 */
public class VideoGalleryListFragment extends BaseListFragment {

	private MainMenuActivity mMainActivity;

	/**
	 * The main menu row this screen was opened for. It is null when the arguments carry no
	 * ARG_ITEM_ID, and then the layout's title is left as it is.
	 */
	private BaseMenuItem mItem;

	/**
	 * The last galleries received. A list position indexes this array directly, because the
	 * adapter wraps this same array with Arrays.asList.
	 */
	private GalleryItem[] galleryItems;

	private ListView mListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ARG_ITEM_ID is read as an int and looked up in the main menu content's item map.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);

		if (mItem != null) {
			((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name.toUpperCase(Consts.LOCALE));
		}

		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured as a final so the anonymous request below can read its id.
				final GalleryItem gallery = galleryItems[position];
				Request galleryRequest = new Request() {
					private static final long serialVersionUID = 3316085529620547413L;
					/** The gallery id. */
					public String galleryId = "" + gallery.getId();
				};
				mMainActivity.showLoadingIndicator();
				// A new task on every tap, separate from the inherited one used for the gallery
				// list; its result goes to mGalleryCallback.
				new WebServiceTask<Request, VideoStreamItem>(Operation.TOURNAMENT_GET_VIDEO_GALLERY,
						VideoStreamItem[].class, mGalleryCallback, prepareHeaders()).executeQuickly(galleryRequest);
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Request galleriesRequest = new Request() {
			private static final long serialVersionUID = -2287392264019584512L;
			/** The TournamentId. */
			public String tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
		};
		mMainActivity.showLoadingIndicator();
		mWebServiceTask.executeQuickly(galleriesRequest);
	}

	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		return new WebServiceTask<>(Operation.TOURNAMENT_GET_VIDEO_GALLERIES, GalleryItem[].class, mGalleriesCallback,
				prepareHeaders());
	}

	private Callback<GalleryItem> mGalleriesCallback = new Callback<GalleryItem>() {

		@Override
		public void onServiceSuccess(GalleryItem... response) {
			mMainActivity.hideLoadingIndicator();
			galleryItems = response;
			// Arrays.asList gives a fixed-size view of the array, so the rows and galleryItems
			// stay in step. An empty response gives an empty list.
			mListView.setAdapter(new CustomArrayAdapter<GalleryItem>(mMainActivity, R.layout.list_item_mainmenu,
					R.id.row_title, Arrays.asList(galleryItems)));
		}

		@Override
		public void onServiceError(String errorMessage) {
			// Both callbacks hide the indicator before anything else, so each request ends with it
			// hidden, whether the request succeeds or fails.
			mMainActivity.hideLoadingIndicator();
			Toast.makeText(mMainActivity, errorMessage, Toast.LENGTH_SHORT).show();
		}
	};

	private Callback<VideoStreamItem> mGalleryCallback = new Callback<VideoStreamItem>() {

		@Override
		public void onServiceSuccess(VideoStreamItem... response) {
			mMainActivity.hideLoadingIndicator();
			// An empty gallery shows a toast instead of opening a pager with nothing to show.
			if (response.length == 0) {
				Toast.makeText(mMainActivity, mMainActivity.getString(R.string.no_videos), Toast.LENGTH_SHORT).show();
				return;
			}
			// The pager reads the videos under "key" and the page to show under "pos".
			Intent intent = new Intent(mMainActivity, VideoViewPagerActivity.class);
			intent.putExtra("key", new BaseStreamItemHolder(response));
			intent.putExtra("pos", 0);
			mMainActivity.startActivity(intent);
		}

		@Override
		public void onServiceError(String errorMessage) {
			mMainActivity.hideLoadingIndicator();
			Toast.makeText(mMainActivity, errorMessage, Toast.LENGTH_SHORT).show();
		}
	};
}
