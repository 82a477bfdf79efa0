/*
 * Searches chat groups by name and/or group type through a paged POST request and lists the
 * results with pull-to-refresh. onCreate reads the search extras, builds the views, sends the
 * first request and then attaches GroupListAdapter to mData, the list that the success listener
 * later clears or extends. currPageNum is shared state: a header pull and the search button reset
 * it to 1, a footer pull raises it, and a failed request steps it back. Tapping a row opens
 * GroupInfoPopActivity for that group's id.
 */
package com.bm.yz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.bm.yz.adapter.GroupListAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupSearchResultActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIB;
	private TextView titleCenter;
	private Button searchBt;
	private EditText edit_note;
	private ListView list;
	private PullToRefreshView refreshView;

	private List<CommunicateGroupInfo> mData = new ArrayList<CommunicateGroupInfo>();
	private GroupListAdapter mAdapter = null;
	private String searchName = null, typeId = null, pageSize = "10";
	private int currPageNum = 1;
	private int from;

	private LinearLayout lay;

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);// 加入到队列中.

		setContentView(R.layout.ac_group_search_result);
		// If reading the extras throws, the failure is only logged and the fields keep their
		// initial values: null search values and from as 0. A missing "from" extra gives -1
		// instead.
		try {
			searchName = getIntent().getStringExtra("searchName");
			typeId = getIntent().getStringExtra("typeId");
			from = getIntent().getIntExtra("from", -1);
		} catch (Exception e) {
			Logger.e("GroupSearchResultActivity--56", "报空");
		}
		initView();
		initData();
		initAdapter();
	}

	private void showProgress() {
		pd = new ProgressDialog(GroupSearchResultActivity.this);
		pd.setMax(1000);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载。。。。");
		pd.show();
	}

	private void initView() {
		backIB = (ImageView) findViewById(R.id.ibt_top_back);
		titleCenter = (TextView) findViewById(R.id.tv_center);
		lay = (LinearLayout) findViewById(R.id.ac_group_search_ll);
		backIB.setVisibility(View.VISIBLE);
		titleCenter.setVisibility(View.VISIBLE);
		backIB.setImageResource(R.mipmap.ic_back);
		backIB.setOnClickListener(this);
		titleCenter.setText("选择群");

		edit_note = (EditText) findViewById(R.id.group_edit_note);
		if (!TextUtils.isEmpty(searchName)) {
			edit_note.setText("" + searchName);
			edit_note.setSelection(searchName.length());
		}
		// When the caller passes from as 121, the container ac_group_search_ll is hidden.
		if (from == 121) {
			lay.setVisibility(View.GONE);
		}
		searchBt = (Button) findViewById(R.id.search);
		searchBt.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroupSearchResultActivity.this,
						GroupInfoPopActivity.class);
				intent.putExtra("isJoin", true);
				// position can index mData directly because the adapter is built on that same
				// list.
				intent.putExtra("groupId", mData.get(position).id);
				startActivity(intent);
			}
		});

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		refreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A header pull restarts from page 1, and the page-1 reply then replaces
						// the list instead of appending to it.
						currPageNum = 1;
						downData();
					}
				});
		refreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// A footer pull asks for the next page; if that request fails, the error
						// listener lowers currPageNum again.
						currPageNum++;
						downData();
					}
				});

	}

	private void initData() {
		downData();
	}

	private void initAdapter() {
		// The adapter shares mData, so after changing the list the listeners only need
		// notifyDataSetChanged.
		mAdapter = new GroupListAdapter(GroupSearchResultActivity.this, mData);
		list.setAdapter(mAdapter);

	}

	private void downData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("pageNum", "" + currPageNum);
		param.put("pageSize", pageSize);
		param.put("operate", "2");
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		// A request is sent only when a name or a type is present. For example, name "abc" with no
		// typeId sends only name, while both empty shows a toast, sends nothing and opens no
		// progress dialog.
		boolean canDown = false;
		if (!TextUtils.isEmpty(searchName)) {
			canDown = true;
			param.put("name", searchName);
		}
		if (!TextUtils.isEmpty(typeId)) {
			canDown = true;
			param.put("groupType", typeId);
		}
		if (!canDown) {
			Toast.makeText(GroupSearchResultActivity.this, "请输入您要搜索的群", Toast.LENGTH_SHORT).show();
		} else {
			// Each request opens a new dialog stored in pd, and both listeners dismiss it.
			showProgress();
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
					this);
			request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_LIST, param,
					BaseData.class, CommunicateGroupInfo.class,
					successListener(), errorListener());

		}

	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				pd.dismiss();
				if (response.data != null) {
					if (response.data.list != null) {
						// The page number in the reply, not currPageNum, decides whether to
						// replace or append: currentPage 1 clears mData first, while currentPage 3
						// adds its rows after the ones already shown.
						if (response.data.page.currentPage == 1) {
							mData.clear();
							refreshView.onHeaderRefreshComplete();
							mData.addAll(response.data.list);
							mAdapter.notifyDataSetChanged();
						} else {
							refreshView.onFooterRefreshComplete();
							mData.addAll(response.data.list);
							mAdapter.notifyDataSetChanged();
						}
						// Once the last page arrives, such as currentPage 2 of totalPage 2, the
						// footer is marked as ended and its tip is hidden.
						if (response.data.page.currentPage >= response.data.page.totalPage) {
							refreshView.isEnd();
							refreshView.setFooterTipsVisible(false);
						}
					}
				}
			}
		};
	}

	/** On failure the dialog and the refresh close, and a footer pull's page is asked for again next time. */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
				// For example, a failed pull for page 3 sets currPageNum back to 2; page 1 is
				// never lowered.
				if (currPageNum > 1) {
					currPageNum--;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.search:
			// The typed text replaces any name from the intent, but typeId from the intent still
			// applies, so an empty box can still search by type.
			searchName = edit_note.getText().toString();
			currPageNum = 1;
			downData();
			break;
		default:
			break;
		}
	}

}
