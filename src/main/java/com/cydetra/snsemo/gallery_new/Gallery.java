/*
 * Loads media entries from the device MediaStore into the gallery adapter off the main thread.
 * Each public list method starts an AsyncTask whose doInBackground calls one find method. That
 * method first appends a marker row with a null id whose data is "profile", "image" or "video",
 * then one row per media entry, newest first. onPostExecute then tells the adapter to redraw. The
 * adapter reads the marker at position 0 to choose the list mode and to turn that cell into a
 * camera tile. ImageList shows a loading dialog when Const.isUpdate is set, and findThumbList
 * hides the dialog once its query finishes.
 */
package com.cydetra.snsemo.gallery_new;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.util.CDialog;

public class Gallery {

    private Activity mActivity;
    private GalleryRecyclerView_Adapter_new mAdapter;
    /**
     * The adapter passed in receives every row. The activity supplies the content resolver for the
     * queries and hosts the loading dialog.
     */
    public Gallery( Activity activity , GalleryRecyclerView_Adapter_new adapter){
        mActivity = activity;
        mAdapter = adapter;
    }

    public void ProfileList(){
        new DoFindProfileList().execute();
    }

    public void ImageList(){
        // The dialog is shown only when Const.isUpdate is true. findThumbList calls hideLoading
        // after every query, whether or not the dialog was shown.
        if(Const.isUpdate){
            CDialog.showLoading(mActivity);
        }
        new DoFindImageList().execute();
    }

    public void VideoList(){
        new DoFindVideoList().execute();
    }

