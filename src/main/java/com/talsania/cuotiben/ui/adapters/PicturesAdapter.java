/*
 * Shows a list of picture paths as ImageView tiles built in code, all sharing one set of layout
 * params. An entry equal to Constants.IMAGES_KEY_ADD is drawn as an add-picture button, and every
 * other entry is loaded as an image from the web or local storage. Tapping any tile passes the
 * whole path list and the tapped index to the OnItemClick callback. setImgPaths swaps the list and
 * refreshes every tile.
 */
package com.talsania.cuotiben.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.common.Constants;
import com.obbelix.images.UImageLoader;
import com.obbelix.utils.StringUtils;

import java.util.ArrayList;

public class PicturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> mImgPaths;
    /**
     * The same LayoutParams instance is assigned to every tile, so all tiles get the same size.
     */
    private ViewGroup.LayoutParams mLayoutParams;
    private OnItemClick mOnItemClick;

    public PicturesAdapter(ArrayList<String> picturePaths,
                           ViewGroup.LayoutParams layoutParams,
                           OnItemClick onItemClick){
        mImgPaths = picturePaths;
        mLayoutParams = layoutParams;
        mOnItemClick = onItemClick;
    }

    public void setImgPaths(ArrayList<String> imgPaths){
        mImgPaths = imgPaths;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(mLayoutParams);
        imageView.setBackgroundResource(R.drawable.icon_picture_bg);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PictureViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PictureViewHolder holder = (PictureViewHolder)viewHolder;
        // onCreateViewHolder only ever creates ImageView items, so this check holds for every
        // holder.
        if(holder.itemView instanceof ImageView){
            // the "add" entry shows the add-picture button instead of an image
            if(StringUtils.equals(mImgPaths.get(position), Constants.IMAGES_KEY_ADD)){
                ImageView view = (ImageView) holder.itemView;
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view.setImageResource(R.drawable.icon_add_picture);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnItemClick != null){
                            mOnItemClick.onItemClick(mImgPaths,
                                                     position);
                        }
                    }
                });
            }else{
                String picturePath = mImgPaths.get(position);
                ImageView view = (ImageView) holder.itemView;
                // reset: a reused tile may have shown the add button centre-inside
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                UImageLoader.INSTANCE.displayImage(picturePath.startsWith("http") ? picturePath : "file://" + picturePath,
                                                   R.drawable.img_pre_load, view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The full list and the bind-time position are passed, so the receiver can
                        // open the picture together with its neighbours.
                        if(mOnItemClick != null){
                            mOnItemClick.onItemClick(mImgPaths,
                                                     position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mImgPaths == null ? 0 : mImgPaths.size();
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {

        public PictureViewHolder(ImageView itemView) {
            super(itemView);
        }
    }

    public interface OnItemClick{
        void onItemClick(ArrayList<String> imgPaths,
                         int selectedIndex);
    }
}
