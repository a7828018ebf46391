package com.brareno.android.tournament.adapters.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.NewsItem;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The news rows: headline and date, in the given row layout (row_title, row_time).
 */
public class NewsAdapter extends CustomArrayAdapter<NewsItem> {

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

	/**
	 * A server time (Consts.GENERAL_TIME_FORMAT_STRING) as Consts.FORMAT_MONTH_DATE_AT_TIME, or ""
	 * when there is none or it cannot be read.
	 */
	private static String formatTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		try {
			return new SimpleDateFormat(Consts.FORMAT_MONTH_DATE_AT_TIME, Consts.LOCALE).format(
					new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE).parse(time));
		} catch (ParseException e) {
			return "";
		}
	}
}
