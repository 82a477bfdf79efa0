/*
 * Fills list rows with show-bar posts, showing each post's image, title, content, author, time and
 * like count, and handles liking. The avatar and like views store the row position as their tag,
 * and the click handlers and like response use it to find the post in the shared list. A like tap
 * calls toPraise, which picks the like or unlike endpoint from the post's current ispraise.
 * successListener then flips ispraise, adjusts fcount in the list and redraws that like view.
 */
package com.bm.yz.discovery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.ShowBarPostBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.constant.Urls;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

/**
 * 活动Adapter
 */
public class ShowAdapter_6 extends BaseAdapter {

    /**
     * Backing data held by reference, so changes made by the like handler show up in later getView
     * calls.
     */
    private List<ShowBarPostBean> list;
    private Context mContext;

    public ShowAdapter_6(List<ShowBarPostBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position also serves as the item id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Inflates a row only when none is recycled; a recycled row is filled again and its
        // listeners are replaced.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_activity_6, null);
        }
        ImageView iv_image = ViewHolder.get(view, R.id.iv_image);
        // Shows the post's first picture, or passes an empty URL when picList is empty.
        YzApplication.getInstance().setDelfaltNetworkImage(list.get(position).picList.size() > 0 ? list.get(position).picList.get(0).url : "", iv_image);
        TextView tv_title = ViewHolder.get(view, R.id.tv_title);
        tv_title.setText(list.get(position).title);
        TextView tv_content = ViewHolder.get(view, R.id.tv_content);
        tv_content.setText(list.get(position).content);
        SimpleDraweeView sdv_user = ViewHolder.get(view, R.id.sdv_user);
        sdv_user.setImageURI(Uri.parse(list.get(position).userHead));
        // The position is stored as the tag so the click code can find this row's author.
        sdv_user.setTag(position);
        sdv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int p = (int) v.getTag();
                if (YzApplication.isLogin) {
                    Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                    // Opens the author's profile with a "from" extra of 111; users who are not
                    // logged in go to the login screen instead.
                    intent.putExtra("from", 111);
                    intent.putExtra("userId", list.get(p).userId);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginRegistActivty.class);
                    mContext.startActivity(intent);
                }
            }
        });
        TextView tv_user_name = ViewHolder.get(view, R.id.tv_user_name);
        tv_user_name.setText(list.get(position).userName);
        TextView tv_time = ViewHolder.get(view, R.id.tv_time);
        // createDate must be a numeric string, since Long.parseLong throws NumberFormatException
        // otherwise; friendly_time turns the value into display text.
        tv_time.setText(StringUtil.friendly_time(Long.parseLong(list.get(position).createDate)));
        final TextView tv_zan = ViewHolder.get(view, R.id.tv_zan);
        tv_zan.setText(String.valueOf(list.get(position).fcount));
        // ispraise "0" shows the not-liked icon; any other value shows the liked icon.
        tv_zan.setCompoundDrawablesWithIntrinsicBounds(list.get(position).ispraise.equals("0") ? mContext.getResources().getDrawable(R.mipmap.activity_no_zan) : mContext.getResources().getDrawable(R.mipmap.activity_zan), null, null, null);
        tv_zan.setTag(position);
        tv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!YzApplication.isLogin) {
                    mContext.startActivity(new Intent(mContext, LoginRegistActivty.class));
                } else {
                    // Passes the post's current ispraise so toPraise can choose the endpoint and
                    // the response can choose the icon.
                    toPraise(list.get(position).id, list.get(position).ispraise, tv_zan);

                }


            }
        });
        // A tap anywhere else in the row opens the post's detail screen with its id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ShowBarDetailActivity.class);
                intent.putExtra("id", list.get(position).id);
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    private void toPraise(String id, String isPraise, final TextView textView) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<>(mContext);
        // ispraise "0" posts to POSTPRAISE and any other value to POSTNOPRAISE; the response data
        // type is given as String.
        httpVolleyRequest.HttpVolleyRequestPost(isPraise.equals("0") ? Urls.POSTPRAISE : Urls.POSTNOPRAISE, map, BaseData.class, String.class, successListener(isPraise, textView), null);
    }

    private Response.Listener<BaseData> successListener(final String isPraise, final TextView textView) {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                // State changes only for status "0". For example, a post with fcount 5 and
                // ispraise "0" becomes ispraise "1" with fcount 6; the next successful tap takes
                // it back to "0" and 5.
                if (baseData.status.equals("0")) {
                    // isPraise=0 点赞  1  取消
                    if(list.get((int) textView.getTag()).ispraise.equals("0")){
                        list.get((int) textView.getTag()).ispraise="1";
                        list.get((int) textView.getTag()).fcount++;
                    }else{
                        list.get((int) textView.getTag()).ispraise="0";
                        list.get((int) textView.getTag()).fcount--;
                    }
                    textView.setText(String.valueOf(list.get((int) textView.getTag()).fcount));
                    // The icon follows the isPraise captured when the request was sent: "1" (was
                    // liked) now shows not-liked, and any other value shows liked.
                    textView.setCompoundDrawablesWithIntrinsicBounds(isPraise.equals("1") ? mContext.getResources().getDrawable(R.mipmap.activity_no_zan) : mContext.getResources().getDrawable(R.mipmap.activity_zan), null, null, null);
                }
            }
        };
    }
}
