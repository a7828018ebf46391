/*
 * One row per news item, with recycled rows refilled on each call. The layout passed in must
 * contain row_title and row_time.
 */
package com.brareno.android.tournament.adapters.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.NewsItem;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.util.List;

/**
 * The news rows: headline and date, in the given row layout (row_title, row_time).
 */
public class NewsAdapter extends CustomArrayAdapter<NewsItem> {

	/**
	 * Kept so new rows can be inflated with the caller's layout.
	 */
	private final int mResource;

	public NewsAdapter(MainMenuActivity activity, int resource, List<NewsItem> news) {
		super(activity, resource, news);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}
		NewsItem newsItem = getItem(position);
		((TextView) convertView.findViewById(R.id.row_title)).setText(newsItem.getTitle());
		((TextView) convertView.findViewById(R.id.row_time)).setText(formatTime(newsItem.getCreated_at()));
		return convertView;
	}
}
