/*
 * Lists the comments on one campaign 10 per page with pull-to-refresh and lets the user post a new
 * comment. The extras activityId and "from" are read before the views are built, because the
 * adapter receives both and a non-empty "from" hides the input row. getListData opens a progress
 * dialog and requests the page in pageNum. Its success listener replaces or appends rows according
 * to the server's currentPage, and its error listener undoes a failed page advance. After a
 * comment is posted, pageNum resets to 1 and the list reloads.
 */
package com.bm.yz.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.CommentCampAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommentBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentCampaignActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout comment_lay;
	private ImageView ibt_top_back;
	private TextView tv_center;
	private Button verif_b;
	private EditText ed_camp_pinglun;

	private String activityId;

	private ProgressDialog pd;
	private CommentCampAdapter commentCampAdapter;
	private List<CommentBean> commentBeans = new ArrayList<CommentBean>();
	private PullToRefreshView lv_comment_campaign_list_refresh;
	private ListView lv_comment_campaign_list;

	private int totalPage;
	/**
	 * Holds the "from" extra. When it is non-empty the comment input row is hidden, and the value
	 * is also passed to the adapter.
	 */
	public String isYou = null;

	/**
	 * 1-based page for the next list request. The footer pull raises it, and a failed request
	 * lowers it again.
	 */
	private int pageNum = 1;
	/**
	 * Kept as a String because it goes straight into the request parameters.
	 */
	private String pageSize = "10";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.comment_campaign_list);
		// Read before inintView, which passes these values to the adapter and checks isYou.
		try {
			activityId = getIntent().getStringExtra("activityId");
			isYou = getIntent().getStringExtra("from");
		} catch (Exception e) {

		}
		initTitle();
		inintView();
		getListData();
	}

	private void showProgress() {
		// Each request builds a new dialog and stores it in pd; both list listeners dismiss it
		// through this field.
		pd = new ProgressDialog(this);
		pd.setMax(1000);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载");
		pd.show();
	}

	// 获取活动评论列表
	public void getListData() {
		showProgress();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("pageNum", "" + pageNum);
		param.put("pageSize", pageSize);
		param.put("activityId", activityId);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_COMMENT_LIST, param,
				BaseData.class, CommentBean.class, listSuccessListenen(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// A value above 1 means a footer load failed. For example, a failed
						// request for page 3 puts pageNum back to 2 so the next pull-up asks for
						// page 3 again.
						if (pageNum > 1) {
							pageNum -= 1;
							lv_comment_campaign_list_refresh.onFooterRefreshComplete();
						} else {
							lv_comment_campaign_list_refresh.onHeaderRefreshComplete();
						}
					}
				});
	}

	private Response.Listener<BaseData> listSuccessListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// The dialog is dismissed here on success and by the error listener on a failure.
				pd.dismiss();
				if (response.data != null && response.data.list != null) {
					// The server's currentPage chooses between replacing and appending. Page 1
					// clears the rows first, so the reload after posting does not duplicate
					// existing comments.
					if (response.data.page.currentPage == 1) {
						commentBeans.clear();
						lv_comment_campaign_list_refresh.onHeaderRefreshComplete();
						commentBeans.addAll(response.data.list);
						commentCampAdapter.notifyDataSetChanged();
					} else {
						lv_comment_campaign_list_refresh.onFooterRefreshComplete();
						commentBeans.addAll(response.data.list);
						commentCampAdapter.notifyDataSetChanged();
					}
					if (response.data.page.currentPage >= response.data.page.totalPage) {

					}
				}
			}
		};
	}

	private void inintView() {
		ed_camp_pinglun = (EditText) findViewById(R.id.ed_camp_pinglun);
		comment_lay = (LinearLayout) findViewById(R.id.comment_camp_ll);
		verif_b = (Button) findViewById(R.id.verif_b);
		lv_comment_campaign_list_refresh = (PullToRefreshView) findViewById(R.id.lv_comment_campaign_list_refresh);
		lv_comment_campaign_list = (ListView) findViewById(R.id.lv_comment_campaign_list);
		commentCampAdapter = new CommentCampAdapter(commentBeans, this, isYou, activityId);
		// The adapter also gets the input row, the text field and the send button, so it works on
		// the same views as this screen.
		commentCampAdapter.setViews(comment_lay, ed_camp_pinglun, verif_b);
		lv_comment_campaign_list.setAdapter(commentCampAdapter);

		if (!TextUtils.isEmpty(isYou)) {
			comment_lay.setVisibility(View.GONE);
		}
		verif_b.setOnClickListener(this);

		// Enables the pull-down that triggers the header refresh listener below.
		lv_comment_campaign_list_refresh.setPullDownAble(true);
		lv_comment_campaign_list_refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pageNum = 1;
				getListData();
			}
		});
		lv_comment_campaign_list_refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				pageNum += 1;
				getListData();
			}
		});
	}

	private void initTitle() {
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setText("评论");
		ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setImageResource(R.mipmap.ic_back);
		ibt_top_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.verif_b:
			pinglun();
			break;
		default:
			break;
		}
	}

	private void pinglun() {
		// The trimmed text must be non-empty and at most 100 characters. For example, 100
		// characters after trimming are accepted and 101 are rejected with a toast.
		if (TextUtils.isEmpty(ed_camp_pinglun.getText().toString().trim())) {
			Toast.makeText(this, "说点什么呗", Toast.LENGTH_SHORT).show();
		} else if (ed_camp_pinglun.getText().toString().trim().length() > 100) {
			Toast.makeText(this, "您的话太多,真受不了", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
			// The checks above use the trimmed text, but the untrimmed text is sent, so any spaces
			// around it are posted too.
			param.put("content", ed_camp_pinglun.getText().toString());
			param.put("activityId", activityId);
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
			request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_COMMENT, param,
					BaseData.class, null, pinglunSuccessListenen(), null);
		}
	}

	private Response.Listener<BaseData> pinglunSuccessListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
				// The list reloads from page 1 so it matches the server's order including the new
				// comment. The input field is cleared after that request has been started.
				pageNum = 1;
				getListData();
				ed_camp_pinglun.setText("");
			}
		};
	}

}
