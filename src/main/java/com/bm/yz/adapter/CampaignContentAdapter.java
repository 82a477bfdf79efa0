/*
 * Binds a list of CampaignBean records to cells that show a campaign picture, text, creator
 * avatar, name, relative time, favourite count and comment count, and turns taps into navigation
 * or favourite requests. getView fills each recycled sample_item view and sets click listeners
 * that capture or tag the row position, so each handler reads the current entry from the shared
 * list when it is tapped. A favourite tap updates the bean and the count on screen at once, sends
 * collectData or unCollectData through HttpVolleyRequest, and then calls notifyDataSetChanged to
 * redraw. The from field, fixed by the constructor, controls the new-message dot and whether a
 * from extra goes to CampaignDetails.
 */
package com.bm.yz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.CampaignDetails;
import com.bm.yz.activity.CommentCampaignActivity;
import com.bm.yz.activity.LoginActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CampaignBean;
import com.bm.yz.bean.CampaignDetais;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.view.RotateTextView;
import com.bm.yz.constant.Urls;

import java.util.HashMap;
import java.util.List;

public class CampaignContentAdapter extends BaseAdapter{
    private List<CampaignBean> list;
    private Context mContext;
    /**
     * Stays -1 when the three-argument constructor is used; -1 means no from extra is sent to
     * CampaignDetails, and the new-message dot is shown only when this is 1.
     */
    private int from=-1;
    /**
     * Activity whose window manager supplies the screen width used to size the campaign picture;
     * it must be non-null whenever getView runs.
     */
    private Activity MyAct;


    public CampaignContentAdapter(List<CampaignBean> list, Context mContext , Activity act) {
        this.list = list;
        this.mContext = mContext;
        this.MyAct = act;
    }
    public CampaignContentAdapter(List<CampaignBean> list, Context mContext , Activity act ,int from) {
        this.list = list;
        this.mContext = mContext;
        this.MyAct = act;
        this.from = from;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are added or removed.
        return position ;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cells are reused by the list, so visibility, tags, text and listeners are all set again
        // on every call to keep a recycled cell from showing another row's data.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sample_item, null);
        }

        ImageView iv_campaign_des = ViewHolder.get(convertView, R.id.iv_campaign_des);
        RotateTextView campaign_lable = ViewHolder.get(convertView, R.id.campaign_lable);

        final TextView tv_campaign_des_content = ViewHolder.get(convertView, R.id.tv_campaign_des_content);
        tv_campaign_des_content.setMaxLines(3);
        //消息提示圆点、
        final TextView campaign_msg = ViewHolder.get(convertView, R.id.campaign_msg);

