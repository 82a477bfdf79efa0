/*
 * Supplies the pages of a looping image pager, one per ShowBarPostBean, showing the first picture
 * of each post and opening ShowBarDetailActivity with the post id on tap. getCount reports
 * Integer.MAX_VALUE while looping, and getPosition folds any pager position back onto the list
 * with a modulo, so every list lookup goes through getPosition. Each page is a single ImageView,
 * recycled through RecyclingPagerAdapter with a ViewHolder kept in the view's tag.
 */
package com.bm.yz.discovery;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.yz.YzApplication;
import com.bm.yz.bean.ShowBarPostBean;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<ShowBarPostBean> imageIdList;

    private int tag = 0;

    /**
     * Starts true in the constructor; setInfiniteLoop returns this so calls can be chained.
     */
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<ShowBarPostBean> imageIdList, int tag) {
        this.context = context;
        this.imageIdList = imageIdList;
        this.isInfiniteLoop = true;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
    }

    /**
     * get real position
     * 
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // Example: with 3 posts, position 7 maps to 1. The list must be non-empty while looping,
        // since the modulo divides by its size.
        return isInfiniteLoop ? position % imageIdList.size() : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            holder.imageView = new ImageView(context);
            view = holder.imageView;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if(imageIdList.get(getPosition(position)).picList!=null&&imageIdList.get(getPosition(position)).picList.size()!=0){
            YzApplication.getInstance().setDelfaltNetworkImage(imageIdList.get(getPosition(position)).picList.get(0).url, holder.imageView);
        }else{
            // Posts with a null or empty picList are passed an empty URL instead of a picture URL.
            YzApplication.getInstance().setDelfaltNetworkImage("", holder.imageView);
        }
        
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ShowBarDetailActivity.class);
                intent.putExtra("id", imageIdList.get(getPosition(position)).id);
                context.startActivity(intent);
            }
        });
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

}
