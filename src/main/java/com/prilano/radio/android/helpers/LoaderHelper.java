/*
 * Both methods pass the URL, target view, folder and listener straight to the shared
 * ImageDownloader instance; they differ only in the Thumbnail size they ask for, full drawable or
 * thumbnail.
 */
package com.prilano.radio.android.helpers;

import android.widget.ImageView;

import com.prilano.radio.android.utils.FileUtils;
import com.prilano.radio.android.utils.ImageDownloader;

/**
 * Loads images into views through the shared ImageDownloader.
 */
public class LoaderHelper {

    public static void downloadFullDrawable(String url, ImageView imageView, String folder, ImageDownloader.onImageLoadedListener listener) {
        ImageDownloader.getCommonImageDownloader().download(url, imageView, FileUtils.Thumbnail.FULL_DRAWABLE, folder, listener);
    }

    public static void downloadThumbnailDrawable(String url, ImageView imageView, String folder, ImageDownloader.onImageLoadedListener listener) {
        ImageDownloader.getCommonImageDownloader().download(url, imageView, FileUtils.Thumbnail.THUMBNAIL, folder, listener);
    }
}
