/*
 * Fills grid cells with thumbnails from a memory cache that belongs to this adapter. On a miss, a
 * cell shows a placeholder and asks for a download. The download queue is built on the same cache,
 * so one cache serves both lookups and downloads.
 */
package com.brareno.android.tournament.adapters.list;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.utils.BitmapLruCache;
import com.brareno.android.tournament.utils.ImageDownloadQueue;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The cells of a photo gallery grid, each showing the medium thumbnail of its photo.
 */
public class GalleryAdapter extends CustomArrayAdapter<PhotoStreamItem> {

	/**
	 * Each GalleryAdapter has its own cache and queue; nothing is shared between adapters.
	 */
	private BitmapLruCache mMemoryCache;
	private ImageDownloadQueue mDownloadQueue;

	public GalleryAdapter(MainMenuActivity activity, List<PhotoStreamItem> photos) {
		super(activity, R.layout.grid_item_gallery, photos);
		// The same budget as the stream's cache: one fifth of the heap limit.
		mMemoryCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 5));
		// The queue gets the very cache that getView reads from.
		mDownloadQueue = new ImageDownloadQueue(mMemoryCache);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_gallery, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_gallery_thumb);
		// The medium thumbnail url serves both as the cache key and as the image view's tag.
		String url = getItem(position).getThumbnails().medium;
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			// The placeholder shows until the download sets the bitmap on the view still tagged
			// with this url; a recycled cell has been tagged anew.
			image.setImageResource(R.drawable.image_placeholder);
			image.setTag(url);
			// A weak reference lets the cell's view be garbage-collected if the grid drops it
			// before the download finishes.
			mDownloadQueue.requestImage(url, new WeakReference<ImageView>(image));
		}
		return convertView;
	}
}
