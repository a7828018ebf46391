/*
 * Reads the announcement from its arguments in onCreate and draws it in onCreateView. The host
 * MainMenuActivity shows the edit icon from onStart. When that icon is tapped, the host calls
 * crudSelected through the CrudFragment interface, which hands this same object to the edit form.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.gson.Announcement;
import com.brareno.android.tournament.ui.MainMenuActivity;

/**
 * Shows one announcement: title, date and content. A user who may write to the current
 * tournament gets the edit icon, which opens the announcement in AnnouncementEditFragment.
 */
public class AnnouncementDetailsFragment extends SherlockFragment implements CrudFragment {

	private MainMenuActivity mMainActivity;
	private Announcement mAnnouncement;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is KEY_FRAGMENT_DATA_OBJECT plus "_Announcement". The fragment must be created
		// with arguments that hold the object under it, because onCreateView reads fields from
		// mAnnouncement without a null check.
		mAnnouncement = (Announcement) getArguments().getSerializable(
				Consts.KEY_FRAGMENT_DATA_OBJECT + "_" + Announcement.class.getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_announcement_details, container, false);
		((TextView) rootView.findViewById(R.id.tv_title)).setText(mAnnouncement.getTitle());
		// The publishing time, or the creation time of a draft.
		String time = mAnnouncement.isPublished() ? mAnnouncement.getPublishedAt() : mAnnouncement.getCreatedAt();
		((TextView) rootView.findViewById(R.id.tv_date)).setText(CustomArrayAdapter.formatTime(time));
		((TextView) rootView.findViewById(R.id.tv_content)).setText(mAnnouncement.getContent());
		return rootView;
	}

	/**
	 * The icon is not hidden again on leaving: this screen always lies over the announcements
	 * list, which shows the same icon to the same users.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Checked on every start, so the icon reflects the user's permission at the moment the
		// screen appears.
		if (TournamentApp.hasWritePermissionCurrentTournament()) {
			mMainActivity.showEditIcon();
		}
	}

	/**
	 * Opens this announcement in the edit form; it has a creation time, so the form is in edit
	 * mode.
	 */
	public void crudSelected() {
		// The same instance is passed on, so the form starts from exactly what this screen shows.
		mMainActivity.startFragment(AnnouncementEditFragment.class, mAnnouncement);
	}
}
