/*
 * Shows the details of one notice. It reads the notice id from the "placardId" intent extra and
 * posts it to the notice-details URL. The response fills the picture, time, content and title
 * views. initView must run before the request, because it sets both the id and the view references
 * that the listener writes to.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.NotHomeDetailsBean;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.view.moveview.MovingImageView;
import com.bm.yz.constant.Urls;

import java.util.HashMap;

/**
 * 通知详情页面
 *
 */
public class NoteDetailActivity extends BaseActivity
{
	private ImageView ibt_top_back;
	private MovingImageView noteimg;
	private TextView tv_top_content, tv_note_title, tv_note_time, tv_note_content;
	private String placardId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content view is set, which is why this runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_note_detail);
		initView();

		// Uses the placardId that initView just read, which is null if the extra was not supplied.
		getNoteDetailsData(placardId);
	}

	private void initView()
	{
		placardId = getIntent().getStringExtra("placardId");

		ibt_top_back = (ImageView)findViewById(R.id.ibt_top_back);
		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setImageResource(R.mipmap.ic_back);

		tv_top_content = (TextView)findViewById(R.id.tv_center);
		tv_top_content.setText(R.string.note_detail);

		tv_note_title = (TextView)findViewById(R.id.tv_note_title);

		ibt_top_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		noteimg = (MovingImageView)findViewById(R.id.noteimg);
		tv_note_time = (TextView)findViewById(R.id.tv_note_time);
		tv_note_content = (TextView)findViewById(R.id.tv_note_content);
	}

	private void getNoteDetailsData(String placardId){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("placardId",placardId);

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.NOTEHOME_DETAILS, param, BaseData.class, NotHomeDetailsBean.class, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen(){
		return new Response.Listener<BaseData>()
		{
			@Override
			public void onResponse(BaseData response)
			{
				// The views are filled only when the response has both data and a placard.
				// Otherwise they stay blank, and no error listener is passed with the request.
				if(response.data!=null&&response.data.placard!=null){
					YzApplication.getInstance().setDelfaltNetworkImage(response.data.placard.picture,noteimg);
					tv_note_time.setText(response.data.placard.time);
					tv_note_content.setText(response.data.placard.content);
					tv_note_title.setText(response.data.placard.title);
				}
			}
		};
	}
}
