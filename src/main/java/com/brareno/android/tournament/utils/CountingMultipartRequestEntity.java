/*
 * Reports upload progress by swapping the output stream. writeTo hands the wrapped entity a
 * counting stream that forwards every byte and turns the running count into a percentage of
 * getContentLength(). Each writeTo makes a fresh counter, so a second send starts again from zero.
 */
package com.brareno.android.tournament.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps a (multipart) request entity and reports to its listener the percentage of the body
 * written so far, as it is sent.
 */
public class CountingMultipartRequestEntity extends HttpEntityWrapper {

	/**
	 * Hears the upload progress, on the sending thread.
	 */
	public interface ProgressListener {
		void onProgressUpdate(int percentageDone);
	}

	private final ProgressListener mListener;

	public CountingMultipartRequestEntity(HttpEntity entity, ProgressListener listener) {
		super(entity);
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, getContentLength()));
	}

	/**
	 * Counts the bytes passing through and tells the listener each time the percentage changes.
	 * Nothing is reported when the length is unknown.
	 */
	private class CountingOutputStream extends FilterOutputStream {
		private final long mTotal;
		private long mTransferred;
		/**
		 * Starts at -1 so that the first write always reports, even at 0 percent.
		 */
		private int mLastPercent = -1;

		CountingOutputStream(OutputStream out, long total) {
			super(out);
			mTotal = total;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// FilterOutputStream's write(byte[]) also ends up here, so each byte is counted
			// exactly once.
			out.write(b, off, len);
			count(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count(1);
		}

		private void count(int bytes) {
			mTransferred += bytes;
			if (mTotal <= 0)
				return;
			// Integer division rounds down: 3 of 200 bytes gives 1, and 100 appears only once
			// every byte has been written.
			int percent = (int) (mTransferred * 100 / mTotal);
			if (percent != mLastPercent) {
				mLastPercent = percent;
				mListener.onProgressUpdate(percent);
			}
		}
	}
}
