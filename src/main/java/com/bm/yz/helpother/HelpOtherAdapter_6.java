/*
 * Supplies a grid of eight task categories, each cell pairing an icon with its label. Both arrays
 * are indexed by the same position, so they must keep the same length and order. getCount takes
 * the icon array's length, while getItem and getItemId carry no data.
 */
package com.bm.yz.helpother;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.utils.ViewHolder;

/**
 * 叫人帮忙
 */
public class HelpOtherAdapter_6 extends BaseAdapter {
    private String[] lable = {"学习", "跑腿", "服务", "出点子", "招聘", "拼拼", "交友", "其他"};
    /**
     * Icon at index i belongs to the label at the same index in lable.
     */
    private int[] types = {R.mipmap.ic_task1,
            R.mipmap.ic_task2,
            R.mipmap.ic_task3,
            R.mipmap.ic_task4,
            R.mipmap.ic_task5,
            R.mipmap.ic_task6,
            R.mipmap.ic_task7,
            R.mipmap.ic_task8};

    private Context context;

    public HelpOtherAdapter_6(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; each cell is drawn from the arrays by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and only a missing one is inflated from item_lable_6.
        convertView = convertView == null ? View.inflate(context, R.layout.item_lable_6, null) : convertView;
        ImageView lable_cir = ViewHolder.get(convertView, R.id.item_lable_cricle);
        TextView lable_des = ViewHolder.get(convertView, R.id.item_lable_des);

        lable_cir.setImageResource(types[position]);
        lable_des.setText(lable[position]);
        return convertView;
    }
}
