/*
 * Uploads a video for the currently selected tournament as a multipart POST to uploaded_videos off
 * the main thread, and passes the parsed VideoStreamItem, or null, to the requester. Params are
 * positional: a Basic credential or null, a description, an optional content URI copied first to
 * the fixed Consts.VIDEO_FILE_PATH, and an optional alias. The upload always sends the file at
 * that path, so leaving out the URI resends whatever was last written there.
 */
package com.brareno.android.tournament.webservices.urlconn;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.VideoStreamItem;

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

public class UploadVideoTask extends AsyncTask<String, Void, VideoStreamItem> {
    private static final String TAG = UploadVideoTask.class.getSimpleName();

    /**
     * context serves the content resolver and the cache dir; requester is called once the task
     * finishes.
     */
    private Context context;
    private OnFinishedConnectionCallback requester;

    public UploadVideoTask(Context context, OnFinishedConnectionCallback requester) {
        this.requester = requester;
        this.context = context;
    }

    @Override
    protected VideoStreamItem doInBackground(String... params) {
        StringBuilder responseBuilder = new StringBuilder();

        DefaultHttpClient httpClient;
        // Outside debug builds, https on port 443 gets the platform SSL socket factory with the
        // browser-compatible hostname verifier. The client also reuses the params of a throwaway
        // default client.
        if(Consts.IS_DEBUG_BUILD){
            httpClient = new DefaultHttpClient();
        } else {
            final SchemeRegistry registry = new SchemeRegistry();
            final org.apache.http.conn.ssl.SSLSocketFactory socketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            registry.register(new Scheme("https", socketFactory, 443));
            HttpClient httpclient = new DefaultHttpClient();
            final SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
            httpClient = new DefaultHttpClient(mgr, httpclient.getParams());
        }

        HttpPost httpPostRequest = new HttpPost(Consts.API_BASE_URL+"uploaded_videos");

        httpPostRequest.addHeader(Consts.HEADER_NGIN_API_TOKEN_NAME, Consts.API_TOKEN); //API Token doesn't change
        httpPostRequest.addHeader(Consts.HEADER_NGIN_API_VERSION_NAME, Consts.NGIN_API_VERSION);

        // The header boundary and the MultipartEntity boundary come from the same constant; if
        // they differed, the body parts could not be found.
        httpPostRequest.addHeader("Content-Type", "multipart/form-data;boundary="+ Consts.API_STRING_BOUNDARY);
        // A null credential just omits Authorization. params must still hold at least one element,
        // since this read is outside the try.
        if(params[0] != null){
            httpPostRequest.addHeader("Authorization", "Basic " + params[0]);
        }
        httpPostRequest.addHeader("Connection", "Keep-Alive");

        try{
            // The URI is optional. When given, its content is streamed into VIDEO_FILE_PATH 1024
            // bytes at a time, replacing what was there.
            if(params.length > 2 && params[2] != null){
                ContentResolver cr = context.getContentResolver();
                FileOutputStream outputStream = new FileOutputStream(Consts.VIDEO_FILE_PATH);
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
            File file = new File(Consts.VIDEO_FILE_PATH);
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, Consts.API_STRING_BOUNDARY, Charset.defaultCharset());
            reqEntity.addPart("uploaded_video[filedata]", new FileBody(file,  "application/octet-stream"));
            // With fewer than two params, or a null from the tournament getter, an exception is
            // thrown here and the catch returns null.
            reqEntity.addPart("uploaded_video[object_id]", new StringBody( TournamentApp.getCurrentlySelectedTournament().getId(), "text/plain", Charset.defaultCharset()));
            reqEntity.addPart("uploaded_video[object_type]", new StringBody("Tournament", "text/plain", Charset.defaultCharset()));
            reqEntity.addPart("uploaded_video[description]", new StringBody(params[1], "text/plain", Charset.defaultCharset()));
            // Only with four or more params is an alias part added, so three params send no alias.
            if(params.length >= 4) {
                reqEntity.addPart("uploaded_video[user_alias]", new StringBody(params[3], "text/plain", Charset.defaultCharset()));
            }

            httpPostRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPostRequest);


            // Lines are joined without their breaks, which leaves JSON intact because raw line
            // breaks there can only be whitespace.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse;

            while ((sResponse = reader.readLine()) != null) {
                responseBuilder = responseBuilder.append(sResponse);
            }

            // The raw body goes to temp.html in the cache dir before the status is checked. That
            // file name is shared with the photo upload, and it is overwritten each time.
            File txtFile = new File(context.getCacheDir(), "temp.html");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(txtFile));
            outputStreamWriter.write(responseBuilder.toString());
            outputStreamWriter.close();
            Log.d(Consts.DEBUG_TAG, "File path: " + txtFile.getAbsolutePath());
            Log.d(Consts.DEBUG_TAG, "Response: " + responseBuilder);

            final StatusLine statusLine = response.getStatusLine();

            // Anything but 200 is logged with its status line and thrown, so a 201 reply, for
            // example, ends as null.
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                Log.e(TAG, String.format("Error uploading video, status code %d: %s", statusLine.getStatusCode(), statusLine));
                throw new IOException("Unknown status code.");
            }
            // A body that is not the video's JSON gives null like any other failure. An empty body
            // parses to null.
            return TournamentApp.getGsonInstance().fromJson(responseBuilder.toString(), VideoStreamItem.class);
        }catch(Exception e){
            // Every failure, from file copy to parsing, lands here; the stack trace is printed and
            // the callback receives null.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Called on the main thread with the result, null included.
     */
    @Override
    protected void onPostExecute(VideoStreamItem result) {
        super.onPostExecute(result);
        requester.onFinishedConnection(result);
    }

}
