/*
 * Binds a list of WalletRecord entries to rows of the item_record_6 layout for a ListView. The
 * list is stored as given, so its owner adds items and then calls notifyDataSetChanged; each row
 * shows the record's content, result and creation time, plus its status only when the type flag is
 * "0".
 */
package com.bm.yz.personal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.bean.WalletRecord;
import com.bm.yz.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

public class GetRecordAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<WalletRecord> list;
    /**
     * Compared with "0" in getView to decide whether the status tip is filled.
     */
    private String type;

    public GetRecordAdapter(Context context, List<WalletRecord> list,String type) {
        this.mContext = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows read their records straight from the list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row only when there is no recycled view; recycled rows are refilled below.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_record_6, null);
        }
        TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
        tv_status.setText(list.get(position).content);
        TextView tv_status_tip = ViewHolder.get(convertView, R.id.tv_status_tip);
        // Only type "0" writes the status tip, and for other types the tip's text is left as it
        // was.
        if(type.equals("0"))
        tv_status_tip.setText(list.get(position).status);
        TextView tv_count = ViewHolder.get(convertView, R.id.tv_count);
        tv_count.setText(list.get(position).result);
        TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
        // Pattern gives month-day and 24-hour time with no year; the formatter is built anew for
        // each row.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        tv_date.setText(sdf.format(list.get(position).createTime));//时间戳转时间
        return convertView;
    }


}
