/*
 * One picker screen for six kinds of list, chosen by the "from" extra: 1 school, 2 province, 3
 * city, 4 interests, 5 industry, 6 group type. The mode picks the title, the grid column count,
 * the extra controls shown, the endpoint and the request parameters. Each response refills the
 * list, rebuilds the selection flags and installs a new GridAdapter, which receives the launching
 * intent and the right-hand button. School mode also shows a search box whose query fetches
 * schools by name through the same success listener.
 */
package com.bm.yz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.GridAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.ListString;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 1、选择学校 2、选择省份 3、选择城市 4、选择兴趣 5、选择行业 6、群类型
 * **/
public class UserChoiceActivity extends BaseActivity implements View.OnClickListener {
	// view
	private ImageView choice_back;
	private TextView choice_title, choice_commit;
	private TextView choice_right;
	private EditText choice_select;
	private GridView choice_gv;
	private LinearLayout choice_lay;
	// data
	private ProgressDialog pd;
	private GridAdapter choiceAdapter;
	private List<ListString> list = new ArrayList<ListString>();
	/**
	 * Ids passed in by the caller. School mode sends both as filters, and city mode sends shengId
	 * as the province.
	 */
	private String shengId = null, cityId = null;
	private Intent intent;
	/**
	 * One flag per list item, kept in step with the list. It is recreated on every response.
	 */
	private boolean[] selected = null;
	private int from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.user_choiceindustry);
		intent = getIntent();
		from = intent.getIntExtra("from", -1);
		Log.e("======", "" + from);
		try {
			shengId = intent.getStringExtra("shengId");
			cityId = intent.getStringExtra("cityId");
		} catch (Exception e1) {
			Logger.e("UserChoiceActivity---59", "报空");
		}
		initView(from);
		initData(from);
	}

	private void initView(int from) {
		choice_lay = (LinearLayout) findViewById(R.id.user_choice_Line);
		choice_back = (ImageView) findViewById(R.id.ibt_top_back);
		choice_title = (TextView) findViewById(R.id.tv_center);
		choice_right = (TextView) findViewById(R.id.tv_right);
		choice_gv = (GridView) findViewById(R.id.uc_gv);
		choice_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击背景颜色
		choice_back.setVisibility(View.VISIBLE);
		choice_back.setImageResource(R.mipmap.ic_back);
		choice_back.setOnClickListener(this);
		choice_right.setOnClickListener(this);
		switch (from) {
		case 1:// 学校
			choice_lay.setVisibility(View.VISIBLE);
			choice_select = (EditText) findViewById(R.id.selcet_school_et);
			choice_commit = (TextView) findViewById(R.id.select_school_select);
			choice_title.setText("选择学校");
			// Schools use two columns. Every other mode uses three.
			choice_gv.setNumColumns(2);
			choice_commit.setOnClickListener(this);
			break;
		case 2:// 省份
			choice_title.setText("选择省份");
			choice_gv.setNumColumns(3);
			break;
		case 3:// 城市
			choice_title.setText("选择城市");
			choice_gv.setNumColumns(3);
			break;
		case 4:// 兴趣
			// Only interest mode shows the right-hand confirm text, and that view is handed to the
			// adapter.
			choice_right.setVisibility(View.VISIBLE);
			choice_right.setText("确定");
			choice_title.setText("选择兴趣");
			choice_gv.setNumColumns(3);
			break;
		case 5:// 行业
			choice_title.setText("选择行业");
			choice_gv.setNumColumns(3);
			break;
		case 6:// 群类型
			choice_title.setText("群类型");
			choice_gv.setNumColumns(3);
			break;
		}
	}

	private void showProgress() {
		pd = new ProgressDialog(this);
		pd.setMax(1000);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载");
		pd.show();
	}

	private void initData(int from) {
		showProgress();
		HashMap<String, String> param = null;
		String url = "";
		switch (from) {
		case 1:// 学校---传入参数shengId，cityId
			url = Urls.MY_SCHOOL;
			param = new HashMap<String, String>();
			param.put("provinceId", shengId);
			param.put("cityId", cityId);
			param.put("level", "1");
			param.put("pageNum", "1");
			// pageNum 1 with pageSize 10000 asks for the whole school list as a single page.
			param.put("pageSize", "10000");
			break;
		case 2:// 省份
			url = Urls.MY_PROVINCELIST;
			param = new HashMap<String, String>();
			break;
		case 3:// 城市---传入参数shengId
			url = Urls.MY_CITY;
			param = new HashMap<String, String>();
			param.put("provinceId", shengId);
			break;
		case 4:// 兴趣
			url = Urls.MY_LOVE;
			param = new HashMap<String, String>();
			break;
		case 5:// 行业
			url = Urls.MY_JOB;
			param = new HashMap<String, String>();
			break;
		case 6:// 群类型
			url = Urls.GROUP_TYPE;
			param = new HashMap<String, String>();
			break;
		}
		
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(url, param, BaseData.class, ListString.class, successListener(), null);
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				pd.dismiss();
				list.clear();
				list.addAll(response.data.list);
				// A new array sized to the fresh list starts every item unselected.
				selected = new boolean[list.size()];
				try {
					if (from == 4) {
						// In interest mode, items whose interest matches an entry in the
						// comma-separated "loves" extra are pre-checked. If that extra is missing,
						// the split throws, the catch below logs it, and all flags stay false.
						String[] loves = intent.getStringExtra("loves").split(",");
						for (int i = 0; i < loves.length; i++) {
							for (int k = 0; k < list.size(); k++) {
								if (loves[i].equals(list.get(k).interest))
									selected[k] = true;
							}
						}
					}
				} catch (Exception e) {
					Logger.e("UserChoiceActivity--191","空指针");
				}
				// A new adapter is built for each response because the selection array is replaced
				// along with the list.
				choiceAdapter = new GridAdapter(UserChoiceActivity.this, from, list, getIntent(), choice_right, selected);
				choice_gv.setAdapter(choiceAdapter);
				choiceAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.select_school_select:// 学校查询
			getData();
			break;
		default:
			break;
		}
	}

	private void getData() {
		String searchName = choice_select.getText().toString().trim();
		// A query that is empty after trimming sends nothing. A search sends only the name,
		// without the province or city filters.
		if (!TextUtils.isEmpty(searchName)) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("level", "1");
			param.put("searchName", searchName);
			param.put("pageNum", "1");
			param.put("pageSize", "10000");
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
			request.HttpVolleyRequestPost(Urls.MY_SCHOOL, param, BaseData.class, ListString.class,
					successListener(), null);
		}
	}

}
