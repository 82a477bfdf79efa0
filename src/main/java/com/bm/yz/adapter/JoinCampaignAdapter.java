/*
 * Lists join requests for one activity so the organizer can approve or reject each. getView shows
 * a status text for decided rows and both buttons for pending ones. Each button carries its row's
 * CommentBean and container layout as tags, so the handler reads them from the clicked view rather
 * than from position. updateIt posts the decision, and the success listener hides that container.
 */
package com.bm.yz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommentBean;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.constant.Urls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class JoinCampaignAdapter extends BaseAdapter {
	
	private Context context;
	private List<CommentBean> list;
	private String activityId;
	
	/**
	 * Leaves context, list and activityId unset; only the three-argument form gives getView what
	 * it uses.
	 */
	public JoinCampaignAdapter() {
		super();
	}

	public JoinCampaignAdapter(Context context, String activityId,List<CommentBean> list) {
		super();
		this.context = context;
		this.list = list;
		this.activityId=activityId;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null==convertView){
			convertView = View.inflate(context, R.layout.join_line, null);
		}
		ImageView head = ViewHolder.get(convertView, R.id.join_line_head);
		TextView Tv_date=ViewHolder.get(convertView, R.id.join_line_date);
		TextView Tv_ok=ViewHolder.get(convertView, R.id.join_line_ok);
		TextView Tv_no=ViewHolder.get(convertView, R.id.join_line_no);
		TextView Tv_name=ViewHolder.get(convertView, R.id.join_line_name);
		TextView Tv_mess=ViewHolder.get(convertView, R.id.join_line_mess);
		LinearLayout ll=ViewHolder.get(convertView, R.id.join_line_ll);
		TextView result=ViewHolder.get(convertView, R.id.join_line_result);
		// "1" means approved and "2" rejected; any other value is treated as pending and shows
		// both buttons.
		String status=list.get(position).status;
		if(status.equals("1")){
			Tv_ok.setVisibility(View.GONE);
			Tv_no.setVisibility(View.GONE);
			result.setVisibility(View.VISIBLE);
			result.setText("已同意");
		}else if(status.equals("2")){
			Tv_ok.setVisibility(View.GONE);
			Tv_no.setVisibility(View.GONE);
			result.setVisibility(View.VISIBLE);
			result.setText("已拒绝");
		}else{
			Tv_ok.setVisibility(View.VISIBLE);
			Tv_no.setVisibility(View.VISIBLE);
			result.setVisibility(View.GONE);
		}
		// Forced visible on every bind because a reused view may have been hidden by an earlier
		// successful update.
		ll.setVisibility(View.VISIBLE);
		// If loading the head image throws, a placeholder image is shown instead.
		try {
			YzApplication.getInstance().setRoundNetworkImage(list.get(position).head,head);
		} catch (Exception e) {
			head.setImageResource(R.mipmap.person_demo);
		}
		
		head.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,PersonalInfoActivity.class)
				.putExtra("userId", list.get(position).userId));
			}
		});
		SimpleDateFormat sf;
		// createTime is epoch milliseconds as a string, formatted as year-month-day in the device
		// time zone; a non-numeric value throws from parseLong.
		long createTime=Long.parseLong(list.get(position).createTime);
		sf  = new SimpleDateFormat("yyyy-MM-dd");
		Tv_date.setText(sf.format(new Date(createTime)));
		Tv_name.setText(list.get(position).name);
		Tv_mess.setHint("Ta申请加入  您发起的活动");
		CommentBean bean=list.get(position);
		Tv_ok.setTag(bean);
		Tv_no.setTag(bean);
		// The container is stored under the R.id.ll_line key so it sits beside the untagged bean.
		Tv_ok.setTag(R.id.ll_line,ll);
		Tv_no.setTag(R.id.ll_line,ll);
		Tv_ok.setOnClickListener(new TextView.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "已同意", Toast.LENGTH_SHORT).show();
				// Approve hides its own button immediately, before the request returns.
				v.setVisibility(View.GONE);
				CommentBean bean=(CommentBean)v.getTag();
				LinearLayout ll=(LinearLayout)v.getTag(R.id.ll_line);
				updateIt(1,bean.userId,ll);
			}
		});
		Tv_no.setOnClickListener(new TextView.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "已拒绝", Toast.LENGTH_SHORT).show();
				CommentBean bean=(CommentBean)v.getTag();
				LinearLayout ll=(LinearLayout)v.getTag(R.id.ll_line);
				updateIt(2,bean.userId,ll);
			}
		});
		
		return convertView;
	}

	public void updateIt(int status,String userId,LinearLayout lay){
		HashMap<String, String> param = new HashMap<String, String>();
		// Only 1 and 2 add a status parameter; other values send none.
		switch (status) {// 1是同意，2是拒绝
		case 1:			
			param.put("status", "1");
			break;
		case 2:
			param.put("status", "2");
			break;

		default:
			break;
		}
		param.put("activityId", activityId);
		param.put("userId", userId);
		
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				context);
		// Posts to Urls.LIST_ORDER with no error listener, so the row stays visible if the request
		// fails.
		request.HttpVolleyRequestPost(Urls.LIST_ORDER, param,
				BaseData.class, CommentBean.class,
				successListener(lay), null);
		
	}
	private Response.Listener<BaseData> successListener(final LinearLayout lay) {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Hides the whole row container once the server accepts the decision.
				lay.setVisibility(View.GONE);
			}
		};
	}
}
