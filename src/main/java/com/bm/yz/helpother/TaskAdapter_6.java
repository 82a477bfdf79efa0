/*
 * Binds a list of task records to list rows, filling the cover image, publisher avatar and name,
 * title, address, deadline, distance and a type icon for each position. Rows are reused through
 * convertView, and widgets are found by id through ViewHolder on every call. Tapping a row's
 * avatar opens the publisher's profile for a logged-in user and the login screen otherwise.
 */
package com.bm.yz.helpother;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.constant.Constant;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.utils.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TaskAdapter_6 extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so rows added by the owner show after notifyDataSetChanged; getCount
     * reads its size directly.
     */
    private List<TaskBean> tasklist;

    public TaskAdapter_6(Context context, List<TaskBean> tasklist) {
        this.context = context;
        this.tasklist = tasklist;

    }

    @Override
    public int getCount() {
        return tasklist.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no view is given for reuse; a reused view keeps its old
        // content, so each field below is set again on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_helpother_6, null);
        }
        ImageView item_helpother_bg = ViewHolder.get(convertView, R.id.item_help_des);
        // An empty or null task_pic shows the bundled default background instead of loading from
        // the network.
        if (TextUtils.isEmpty(tasklist.get(position).task_pic))
            item_helpother_bg.setImageResource(R.mipmap.bg_default);
        else
            YzApplication.getInstance().setDelfaltNetworkImage(tasklist.get(position).task_pic, item_helpother_bg);

        SimpleDraweeView sdv_pic = ViewHolder.get(convertView, R.id.sdv_pic);
        sdv_pic.setImageURI(Uri.parse(tasklist.get(position).release_user_avater));
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(tasklist.get(position).release_user_name);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        tv_title.setText(tasklist.get(position).task_title);
        TextView tv_site = ViewHolder.get(convertView, R.id.tv_site);
        // An empty address shows the placeholder meaning "none".
        tv_site.setText(TextUtils.isEmpty(tasklist.get(position).task_address) ? "无" : tasklist.get(position).task_address);
        ImageView iv_type = ViewHolder.get(convertView, R.id.iv_type);
        TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
        tv_date.setText("截止日期 " + tasklist.get(position).task_end_time);
        TextView tv_distance = ViewHolder.get(convertView, R.id.tv_distance);

        // A distance of "-1" is replaced by a "not available" placeholder; any other value is
        // shown as sent.
        tv_distance.setText(tasklist.get(position).distance.equals("-1")?"暂无":tasklist.get(position).distance);

        // Type ids 1 to 8 map to TASKTYPE indices 0 to 7, e.g. id 3 shows TASKTYPE[2]; other ids
        // set no icon.
        if (tasklist.get(position).task_type_id > 0 && tasklist.get(position).task_type_id < 9) {
            iv_type.setImageResource(Constant.TASKTYPE[tasklist.get(position).task_type_id - 1]);
        }

        sdv_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login state is read at tap time, not when the row was bound.
                if (YzApplication.isLogin) {
                    Intent intent = new Intent(context, PersonalInfoActivity.class);
                    intent.putExtra("userId", tasklist.get(position).release_user_id);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginRegistActivty.class);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }
}