        ImageView iv_person_icon = ViewHolder.get(convertView, R.id.iv_person_icon);
        TextView tv_person_name = ViewHolder.get(convertView, R.id.tv_person_name);
        TextView tv_person_time = ViewHolder.get(convertView, R.id.tv_person_time);
        final ImageView iv_campain_zan = ViewHolder.get(convertView, R.id.iv_campain_zan);
        TextView tv_campain_zan_num = ViewHolder.get(convertView, R.id.tv_campain_zan_num);
        final ImageView iv_campain_zan_his = ViewHolder.get(convertView, R.id.iv_campain_zan_his);
        TextView tv_campain_zan_num_his = ViewHolder.get(convertView, R.id.tv_campain_zan_num_his);
        // The screen width is read on every bind; half of it becomes the picture width.
        DisplayMetrics dm = new DisplayMetrics();
        MyAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int widthPixels = dm.widthPixels;
        iv_campain_zan_his.setTag(position);//评论
        // pwidth and pheight are strings, parsed here into the aspect ratio used when the picture
        // is sized below.
        float mpwidth = Float.valueOf(list.get(position).pwidth);
        float mpheight = Integer.valueOf(list.get(position).pheight);
        // isFull equal to "0" shows the rotated label; any other value hides it with INVISIBLE, so
        // the cell keeps its layout size.
        if(list.get(position).isFull.equals("0"))
            campaign_lable.setVisibility(View.VISIBLE);
        else
             campaign_lable.setVisibility(View.INVISIBLE);
        if(from==1 && list.get(position).isnew.equals("1")){
            campaign_msg.setVisibility(View.VISIBLE);
        }else{
            campaign_msg.setVisibility(View.INVISIBLE);
        }
        // A tap anywhere on the cell opens CampaignDetails for this row's campaign id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(from != -1){
                    Intent intent = new Intent(mContext, CampaignDetails.class);
                    intent.putExtra("from",from);
                    intent.putExtra("camId",list.get(position).id);
                    // If pwidth or pheight is not an integer, the exception is swallowed, the
                    // remaining size extras are skipped and the activity still starts.
                    try {
                        intent.putExtra("width",Integer.parseInt(list.get(position).pwidth));
                        intent.putExtra("height", Integer.parseInt(list.get(position).pheight));
                    }catch (Exception e){

                    }
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, CampaignDetails.class);
                    intent.putExtra("camId",list.get(position).id);
                    try {
                        intent.putExtra("width",Integer.parseInt(list.get(position).pwidth));
                        intent.putExtra("height", Integer.parseInt(list.get(position).pheight));
                    }catch (Exception e){

                    }
                    mContext.startActivity(intent);
                }
            }
        });
        // isFavorite "0" shows campaign_zan and any other value shows kax; the click handler keeps
        // this pairing when it flips the flag.
        if ("0".equals(list.get(position).isFavorite)){
            iv_campain_zan.setImageResource(R.mipmap.campaign_zan);
        }else{
            iv_campain_zan.setImageResource(R.mipmap.kax);
        }

        // The count TextView and the position are stored on the button under two resource-id keys,
        // so the listener can find both from the clicked view.
        iv_campain_zan.setTag(R.id.tv_campain_zan_num,tv_campain_zan_num);//点赞
        iv_campain_zan.setTag(R.id.iv_campain_zan,position);
        iv_campain_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out it opens LoginActivity instead; notifyDataSetChanged runs at the
                // end in both cases.
                if (YzApplication.isLogin) {
                    TextView textView = (TextView) v.getTag(R.id.tv_campain_zan_num);
                    ImageView iv_campain_zan = (ImageView) v;
                    int p = (int) v.getTag(R.id.iv_campain_zan);
                    // favoriteCount must parse as an integer, or this click throws
                    // NumberFormatException.
                    int favoriteCount = Integer.parseInt(list.get(p).favoriteCount);
                    String isCollect = list.get(p).isFavorite;
                    // Creators cannot favourite their own campaign; only a toast is shown and the
                    // bean is left as it was.
                    if (list.get(p).createId.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                        Toast.makeText(mContext, "您不能收藏自己发起的活动", Toast.LENGTH_SHORT).show();
                    }else{
                        // Example: with isFavorite "1" and count 5, collectData is sent, 6 and the
                        // campaign_zan icon are shown, and the flag becomes "0"; a second tap with
                        // "0" sends unCollectData, shows 5 and kax, and sets "1".
                        if (!"0".equals(isCollect)) {
                            collectData(list.get(p).id);
                            favoriteCount++;
                            textView.setText(favoriteCount + "");
                            iv_campain_zan.setImageResource(R.mipmap.campaign_zan);
                        } else {
                            unCollectData(list.get(p).id);
                            favoriteCount--;
                            textView.setText(favoriteCount + "");
                            iv_campain_zan.setImageResource(R.mipmap.kax);
                        }
                        if ("0".equals(isCollect)) {
                            isCollect = "1";
                        } else {
                            isCollect = "0";
                        }
                        // The bean is written right away without waiting for the request; the
                        // success listeners only log, so the rebinding draws from these values.
                        list.get(p).favoriteCount =  String.valueOf(favoriteCount);
                        list.get(p).isFavorite = isCollect;
                    }
                }else{
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
                notifyDataSetChanged();
            }
        });

        iv_campain_zan_his.setTag(position);
        // The comment button opens CommentCampaignActivity for this campaign, adding from="isYou"
        // when the current user created it, or opens LoginActivity when logged out.
        iv_campain_zan_his.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = (int) v.getTag();
                if (YzApplication.isLogin) {
                    Intent commItent=new Intent(mContext,CommentCampaignActivity.class);
                    if (list.get(p).createId.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                        commItent.putExtra("from","isYou");
                    }
                    commItent.putExtra("activityId", list.get(p).id);
                    mContext.startActivity(commItent);
                }else{
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        iv_person_icon.setTag(position);//个人头像点击跳转
        // An avatar tap opens PersonalInfoActivity for the creator with from=111, or LoginActivity
        // when logged out.
        iv_person_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = (int) v.getTag();
                if (YzApplication.isLogin) {
                    Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                    intent.putExtra("from",111);
                    intent.putExtra("userId", list.get(p).createId);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });


        //旋转文本框
        campaign_lable.setDegrees(45);
        // Text and images are filled only for a non-empty list; getCount is its size, so this
        // holds for any position the list asks for.
        if (list != null && list.size() > 0) {
            tv_campaign_des_content.setText(list.get(position).content);
            tv_person_name.setText(list.get(position).name);
            // createTime is parsed as a long, in the unit StringUtil.friendly_time expects, to
            // build the relative time text.
            tv_person_time.setText(StringUtil.friendly_time(Long.parseLong(list.get(position).createTime)));
            tv_campain_zan_num.setText(list.get(position).favoriteCount);//点赞
            tv_campain_zan_num_his.setText(list.get(position).commentCount);//评论

            // The picture is half the screen wide and keeps the bean's aspect ratio: on a
            // 1080-pixel screen with pwidth 400 and pheight 600 it is 540 wide and 540*1.5 = 810
            // high, and FIT_XY stretches the image to that box.
            iv_campaign_des.setLayoutParams(new LinearLayout.LayoutParams(widthPixels/2, (int) (widthPixels/2 * (mpheight/mpwidth))));
            iv_campaign_des.setScaleType(ImageView.ScaleType.FIT_XY);

            YzApplication.getInstance().setFilletNetworkImage(list.get(position).picture, iv_campaign_des);
            // The avatar loads only when a head URL is present, so an empty one leaves whatever
            // image the recycled view already held.
            if (!TextUtils.isEmpty(list.get(position).head)) {
                YzApplication.getInstance().setFilletNetworkImage(list.get(position).head, iv_person_icon);
            }
        }

        return convertView;
    }

    /**
     * 取消收藏
     * @param currId
     */
    private void unCollectData(String currId) {
        // A null id sends nothing; otherwise the activity id and the stored user id are posted to
        // the uncollect URL.
        if (currId != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("activityId", currId);
            param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
            HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(mContext);
            request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_UNCOLLECT, param, BaseData.class, CampaignDetais.class, unCollectSuccessListenen(), null);
        }
    }

    /**
     * On success this only writes a log line; neither the screen nor the bean changes on the
     * reply.
     */
    private Response.Listener<BaseData> unCollectSuccessListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                Logger.e("no", "很遗憾，取消收藏");
            }
        };
    }
    /**
     * Posts the same activity id and user id to the collect URL.
     */
    private void collectData(String currId) {
        if (currId != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("activityId", currId);
            param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
            HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(mContext);
            request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_COLLECT, param, BaseData.class, null, CollectSuccessListenen(), null);
        }
    }

    private Response.Listener<BaseData> CollectSuccessListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                Logger.e("ok", "太好了，收藏成功");
            }
        };
    }


}
