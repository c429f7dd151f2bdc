/*
 * Wraps the Universal Image Loader library behind a lazily created singleton. The first call to
 * displayImage or loadImage configures the library with the given context, after which images are
 * shown into views asynchronously or loaded as bitmaps synchronously. isNull reports whether that
 * setup has happened.
 */
package com.cydetra.snsemo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * @FileName : ImageLoader_new.java
 * @Description : 이미지 캐시 및 로딩
 */
public class ImageLoader_new {

    private DisplayImageOptions mOptions;
    private ImageLoadingListener animateFirstListener;
    private com.nostra13.universalimageloader.core.ImageLoader mImageloader;

    public static ImageLoader_new instance;

    /**
     * Not synchronized; two threads calling at once on first use could each create an instance.
     */
    public static ImageLoader_new getInstance() {
        if (instance == null) {
            instance = new ImageLoader_new();
        }

        return instance;
    }

    private void initImageLoader(Context mContext) {
        // Defaults used for loads without explicit options: memory cache only, exact scaling and a
        // 300 ms fade-in. Weak references let the memory cache drop bitmaps under pressure.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(false).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        mImageloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Options for displayImage: memory and disk caching, and the view is cleared before each
        // load so an old image does not linger in a reused view.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
        animateFirstListener = new ImageAnimDisplayListener();
    }

    /**
     * True until the first displayImage or loadImage call has set up the library.
     */
    public boolean isNull() {
        if (mImageloader == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @Method Name : displayImage
     * @Description : 이미지를 보여준다
     */
    public void displayImage(Context mContext, String imgUrl, ImageView v) {
        // The context is only used on first use to configure the library; later calls ignore it.
        if (mImageloader == null) {
            initImageLoader(mContext);
        }

        // Null or empty URLs are skipped, leaving the view unchanged.
        if (imgUrl != null && !imgUrl.equals("")) {
            mImageloader.displayImage(imgUrl, v, mOptions);
        }
    }

    /**
     * @Method Name : loadImage
     * @Description : 비트맵 이미지로 가져온다.
     */
    public Bitmap loadImage(Context mContext, String uri) {

        if (mImageloader == null) {
            initImageLoader(mContext);
        }

        // Disk caching only, so bitmaps fetched here do not fill the memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(false)
                .build();

        // Blocks the calling thread until the image is loaded or fails, so it belongs off the UI
        // thread; null on failure.
        Bitmap bitmap = mImageloader.loadImageSync(uri, options);

        if (bitmap == null) {
            Log.d("TEST", "================ bit null");
        }

        return bitmap;
    }

    /**
     * Only drops the singleton; the library stays configured, and the next instance configures it
     * again on first use.
     */
    public void dispose() {
        if (instance != null) {
            instance = null;
        }
    }
}
