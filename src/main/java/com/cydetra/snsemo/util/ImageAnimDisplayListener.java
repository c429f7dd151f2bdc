/*
 * Fades in an image only the first time its URI finishes loading. The set records the URIs already
 * shown, so later loads of the same URI, such as cache hits when a cell comes back into view,
 * appear without animation.
 */
package com.cydetra.snsemo.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashSet;

/**
 * 처음 표시되는 이미지만 페이드인 한다.
 */
public class ImageAnimDisplayListener extends SimpleImageLoadingListener {

	private final HashSet<String> displayedImages = new HashSet<String>();

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for a URI already seen, which skips the fade.
		if (loadedImage != null && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate((ImageView) view, 500);
		}
	}
}
