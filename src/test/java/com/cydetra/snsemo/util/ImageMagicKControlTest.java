package com.cydetra.snsemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;

import com.cydetra.snsemo.AppTestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ImageMagicKControlTest extends AppTestSupport {

	private static String jpeg(String name, int w, int h, int orientation) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return f.getPath();
	}

	private static String size(String path) throws Exception {
		BufferedImage b = ImageIO.read(new File(path));
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void thumbnailsShrinkToAbout500AndTurnByExif() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String big = jpeg("big.jpg", 2000, 1000, ExifInterface.ORIENTATION_NORMAL);
		assertNull(ImageMagicKControl.makeThumbnail(big)); // no app folder to write it in
		new File(Environment.getExternalStorageDirectory(), ".postn").mkdirs();
		String thumb = ImageMagicKControl.makeThumbnail(big);
		assertEquals(new File(Environment.getExternalStorageDirectory(), ".postn/thumb_big.jpg").getPath(), thumb);
		assertEquals("500x250", size(thumb));
		assertEquals("250x500", size(ImageMagicKControl.makeThumbnail(jpeg("turned.jpg", 2000, 1000, ExifInterface.ORIENTATION_ROTATE_90))));
		assertEquals("800x600", size(ImageMagicKControl.makeThumbnail(jpeg("small.jpg", 800, 600, ExifInterface.ORIENTATION_NORMAL))));

		assertEquals(180, ImageMagicKControl.GetExifOrientation(jpeg("r180.jpg", 10, 10, ExifInterface.ORIENTATION_ROTATE_180)));
		assertEquals(270, ImageMagicKControl.GetExifOrientation(jpeg("r270.jpg", 10, 10, ExifInterface.ORIENTATION_ROTATE_270)));
		assertEquals(0, ImageMagicKControl.GetExifOrientation(jpeg("flip.jpg", 10, 10, ExifInterface.ORIENTATION_FLIP_HORIZONTAL)));
	}
}
