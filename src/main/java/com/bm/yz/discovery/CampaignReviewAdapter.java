/*
 * Renders comment rows, each with the commenter's avatar, name, time and text, plus an optional
 * reply block. Rows read the CommentBean list passed in by reference, and child views of the
 * recycled convertView are looked up through ViewHolder.get. Tapping either avatar opens that
 * user's profile through BaseActivity, so the context must be a BaseActivity.
 */
package com.bm.yz.discovery;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.bean.CommentBean;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.utils.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CampaignReviewAdapter extends BaseAdapter {

	private Context context;
	private List<CommentBean> list;
	
	public CampaignReviewAdapter(Context context,List<CommentBean> list) {
		this.context=context;
		this.list=list;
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

	/**
	 * Every field is set on every call, including the reply block's visibility, so a recycled row
	 * never shows data from its earlier position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.lv_item_cam_review, null);
		}
		
		final SimpleDraweeView sdv_pic=ViewHolder.get(convertView, R.id.sdv_pic);
		TextView tv_name=ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_time=ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_content=ViewHolder.get(convertView, R.id.tv_content);
		
		sdv_pic.setImageURI(Uri.parse(list.get(position).head));
		tv_name.setText(list.get(position).name);
		tv_time.setText(list.get(position).createTime);
		tv_content.setText(list.get(position).content);
		sdv_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity) context).gotoOntherInfoAc(list.get(position).userId);
			}

			
		});
		
		RelativeLayout rl_reply=ViewHolder.get(convertView, R.id.rl_reply);
		SimpleDraweeView sdv_pic_reply=ViewHolder.get(convertView, R.id.sdv_pic_reply);
		TextView tv_name_reply=ViewHolder.get(convertView, R.id.tv_name_reply);
		TextView tv_time_reply=ViewHolder.get(convertView, R.id.tv_time_reply);
		TextView tv_content_reply=ViewHolder.get(convertView, R.id.tv_content_reply);
		
		// A missing or "0" reUserId means there is no reply, and the reply block is hidden.
		if(TextUtils.isEmpty(list.get(position).reUserId) || list.get(position).reUserId.equals("0")){
			rl_reply.setVisibility(View.GONE);
		}else{
			rl_reply.setVisibility(View.VISIBLE);
			sdv_pic_reply.setImageURI(Uri.parse(list.get(position).reUserHead));
			tv_name_reply.setText(list.get(position).reUserName);
			// reTime must be a numeric string; it is parsed to a long for friendly_time, and a
			// non-numeric value throws NumberFormatException.
			tv_time_reply.setText(StringUtil.friendly_time(Long.parseLong(list.get(position).reTime)));
			
			String str="回复@"+list.get(position).name+list.get(position).feedback;
			SpannableStringBuilder style=new SpannableStringBuilder(str); 
			// The prefix is three characters, so index 2 is '@' and the name runs from 3 to
			// 3+name.length. Example: name "Li" colours indices 2 to 5 (end exclusive), i.e.
			// "@Li", leaving the feedback text in the default colour.
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)),2, 3+list.get(position).name.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
			tv_content_reply.setText(style); 
			
			sdv_pic_reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((BaseActivity) context).gotoOntherInfoAc(list.get(position).reUserId);
				}

				
			});
			
		}
		
		return convertView;
	}

}
