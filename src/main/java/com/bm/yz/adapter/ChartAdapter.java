/*
 * Renders a ranking list of either groups (page 0) or people (page 1), choosing which half of the
 * row layout to show and which data list to read by page. Callers set the data through
 * initGroupList or initLoveList; getCount uses grouplist whenever it is set, so the filled list
 * must match page. Each row shows a rank taken from its position, a join or add button that opens
 * a pop-up activity when the user is not yet a member or friend, and an avatar that opens the
 * group or personal info screen.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.FriendAddPopActivity;
import com.bm.yz.activity.GroupInfoActivity;
import com.bm.yz.activity.GroupInfoPopActivity;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

public class ChartAdapter extends BaseAdapter{
    private Context context;
    private int page;
    /**
     * Prefix for the rank text; the row at position 0 reads this prefix followed by 1.
     */
    private String rank = "排名第";
    private List<UserInfo> lovelist = null;
    private List<CommunicateGroupInfo> grouplist = null;
    public void initGroupList(List<CommunicateGroupInfo> grouplist){
        this.grouplist = grouplist;
    }
    public void initLoveList(List<UserInfo> lovelist){
        this.lovelist = lovelist;
    }
    /**
     * page picks the row layout and the click targets: 0 for groups, 1 for people, and any other
     * value leaves the row parts as the layout or the recycled view had them.
     */
    public ChartAdapter(Context context, int page){
        this.context = context;
        this.page = page;
    }

    @Override
    public int getCount() {
        // The group list wins when both lists are set, so a person page must leave grouplist null.
        if (grouplist!=null){
            return grouplist.size();
        }else if (lovelist!=null){
            return lovelist.size();
        }
        return 0;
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
            convertView = View.inflate(context, R.layout.item_chart, null);
        }
        RelativeLayout item_base_group = ViewHolder.get(convertView, R.id.item_base_group);
        RelativeLayout item_des_group = ViewHolder.get(convertView, R.id.item_des_group);
        RelativeLayout item_base_person = ViewHolder.get(convertView, R.id.item_base_person);
        RelativeLayout item_des_person = ViewHolder.get(convertView, R.id.item_des_person);

        TextView item_rank = ViewHolder.get(convertView, R.id.chart_item_rank);
        ImageView item_face = ViewHolder.get(convertView, R.id.item_chart_face);
        TextView item_add = ViewHolder.get(convertView, R.id.item_chart_add);
        TextView item_sign = ViewHolder.get(convertView, R.id.chart_item_content);
        // Ranks come from list order, so the list must already be sorted; position 0 shows 1.
        item_rank.setText((position+1)+"");
        switch (page) {
            case 0://group
                item_base_group.setVisibility(View.VISIBLE);
                item_des_group.setVisibility(View.VISIBLE);
                item_base_person.setVisibility(View.GONE);
                item_des_person.setVisibility(View.GONE);
                // isjoin "0" shows the join button; any other value hides it with INVISIBLE, so
                // the row keeps its spacing.
                if (grouplist.get(position).isjoin.equals("0")) {
                    item_add.setText(R.string.joinit);
                    item_add.setVisibility(View.VISIBLE);
                } else {
                    item_add.setText(R.string.nojoin);
                    item_add.setVisibility(View.INVISIBLE);
                }
                TextView item_gname = ViewHolder.get(convertView, R.id.chart_item_name);
                TextView item_grouprank = ViewHolder.get(convertView,R.id.chart_item_num);
                TextView item_love = ViewHolder.get(convertView,R.id.chart_item_love);
                TextView item_groupsum = ViewHolder.get(convertView,R.id.chart_item_sum);

                // An empty head falls back to the default avatar, so a recycled row never keeps an
                // old picture.
                if (!TextUtils.isEmpty(grouplist.get(position).head)) {
                    YzApplication.getInstance().setRoundNetworkImage(grouplist.get(position).head, item_face);
                } else {
                    item_face.setImageResource(R.mipmap.user_640);
                }
                //签名
                item_sign.setText("群主寄语："+ grouplist.get(position).message);//signname
                //群名称
                item_gname.setText(grouplist.get(position).name);
                //群排名
                item_grouprank.setText(rank + (position + 1));
                //得到的爱心
                item_love.setText(grouplist.get(position).coin);
                //群--人数概况
                item_groupsum.setText(grouplist.get(position).fnums + "/" + grouplist.get(position).nums+"人是我的好友");
                break;
            case 1://person
                item_base_group.setVisibility(View.GONE);
                item_des_group.setVisibility(View.GONE);
                item_base_person.setVisibility(View.VISIBLE);
                item_des_person.setVisibility(View.VISIBLE);
                // isfriend "0" shows the add button; any other value hides it but keeps its space.
                if (lovelist.get(position).isfriend.equals("0")) {
                    item_add.setText(R.string.addit);
                    item_add.setVisibility(View.VISIBLE);
                } else {
                    item_add.setText(R.string.noadd);
                    item_add.setVisibility(View.INVISIBLE);
                }
                TextView item_fname = ViewHolder.get(convertView, R.id.item_chart_fname);
                TextView item_sex = ViewHolder.get(convertView,R.id.item_chart_sex);
                TextView item_loverank = ViewHolder.get(convertView,R.id.item_chart_rank);
                TextView item_school = ViewHolder.get(convertView,R.id.item_chart_school);
                TextView item_college = ViewHolder.get(convertView,R.id.item_chart_college);

                if (!TextUtils.isEmpty(lovelist.get(position).head)) {
                    YzApplication.getInstance().setRoundNetworkImage(lovelist.get(position).head, item_face);
                } else {
                    item_face.setImageResource(R.mipmap.user_640);
                }
                //sign
                item_sign.setText("个人签名："+ lovelist.get(position).word);//signname
                //nickname
                item_fname.setText(lovelist.get(position).nickname);
                //sex
                item_sex.setText(lovelist.get(position).sex.equals("0") ? "男" : "女");
                //person--rank
                item_loverank.setText(rank + (position + 1));
                //school
                item_school.setText(lovelist.get(position).schoolName);
                //college
                item_college.setText(lovelist.get(position).collegeName);
                break;
            default:
                break;
        }
        // The row position is stored as the tag, so the listeners read the right entry when
        // tapped.
        item_add.setTag(position);
        item_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = (int)v.getTag();
                if (page==0){
                    // Only groups whose isjoin is not "1" open GroupInfoPopActivity, with isJoin
                    // true and the group id.
                    if (!grouplist.get(p).isjoin.equals("1")){
                        context.startActivity(new Intent(context, GroupInfoPopActivity.class).putExtra("isJoin",true)
                                .putExtra("groupId",grouplist.get(p).id));
                    }
                }else if (page==1){
                    // For people whose isfriend is not "1", the whole UserInfo is passed as the
                    // Serializable extra item to FriendAddPopActivity.
                    if (!lovelist.get(p).isfriend.equals("1")){
                        Bundle data_person = new Bundle();
                        data_person.putSerializable("item",lovelist.get(p));
                        context.startActivity(new Intent(context, FriendAddPopActivity.class)
                                .putExtras(data_person));
                    }
                }

            }
        });
        item_face.setTag(position);
        // The avatar opens GroupInfoActivity with the group id on page 0, or PersonalInfoActivity
        // with the user id on page 1.
        item_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = (int)v.getTag();
                if (page==0){
                    context.startActivity(new Intent(context, GroupInfoActivity.class).putExtra("groupId",grouplist.get(p).id));
                }else if (page==1){
                    context.startActivity(new Intent(context, PersonalInfoActivity.class).putExtra("userId",lovelist.get(p).id));

                }
            }
        });
        return convertView;
    }


}
