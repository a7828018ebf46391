/*
 * Uploads a photo for the currently selected tournament as a multipart POST to gallery_photos on a
 * background thread, then gives the parsed PhotoStreamItem, or null on any failure, to the
 * requester. Params are read by position: a Basic credential or null, a description, an optional
 * content URI first copied to the fixed Consts.PHOTO_FILE_PATH, and an optional user alias. The
 * file at that path is what gets sent.
 */
package com.brareno.android.tournament.webservices.urlconn;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.PhotoStreamItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class UploadPhotoTask extends AsyncTask<String, Void, PhotoStreamItem>{

	/**
	 * context opens the content URI and locates the cache dir for the response dump; requester
	 * receives the result once the task ends.
	 */
	private Context context;
	private OnFinishedConnectionCallback requester;
	public UploadPhotoTask(Context context, OnFinishedConnectionCallback requester){
		this.requester = requester;
		this.context = context;
	}

  @SuppressWarnings("deprecation")
@Override
  protected PhotoStreamItem doInBackground(String... params) {
      StringBuilder responseBuilder = new StringBuilder();
      DefaultHttpClient httpClient;
      // Debug builds use a default client. Other builds register https on port 443 with the
      // platform SSL socket factory set to the browser-compatible hostname verifier, under a
      // single-connection manager.
      if(Consts.IS_DEBUG_BUILD){
      	httpClient = new DefaultHttpClient();
      }else{
			SchemeRegistry registry = new SchemeRegistry();
			org.apache.http.conn.ssl.SSLSocketFactory socketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			registry.register(new Scheme("https", socketFactory, 443));
			HttpClient httpclient = new DefaultHttpClient();
			SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
			httpClient = new DefaultHttpClient(mgr, httpclient.getParams());
      }
      
      HttpPost httpPostRequest = new HttpPost(Consts.API_BASE_URL+"gallery_photos");

		httpPostRequest.addHeader(Consts.HEADER_NGIN_API_TOKEN_NAME, Consts.API_TOKEN); //API Token doesn't change
		httpPostRequest.addHeader(Consts.HEADER_NGIN_API_VERSION_NAME, Consts.NGIN_API_VERSION);

		// This boundary must equal the one given to MultipartEntity below, or the server cannot
		// split the parts.
		httpPostRequest.addHeader("Content-Type", "multipart/form-data;boundary="+Consts.API_STRING_BOUNDARY);
		// params[0] is read before the try, so an empty params array throws out of the task
		// instead of yielding null.
		if(params[0] != null){
			httpPostRequest.addHeader("Authorization", "Basic " + params[0]);
		}
		httpPostRequest.addHeader("Connection", "Keep-Alive");
  	PhotoStreamItem item = null;
  	try{
  		File file = new File(Consts.PHOTO_FILE_PATH);
  		// Without a URI, whatever was last written to the photo path is uploaded. With one, the
  		// content is copied in 1024-byte chunks until read returns -1, replacing that file.
  		if(params.length > 2 && params[2] != null){
      	  ContentResolver cr = context.getContentResolver();
              FileOutputStream outputStream = new FileOutputStream(Consts.PHOTO_FILE_PATH);
              InputStream inputStream = cr.openInputStream(Uri.parse(params[2]));
              int bufferSize = 1024;
              byte[] buffer = new byte[bufferSize];
              int len = 0;
              while( (len = inputStream.read(buffer)) != -1 ) {
                  outputStream.write(buffer, 0, len);
              }
              inputStream.close();
              outputStream.flush();
              outputStream.close();
      	}
  		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, Consts.API_STRING_BOUNDARY, Charset.defaultCharset());

  		reqEntity.addPart("gallery_photo[filedata]", new FileBody(file, "application/octet-stream"));
  		// If the tournament getter returns null, the exception here is caught and the task yields
  		// null.
  		reqEntity.addPart("gallery_photo[object_id]", new StringBody( TournamentApp.getCurrentlySelectedTournament().getId(), "text/plain", Charset.defaultCharset()));
  		reqEntity.addPart("gallery_photo[object_type]", new StringBody("Tournament", "text/plain", Charset.defaultCharset()));
  		reqEntity.addPart("gallery_photo[description]", new StringBody(params[1], "text/plain", Charset.defaultCharset()));
  		if(params.length >= 4) {
  			reqEntity.addPart("gallery_photo[user_alias]", new StringBody(params[3], "text/plain", Charset.defaultCharset()));
  		}

  		httpPostRequest.setEntity(reqEntity);
      HttpResponse response = httpClient.execute(httpPostRequest);


      BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
      String sResponse;

      while ((sResponse = reader.readLine()) != null) {
          responseBuilder = responseBuilder.append(sResponse);
      }

      // The body is saved to temp.html in the cache dir, replaced on each upload, and logged
      // before the status check, so error pages are kept too.
      File txtFile = new File(context.getCacheDir(), "temp.html");
      OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(txtFile));
      outputStreamWriter.write(responseBuilder.toString());
      outputStreamWriter.close();
      Log.d(Consts.DEBUG_TAG, "File path: " + txtFile.getAbsolutePath());
      Log.d(Consts.DEBUG_TAG, "Response: " + responseBuilder);

      final StatusLine statusLine = response.getStatusLine();
      
		// Only 200 counts as success; a 201 Created reply, for example, is thrown to the catch and
		// gives null.
		if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("Unknown status code.");
		}
  		// A body that is not the photo's JSON leaves item null like any other failure. An empty
  		// body parses to null.
  		item = TournamentApp.getGsonInstance().fromJson(responseBuilder.toString(), PhotoStreamItem.class);
  	}catch(Exception e){
  		// item is assigned only by the try's last step, so any exception returns null here.
  		return item;
  	}
  	return item;
  	
  }
	/**
	 * Runs on the main thread and passes the result on even when it is null, so the callback must
	 * handle null.
	 */
	@Override
	protected void onPostExecute(PhotoStreamItem result) {
		super.onPostExecute(result);
		requester.onFinishedConnection(result);
	}

}
