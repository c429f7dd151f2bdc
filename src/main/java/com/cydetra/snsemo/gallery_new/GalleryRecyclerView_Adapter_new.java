/*
 * BaseAdapter behind the gallery GridView. Its rows are DTOs appended by Gallery through
 * onCreateData, and row 0 is a marker naming the mode that also works as a camera-capture tile.
 * getView sizes each cell to a third of the screen width, shows the selection-order badge, and
 * loads the image with Glide. It also records the mode in G_Type when it binds the marker. In
 * image mode a tap toggles the path in the parallel shared lists Const.arrSelectPath and
 * Const.arrSelectNum, at most 20 entries. numberOneTenSetting then renumbers the badges in
 * selection order. In profile mode a tap returns the path and closes the activity.
 */
package com.cydetra.snsemo.gallery_new;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.util.ImageLoader;
import com.cydetra.snsemo.util.Utill;

import java.util.ArrayList;

public class GalleryRecyclerView_Adapter_new extends BaseAdapter{
    private Activity mActivity;
    private LayoutInflater mInflater;
    private FrameLayout.LayoutParams mParams;
    private ArrayList<GalleryRecyclerView_DTO> mListData = new ArrayList<>();
    private ImageLoader mImageLoader;
    /**
     * Set while getView binds the marker row. It stays empty until row 0 has been bound, so no
     * cell is drawn as video before then.
     */
    private String G_Type = "";

