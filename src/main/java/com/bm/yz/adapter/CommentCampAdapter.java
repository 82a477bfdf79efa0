/*
 * Lists the comments on one activity. When built with a non-empty isYou, it lets the viewer reply
 * to comments that have no feedback yet. The hosting screen passes in its bottom input bar, text
 * field and commit button through setViews. Tapping a row's reply button stores that comment's id
 * in currId and shows the bar. Tapping commit sends the trimmed text, activityId and currId to
 * Urls.CONMENT_REPLY. On success a toast shows, the bar hides, and the hosting
 * CommentCampaignActivity reloads its list.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.CommentCampaignActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CampaignDetais;
import com.bm.yz.bean.CommentBean;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.constant.Urls;

import java.util.HashMap;
import java.util.List;

public class CommentCampAdapter extends BaseAdapter {
	private List<CommentBean> list;
	private LinearLayout bottom;
	private EditText content;
	private  String activityId;//回复活动id
	/**
	 * Any non-empty value turns on the reply controls. The two-argument constructor leaves it
	 * null, so no reply button or commit listener is set up.
	 */
	private String isYou=null;
	/**
	 * Shared by all rows. It is written by the most recent reply-button tap and read when commit
	 * is pressed, and it is still null if commit is pressed before any reply tap.
	 */
	private String currId;//当前评论id
	private Button commit;
	private Context mContext;

	public CommentCampAdapter(List<CommentBean> list, Context mContext) {
		this.list = list;

		this.mContext = mContext;
	}

	public CommentCampAdapter(List<CommentBean> list, Context mContext,
			String isYou, String activityId) {
		this.list = list;
		this.mContext = mContext;
		this.isYou = isYou;
		this.activityId = activityId;
	}

	/**
	 * Must be called before getView runs when isYou is non-empty, because getView sets a listener
	 * on commit and the click handlers use bottom and content.
	 */
	public void setViews(LinearLayout bottom, EditText content, Button commit) {
		this.bottom = bottom;
		this.content = content;
		this.commit = commit;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.comment_cam_list_item,
					null);
		}
           
		ImageView iv_comment_cam_icon=ViewHolder.get(convertView, R.id.iv_comment_cam_icon);
		TextView tv_comment_cam_name=ViewHolder.get(convertView, R.id.tv_comment_cam_name);
		TextView tv_comment_cam_content=ViewHolder.get(convertView, R.id.tv_comment_cam_content);
		TextView tv_comment_cam_reply=ViewHolder.get(convertView, R.id.tv_comment_cam_reply);
		TextView bn_comment_cam_reply=ViewHolder.get(convertView, R.id.bn_comment_cam_reply);
		TextView tv_comment_cam_time=ViewHolder.get(convertView, R.id.tv_comment_cam_time);
		tv_comment_cam_content.setText(list.get(position).content);
		tv_comment_cam_name.setText(list.get(position).name);
		tv_comment_cam_time.setText(list.get(position).createTime);
		// Feedback is shown or hidden in every case, so a reused row never keeps an older
		// comment's reply text.
		if(!TextUtils.isEmpty(list.get(position).feedback)){
			tv_comment_cam_reply.setText("回复:"+list.get(position).feedback);
			tv_comment_cam_reply.setVisibility(View.VISIBLE);
		}else {
			tv_comment_cam_reply.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(isYou)){
			// Comments that already have feedback hide the reply button. Only comments without
			// feedback can be answered.
			if(!TextUtils.isEmpty(list.get(position).feedback)){
				tv_comment_cam_reply.setText("回复:"+list.get(position).feedback);
				bn_comment_cam_reply.setVisibility(View.GONE);
			}else{
				bn_comment_cam_reply.setVisibility(View.VISIBLE);
			}

			bn_comment_cam_reply.setTag(position);
			bn_comment_cam_reply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					currId=list.get(p).id;
					bottom.setVisibility(View.VISIBLE);
				}
			});
			// The one commit button gets a new listener on every getView call, and the last one
			// set replaces the rest. Each listener sends the shared currId rather than its own
			// row, so the row that bound it last makes no difference.
			commit.setTag(position);
			commit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
                  Logger.e("评论id", currId);
                  requestReply(content.getText().toString().trim(), activityId, currId);
				}
			});
		}else{
			bn_comment_cam_reply.setVisibility(View.GONE);
		}
		
		YzApplication.getInstance().setDelfaltNetworkImage(list.get(position).head, iv_comment_cam_icon);
		iv_comment_cam_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PersonalInfoActivity.class);
				// position is final in this method, so this listener captures it directly instead
				// of using a tag.
				intent.putExtra("userId", list.get(position).userId);
				// The extra "from" is sent as the fixed number 111.
				intent.putExtra("from", 111);

				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	private void requestReply(String content,String activityId,String id){
		// The content is trimmed before this check, so text of only spaces counts as empty: the
		// toast is shown and no request is sent.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mContext, "请输入回复内容", Toast.LENGTH_SHORT).show();
		}else {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("activityId", activityId);
			param.put("commentId", id);
			param.put("recomment", content);
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
					mContext);
			// Only a success listener is given, and null is passed after it.
			request.HttpVolleyRequestPost(Urls.CONMENT_REPLY, param, BaseData.class,
					CampaignDetais.class, successListener(), null);
		}
	}
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData arg0) {
				Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT).show();
				// The cast requires mContext to be a CommentCampaignActivity. Any other Context
				// throws a ClassCastException when a reply succeeds.
				bottom.setVisibility(View.INVISIBLE);
				((CommentCampaignActivity)mContext).getListData();
			}
		};
	}
}
