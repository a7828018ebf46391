/*
 * Builds one list row per announcement, refilling a recycled row when the list offers one and
 * inflating list_item_announcement otherwise. The title goes into row_title, and row_time gets a
 * time line made by the inherited formatTime.
 */
package com.brareno.android.tournament.adapters.list;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Announcement;

import java.util.List;

/**
 * The announcement rows: title, and when it was published. An unpublished announcement (only a
 * user who may write gets those) is marked as a draft with its creation time.
 */
public class AnnouncementAdapter extends CustomArrayAdapter<Announcement> {

	public AnnouncementAdapter(FragmentActivity activity, List<Announcement> announcements) {
		super(activity, R.layout.list_item_announcement, announcements);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView passes null only when it has no row to recycle. A recycled row has both of its
		// texts set below, so nothing from the earlier announcement stays on screen.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_announcement, parent, false);
		}
		Announcement announcement = getItem(position);
		((TextView) convertView.findViewById(R.id.row_title)).setText(announcement.getTitle());
		String time;
		if (announcement.isPublished()) {
			time = formatTime(announcement.getPublishedAt());
		} else {
			// The draft format string wraps the creation time. An empty or unreadable createdAt
			// still shows the draft text, with an empty time inside it.
			time = getContext().getString(R.string.announ_draft_format, formatTime(announcement.getCreatedAt()));
		}
		((TextView) convertView.findViewById(R.id.row_time)).setText(time);
		return convertView;
	}
}
