/*
 * Shows a grid that picks up to 20 images, one profile image, or a video, according to the "type"
 * extra. That extra defaults to "image". onCreate builds the adapter and a Gallery loader for the
 * chosen mode, then attaches the adapter to the GridView. The activity publishes itself through a
 * static instance so the adapter can update the selected count and the confirm button. Camera
 * captures started from the adapter's first tile return through onActivityResult. Selection
 * results pass through shared Const fields rather than result intents.
 */
package com.cydetra.snsemo.gallery_new;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;

public class GalleryActivity extends Activity implements View.OnClickListener{
    public static GalleryActivity getInstance(){
        return instance;
    }
    /**
     * Assigned in onCreate, so getInstance returns the most recently created gallery screen.
     */
    public static GalleryActivity instance = null;
    private GalleryRecyclerView_Adapter_new mAdapter;

    private TextView mTvSelectedCnt;
    private Button text_ok;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("TEST","====================== GalleryActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        instance = this;
        // A missing "type" extra falls back to image mode.
        Intent intent = new Intent(getIntent());
        String G_Type = intent.getStringExtra("type");
        if(G_Type == null){
            G_Type = "image";
        }
        findViewById(R.id.btn_back).setOnClickListener(this);

        mTvSelectedCnt = (TextView) findViewById(R.id.tv_selected_cnt);
        text_ok = (Button)findViewById(R.id.btn_save);
        // Only image mode allows several picks, so only there does the save button appear.
        if(G_Type.equals("image")){
            text_ok.setVisibility(View.VISIBLE);
        }else{
            text_ok.setVisibility(View.GONE);
        }
        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, tapping save does nothing. Otherwise Const.isUpdate is
                // set before the screen closes.
                if(Const.arrSelectNum.size() > 0){
                    Const.isUpdate = true;
                    finish();
                }
            }
        });
        GridView gallery_RecyclerView = (GridView)findViewById(R.id.gallery_RecyclerView);
        mAdapter = new GalleryRecyclerView_Adapter_new(GalleryActivity.this);
        Gallery mGallery = new Gallery(GalleryActivity.this, mAdapter);
        // Any type other than "image" or "profile" loads the video list.
        if(G_Type.equals("image")){
            mGallery.ImageList();
        }else if(G_Type.equals("profile")){
            mGallery.ProfileList();
        }else{
            mGallery.VideoList();
        }
        // Loading has already started in the background. The rows appear when the task's
        // onPostExecute notifies this adapter.
        gallery_RecyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TEST","====================== GalleryActivity onResume");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture is ignored. isUpdate is cleared first, and the profile
        // branch sets it again.
        if(resultCode == Activity.RESULT_OK){
            Const.isUpdate = false;
            if(requestCode == 100){
                if(Const.arrSelectNum != null){
                    // A new photo becomes the newest entry, right after the capture tile, so each
                    // stored position moves down by one. For example, positions 3 and 7 become 4
                    // and 8.
                    for(int i = 0; i < Const.arrSelectNum.size(); i ++){
                        int num = Const.arrSelectNum.get(i);
                        num += 1;
                        Const.arrSelectNum.set(i,num);
                    }
                }
                // The gallery is reopened in image mode so the list is queried again with the new
                // photo, and this instance closes.
                Intent intent = new Intent(GalleryActivity.this, GalleryActivity.class);
                intent.putExtra("type","image");
                startActivity(intent);
                finish();
            }else if(requestCode == 101){
                // For a profile capture, the most recently modified image is taken as the chosen
                // path.
                Const.strSelectPath = getFirstCursor();
                Const.isUpdate = true;
                finish();
            } else if(requestCode == 102){
                // After a video capture the gallery is reopened in video mode to reload the list.
                Intent intent = new Intent(GalleryActivity.this, GalleryActivity.class);
                intent.putExtra("type","video");
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Returns the file path of the most recently modified image. It returns an empty string when
     * the query returns null or no rows.
     */
    private String getFirstCursor(){
        String returnStr = "";
        String[] projection = {
                MediaStore.Images.ImageColumns._ID ,			 // 사진의 고유 ID
                MediaStore.Images.Media.DATA                       // 실제 데이터를 가르키는 uri
        };
        Cursor imageCursor = this.getContentResolver().query(		 // 외부 데이터베이스 접근
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,             // Uri : 외부 데이터베이스를 엑세스하는 방법을 가르키는 개체
                projection,                                               // 사용할 컬럼들을 가진 배열
                null,                                                // 필터를 걸 조건
                null,                                                // 필터를 걸 조건 일치시 치환할 스트링배열
                MediaStore.Images.Media.DATE_MODIFIED + " desc ");      // 정렬 기준
        if(imageCursor != null && imageCursor.getCount() > 0) {
            int ImageDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A fresh cursor sits before the first row, so one moveToNext lands on the newest
            // image.
            imageCursor.moveToNext();
            returnStr = imageCursor.getString(ImageDataCol);

        }
        if(imageCursor != null) imageCursor.close();
        return returnStr;
    }

    /**
     * Called by the adapter's setClick with the current size of Const.arrSelectPath.
     */
    public void setSelectedCount(int count){
        mTvSelectedCnt.setText(String.valueOf(count));
    }

    /**
     * The button turns green once at least one path is selected and grey otherwise. The adapter
     * calls this from numberOneTenSetting.
     */
    public void setConfirmBtn(){
        if(Const.arrSelectPath.size() > 0){
            text_ok.setBackgroundColor(Color.parseColor("#00aa00"));
        }else{
            text_ok.setBackgroundColor(Color.parseColor("#777777"));
        }
    }


}
