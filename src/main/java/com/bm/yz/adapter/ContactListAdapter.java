/*
 * Binds contact rows or friend-search rows from a List of UserInfo, and isSearchFriend chooses
 * which of the two row layouts is filled. In the default layout each row shows the avatar,
 * nickname, signature, online state and sign-in count. In search mode the status is replaced by an
 * add control, whose state depends on isfriend and on whether the row is the current user, read
 * from SharedPreferencesUtils. With isShowHeader set, getSectionForPosition and
 * getPositionForSection show a letter header only on the first row of each sort-letter group.
 * updateListView swaps the backing list and redraws.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.activity.FriendAddPopActivity;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.utils.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private List<UserInfo> list;
    private Context mContext;
    /**
     * Only the three-argument constructor sets this. The four-argument constructor sets
     * isSearchFriend and leaves this false.
     */
    private Boolean isShowHeader = false;
    private Boolean isSearchFriend = false;

    public ContactListAdapter(Context mContext, List<UserInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public ContactListAdapter(Context mContext, List<UserInfo> list, Boolean isShow) {
        this.mContext = mContext;
        this.list = list;
        this.isShowHeader = isShow;
    }

    public ContactListAdapter(Context mContext, List<UserInfo> list, Boolean isShow, Boolean isSearchFriend) {
        this.mContext = mContext;
        this.list = list;
        this.isSearchFriend = isSearchFriend;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the ListView asks for counts
     * and rows again.
     */
    public void updateListView(List<UserInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(mContext, R.layout.fr_contact_list_child_item,
                    null);

        SimpleDraweeView mImg = ViewHolder.get(convertView, R.id.sdv_pic);
        TextView mChildName = ViewHolder.get(convertView, R.id.item_name);
        TextView mDetail = ViewHolder.get(convertView, R.id.item_detail);
        TextView mStatus = ViewHolder.get(convertView, R.id.item_status);
        TextView mHeader = ViewHolder.get(convertView, R.id.header);
        final TextView mAdd = ViewHolder.get(convertView, R.id.add);
        ImageView mLine = ViewHolder.get(convertView, R.id.line);

        TextView tv_signcount = ViewHolder.get(convertView, R.id.tv_signcount);


        // The current user's own avatar gets no listener here, so tapping it does not open a
        // profile.
        if (!list.get(position).id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
            mImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                    intent.putExtra("userId", list.get(position).id);
                    mContext.startActivity(intent);
                }
            });
        }
        if (isShowHeader) {
            // For sort letters A, A, B: position 0 is the first "A" and shows header "A", position
            // 1 hides it, and position 2 is the first "B" and shows "B". The line divider follows
            // the header.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                mHeader.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
                mHeader.setText(list.get(position).getSortLetters());

            } else {
                mHeader.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
            }
        }
        if (isSearchFriend) {
            mStatus.setVisibility(View.GONE);
            mAdd.setVisibility(View.VISIBLE);
            mAdd.setClickable(true);
            // There are three cases. A friend who is not the current user shows a non-clickable
            // added label. The current user's own row hides the button but keeps its space. Anyone
            // else gets a clickable add button.
            if (list.get(position).isfriend.equals("1") && !list.get(position).id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                mAdd.setClickable(false);
                mAdd.setText("已添加");
            } else if (list.get(position).id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                mAdd.setVisibility(View.INVISIBLE);
            } else {
                mAdd.setClickable(true);
                mAdd.setText("添加");
                mAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button hides itself at once when tapped, before FriendAddPopActivity
                        // starts with the serialized row under "item".
                        v.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        intent.setClass(mContext, FriendAddPopActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("item", list.get(position));
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }
            mImg.setImageURI(Uri.parse(list.get(position).head));
            // Search results prefer name and fall back to nickname when name is null or empty.
            if (TextUtils.isEmpty(list.get(position).name)) {
                mChildName.setText(list.get(position).nickname);
            } else {
                mChildName.setText(list.get(position).name);
            }
            mDetail.setText(list.get(position).word);
        } else {
            mImg.setImageURI(Uri.parse(list.get(position).head));
            mChildName.setText(list.get(position).nickname);
            mDetail.setText(list.get(position).word);

            // The current user's row always shows the online label. For others, isOnline "0" means
            // online and any other value means offline.
            if (list.get(position).id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                mStatus.setText("在线");
            } else {
                if (list.get(position).isOnline.equals("0")) {
                    mStatus.setText("在线");
                } else {
                    mStatus.setText("离线");
                }
            }

            tv_signcount.setVisibility(View.VISIBLE);
            tv_signcount.setText("签到次数：" + list.get(position).signCount);
        }
        return convertView;
    }

    /**
     * Returns the first sort letter's char code as the section number, so "B" gives 66. This
     * method does not uppercase the letter.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans from the start on every call and returns the first index whose uppercased first sort
     * letter equals section, or -1 if no row matches. An empty sort string throws from charAt(0).
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


}
