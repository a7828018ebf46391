/*
 * Runs one web-service call for generic request and response types. performRequest turns an
 * Operation and the request objects into the matching BasicRequest subclass, retries when there is
 * no connection, and parses the JSON body into a response array. distributeResults then reports
 * that array, or an error message, to the Callback. The two methods share state through the error
 * and errorCodes fields, so distributeResults must run after performRequest on the same instance;
 * executeThreadLocal runs both on the calling thread.
 */
package com.brareno.android.tournament.webservices;

import android.util.Log;

import com.google.gson.Gson;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.utils.CountingMultipartRequestEntity;
import com.brareno.android.tournament.webservices.cmn.RequestError;
import com.brareno.android.tournament.webservices.cmn.RequestWithFile;

import java.io.File;

import org.apache.http.Header;

public class WebServiceRequest <A extends Request, B extends Response>{

	//members
	private static final String TAG = WebServiceRequest.class.getSimpleName();
	
	public static Gson gson = TournamentApp.getGsonInstance();
				
	private static final int MAX_ATTEMPTS_FAST = 5;
	private static final int ATTEMPT_GAP_FAST = 500;
	
	private static final int MAX_ATTEMPTS_SLOW = 5;
	private static final int ATTEMPT_GAP_SLOW = 2000;
	
	/**
	 * Ten attempts in all; each of the first five is followed by a 500 ms pause, and each later
	 * one by a 2000 ms pause.
	 */
	private static final int MAX_ATTEMPTS_TOTAL = (
			MAX_ATTEMPTS_FAST + MAX_ATTEMPTS_SLOW);
	
	private static final String ERR_NO_INTERNET = 
			"You need to be connected to the internet to change this. Looks like you're not. " +
					"Get online, and then try again.";
	private static final String ERR_SERVER_COMMUNICATION_FULL = 
					"Server communication error: no status returned.";
	//fields
	private Operation operation;
	/**
	 * An array class, because each successful body is parsed as a JSON array.
	 */
	private Class<B[]> responseClass;
	private Callback<B> callback;
	/**
	 * Used in requests only by GET_WITH_HEADERS, POST_WITH_HEADERS and PUT_WITH_HEADERS; it stays
	 * null after the three-argument constructor.
	 */
	private Header[] headers;
	
	/**
	 * Set by performRequest and read by distributeResults to choose between reporting success and
	 * reporting an error.
	 */
	protected Throwable error;
	protected RequestError errorCodes;

	//
	// c'tors
	//
	
	/**
	 * This is supposed to be mainly used from within WebServiceTask
	 */
	public WebServiceRequest(Operation operation, Class<B[]> resClass, Callback<B> call){
		this.operation = operation;
        this.responseClass = resClass;
        this.callback = call;
	}
	
	public WebServiceRequest(Operation operation, Class<B[]> resClass, Callback<B> call, Header[] headers){
		this.operation = operation;
        this.responseClass = resClass;
        this.callback = call;
        this.headers = headers;
	}

	//
	// getters and setters
	//
	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public Class<B[]> getResponseClass() {
		return responseClass;
	}

	public void setResponseClass(Class<B[]> responseClass) {
		this.responseClass = responseClass;
	}

	public Callback<B> getCallback() {
		return callback;
	}

