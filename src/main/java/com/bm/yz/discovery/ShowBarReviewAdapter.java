/*
 * Binds a list of review entries to list-view rows, reusing a row whenever the list view passes
 * one back. Each row shows the author's avatar, name, a friendly form of the creation time and the
 * text. A reply is marked by a colored prefix naming its target. Tapping the avatar asks the
 * hosting activity to open the author's profile.
 */
package com.bm.yz.discovery;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.bean.ShowReviewBean;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.utils.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ShowBarReviewAdapter extends BaseAdapter {
    private Context context;
    private List<ShowReviewBean> list;

    /**
     * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged
     * for the rows to follow.
     */
    public ShowBarReviewAdapter(Context context, List<ShowReviewBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated with no parent, and only when the list view has none to reuse.
            convertView = View.inflate(context, R.layout.lv_item_cam_review, null);
        }
        SimpleDraweeView sdv_pic = ViewHolder.get(convertView, R.id.sdv_pic);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        sdv_pic.setImageURI(Uri.parse(list.get(position).fromUserHead));
        tv_name.setText(list.get(position).fromUserName);
        // createDate must be a decimal string that fits a long; otherwise Long.parseLong throws
        // NumberFormatException.
        tv_time.setText(StringUtil.friendly_time(Long.parseLong(list.get(position).createDate)));
        // When toUserId is "0", the text is shown as is; any other value also needs a toUserName.
        // toUserId must not be null here.
        if (list.get(position).toUserId.equals("0")) {
            tv_content.setText(list.get(position).content);
        } else {
            String str = "回复@" + list.get(position).toUserName + list.get(position).content;
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            // The three-character prefix ends in "@" at index 2, so the span from 2 to 3 plus the
            // name length colors the "@" and the name; for a name "Tom" the span runs from 2 to 6
            // and covers "@Tom".
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)), 2,
                    3 + list.get(position).toUserName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_content.setText(style);
        }
        // A new listener is set on every bind, so a reused row opens the profile of its current
        // author. The context must be a BaseActivity, or the cast fails.
        sdv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).gotoOntherInfoAc(list.get(position).fromUserId);
            }
        });
        return convertView;
    }

}