    /**
     * These flags make numberOneTenSetting run once on the first bind and once on the first bind
     * of a selected cell.
     */
    boolean isFirst = true;
    boolean isFirst_2 = true;
    /**
     * Caches one cell's child views in the cell's tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        private View recyclerView_item_Layout;
        private ImageView recyclerView_item_ImageView;
        private TextView recycleView_item_textView;
        private ImageView mCbGallery;
        private ImageView imgGallery;
    }

    public GalleryRecyclerView_Adapter_new(Activity context){
        Log.d("TEST","====================== galleryRecyclerView Adapter new ");
        mActivity = context;
        mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The width is a third of the device width minus 2dp. On a 1080px-wide screen at density
        // 3, that is 360 - 6 = 354px. The height subtracts a dimension resource from the same
        // third instead.
        mParams.width = Utill.getDeviceWidth(mActivity)/3 - Utill.dp2px(mActivity, 2);
        mParams.height = Utill.getDeviceWidth(mActivity)/3 - (int)mActivity.getResources().getDimension(R.dimen.thumbnail_height_margin);
        mImageLoader = new ImageLoader(mActivity);
    }

    private void checkFirst(){
        if(isFirst){
           numberOneTenSetting();
            isFirst = false;
        }
    }
    private void checkFirst_2(){
        if(isFirst_2){
            numberOneTenSetting();
            isFirst_2 = false;
        }
    }
    @Override
    public int getCount() {
        return mListData.size() ;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A cell is inflated only when there is no recycled view. Otherwise its holder is read
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.recyclerview_gallery_item,null,false);
            holder.recyclerView_item_ImageView = (ImageView) convertView.findViewById(R.id.recyclerView_item_ImageView);
            holder.recyclerView_item_Layout = convertView.findViewById(R.id.recyclerView_item_Layout);
            holder.recycleView_item_textView = (TextView)convertView.findViewById(R.id.recycleView_item_textView);
            holder.mCbGallery = (ImageView)convertView.findViewById(R.id.cb_gallery);
            holder.imgGallery = (ImageView)convertView.findViewById(R.id.img_gallery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // On the first bind this renumbers the badges from the shared selection and triggers
        // another redraw.
        checkFirst();
        // The position is kept on the layout's tag so the click listener can read which row was
        // tapped even after the holder is reused.
        holder.recyclerView_item_Layout.setTag(position);

        final GalleryRecyclerView_DTO mData = mListData.get(position);
        holder.recyclerView_item_Layout.setLayoutParams(mParams);
        holder.recyclerView_item_ImageView.setLayoutParams(mParams);
        // A number of 0 means the row is not selected, so the badge is hidden.
        if(mData.getNum() != 0){
            holder.recycleView_item_textView.setText(""+mData.getNum());
            holder.recycleView_item_textView.setVisibility(View.VISIBLE);
        }else {
            holder.recycleView_item_textView.setText("");
            holder.recycleView_item_textView.setVisibility(View.GONE);
        }

        // In video mode every cell except the capture tile shows the video overlay icon.
        if(position == 0 || !G_Type.equals("video")){
            holder.imgGallery.setVisibility(View.GONE);
        }else{
            holder.imgGallery.setVisibility(View.VISIBLE);
        }

        // Marker rows and rows without data show a fixed drawable instead of a file.
        if(mData.strGalleryData == null){
            Glide.with(mActivity).load(R.drawable.photo_defult).into(holder.recyclerView_item_ImageView);
        }else{
            if(mData.strGalleryData.equals("profile")){
                G_Type = "profile";
                Glide.with(mActivity).load(R.drawable.photo_defult).into(holder.recyclerView_item_ImageView);
            }else if(mData.strGalleryData.equals("image")){
                G_Type = "image";
                Glide.with(mActivity).load(R.drawable.photo_defult).into(holder.recyclerView_item_ImageView);
            }else if(mData.strGalleryData.equals("video")){
                G_Type = "video";
                Glide.with(mActivity).load(R.drawable.add_video).into(holder.recyclerView_item_ImageView);
            }
            else{
                // Real media rows load the file path, with a placeholder that depends on the mode.
                if(G_Type.equals("video")){
                    Glide.with(mActivity).load(mData.strGalleryData)
                            .placeholder(R.drawable.video_back_thumnail)
                            .into(holder.recyclerView_item_ImageView);
                }else{
                    Glide.with(mActivity).load(mData.strGalleryData)
                            .placeholder(R.drawable.placeholder)
                            .into(holder.recyclerView_item_ImageView);
                }
                // A recycled cell keeps its old highlight, so the highlight is reapplied from the
                // shared selection on each bind.
                if(Const.arrSelectPath != null){
                    if(Const.arrSelectPath.contains(mData.strGalleryData)){
                        setClick(holder,true);
                    }else{
                        setClick(holder,false);
                    }
                }
            }
        }
        final ViewHolder holder1 = holder;
        holder.recyclerView_item_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) v.getTag();
                // The mode is read again from row 0 at tap time. This local variable hides the
                // G_Type field.
                String G_Type = mListData.get(0).strGalleryData;
                // The capture tile starts the camera. Request code 100 is for image, 101 for
                // profile and 102 for video, and GalleryActivity.onActivityResult handles each
                // one.
                if(pos == 0){
                    if(G_Type.equals("image")){
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        mActivity.startActivityForResult(intent,100);
                    }else if(G_Type.equals("profile")){
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        mActivity.startActivityForResult(intent,101);
                    }else{
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
                        mActivity.startActivityForResult(intent,102);
                    }
                }
                else{
                    clickImageThum(holder1,pos,G_Type);
                }
            }
        });
       return convertView ;
    }

    /**
     * Selected cells get a translucent black background and a visible badge. Unselected cells get
     * a transparent background and an INVISIBLE badge. Both cases push the current selection count
     * to the activity.
     */
    private void setClick(ViewHolder holder,boolean isClick){
        if(isClick){
            holder.recyclerView_item_Layout.setBackgroundColor(Color.parseColor("#7a000000"));
            holder.recycleView_item_textView.setVisibility(View.VISIBLE);
            checkFirst_2();

        }else{
            holder.recyclerView_item_Layout.setBackgroundColor(Color.parseColor("#00000000"));
            holder.recycleView_item_textView.setVisibility(View.INVISIBLE);
        }
        if(GalleryActivity.getInstance() != null && Const.arrSelectPath != null){
            GalleryActivity.getInstance().setSelectedCount(Const.arrSelectPath.size());
        }
    }

