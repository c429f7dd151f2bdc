/*
 * Two static photo helpers. One decodes a file at a power-of-two downsample no larger than about
 * 1024 px and rotates it by EXIF orientation through ImageMagicKControl. The other writes a bitmap
 * as JPEG into Const.app_folder on external storage.
 */
package com.cydetra.snsemo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cydetra.snsemo.lib.Const;

import java.io.File;
import java.io.FileOutputStream;

public class CFile {

	/**
	 * 사진 파일을 1024px 안쪽으로 줄여 읽고 EXIF 방향대로 돌린다. 실패하면 null.
	 */
	public static Bitmap SafeDecodeBitmapFile(String path) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			// An unreadable or non-image file leaves the dimensions non-positive, so null is
			// returned.
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			// Example: 4000x3000 gives 4000 at size 1, 2000 at 2 and 1000 at 4, so the bitmap
			// decodes at about 1000x750.
			while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > 1024) {
				opts.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			return ImageMagicKControl.GetRotatedBitmap(bitmap, ImageMagicKControl.GetExifOrientation(path));
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 외장 저장소의 앱 폴더에 JPEG로 저장하고 그 경로를 돌려준다.
	 */
	public static String saveBitmap(Bitmap bitmap, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), Const.app_folder);
		dir.mkdirs();
		// An existing file with the same name is overwritten.
		File file = new File(dir, name + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is returned whether or not the write succeeded; an exception is only printed.
		return file.getAbsolutePath();
	}
}