    /**
     * The three task classes differ only in the find method they call. The returned row count is
     * passed to onPostExecute but not used there, and onPreExecute and onCancelled only call
     * super.
     */
    private class DoFindProfileList extends AsyncTask<String, Integer, Long> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... urls) {
            return findProfile();
        }

        /**
         * This runs on the main thread after every row has been appended, so the grid redraws once
         * with the whole list.
         */
        protected void onPostExecute(Long result) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class DoFindImageList extends AsyncTask<String, Integer, Long> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... urls) {
            return findThumbList();
        }

        protected void onPostExecute(Long result) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class DoFindVideoList extends AsyncTask<String, Integer, Long> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... urls) {
            return findVideoList();
        }

        protected void onPostExecute(Long result) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private long findProfile(){
        long returnValue = 0;
        // The marker row must be added before any media row so that it lands at position 0, where
        // the adapter looks for the mode and the capture tile.
        mAdapter.onCreateData(null,"profile",null);
        String[] projection = {
                MediaStore.Images.ImageColumns._ID ,			 // 사진의 고유 ID
                MediaStore.Images.Media.DATA                       // 실제 데이터를 가르키는 uri
        };
        // A null selection and null arguments match every image on external storage. Sorting by
        // DATE_MODIFIED descending puts the most recently changed files first.
        Cursor imageCursor = mActivity.getContentResolver().query(		 // 외부 데이터베이스 접근
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,             // Uri : 외부 데이터베이스를 엑세스하는 방법을 가르키는 개체
                projection,                                               // 사용할 컬럼들을 가진 배열
                null,                                                // 필터를 걸 조건
                null,                                                // 필터를 걸 조건 일치시 치환할 스트링배열
                MediaStore.Images.Media.DATE_MODIFIED + " desc ");      // 정렬 기준
        // When the cursor is null or empty, only the marker row is added and the method returns 0.
        if(imageCursor != null && imageCursor.getCount() > 0) {
            // The column indexes are looked up once, outside the loop, and reused for every row.
            int ImageIdCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int ImageDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while(imageCursor.moveToNext()) {
                mAdapter.onCreateData(imageCursor.getString(ImageIdCol),imageCursor.getString(ImageDataCol),null);
                // The count covers media rows only. For example, 5 images leave 6 rows in the
                // adapter, because the marker is one of them, but the method returns 5.
                returnValue ++;
            }
        }
        if(imageCursor != null) imageCursor.close();
        return returnValue;
    }

    private long findThumbList(){
        long returnValue = 0;
        mAdapter.onCreateData(null,"image",null);
        String[] projection = {
                MediaStore.Images.ImageColumns._ID ,			 // 사진의 고유 ID
                MediaStore.Images.Media.DATA                       // 실제 데이터를 가르키는 uri
        };
        Cursor imageCursor = mActivity.getContentResolver().query(		 // 외부 데이터베이스 접근
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,             // Uri : 외부 데이터베이스를 엑세스하는 방법을 가르키는 개체
                projection,                                               // 사용할 컬럼들을 가진 배열
                null,                                                // 필터를 걸 조건
                null,                                                // 필터를 걸 조건 일치시 치환할 스트링배열
                MediaStore.Images.Media.DATE_MODIFIED + " desc ");      // 정렬 기준
        if(imageCursor != null && imageCursor.getCount() > 0) {
            int ImageIdCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int ImageDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while(imageCursor.moveToNext()) {
                mAdapter.onCreateData(imageCursor.getString(ImageIdCol),imageCursor.getString(ImageDataCol),null);
                returnValue ++;
            }
        }
        if(imageCursor != null) imageCursor.close();
        // This runs after the cursor is closed, whether or not any rows were found.
        CDialog.hideLoading();

        return returnValue;
    }

    private long findVideoList(){
        long returnValue = 0;
        // The "video" marker makes the adapter show the video-capture tile and video overlays.
        mAdapter.onCreateData(null,"video",null);
        String[] projection = {
                MediaStore.Video.Media._ID ,			 // 동영상의 고유 ID
                MediaStore.Video.Media.DATA,                      // 실제 데이터를 가르키는 uri
                MediaStore.Video.Media.DATA
        };
        Cursor videoCursor = mActivity.getContentResolver().query(		 // 외부 데이터베이스 접근
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,             // Uri : 외부 데이터베이스를 엑세스하는 방법을 가르키는 개체
                projection,                                               // 사용할 컬럼들을 가진 배열
                null,                                                // 필터를 걸 조건
                null,                                                // 필터를 걸 조건 일치시 치환할 스트링배열
                MediaStore.Video.Media.DATE_MODIFIED + " desc ");      // 정렬 기준

        // A second query against the video thumbnails table, using the same projection. Below it
        // is used only to look up a column index, and it is closed at the end.
        Cursor videoThumbCursor = mActivity.getContentResolver().query(		 // 외부 데이터베이스 접근
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,             // Uri : 외부 데이터베이스를 엑세스하는 방법을 가르키는 개체
                projection,                                               // 사용할 컬럼들을 가진 배열
                null,                                                // 필터를 걸 조건
                null,                                                // 필터를 걸 조건 일치시 치환할 스트링배열
                MediaStore.Video.Thumbnails.MICRO_KIND + " desc ");      // 정렬 기준

        if(videoCursor != null && videoCursor.getCount() > 0) {
            int videoIdCol = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
            int videoDataCol = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
            // Without a thumbnail cursor the rows get no thumbnail.
            int videoThumbCol = videoThumbCursor != null ? videoThumbCursor.getColumnIndex(MediaStore.Video.Media.DATA) : -1;
            while(videoCursor.moveToNext()) {
               // Each row gets the video id and file path. The third value is read from the video
               // cursor at videoThumbCol, or is null when that index is -1.
               mAdapter.onCreateData(videoCursor.getString(videoIdCol),videoCursor.getString(videoDataCol),videoThumbCol < 0 ? null : videoCursor.getString(videoThumbCol));
                returnValue ++;
            }
        }
        if(videoCursor != null) videoCursor.close();
        // Each cursor is closed separately because either query may have returned null.
        if(videoThumbCursor != null) videoThumbCursor.close();
        return returnValue;
    }
}
