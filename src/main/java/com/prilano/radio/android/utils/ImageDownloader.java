/*
 * Loads images into ImageView widgets, serving them from a file cache when present and otherwise
 * downloading them on one background task at a time. Requests that miss the cache join the queue
 * of the current task. Each finished download comes back on the UI thread, where the view's tag
 * decides whether the image still belongs there. A single listener field is shared by all requests
 * and is told of each success or failure.
 */
package com.prilano.radio.android.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.prilano.radio.android.R;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ImageDownloader {
	
	public interface onImageLoadedListener{
		void onComplete();
		void onError();
	}
	
	/**
	 * One listener serves every request on this instance, so the last one set also receives
	 * callbacks for results of earlier requests.
	 */
	private onImageLoadedListener listener;
	private FileUtils fileUtils = new FileUtils();

	private ImageDownloaderTask downloader;
	/**
	 * Shared instance for callers that want one queue and one task across the app; the class can
	 * still be created directly.
	 */
	private static final ImageDownloader commonImageDownloader = new ImageDownloader();
	
	public static ImageDownloader getCommonImageDownloader(){
		return commonImageDownloader;
	}
	
	public void download(String url, ImageView imageView, FileUtils.Thumbnail thumb, int defaultResId, String folder) {
		if(imageView == null){
			return;
		}
		
		// An empty or null url shows the fallback image at once, without touching the cache or the
		// listener.
		if(TextUtils.isEmpty(url)){
			imageView.setImageResource(defaultResId);
			return;
		}
			
		// try to get bitmap from cache
		Drawable drawable = fileUtils.openImage(url, thumb, folder);
		if (drawable != null) {
			// The tag moves to this url, so a download still pending for the view's last url is
			// dropped when it ends.
			imageView.setTag(url);
			imageView.setImageDrawable(drawable);
			if(listener != null){
				listener.onComplete();
				Logger.debug(getClass(), "download");
			}
		} else {
			imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			// A finished task cannot run again, so a new one is made. A running task keeps taking
			// items, because its loop polls the queue until it is empty.
			if (downloader == null || downloader.getStatus() == AsyncTask.Status.FINISHED) {
				downloader = new ImageDownloaderTask();
			}
			if (downloader.getStatus() == AsyncTask.Status.PENDING) {
				downloader.download(url, imageView, thumb, defaultResId, folder);
				downloader.execute();
			} else if (downloader.getStatus() == AsyncTask.Status.RUNNING) {
				downloader.download(url, imageView, thumb, defaultResId, folder);
			}
		}
	}
	
	/**
	 * Sets the shared listener before loading, with the default album art as the fallback image.
	 */
	public void download(String url, ImageView imageView, FileUtils.Thumbnail thumb, String folder, onImageLoadedListener listener){
		setListener(listener);
		download(url, imageView, thumb, R.drawable.default_album_art, folder);
	}

	class Item {
		public Item(String url, ImageView imageView, FileUtils.Thumbnail thumb,
				int defaultResId, String folder) {
			super();
			this.url = url;
			this.thumb = thumb;
			this.folder = folder;
			this.imageView = imageView;
			this.defaultResId = defaultResId;
		}

		String url;
		ImageView imageView;
		Drawable drawable;
		FileUtils.Thumbnail thumb;
		String folder;
		int defaultResId;
	}

	private class ImageDownloaderTask extends AsyncTask<Void, Item, Void> {

		/**
		 * Concurrent queue because download adds items on the UI thread while doInBackground polls
		 * them on the worker thread.
		 */
		ConcurrentLinkedQueue<Item> itemQueue = new ConcurrentLinkedQueue<Item>();

		@Override
		protected Void doInBackground(Void... params) {

			while (true) {
				Item item = itemQueue.poll();
				if (item == null)
					break;

				// download image
				Logger.error(getClass(), "download image " + item.url);
				// A null result means the download failed; onProgressUpdate then shows the item's
				// fallback image.
				item.drawable = fileUtils.downloadImage(item.url, item.thumb, item.folder);

				publishProgress(item);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An item queued after the loop found the queue empty is loaded by a new task.
			if (!itemQueue.isEmpty()) {
				downloader = new ImageDownloaderTask();
				downloader.itemQueue.addAll(itemQueue);
				downloader.execute();
			}
		}

		@Override
		protected void onProgressUpdate(Item... values) {

			Item item = values[0];
			
			// The tag holds the last url requested for this view. A result for an older url, image
			// or failure, is dropped, so a reused view never shows a stale image.
			if (item.drawable != null && item.imageView.getTag().equals(item.url)) {
				item.imageView.setImageDrawable(item.drawable);
				if(listener != null){
					listener.onComplete();
					Logger.debug(getClass(), "onProgressUpdate");
				}
			} else if (item.drawable == null && item.imageView.getTag().equals(item.url)) {
				item.imageView.setImageResource(item.defaultResId);
				if(listener != null){
					listener.onError();
				}
			}
		}

		public void download(String url, ImageView imageView,
				FileUtils.Thumbnail thumb, int defaultResId, String folder) {
			// The tag is set before queueing so onProgressUpdate can compare against it; a newer
			// request on the same view replaces it.
			imageView.setTag(url);
			itemQueue.add(new Item(url, imageView, thumb, defaultResId, folder));
		}

		public ImageDownloaderTask() {

		}
	}

	public onImageLoadedListener getListener() {
		return listener;
	}

	public void setListener(onImageLoadedListener listener) {
		this.listener = listener;
	}
}
