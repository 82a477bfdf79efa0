/*
 * List adapter that binds CampaignBean items to row views, reusing convertView and finding child
 * views through ViewHolder.get. A tap on a row opens the campaign detail screen, a tap on the
 * avatar opens the creator's profile (or login when logged out), and a tap on the count toggles
 * praise on the server through a Volley POST. In this code, isPraise "0" marks a campaign the user
 * has praised: it shows the activity_zan icon and sends the unpraise request. When the server
 * answers with status "0", the success listener flips the bean's flag and count, and redraws the
 * count only if the row still shows that bean.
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
import com.bm.yz.bean.CampaignBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.constant.Urls;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

/**
 * 活动适配器
 * 
 */
public class CampaignAdapter_6 extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes to this list show up on the next getView.
	 */
	private List<CampaignBean> list;
	private Context mContext;

	public CampaignAdapter_6(List<CampaignBean> list, Context mContext) {
		super();
		this.list = list;
		this.mContext = mContext;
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
		// The position doubles as the id; no stable ids come from the beans.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_activity_6, null);
		}
		ImageView iv_image = ViewHolder.get(convertView, R.id.iv_image);
		YzApplication.getInstance().setDelfaltNetworkImage(list.get(position).picture, iv_image);

		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		tv_content.setText(list.get(position).content);

		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		if (list.get(position).title != null) {
			tv_title.setText(list.get(position).title);
		}

		SimpleDraweeView sdv_user = ViewHolder.get(convertView, R.id.sdv_user);
		sdv_user.setImageURI(Uri.parse(list.get(position).head));
		// The position is stored as a tag because the view is reused for other rows, and the click
		// reads it at click time.
		sdv_user.setTag(position);
		sdv_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				if (YzApplication.isLogin) {
					Intent intent = new Intent(mContext, PersonalInfoActivity.class);
					intent.putExtra("from", 111);
					intent.putExtra("userId", list.get(p).createId);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, LoginRegistActivty.class);
					mContext.startActivity(intent);
				}
			}
		});

		TextView tv_user_name = ViewHolder.get(convertView, R.id.tv_user_name);
		tv_user_name.setText(list.get(position).name);

		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		// createTime must be a numeric string; otherwise parseLong throws while the row is being
		// bound.
		tv_time.setText(StringUtil.friendly_time(Long.parseLong(list.get(position).createTime)));

		final TextView tv_zan = ViewHolder.get(convertView, R.id.tv_zan);
		tv_zan.setText(String.valueOf(list.get(position).praiseNum));
		// "0" shows the activity_zan icon, and any other value shows activity_no_zan.
		if (list.get(position).isPraise.equals("0")) {
			tv_zan.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.activity_zan), null, null, null);
		} else {
			tv_zan.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.activity_no_zan), null, null, null);
		}
		// successListener reads this tag to find the bean, and again later to check that the row
		// has not been rebound.
		tv_zan.setTag(position);
		tv_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current isPraise, which decides the URL and the icon drawn after
				// success.
				toPraise(list.get(position).id, list.get(position).isPraise, tv_zan);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CampaignDetailActivity.class);
				intent.putExtra("id", list.get(position).id);
				// pwidth and pheight must be integer strings, or parseInt throws on tap.
				intent.putExtra("width", Integer.parseInt(list.get(position).pwidth));
				intent.putExtra("height", Integer.parseInt(list.get(position).pheight));
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 点赞
	 */
	private void toPraise(String id, String isPraise, TextView textView) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("activityId", id);
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(mContext);
		// isPraise "0" posts to the unpraise URL and any other value to the praise URL; no error
		// listener is passed, so failures leave the row unchanged.
		request.HttpVolleyRequestPost(isPraise.equals("0") ? Urls.CAMPAIG_UNPRAISE : Urls.CAMPAIG_PRAISE, param, BaseData.class, String.class, successListener(isPraise, textView), null);
	}

	private Response.Listener<BaseData> successListener(final String isPraise, final TextView textView) {
		// The bean is fixed when the request is made, so the response updates the right item even
		// if the row is reused in the meantime.
		final CampaignBean bean = list.get((Integer) textView.getTag());
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData baseData) {
				// Only status "0" changes the local state.
				if (baseData.status.equals("0")) {
					// For example, isPraise "0" with a count of 5 becomes "1" with 4, and the
					// reverse case goes from "1" with 4 to "0" with 5.
					if (bean.isPraise.equals("0")) {
						bean.isPraise = "1";
						bean.praiseNum--;
					} else {
						bean.isPraise = "0";
						bean.praiseNum++;
					}
					// The count is redrawn only if the TextView still belongs to this bean's
					// index; if the row was rebound, getView draws the updated bean itself.
					if (list.indexOf(bean) == (Integer) textView.getTag()) {
						textView.setText(String.valueOf(bean.praiseNum));
						// The icon follows the old flag: an old "1" means the bean is now "0",
						// which gets activity_zan, matching the rule in getView.
						textView.setCompoundDrawablesWithIntrinsicBounds(isPraise.equals("1") ? mContext.getResources().getDrawable(R.mipmap.activity_zan) : mContext.getResources().getDrawable(R.mipmap.activity_no_zan), null,
								null, null);
					}
				}
			}
		};
	}
}
