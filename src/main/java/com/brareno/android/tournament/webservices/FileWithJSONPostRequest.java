/*
 * Uploads a JPEG together with its JSON as a two-part multipart POST. When a listener is given,
 * the body is wrapped so the listener hears how much of it has gone out.
 */
package com.brareno.android.tournament.webservices;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.utils.CountingMultipartRequestEntity;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A multipart POST of the request's JSON (part "json") and a JPEG file (part "file"), run on
 * construction.
 */
public class FileWithJSONPostRequest extends BasicRequest {

	/**
	 * listener may be null; when given, it hears the percentage of the body written.
	 */
	public FileWithJSONPostRequest(String url, String json, File file,
			CountingMultipartRequestEntity.ProgressListener listener) {
		HttpEntity entity = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.setBoundary(Consts.MULTIPART_BOUNDRY)
				.addPart("json", new StringBody(json, ContentType.APPLICATION_JSON))
				.addPart("file", new FileBody(file, ContentType.create(Consts.IMAGE_JPEG), file.getName()))
				.build();
		// Without a listener, the built entity is sent as it is, with no counting stream in
		// between.
		if (listener != null)
			entity = new CountingMultipartRequestEntity(entity, listener);

		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		request = post;
		performRequest();
	}
}
