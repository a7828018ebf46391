/*
 * Supplies PostConnection with a form-encoded body and the posts endpoint, so it can add a text
 * post to a tournament.
 */
package com.brareno.android.tournament.webservices.urlconn;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.gson.PostStreamItem;

import java.util.List;

import org.apache.http.Header;

public class AddPostConnection extends PostConnection<PostStreamItem> {
	private String FORMAT = "post[object_id]=%s&post[object_type]=Tournament&post[content]=%s";
	private String FORMAT_WITH_ALIAS = "post[object_id]=%s&post[object_type]=Tournament&post[content]=%s&post[user_alias]=%s";

	public AddPostConnection(OnFinishedConnectionCallback requester){
		super(requester);
	}

	public AddPostConnection(OnFinishedConnectionCallback requester, List<Header> headers){
		super(requester, headers);
		responseClass = PostStreamItem.class;
	}
	
	/**
	 * Two params give object id and content, and three add a user alias; any other count gives an
	 * empty body. For example, {"7","hi"} yields
	 * post[object_id]=7&post[object_type]=Tournament&post[content]=hi.
	 */
	@Override
	public String provideOutput(String[] params) {
		return params.length == 2 ? String.format(FORMAT, params[0], params[1]) :
			params.length == 3 ? String.format(FORMAT_WITH_ALIAS, params[0], params[1], params[2]) : "";
	}

	@Override
	protected String getUrl() {
		return Consts.API_BASE_URL + "posts";
	}

}
