/*
 * Wraps Universal Image Loader (UIL) behind a single enum instance. init builds the global UIL
 * configuration: memory and disk caches, three loader threads, newest-first queue and network
 * timeouts. It has to run once before any displayImage call, since each overload hands work to
 * that same global ImageLoader. The displayImage overloads fill in options, listeners or size with
 * defaults and funnel into the six-argument form.
 */
package com.obbelix.images;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obbelix.common.Constants;

import java.io.File;
import java.io.IOException;

public enum UImageLoader {

	/**
	 * The only instance; callers reach every method through UImageLoader.INSTANCE.
	 */
	INSTANCE;

	public void init(Context context) {
		// Directory for the disk cache that is handed to LruDiskCache below.
		File tempFile = StorageUtils.getOwnCacheDirectory(context,
				Constants.OBBELIX_CACHE_IMAGES);
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context);
		// NORM_PRIORITY is 5, so loader threads run at priority 3, below normal UI work.
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		builder.denyCacheImageMultipleSizesInMemory();
		// Memory cache capped at 2 * 1024 * 1024 = 2,097,152 bytes of bitmaps.
		builder.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));

		// The disk cache is made here with its own limits (50 MB, 100 files) and MD5 file names;
		// UIL uses the builder's disk cache size, file count and name generator only for a cache
		// it makes itself. If it cannot open its journal, the cache is unlimited, as UIL's own
		// default would be.
		try {
			builder.diskCache(new LruDiskCache(tempFile, null, new Md5FileNameGenerator(),
					50 * 1024 * 1024, 100));
		} catch (IOException e) {
			builder.diskCache(new UnlimitedDiskCache(tempFile));
		}

		builder.denyCacheImageMultipleSizesInMemory();

		// LIFO starts the most recently requested image first, so the newest request is not stuck
		// behind older queued ones.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);

		// Caps the width and height of decoded bitmaps kept in the memory cache at 480 x 800.
		builder.memoryCacheExtraOptions(480, 800);

		builder.threadPoolSize(3);
		builder.imageDownloader(new BaseImageDownloader(context, 5 * 1000,
				30 * 1000)); // connectTimeout (5 s), readTimeout (30 s)超时时间
		// These simple options apply only when a display call passes null options, as the
		// three-argument overload can.
		builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
		ImageLoader.getInstance().init(builder.build());
	}

	/**
	 * Uses the same drawable for the loading, empty-URI and failure placeholders. It caches in
	 * memory and on disk, honours EXIF orientation and stretches to the target size with a 100 ms
	 * fade. A new options object is built on each call.
	 */
	public DisplayImageOptions buildDefaultImageOptions(int defaultImageRid) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImageRid)
				.showImageForEmptyUri(defaultImageRid)
				.showImageOnFail(defaultImageRid).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		return options;
	}

	public void displayImage(String imageUrl, int defaultImageRid,
			ImageView imageView) {
		// Passes a null target size and null listeners, so UIL sizes the image from the ImageView.
		displayImage(imageUrl, imageView,
				buildDefaultImageOptions(defaultImageRid), null, null, null);
	}

	public void displayImage(String imageUrl, ImageView imageView,
			DisplayImageOptions options) {
		displayImage(imageUrl, imageView, options, null, null, null);
	}

	public void displayImage(String imageUrl, int defaultImageRid,
			ImageView imageView, ImageLoadingListener listener) {
		displayImage(imageUrl, imageView,
				buildDefaultImageOptions(defaultImageRid), null, listener, null);
	}

	public void displayImage(String imageUrl, int defaultImageRid,
			ImageView imageView, ImageLoadingProgressListener progressListener) {
		displayImage(imageUrl, imageView,
				buildDefaultImageOptions(defaultImageRid), null, null, progressListener);
	}

	/**
	 * Every other overload ends here; the ImageView is wrapped in ImageViewAware so UIL can track
	 * which request the view currently belongs to.
	 */
	public void displayImage(String imageUrl, ImageView imageView,
			DisplayImageOptions options, ImageSize targetSize,
			ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		ImageLoader.getInstance().displayImage(imageUrl,
				new ImageViewAware(imageView), options, targetSize, listener,
				progressListener);
	}

}