	public void setCallback(Callback<B> callback) {
		this.callback = callback;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

//
	// Methods
	//

	public B[] performRequest(A... req) {
		String jsonData = null;
		try{
			
			boolean mustTry = true;
			int attempts = 0;
			while(mustTry){
				
				attempts++;
				mustTry = false;
				
				// The URL is filled from req[0] for every type, so req needs at least one element.
				String url = operation.getBasicURL() + 
						URLParamManager.getStringWithParams(operation.getPath(), req[0], operation.getURLParams());
				Log.d(TAG, url);
				BasicRequest serverRequest = null;
				if(operation.getType() == RequestType.GET){
					serverRequest = new BasicJSONGetRequest(url);
				}
				else if(operation.getType() == RequestType.GET_WITH_HEADERS){
					serverRequest = new BasicJSONGetWithHeadersRequest(url, headers);
				}
				else if(operation.getType() == RequestType.POST){
					serverRequest = new BasicJSONPostRequest(url, 
							gson.toJson(req[0]));
				}
				else if(operation.getType() == RequestType.DELETE){
					serverRequest = new BasicJSONDeleteRequest(url, 
							gson.toJson(req[0]));
				}
				else if(operation.getType() == RequestType.POST_WITH_HEADERS){
					// Here the body comes from req[1] while the URL still comes from req[0], so
					// two request objects are needed.
					serverRequest = new BasicJSONPostWithHeadersRequest(url, headers, 
							gson.toJson(req[1]));
				}
				else if(operation.getType() == RequestType.POST_WITH_FILE){
					// Caught by the outer catch, which reports the generic RMS01000 error and
					// returns null without retrying.
					if( !(req[0] instanceof RequestWithFile))
						throw new IllegalAccessException(
								"POST_WITH_FILE uploads require, that "
								+ "the request object implements RequestWithFile");
					File file = ((RequestWithFile) req[0]).getFile();
					CountingMultipartRequestEntity.ProgressListener listener = null;
					// A progress listener is attached only when the callback can receive progress;
					// otherwise the upload reports none.
					if (callback instanceof CallbackWithProgress)
						listener = new ProgressListenerImplementation();
					serverRequest = new FileWithJSONPostRequest(url, 
							gson.toJson(req[0]), file, listener);

				}
				else if(operation.getType() == RequestType.PUT){
					serverRequest = new BasicJSONPutRequest(url, 
							gson.toJson(req[0]));
				}
				else if(operation.getType() == RequestType.PUT_WITH_HEADERS){
					serverRequest = new BasicJSONPutWithHeadersRequest(url, headers, 
							gson.toJson(req[1]));
				}
				
				//common logic
				if (serverRequest != null
						&& serverRequest.getReturnedStatus() == BasicRequest.STATUS_HTTP_OK) {
					jsonData = serverRequest.getReturnedDataAsString();
					Log.d(TAG, "API return from: "
							+ url
							+ "***is: "
							+ jsonData);
					if(!jsonData.trim().equals(""))
					{
						// The server answered, so an earlier attempt's error no longer holds.
						error = null;
						// A single object such as {"a":1} becomes [{"a":1}], so both parses below
						// can read an array.
						if (!jsonData.startsWith("[") && !jsonData.endsWith("]"))
							jsonData = "[" + jsonData + "]";
						// The body counts as an error response only when its first element has a
						// non-empty code list; that element is kept in errorCodes.
						RequestError[] err = gson.fromJson(jsonData, RequestError[].class);
						if(err != null && err.length > 0 && err[0] != null && 
								err[0].getError() != null && err[0].getError().getCodes() != null && 
								err[0].getError().getCodes().length > 0)
							errorCodes = err[0];
						// A 200 response with an empty body or with error codes leaves mustTry
						// false, so the loop ends and null is returned.
						if(errorCodes == null)
						{
							//HOORAY, SUCCESS!
							Log.d(Consts.LOG_TAG,
									operation.name() + " WebServiceTask succeeded!");
							error = null;
							return gson.fromJson(jsonData, responseClass);
						}
					}
				}
				else{
					if(serverRequest != null)
					{
						Log.d(TAG, "request failed with " + serverRequest.getReturnedStatus());
						//retry only when there is no connection, not on server errors
						if(serverRequest.getReturnedStatus() == 0){
							mustTry = true;
							error = new Exception(ERR_NO_INTERNET);
						}
						else
							error = new Exception(ErrorCode.RMS01000.getShortMessage());
					}
					else
					{
						// No request was built because the RequestType matched none of the
						// branches above; this case is retried like a lost connection.
						mustTry = true;
						error = new Exception(ERR_SERVER_COMMUNICATION_FULL);
					}
				} 
				// Logs success whenever no retry follows, whatever the outcome of the attempt.
				logAttempt(mustTry, attempts);
				// Checked before sleeping, so the tenth attempt ends the loop without a pause; ten
				// failed attempts sleep 5 × 500 + 4 × 2000 = 10,500 ms in total.
				if(attempts == MAX_ATTEMPTS_TOTAL){
					mustTry = false;
					Log.d(Consts.LOG_TAG,
							operation.name() + ": Max attempts reached, giving up.");
				}
				else if (mustTry)
					sleep(attempts);
			}
		}
		catch(Exception ex){
			// Also reached when sleep is interrupted.
			ex.printStackTrace();
			error = new Exception(ErrorCode.RMS01000.getShortMessage());
		}
		return null;
	}

	private void logAttempt(boolean mustTry, int attempts){
		if(mustTry){
			Log.d(TAG, 
					String.format("WebServiceTask %s attempt number %d failed", 
							operation.name(), attempts));
		}
		else{
			Log.d(TAG, 
					String.format("WebServiceTask %s attempt number %d success!", 
							operation.name(), attempts));
		}
	}
	
	private void sleep(int attempts) throws InterruptedException {
		int sleepTime;
		if(attempts <= MAX_ATTEMPTS_FAST)
			sleepTime = ATTEMPT_GAP_FAST;
		else
			sleepTime = ATTEMPT_GAP_SLOW;
		Thread.sleep(sleepTime);
	}
	
	public void distributeResults(B[] result) {
		if(error == null && errorCodes == null)
			callback.onServiceSuccess(result);
		else{
			String msg = "";
			if(error != null){
				msg = error.getMessage();
				if(msg == null)
					msg = error.getClass().getName();
			}
			else{
				// A later matching code overwrites an earlier code's message; if no code matches,
				// msg stays the empty string.
				for(String err : errorCodes.getError().getCodes()){
					for(ErrorCode code : ErrorCode.values())
						if(code.getCode().equals(err))
							msg = code.getShortMessage();
				}
			}
			if(msg == null)
				msg = "---";
			callback.onServiceError(msg);
		}
	}
	
	/**
	 * Sends the request and distributes the result through the callback,
	 * all in the calling thread
	 */
	public void executeThreadLocal(A... req){
		B[] response = performRequest(req);
		distributeResults(response);
	}
	
	/**
	 * Created only when callback is a CallbackWithProgress, which keeps the cast below valid.
	 */
	private final class ProgressListenerImplementation implements
			CountingMultipartRequestEntity.ProgressListener {
		@Override
		public void onProgressUpdate(int percentageDone) {
			((CallbackWithProgress) callback).onReceivedProgress(percentageDone);
		}
	}
}
