/*
 * Shows the pictures picked in a CreateShow_6 screen as a grid with an extra add cell at the end,
 * holding at most three pictures. It reads and edits the activity's picbitmaplist and picurllist
 * directly, so the two lists must stay in the same order, and it asks the activity for another
 * picture through showHead.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.yz.R;
import com.bm.yz.discovery.CreateShow_6;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

public class CampaignPicAdapter extends BaseAdapter{
    private Context context;
    private CreateShow_6 act;
    public CampaignPicAdapter(Context context, List<Bitmap> picbitmaplist) {
        this.context = context;
        // The context must be a CreateShow_6 or the cast throws; the bitmap list passed in is not
        // stored, and all reads go through the activity's picbitmaplist.
        act = (CreateShow_6) context;
    }

    @Override
    public int getCount() {
        // One cell per bitmap plus the trailing add cell; for example, two bitmaps give three
        // cells.
        return act.picbitmaplist.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_task_pic, null);
        }
        ImageView item_pic_des = ViewHolder.get(convertView, R.id.item_pic_des);
        ImageView item_pic_lable = ViewHolder.get(convertView, R.id.item_pic_lable);
        item_pic_des.setVisibility(View.VISIBLE);
        // The cell at index size is the add button and shows no delete label.
        if (position == act.picbitmaplist.size()) {
            item_pic_des.setImageResource(R.mipmap.ic_add_pic);
            item_pic_lable.setVisibility(View.GONE);
        } else {
            item_pic_des.setImageResource(R.mipmap.person_demo);
            item_pic_des.setImageBitmap(act.picbitmaplist.get(position));
            item_pic_lable.setVisibility(View.VISIBLE);
        }
        // Index 3 exists only when three pictures are already chosen, so hiding it removes the add
        // cell and caps the grid at three.
        if (position == 3) {
            item_pic_des.setVisibility(View.GONE);
            item_pic_lable.setVisibility(View.GONE);
        }

        item_pic_des.setTag(position);
        item_pic_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = (int) v.getTag();
                // Tapping a picture removes it from both lists at the same index; tapping the add
                // cell asks the activity for another picture only while fewer than three are held.
                if (p < act.picbitmaplist.size()) {
                    act.picbitmaplist.remove(p);
                    act.picurllist.remove(p);
                } else {
                    if (act.picbitmaplist.size() < 3) {
                        act.showHead();
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
