/*
 * Runs one Apache HttpClient request synchronously and keeps its status code, body bytes and an
 * error message for later reads. The public constructor performs the request at once; a subclass
 * can use the protected constructor, assign request itself and then call performRequest.
 * performRequest applies timeouts and a default Accept header, picks a plain client in debug
 * builds or one limited to https on port 443 otherwise, and copies a 200 response body into
 * memory. Exceptions thrown while executing or reading are recorded in connectionError instead of
 * being thrown. Callers then read getReturnedData, getReturnedStatus and getConnectionError.
 */
package com.brareno.android.tournament.webservices;

import android.util.Log;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.ui.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreConnectionPNames;

public class BasicRequest {
    private static final String TAG = BasicRequest.class.getSimpleName();

    /**
     * returnedStatus starts at 0, equal to STATUS_RUNNING, and stays there if execute throws
     * before any response arrives.
     */
    public static int STATUS_RUNNING = 0;
    public static int STATUS_CONNECTION_ERROR = -1;
    public static int STATUS_TIMEOUT = -2;
    public static int STATUS_HTTP_OK = 200;
    /**
     * Set by getReturnedData when a 200 response had an empty body.
     */
    private static final int STATUS_EMPTY_RESPONSE = -200;
    /**
     * Milliseconds: 2 seconds to connect and 30 seconds of socket inactivity while waiting for
     * data.
     */
    private static int CONNECTION_TIMEOUT = 2000;
    private static int RESPONSE_TIMEOUT = 30000;

    protected HttpUriRequest request;
    private byte[] returnedData;
    private int returnedStatus;
    /**
     * Null until a failure is recorded; after that it holds a short label or the exception's
     * toString.
     */
    private String connectionError;


    /**
     * The network call happens inside the constructor, so construction blocks the calling thread
     * until the call completes or times out.
     */
    public BasicRequest(HttpUriRequest request) {

        this.request = request;

        performRequest();
    }

    /**
     * Leaves request null; a subclass has to assign it before calling performRequest.
     */
    protected BasicRequest() {
    }

    protected void performRequest() {
        // set timeouts
        request.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
        request.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIMEOUT);

        // The JSON Accept header is added only when the request has no headers at all; a request
        // that carries any header keeps only its own headers.
        if (request.getAllHeaders().length == 0) {
            request.addHeader("Accept", "application/json");
        }

        // retreive http client
        DefaultHttpClient httpClient;
        // Debug builds use a default client; release builds get a connection manager whose
        // registry holds only the https scheme on port 443.
        if (Consts.IS_DEBUG_BUILD) {
            httpClient = new DefaultHttpClient();
        } else {
            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            registry.register(new Scheme("https", socketFactory, 443));
            HttpClient httpclient = new DefaultHttpClient();
            // Borrows the parameters of a separate default client, so the configured client keeps
            // the default settings.
            SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);

            httpClient = new DefaultHttpClient(mgr, httpclient.getParams());
        }

        // see debug log trace
        if (SplashActivity.sDebug)
            log(request);

        try {
            // execute http request
            HttpResponse response = httpClient.execute(request);

            // store status request
            returnedStatus = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; other 2xx codes such as 204 take the error path
            // too.
            if (returnedStatus != STATUS_HTTP_OK) {
                // Status 0 is reported through the IOException handler as "Network error"; any
                // other code keeps its status line in the message.
                if (returnedStatus == 0) {
                    throw new IOException("Connection couldn't be established.");
                } else {
                    throw new UnexpectedStatusException(response.getStatusLine());
                }
            } else {
                InputStream input = null;
                try {
                    // store input stream
                    input = response.getEntity().getContent();

                    // create output stream
                    ByteArrayOutputStream output = new ByteArrayOutputStream(
                            1024);

                    // copy buffered input stream into byte array
                    int bytesRead;
                    byte[] buffer = new byte[1024];
                    // Copies 1024-byte chunks until read returns -1 at the end of the stream, so a
                    // body of any length ends up whole in returnedData.
                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }

                    // store data in local variable
                    returnedData = output.toByteArray();

                } finally {
                    // The stream is closed even when reading fails; that exception then reaches
                    // the handlers below.
                    if (input != null) {
                        // close input stream
                        input.close();
                    }
                }
            }
        } catch (ClientProtocolException e) {
            // returnedStatus is not reset in these handlers, so after a non-200 response it still
            // holds the HTTP code while connectionError holds the reason.
            connectionError = "Protocol error";
            e.printStackTrace();
        } catch (IOException e) {
            connectionError = "Network error";
            e.printStackTrace();
        } catch (UnexpectedStatusException e) {
            connectionError = e.toString();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            connectionError = e.toString();
            e.printStackTrace();
        } catch (Exception e) {
            connectionError = e.toString();
            e.printStackTrace();
        }
    }

    // check empty message
    public byte[] getReturnedData() {
        // Reading the data has a side effect: an empty 200 body switches the status to
        // STATUS_EMPTY_RESPONSE and records an error, so check the status after calling this, not
        // before.
        if (returnedData != null && returnedData.length == 0 && returnedStatus == STATUS_HTTP_OK) {
            returnedStatus = STATUS_EMPTY_RESPONSE;
            connectionError = "Error: empty response";
        }
        return returnedData;
    }

    public void setReturnedData(byte[] returnedData) {
        this.returnedData = returnedData;
    }

    public String getReturnedDataAsString() {
        String s = null;
        if (returnedData != null) {
            try {
                // Goes through getReturnedData, so the empty-body check runs here too; null is
                // returned when no body was stored.
                s = new String(getReturnedData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public int getReturnedStatus() {
        return returnedStatus;
    }

    public void setReturnedStatus(final int returnedStatus) {
        this.returnedStatus = returnedStatus;
    }

    public String getConnectionError() {
        return connectionError;
    }

    public void setConnectionError(String connectionError) {
        this.connectionError = connectionError;
    }

    private void log(HttpUriRequest request) {
        Header[] headers = request.getAllHeaders();

        // log uri and headers
        Log.v(TAG, "Request URI: " + request.getURI());
        // Writes every header name and value to the verbose log; this runs only when
        // SplashActivity.sDebug is set.
        if (headers == null || headers.length == 0) {
            Log.v(TAG, "Empty header");
        } else {
            for (Header h : headers) {
                Log.v(TAG, "Header: " + h.getName() + ":" + h.getValue());
            }
        }
    }
}
