/*
 * Makes reduced, upright JPEG copies of image files for upload or display. Each image is first
 * probed for its size, decoded with a sample size chosen so its larger side ends up near 500
 * pixels, rotated according to its EXIF orientation, and written as "thumb_" plus the original
 * name into the app folder on external storage.
 */
package com.cydetra.snsemo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.cydetra.snsemo.lib.Const;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageMagicKControl {

	/**
	 * Returns the thumbnail path, or null if the file cannot be decoded or the thumbnail cannot be
	 * written.
	 */
	public static String makeThumbnail(String imagefilename) {
		return procImage(imagefilename);
	}

	/**
	 * Returns an array the same length as the input, with null at each index whose image failed.
	 */
	public static String[] makeThumbnails(String[] imagefilenames) {
		String[] returnfilenames = new String[imagefilenames.length];

		for (int i = 0; i < imagefilenames.length; i++) {
			returnfilenames[i] = procImage(imagefilenames[i]);
		}
		return returnfilenames;
	}

	private static String getDeviceSdcardPath() {
		boolean isSdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (isSdcardExist) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			// With storage unmounted this text becomes the start of the save path, so writing
			// there fails and the thumbnail is null.
			return "unmounted";
		}
	}

	private static String procImage(String imgPath) {
		File file = new File(imgPath);
		// The app folder must already exist; FileOutputStream does not create directories, and a
		// missing folder gives null.
		String sdcardPath = getDeviceSdcardPath() + "/" + Const.app_folder;
		String savePath = sdcardPath + "/thumb_" + file.getName();
		int wantedSize = 500;
		
		// check size
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);

		// A bounds-only decode sets width and height to -1 when the file is not a decodable image.
		if ((bounds.outWidth == -1) || (bounds.outHeight == -1)) {
			return null;
		}

		int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight : bounds.outWidth;

		// scale resize image
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Integer division by 500, e.g. 4000x3000 gives 8 and about 500x375 pixels. Images under
		// 500 give 0, which the decoder treats as 1 (full size); the decoder also rounds other
		// values down to a power of two.
		opts.inSampleSize = originalSize / wantedSize;
		Bitmap reBitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		
		// Rotation is applied after the reduction so the smaller bitmap is rotated.
		int degree = GetExifOrientation(imgPath);
		Bitmap lotationBitmap = GetRotatedBitmap(reBitmap, degree);

		// save resized file
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(savePath);
			// Quality 100 keeps the most detail at the reduced size; the output is always JPEG
			// whatever the input format.
			lotationBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return savePath;
	}
	
    /**
     * EXIF정보를 회전각도로 변환하는 메서드
     *
     * @param filepath 이미지 파일 경로
     * @return 실제 각도
     */
    public synchronized static int GetExifOrientation(String filepath)
    {
        int degree = 0;
        ExifInterface exif = null;

        // Unreadable files and files without an orientation tag return 0, so the image is left as
        // is.
        int exifOrientation = -1;
        
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (exif != null) {
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            
            if (exifOrientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch(exifOrientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                     
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                     
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                }
            }
        }

        return degree;
    }
    
    /**
     * Rotate 시켜주는 메서드
     *
     * @param bitmap 원본 비트맵 정보
     * @param degrees 회전 시킬 각도
     * @return 회전된 비트맵
     */
    public synchronized static Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees)
    {
        // A zero angle or null bitmap returns the input unchanged.
        if(degrees != 0 && bitmap != null)
        {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
            try
            {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // When a new bitmap is made, the input is recycled, so callers must use only the
                // returned bitmap afterwards.
                if(bitmap != converted)
                {
                    bitmap.recycle();
                    bitmap = converted;
                }
                
            }
            catch(OutOfMemoryError ex)
            {
                // 메모리가 부족하여 회전 시키지 못할 경우 원래 비트맵을 리턴시킨다.
            }
        }
        return bitmap;
    }
}
