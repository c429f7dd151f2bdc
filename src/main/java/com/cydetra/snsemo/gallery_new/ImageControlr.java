/*
 * Decodes each selected image file on a background thread, shrinks large images with a
 * power-of-two sample size, and turns them upright from their EXIF orientation. Each result is
 * then written as a JPEG into a scratch folder under external storage. Every batch first wipes and
 * recreates that folder, so files from an earlier batch are gone once a new batch starts. Each
 * input path yields one entry, in input order, holding the saved path and a size scaled to the
 * screen width read in the constructor. The list goes to the creating activity on the main thread.
 */
package com.cydetra.snsemo.gallery_new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi") public class ImageControlr extends AsyncTask<String, Void, ArrayList<ImgControlData>> {

	/**
	 * Folder under the external storage root that both saveBitmap and removeImgfile work in.
	 */
	private final String APP_FOLDER = ".imgcontrol";
	private ImageControlTaskListener doneTaskListener;
	/**
	 * Counter appended to each generated file name; it only grows for the life of this instance,
	 * so names stay distinct even when two images get the same timestamp.
	 */
	private int num = 0;
	/**
	 * Screen width in pixels, set once in the constructor and passed to every ImgControlData to
	 * scale the reported size.
	 */
	private int device_width = 0;
	
	private ArrayList<String> arrSelectPath = null;

	/**
	 * The activity must implement ImageControlTaskListener, or the cast below throws
	 * ClassCastException; the path list is kept by reference and read later on the worker thread.
	 */
	public ImageControlr(Activity context, ArrayList<String> arrSelectPath) {
		
		getDeviceWH(context);
		
		this.doneTaskListener = (ImageControlTaskListener) context;
		
		this.arrSelectPath = arrSelectPath;
		
	}

	public void startExcute() {

		// From Honeycomb on, the thread pool executor lets this task run alongside other tasks
		// instead of waiting in the serial queue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else execute();
	}

	@Override protected void onPreExecute() {

		super.onPreExecute();
	}

	/**
	 * The varargs are ignored; the work list is the one given to the constructor.
	 */
	@Override protected ArrayList<ImgControlData> doInBackground(String... params) {
		
		return makeThumbnails(arrSelectPath);
	}

	@Override protected void onPostExecute(ArrayList<ImgControlData> result) {

		super.onPostExecute(result);
		
		// Entries in the result are null for missing files, undecodable images, files that could
		// not be written, or an OutOfMemoryError.
		doneTaskListener.onImageControlTaskComplete(result);
	}

	/**
	 * Processes one file without clearing the scratch folder first, so earlier outputs are kept;
	 * returns null in the same cases as procImage.
	 */
	public ImgControlData makeThumnail(String filePath) {
		
		ImgControlData path = procImage(filePath);
	    
		return path;
	}
	
	public ArrayList<ImgControlData> makeThumbnails(String[] filePath) {

		// Clearing first deletes every file produced by earlier calls, so any path handed out
		// before is no longer valid after this returns.
		removeImgfile();
		
		ArrayList<ImgControlData> imgData = new ArrayList<ImgControlData>();
		
		for (int i = 0; i < filePath.length; i++) {
			
			ImgControlData sPath = procImage(filePath[i]);
		    
			// Nulls are added too, so index i of the result always matches index i of the input.
			imgData.add(sPath);
		}
		
		return imgData;
	}

	public ArrayList<ImgControlData> makeThumbnails(ArrayList<String> filePath) {

		removeImgfile();
		
		ArrayList<ImgControlData> imgData = new ArrayList<ImgControlData>();

		for (int i = 0; i < filePath.size(); i++) {

			ImgControlData sPath = procImage(filePath.get(i));
		    
			imgData.add(sPath);
		}
		
		return imgData;
	}

	/**
	 * Resize, Rotate
	 * @param strFilePath
	 * @return
	 */
	synchronized private ImgControlData procImage(String strFilePath) {
		
		String path = "";
		int width = 0;
		int height = 0;
		
		ImgControlData data = null;
		
		try {
			File file = new File(strFilePath);
			if (!file.exists()) return null;
			
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			// The first pass reads only the dimensions into bfo, without allocating pixels.
			bfo.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strFilePath, bfo);
			
			// Resize
			if(bfo.outHeight * bfo.outWidth >= (1280 * 1280)) {
				// The sample size is applied only when the pixel count reaches 1280x1280; the
				// exponent is log2 of the longest side over 1280, rounded. For example, 4000x3000
				// gives 4000/1280 = 3.125, log2 about 1.64, rounded to 2, so the sample size is 4
				// and the decode is near 1000x750. 1600x1200 passes the area test, but log2(1.25)
				// is about 0.32 and rounds to 0, so the sample size is 1 and the image is not
				// shrunk.
				bfo.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(1280.0 / Math.max(bfo.outHeight, bfo.outWidth)) / Math.log(0.5)));
			}					
			
			// The second pass decodes the pixels with the sample size chosen above.
			bfo.inJustDecodeBounds = false;
            bfo.inPurgeable = true;
            bfo.inDither = true;
            
            Bitmap bitmap = BitmapFactory.decodeFile(strFilePath, bfo);
            
			// Rotation happens before saving, so the stored JPEG and the reported size are already
			// upright; a 90 or 270 degree turn swaps width and height.
			bitmap = rotatedBitmap(bitmap, strFilePath);
			// Not a decodable image
			if (bitmap == null) return null;
			path = saveBitmap(bitmap, getFileName());
			// Width and height are taken after rotation and before the recycle below frees the
			// pixels; only the path and these numbers outlive this method.
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			// A file that could not be written gives no entry.
			if (path != null)
				data = new ImgControlData(path, width, height, device_width);
			
			if(bitmap != null) {
				bitmap.recycle();
			}
			
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding yields a null entry rather than ending the
			// whole batch.
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
	synchronized private Bitmap rotatedBitmap(Bitmap bitmap, String strFilePath) {

		// The degree is 0 for files without a usable orientation, so those bitmaps are returned
		// unchanged.
		int degree = GetExifOrientation(strFilePath);

		if (degree != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// createBitmap applies the matrix and sizes the new bitmap to the rotated bounds, so a
			// 90 degree turn of 1000x750 gives 750x1000.
			m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			// If the rotated copy cannot be allocated, the error is swallowed and the unrotated
			// bitmap is returned and saved as is.
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != b2) {
					// The source is freed once the rotated copy exists, so only one full image
					// stays in memory.
					bitmap.recycle();
					bitmap = b2;
				} else {
					b2.recycle();
				}
			} catch (OutOfMemoryError ex) {
			}
		}
		return bitmap;
	}

	private String saveBitmap(Bitmap bitmap, String fileName) {
		 
		// The base comes from getDeviceSdcardPath, which gives the text unmounted when no external
		// storage is mounted.
		String strPath = getDeviceSdcardPath() + "/" + APP_FOLDER;
		
		//폴더가 있는지 확인한다.
		File fileFolder = new File(strPath);
		if (!fileFolder.exists()) {
			// mkdir creates only the final folder and its result is not checked; a folder that is
			// still missing shows up as FileNotFoundException below, which gives null.
			fileFolder.mkdir(); // 폴더가 없다면 만들어주자!
		}
 
		File imagePath = new File(strPath + "/" + fileName);

		// Returns null when the file cannot be opened or written; the stream is closed either way.
		try (FileOutputStream fos = new FileOutputStream(imagePath)) {
			// Quality 100 keeps the most detail; the file name has no extension, so the format is
			// known only from the contents.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return imagePath.getPath();
	}

	/**
	 * Exif Orientation 값을 가져온다.
	 * @param filepath
	 * @return
	 */
	synchronized private int GetExifOrientation(String filepath) { 
	    // The degree stays 0 when the file cannot be read, has no orientation tag, or uses a
	    // normal or mirrored orientation.
	    int degree = 0;
	    ExifInterface exif = null;
	     
	    try { 
	        exif = new ExifInterface(filepath); 
	    } catch (IOException ex) {
	    	ex.printStackTrace();
	    }
	     
	    if(exif != null) { 
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1); 
	        if (orientation != -1) { 
	            // We only recognize a subset of orientation tag values. 
	            switch(orientation) { 
	                case ExifInterface.ORIENTATION_ROTATE_90: 
	                    degree = 90; 
	                    break; 
	 
	                case ExifInterface.ORIENTATION_ROTATE_180: 
	                    degree = 180; 
	                    break; 
	 
	                case ExifInterface.ORIENTATION_ROTATE_270: 
	                    degree = 270; 
	                    break; 
	 
	                default: 
	                    degree = 0; 
	                    break; 
	            } 
	        } 
	    }
	     
	    return degree; 
	}

	// File name generator
	private String getFileName() {
		
		Date date = new Date();
		// The name uses minutes, seconds and milliseconds plus the counter; for example,
		// 10:05:07.089 with the counter going to 1 gives newImg_05070891.
		SimpleDateFormat dateFormat = new SimpleDateFormat("mmssSSS", Locale.US);
		String sDate = dateFormat.format(date);
		
		num++;
		String fileName = "newImg_" + sDate + num;
		
		return fileName;
	}

	/**
	 * 임시 폴더를 날리고 다시 만들어준다.
	 */
	public void removeImgfile() {
		String strPath = getDeviceSdcardPath() + "/" + APP_FOLDER;
		
		//폴더가 있는지 확인한다.
		File fileFolder = new File(strPath);
		if(fileFolder.exists()) {
			// DeleteDir also removes the folder itself, so the second exists check below then
			// recreates it empty.
			DeleteDir(strPath);
		}
		if (!fileFolder.exists()) {
			fileFolder.mkdir(); // 폴더가 없다면 만들어주자!
		}
	}

	/**
	 * Delete Directory
	 * @param path
	 */
	private void DeleteDir(String path) {
		
		File file = new File(path);
		File[] childFileList = file.listFiles();
		
		// Children are removed first because File.delete fails on a non-empty directory; the
		// results of delete are not checked.
		for (File childFile : childFileList) {
			if (childFile.isDirectory()) {
				DeleteDir(childFile.getAbsolutePath());
			} else {
				childFile.delete();
			}
		}
		file.delete();
	}

	/**
	 * Get Device Sdcard Path : mounted, unmounted
	 * @return String
	 */
	private String getDeviceSdcardPath() {
		
		String status = Environment.getExternalStorageState();
		String path = "";
		
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			path = "unmounted";
		}
		return path;
	}
	
	/**
	 * 디바이스의 가로 길이 얻기
	 * @param context
	 */
	private void getDeviceWH(Activity context) {    

		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// widthPixels reflects the display as it is at construction, so the value depends on the
		// screen orientation at that moment.
		device_width = displayMetrics.widthPixels;
	}
	
}
