/*
 * Collects optional friend-search filters (sex, province, city, school, college, entry year, hobby
 * and profession category) and launches FriendSearchResultActivity with them. Province, city,
 * school, hobby and category are picked in UserChoiceActivity through startActivityForResult, with
 * a Label constant as both the "from" extra and the request code. College and year lists are
 * fetched from the server and shown in a DigUtils list dialog. Province, city, school and college
 * form a chain: each needs the level above it, and choosing a higher level first clears every
 * level below it through reset.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.ListString;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.Logger;
import com.bm.yz.constant.Urls;

import java.util.HashMap;
import java.util.List;

/**
 * Each selection is held twice, as display text in a TextView and as an id field, and commitData
 * reads both.
 */
public class FirendAddActivity extends BaseActivity implements View.OnClickListener{
	// 性别、省、市、校、学、年、爱好、标签
	private RelativeLayout personGo, provinceGo, cityGo, schoolGo, yuanGo,
			dateGo, loveGo, lableGo;
	private TextView personTv, provinceTv, cityTv, schoolTv, yuanTv, dateTv,
			loveTv, commit, lableTv;
	// 顶部
	private ImageView headfist;
	private TextView headcenter;
	// 获取被选择的
	private String provinceId, cityId, schoolId, collegeId, year,lableId,loveId;
	/**
	 * Passed to DigUtils when the sex dialog is built; each sex choice replaces it with the
	 * opposite order, so the next showSex call receives the reordered array.
	 */
	private int[] imgs = { R.mipmap.sex_true, R.mipmap.sex_false };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.fr_add_friends);

		// Must follow setContentView, because every findViewById call in initView looks up views
		// in that layout.
		initView();
	}

	// 初始化试图引用
	private void initView() {
		personTv = (TextView) findViewById(R.id.fr_add_friends_sextv);
		provinceTv = (TextView) findViewById(R.id.fr_add_friends_shengtv);
		cityTv = (TextView) findViewById(R.id.fr_add_friends_citytv);
		schoolTv = (TextView) findViewById(R.id.fr_add_friends_schooltv);
		yuanTv = (TextView) findViewById(R.id.fr_add_friends_yuantv);
		dateTv = (TextView) findViewById(R.id.fr_add_friends_datetv);
		loveTv = (TextView) findViewById(R.id.fr_add_friends_lovetv);
		lableTv=(TextView) findViewById(R.id.addf_codename);
		// 顶部
		headfist = (ImageView) findViewById(R.id.ibt_top_back);
		headcenter = (TextView) findViewById(R.id.tv_center);
		// 各个候选项重要部分
		// 性别
		personGo = (RelativeLayout) findViewById(R.id.fr_add_friends_sextvgo_ll);
		// 省
		provinceGo = (RelativeLayout) findViewById(R.id.fr_add_friends_shengtvgo_ll);
		// 市
		cityGo = (RelativeLayout) findViewById(R.id.fr_add_friends_citytvgo_ll);
		// 学校
		schoolGo = (RelativeLayout) findViewById(R.id.fr_add_friends_schooltvgo_ll);
		// 院
		yuanGo = (RelativeLayout) findViewById(R.id.fr_add_friends_yuantvgo_ll);
		// 入学时间
		dateGo = (RelativeLayout) findViewById(R.id.fr_add_friends_datetvgo_ll);
		// 其他爱好
		loveGo = (RelativeLayout) findViewById(R.id.fr_add_friends_lovetvgo_ll);
		// 专业分类
		lableGo = (RelativeLayout) findViewById(R.id.addf_lablerel);
		// 搜索提交
		commit = (TextView) findViewById(R.id.fr_add_friends_commit);
		// 设置头部
		headfist.setVisibility(View.VISIBLE);
		headfist.setImageResource(R.mipmap.ic_back);
		headcenter.setText("添加好友");
		// 设置监听，点击事件
		headfist.setOnClickListener(this);
		personGo.setOnClickListener(this);
		provinceGo.setOnClickListener(this);
		cityGo.setOnClickListener(this);
		schoolGo.setOnClickListener(this);
		yuanGo.setOnClickListener(this);
		dateGo.setOnClickListener(this);
		loveGo.setOnClickListener(this);
		lableGo.setOnClickListener(this);
		commit.setOnClickListener(this);
	}
	// 页面跳转
		public void goToOtherActivity(Class<?> cls) {
			Intent intent = new Intent(this, cls);
			startActivity(intent);
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头部返回点击事件
		case R.id.ibt_top_back:
			finish();
			break;
		// 选择性别点击事件
		case R.id.fr_add_friends_sextvgo_ll:
			showSex();
			break;
		// 省的点击事件
		case R.id.fr_add_friends_shengtvgo_ll:
			// 清空已选的下级选项
			reset(Label.SHENGF);
			// reset runs before the picker opens, so a cancelled province pick keeps the old
			// province but has already cleared city, school and college.
			Intent intentProvince = new Intent(
					FirendAddActivity.this, UserChoiceActivity.class);
			intentProvince.putExtra("from", Label.SHENGF);
			startActivityForResult(intentProvince, Label.SHENGF);
			break;
		// 市的点击事件
		case R.id.fr_add_friends_citytvgo_ll:
			// Cities are scoped by province, so the province id goes along as shengId; without it
			// the picker is not opened.
			if (provinceId != null) {
				// 清空已选的下级选项
				reset(Label.CHENGS);
				Intent intentCity = new Intent(FirendAddActivity.this,
						UserChoiceActivity.class);
				intentCity.putExtra("from", Label.CHENGS);
				intentCity.putExtra("shengId", provinceId);
				startActivityForResult(intentCity, Label.CHENGS);
			} else {
				// 请选择省份
				Toast.makeText(FirendAddActivity.this, "请先选择省份",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// 学校的点击事件
		case R.id.fr_add_friends_schooltvgo_ll:
			// Both the province and city ids are sent so the school list can be narrowed by both.
			if (cityId != null) {
				// 清空已选的下级选项
				reset(Label.XUEXIAO);
				Intent intentSchool = new Intent(
						FirendAddActivity.this, UserChoiceActivity.class);
				intentSchool.putExtra("from", Label.XUEXIAO);
				intentSchool.putExtra("shengId", provinceId);
				intentSchool.putExtra("cityId", cityId);
				startActivityForResult(intentSchool, Label.XUEXIAO);
			} else {
				// 请选择城市
				Toast.makeText(FirendAddActivity.this, "请先选择城市",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// 院的点击事件
		case R.id.fr_add_friends_yuantvgo_ll:
			if (schoolId != null) {
				// The college list comes from the server, not from the picker, using schoolId as
				// the parent id; see initData_yuan.
				initData_yuan(Urls.MY_SCHOOL);
			} else {
				// 请选择学校
				Toast.makeText(FirendAddActivity.this, "请先选择学校",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// 入学年份的点击事件
		case R.id.fr_add_friends_datetvgo_ll:
			// Entry year has no prerequisite and does not clear any other selection.
			initData_startYear();
			break;
		// 爱好的点击事件
		case R.id.fr_add_friends_lovetvgo_ll:
			Intent intentLove = new Intent(
					FirendAddActivity.this, UserChoiceActivity.class);
			intentLove.putExtra("from", Label.XINGQ);
			startActivityForResult(intentLove, Label.XINGQ);
			break;
		// 专业分类的点击事件
		case R.id.addf_lablerel:
			Intent intentLable = new Intent(
					FirendAddActivity.this, UserChoiceActivity.class);
			intentLable.putExtra("from", Label.HANGYE);
			startActivityForResult(intentLable, Label.HANGYE);
			break;
		// 提交信息
		case R.id.fr_add_friends_commit:
			commitData();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交信息
	 */
	private void commitData(){
		Intent intent=new Intent(FirendAddActivity.this,FriendSearchResultActivity.class);
		// The constant "from" extra is always sent; every other extra is optional and added only
		// when that filter is set.
		intent.putExtra("from", "from");
		// Sex is encoded as "0" when the label reads "男" and "1" for any other non-empty text; an
		// empty label sends no sex extra.
		if (!TextUtils.isEmpty(personTv.getText().toString())){
			String sex="1";
			if(personTv.getText().toString().equals("男")){
				sex="0";
			}
			intent.putExtra("sex", sex);
		}
		// These filters are gated on their label text, not on the id field, so a value is sent
		// only while its label shows a choice.
		if (!TextUtils.isEmpty(provinceTv.getText().toString())){
			intent.putExtra("shengId", provinceId);
		}
		if (!TextUtils.isEmpty(cityTv.getText().toString())){
			intent.putExtra("cityId", cityId);
		}
		if (!TextUtils.isEmpty(schoolTv.getText().toString())){
			intent.putExtra("schoolId", schoolId);
		}
		if (!TextUtils.isEmpty(yuanTv.getText().toString())){
			intent.putExtra("collegeId", collegeId);
		}
		if (!TextUtils.isEmpty(dateTv.getText().toString())){
			intent.putExtra("year", year);
		}
		if (!TextUtils.isEmpty(loveTv.getText().toString())){
			intent.putExtra("loveId", loveId);
		}
		// The category is gated on its id rather than on lableTv's text, unlike the filters above.
		if (!TextUtils.isEmpty(lableId)){
			intent.putExtra("lableId", lableId);
		}
		
		startActivity(intent);
	}

	/**
	 * 清空已选的下级选项
	 */
	private void reset(int choice) {
		// Cascade by level: province clears city, school and college; city clears school and
		// college; school clears college. Any other code, such as hobby or category, clears
		// nothing.
		switch (choice) {
		case Label.XUEXIAO:// 学校换了 清空学院
			collegeId = null;
			yuanTv.setText("");
			break;
		case Label.SHENGF:// 省份换了 清空城市 学校 学院
			cityTv.setText("");
			cityId = null;
			schoolId = null;
			schoolTv.setText("");
			collegeId = null;
			yuanTv.setText("");
			break;
		case Label.CHENGS:// 城市换了 清空学校 学院
			schoolId = null;
			schoolTv.setText("");
			collegeId = null;
			yuanTv.setText("");
			break;
		default:
			break;
		}
	}
	/**
	 * 获取返回的相关信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. When data is null, getStringExtra throws a
		// NullPointerException, which is caught and logged, so the previous text and id stay as
		// they were.
		switch (requestCode) {
		// 学校
		case Label.XUEXIAO:
			try {
				schoolTv.setText(data.getStringExtra("school"));
				schoolId = data.getStringExtra("schoolId");
			} catch (Exception e) {
				Logger.e("FirendAddActivity---177", "空指针异常");
			}
			break;
		// 省
		case Label.SHENGF:
			try {
				provinceTv.setText(data.getStringExtra("sheng"));
				provinceId = data.getStringExtra("shengId");
			} catch (Exception e) {
				Logger.e("FirendAddActivity---177", "空指针异常");
			}
			break;
		// 市
		case Label.CHENGS:
			try {
				cityTv.setText(data.getStringExtra("city"));
				cityId = data.getStringExtra("cityId");
			} catch (Exception e) {
				Logger.e("FirendAddActivity---177", "空指针异常");
			}
			break;
		// 爱好
		case Label.XINGQ:
			try {
				loveTv.setText(data.getStringExtra("love"));
				loveId = data.getStringExtra("loveId");
			} catch (Exception e) {
				Logger.e("FirendAddActivity---177", "空指针异常");
			}
			break;
		//专业分类
		case Label.HANGYE:
			try {
				lableTv.setText(data.getStringExtra("hang"));
				lableId = data.getStringExtra("hangId");
			} catch (Exception e) {
				Logger.e("FirendAddActivity---177", "空指针异常");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击选择性别的按钮，会出现选择框。
	 */
	public void showSex() {
		// du is captured by both listeners below so that either choice dismisses the same dialog
		// after setting the label.
		DigUtils du = new DigUtils(FirendAddActivity.this, imgs);
		du.setTitle("请选择性别");
		du.setLl1(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the label text is stored; commitData turns it into the sex code later.
				imgs = new int[] { R.mipmap.sex_true, R.mipmap.sex_false };
				personTv.setText("男");
				du.dismiss();
			}
		});
		du.setLl2(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imgs = new int[] { R.mipmap.sex_false, R.mipmap.sex_true };
				personTv.setText("女");
				du.dismiss();
			}
		});
	}
	
	
	/**
	 * 入学时间的获取
	 */
	private void initData_startYear() {
		HashMap<String, String> param = new HashMap<String, String>();
		// The year list request sends only the stored user id and passes null as the error
		// listener.
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				FirendAddActivity.this);
		request.HttpVolleyRequestPost(Urls.MY_DATE, param,
				BaseData.class, ListString.class, successListener_startYear(),
				null);
	}
	private void initData_yuan(String url) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Colleges are requested as children of the chosen school at level 2, as page 1 with a
		// page size of 100.
		param.put("pId", schoolId);
		param.put("level", "2");
		param.put("pageNum", "1");
		param.put("pageSize", "100");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				FirendAddActivity.this);
		request.HttpVolleyRequestPost(url, param,
				BaseData.class, ListString.class, successListener_yuan(),
				null);
	}
	private Response.Listener<BaseData> successListener_yuan() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				try {
					// Any exception here, for example a missing data or list in the response, is
					// swallowed, and no dialog is built.
					final List<ListString> list = response.data.list;
					final DigUtils du = new DigUtils(FirendAddActivity.this,
							list);
					du.setListAdpter();
					du.setListItems();
					du.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// An item whose proName is null closes the dialog without changing the
							// current college selection.
							if (list.get(position).proName!=null) {
								yuanTv.setText(list.get(position).proName);
								collegeId = list.get(position).id;
							}
							du.dismiss();
						}
					});
				} catch (Exception e) {
				}
			}
		};
	}
		/**
	 * 入学时间的成功回调
	 */
	private Response.Listener<BaseData> successListener_startYear() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				try {
					// Same flow as the college callback, but setListItems is not called on this
					// dialog.
					final List<ListString> list = response.data.list;
					final DigUtils du1 = new DigUtils(FirendAddActivity.this,
							list);
					du1.setListAdpter();
					du1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The label and the year field take the same value from the clicked
							// item, so commitData sends the year that is shown.
							dateTv.setText(list.get(position).year);
							year = list.get(position).year;
							du1.dismiss();
						}
					});
				} catch (Exception e) {
				}
			}
		};
	}

}
