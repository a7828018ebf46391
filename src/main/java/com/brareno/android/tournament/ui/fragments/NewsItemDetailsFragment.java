/*
 * Reads the news item from its arguments in onCreate and fills the details layout in onCreateView.
 * It shows the plain title, the creation time formatted by CustomArrayAdapter.formatTime, and the
 * body rendered through Html.fromHtml, so markup in the body appears as styling.
 */
package com.brareno.android.tournament.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.gson.NewsItem;

/**
 * Shows one news article: title, date and its HTML body.
 */
public class NewsItemDetailsFragment extends SherlockFragment {

	private NewsItem mNewsItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored under KEY_FRAGMENT_DATA_OBJECT followed by "_NewsItem"; onCreateView reads it
		// without a null check.
		mNewsItem = (NewsItem) getArguments().getSerializable(
				Consts.KEY_FRAGMENT_DATA_OBJECT + "_" + NewsItem.class.getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news_item_details, container, false);
		((TextView) rootView.findViewById(R.id.tv_title)).setText(mNewsItem.getTitle());
		((TextView) rootView.findViewById(R.id.tv_date)).setText(CustomArrayAdapter.formatTime(mNewsItem.getCreated_at()));
		((TextView) rootView.findViewById(R.id.tv_content)).setText(Html.fromHtml(mNewsItem.getBody()));
		return rootView;
	}
}
