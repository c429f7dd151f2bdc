/*
 * Supplies rows that show an item's text, an image loaded from its URL and sized to the item's
 * stored width and height, and a button that shows a toast with the row's position. MainData items
 * live in arrData, while the ArrayAdapter superclass holds one empty string per item, and its
 * count decides how many rows exist. addData and clearData change both lists together, so a row
 * position always indexes the matching arrData entry. A static SparseArray shared by every
 * instance keeps one random height ratio per position.
 */
package com.cydetra.snsemo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.etsy.android.grid.util.DynamicHeightTextView;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.data.MainData;
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.ImageLoader_new;

import java.util.ArrayList;
import java.util.Random;

public class MainAdapter extends ArrayAdapter<String>
{

    /** 리스트 데이터. */
    private ArrayList<MainData>             arrData;

    private final LayoutInflater            mLayoutInflater;
    private final Random                    mRandom;
    private final ArrayList<Integer>        mBackgroundColors;

    /**
     * Static, so the stored ratios outlive clearData and are shared by every MainAdapter. Keys are
     * row positions.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();

    /**
     * Constructor.
     */
    public MainAdapter(final Context context, final int textViewResourceId)
    {
        super(context, textViewResourceId);
        mLayoutInflater = LayoutInflater.from(context);
        mRandom = new Random();
        mBackgroundColors = new ArrayList<Integer>();
        // These are color resource ids, not color values.
        mBackgroundColors.add(R.color.orange);
        mBackgroundColors.add(R.color.green);
        mBackgroundColors.add(R.color.blue);
        mBackgroundColors.add(R.color.yellow);
        mBackgroundColors.add(R.color.grey);
        this.arrData = new ArrayList<MainData>();
    }

    /**
     * Get data.
     * @param position - dataInput
     */
    public MainData getData(final int position)
    {
    	MainData mainData = null;
        // Returns null when position is at or past the end of arrData.
        if (arrData != null && arrData.size() > position)
        {
            mainData = arrData.get(position);
        }
        return mainData;
    }

    /**
     * Clear data.
     */
    public void clearData()
    {
        this.arrData.clear();
        // The row count comes from the superclass, so its list must be emptied too, or getView
        // would index an empty arrData.
        clear();
        this.notifyDataSetChanged();
    }

    /**
     * Add data.
     * @param mainData - dataInput
     */
    public void addData(final MainData mainData)
    {
        this.arrData.add(mainData);
        // The empty string only raises the superclass count. arrData is appended first, so the
        // refresh that ArrayAdapter.add triggers by default finds the data.
        add("");
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        final ViewHolder holder;
        // Inflates and looks up the child views only when no recycled view is given. Recycled
        // views carry their holder in the tag.
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.activity_main_data, parent, false);

            holder = new ViewHolder();
            holder.txtLineOne = (DynamicHeightTextView)convertView.findViewById(R.id.txt_line1);
            holder.imgOne = (DynamicHeightImageView)convertView.findViewById(R.id.img_num);
            holder.imgOne_2 = (ImageView)convertView.findViewById(R.id.img_num_2);
            holder.btnGo = (Button)convertView.findViewById(R.id.btn_go);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Stores a ratio for this position the first time the row is shown.
        getPositionRatio(position);
        String sContent = arrData.get(position).getContent();
        int sWidth = arrData.get(position).getWidth();
        int sHeight = arrData.get(position).getHeight();

        ImageLoader_new imgLoader = ImageLoader_new.getInstance();
        imgLoader.displayImage(getContext(), arrData.get(position).getImgUrl(), holder.imgOne_2);

        // Both sizes are replaced by the item's own values in pixels, e.g. width 300 and height
        // 450 make the image view exactly 300 by 450.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.width = sWidth;
        mParams.height = sHeight;
        holder.imgOne_2.setLayoutParams(mParams);

        holder.txtLineOne.setText(sContent);

        // A new listener on every bind, so a recycled button reports the position it now shows.
        holder.btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CToast.showToast(getContext(), "Button Clicked Position "+position);
			}
		});

        return convertView;
    }

    private double getPositionRatio(final int position)
    {
        // 0.0 stands for "not stored yet". Generated ratios are at least 1.0, so no stored value
        // equals it.
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0)
        {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio()
    {
        // nextDouble is in [0, 1), so the result is in [1.0, 1.5). For example, 0.6 gives 0.3 +
        // 1.0 = 1.3.
        return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5 the width
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        DynamicHeightTextView txtLineOne;
        DynamicHeightImageView imgOne;
        ImageView imgOne_2;
        Button btnGo;
    }

}
