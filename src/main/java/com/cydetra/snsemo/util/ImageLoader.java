/*
 * Wraps the library's process-wide loader singleton. The constructor initializes it once with the
 * default configuration. DisplayImage builds fresh options on each call and sends the request to a
 * square target size.
 */
package com.cydetra.snsemo.util;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 이미지 로딩 (Universal Image Loader 에 넘긴다)
 */
public class ImageLoader {

	private com.nostra13.universalimageloader.core.ImageLoader mImageloader;

	public ImageLoader(Activity activity) {
		mImageloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// The singleton is shared by every wrapper, so only the first constructor initializes it,
		// using the application context rather than the activity.
		if (!mImageloader.isInited()) {
			mImageloader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		}
	}

	/**
	 * uri(file:// 또는 http) 이미지를 requiredSize 픽셀 정도로 줄여 보여준다. placeholder 0 이면 없음.
	 */
	public void DisplayImage(String uri, ImageView imageView, int requiredSize, int placeholder) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(placeholder).resetViewBeforeLoading(true).build();
		mImageloader.displayImage(uri, new ImageViewAware(imageView), options, new ImageSize(requiredSize, requiredSize), null, null);
	}

	public void clearCache() {
		// Clears only the memory cache.
		mImageloader.clearMemoryCache();
	}
}