    private void clickImageThum(ViewHolder holder, int position, String G_Type){
        GalleryRecyclerView_DTO dto = mListData.get(position);
        if(G_Type.equals("image")){
            if(Const.arrSelectPath != null){
                // Deselect: the path and the entry at the same index in arrSelectNum are removed
                // together, keeping the two lists aligned.
                if(Const.arrSelectPath.contains(dto.strGalleryData)){
                    for(int i = 0; i < Const.arrSelectPath.size(); i ++){
                        if(Const.arrSelectPath.get(i).equals(dto.strGalleryData)){
                            Const.arrSelectPath.remove(i);
                            if(Const.arrSelectNum.size() > i)
                            Const.arrSelectNum.remove(i);
                        }
                    }
                    setClick(holder,false);
                    // Closes the gap in the numbering. With badges 1, 2 and 3, deselecting 2 sets
                    // it to 0 and turns 3 into 2.
                    calcNum(dto.getNum());
                    dto.setNum(0);
                    numberOneTenSetting();
                }else{
                    int cnt = Const.arrSelectPath.size();
                    // Up to 20 paths can be selected. A tap at 20 shows a toast and changes
                    // nothing.
                    if(cnt < 20){
                        Const.arrSelectPath.add(dto.strGalleryData);
                        Const.arrSelectNum.add(position);
                        setClick(holder,true);
                        numberOneTenSetting();
                    }else{
                        Toast.makeText(mActivity, mActivity.getString(R.string.str_gallery_10), Toast.LENGTH_SHORT).show();
                    }

                }

            }else{
                // On the first selection, while the shared list is null, both parallel lists are
                // created with one entry each.
                Const.arrSelectPath = new ArrayList<String>();
                Const.arrSelectPath.add(dto.strGalleryData);
                Const.arrSelectNum = new ArrayList<Integer>();
                Const.arrSelectNum.add(position);
                setClick(holder,true);
            }
        }else if(G_Type.equals("profile")) {

            // Profile mode returns the tapped path as the "data" extra with RESULT_OK, closes the
            // screen, and also stores the path in Const.strSelectPath.
            Intent intent = new Intent();
            intent.putExtra("data", mListData.get(position).strGalleryData);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
            Const.isUpdate = true;
            Const.strSelectPath = mListData.get(position).strGalleryData;

        }
    }

    /**
     * Each row whose path is in arrSelectPath gets its index plus 1. For example, a selection of
     * [b, a] gives b a 1 and a a 2. Rows not in the list keep their current number, which the
     * deselect path has already set to 0.
     */
    public void numberOneTenSetting(){
        if(mListData != null){
            for(int j = 0; j < mListData.size(); j ++){
                GalleryRecyclerView_DTO dto = mListData.get(j);
                for(int i = 0; i < Const.arrSelectPath.size(); i ++){
                    if(Const.arrSelectPath.get(i).equals(dto.strGalleryData)){
                        dto.setNum((i+1));
                        break;
                    }
                }
            }
            // Refreshes the confirm button colour and redraws the grid with the new badges.
            GalleryActivity.getInstance().setConfirmBtn();
            notifyDataSetChanged();
        }
    }

    public void dispose() {
        mImageLoader.clearCache();
    }

    /**
     * Rows numbered above the removed number move down by one, rows equal to it become 0, and
     * lower numbers are left alone.
     */
    private void calcNum(int num){
        for(int i = 0; i < mListData.size(); i ++){
            GalleryRecyclerView_DTO dto = mListData.get(i);
            if(dto.getNum() == num)
                dto.setNum(0);
            else if(dto.getNum() > num){
                dto.minusNum();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, so the order of calls from Gallery becomes the grid order, with the
     * marker row first.
     */
    public void onCreateData(String strId, String strData,String strThumb) {
        GalleryRecyclerView_DTO grvDTO = new GalleryRecyclerView_DTO();
        grvDTO.strGalleryId = strId;
        grvDTO.strGalleryData = strData;
        grvDTO.strGalleryThumb = strThumb;
        mListData.add(grvDTO);
    }
    /**
     * Inserts at position 1, directly after the marker row, where the newest entry belongs.
     */
    public void addData(String strId, String strData,String strThumb){
        GalleryRecyclerView_DTO grvDTO = new GalleryRecyclerView_DTO();
        grvDTO.strGalleryId = strId;
        grvDTO.strGalleryData = strData;
        grvDTO.strGalleryThumb = strThumb;
        mListData.add(1,grvDTO);
    }

    /**
     * Converts dp to pixels using the display density. For example, 2dp at density 3.0 gives 6px.
     */
    public int dp2px(float DP) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, mActivity.getResources().getDisplayMetrics());
        return px;
    }
}
