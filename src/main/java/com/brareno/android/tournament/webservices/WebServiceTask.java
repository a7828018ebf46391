/*
 * Wraps a WebServiceRequest in an AsyncTask. doInBackground runs performRequest on a worker
 * thread, and onPostExecute passes the result to distributeResults on the main thread, where the
 * callback is then invoked.
 */
package com.brareno.android.tournament.webservices;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import org.apache.http.Header;

public class WebServiceTask<A extends Request, B extends Response> extends AsyncTask<A, Integer, B[]>{
	
	private WebServiceRequest<A, B> request;
	
	public WebServiceTask(Operation operation, Class<B[]> resClass, Callback<B> call){
		request = new WebServiceRequest<A, B>(operation, resClass, call);
	}
	
	public WebServiceTask(Operation operation, Class<B[]> resClass, Callback<B> call, Header[] headers){
		request = new WebServiceRequest<A, B>(operation, resClass, call, headers);
	}
	
	/**
	 * An AsyncTask can be executed only once, so a repeat call needs this fresh task built from
	 * the same operation, response class, callback and headers.
	 */
	@SuppressWarnings("unchecked")
	public static WebServiceTask<Request, ?> newInstance(WebServiceTask<Request, ?> aTask){
		WebServiceRequest<Request, ?> request = aTask.request;
		// The cast goes through Class<?> because the captured Class<B[]> type cannot be cast to
		// Class<Response[]> directly.
		return new WebServiceTask<Request, Response>
			(request.getOperation(), 
			(Class<Response[]>) (Class<?>) aTask.request.getResponseClass(), 
			(Callback<Response>) request.getCallback(), 
			request.getHeaders());
	}

	@SuppressWarnings("unchecked")
	@Override
	public B[] doInBackground(A... req) {
		return request.performRequest(req);
	}
	
	@Override
    protected void onPostExecute(B[] result) {
        super.onPostExecute(result);
    	request.distributeResults(result);
    }
	
	/**
	 * This methods calls execute in an pool executor on systems 3.0 and higher
	 */
	@SuppressLint("NewApi")
	public void executeQuickly(A... params){
		//use pool queue on systems where it is possible
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		else
			this.execute(params);
	}
}
