/*
 * Loads the logged-in user's profile from the server, shows it, and saves edits back. The fetch
 * and every save share one response listener, which replaces the held user, caches it in
 * preferences and redraws the form, so the screen shows whatever the server returned. Most fields
 * are edited in child activities, and onActivityResult copies the returned id into user and saves
 * at once. Sex is changed through a dialog. The avatar is taken by camera or from the gallery,
 * compressed, and uploaded on a background thread whose outcome comes back through headHandler.
 * The nickname field is saved by the commit button.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.ListString;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.constant.Urls;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.HttpPostUtil;
import com.bm.yz.utils.ImageUtils;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 个人资料：头像、昵称、性别、手机、所在地、学校、兴趣、行业、签名和认证
 */
public class UserInfoActivity_6 extends BaseActivity implements View.OnClickListener {

	private ImageView info_back, info_head;
	private TextView info_title, info_commit;
	private EditText info_name;
	private TextView info_sex, info_phone, info_relname, info_place, info_school, info_love, info_hang, info_word, info_check;
	/**
	 * Null until the first fetch succeeds. Actions that read or write it return early while it is
	 * null.
	 */
	private UserInfo user;
	/**
	 * Path of the camera output file. It is set before the capture starts and read back in
	 * onActivityResult.
	 */
	private String picUrl;
	/**
	 * Reused as the item list for the dialogs and cleared before each use.
	 */
	private List<ListString> list = new ArrayList<ListString>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.user_info_6);
		initView();
		initData();
	}

	private void initView() {
		info_back = (ImageView) findViewById(R.id.ibt_top_back);
		info_title = (TextView) findViewById(R.id.tv_center);
		info_head = (ImageView) findViewById(R.id.user_info_iv);
		info_name = (EditText) findViewById(R.id.user_info_name);
		info_sex = (TextView) findViewById(R.id.user_info_sex);
		info_phone = (TextView) findViewById(R.id.user_info_phones);
		info_relname = (TextView) findViewById(R.id.user_info_relname);
		info_place = (TextView) findViewById(R.id.user_info_sheng);
		info_school = (TextView) findViewById(R.id.user_info_school);
		info_love = (TextView) findViewById(R.id.user_info_love);
		info_hang = (TextView) findViewById(R.id.user_info_hang);
		info_word = (TextView) findViewById(R.id.user_info_word);
		info_check = (TextView) findViewById(R.id.user_info_relcheckgo);
		info_commit = (TextView) findViewById(R.id.user_info_commit);

		info_back.setVisibility(View.VISIBLE);
		info_back.setImageResource(R.mipmap.ic_back);
		info_title.setText("个人资料");
		info_back.setOnClickListener(this);
		info_head.setOnClickListener(this);
		info_commit.setOnClickListener(this);
		findViewById(R.id.user_info_sexgo_ll).setOnClickListener(this);
		findViewById(R.id.user_info_phonego_ll).setOnClickListener(this);
		findViewById(R.id.user_info_shenggo_ll).setOnClickListener(this);
		findViewById(R.id.user_info_schoolgo_ll).setOnClickListener(this);
		findViewById(R.id.user_info_lovego_ll).setOnClickListener(this);
		findViewById(R.id.user_info_hango_ll).setOnClickListener(this);
		findViewById(R.id.user_info_wordgo_ll).setOnClickListener(this);
		findViewById(R.id.user_info_relcheckgo_ll).setOnClickListener(this);
	}

	/**
	 * 获取个人资料
	 */
	private void initData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// No toast on the initial load, but the listener still overwrites user and the cached
		// profile.
		request.HttpVolleyRequestPost(Urls.USER_INFO, param, BaseData.class, null, successListener(false), null);
	}

	/**
	 * 保存昵称、性别、学校、所在地、兴趣和行业
	 */
	private void saveInfo(boolean tip) {
		if (user == null) {
			return;
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		// The nickname is read from the text field at save time, so any save, including one
		// triggered by a change of sex or school, also sends an unsaved nickname edit.
		param.put("nickname", info_name.getText().toString().trim());
		param.put("sex", user.sex);
		param.put("schoolId", user.schoolId);
		param.put("provinceId", user.provinceId);
		param.put("cityId", user.cityId);
		param.put("interestId", user.interestId);
		param.put("lablesId", user.lablesId);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.UPDATE_USERINFO, param, BaseData.class, null, successListener(tip), null);
	}

	private Response.Listener<BaseData> successListener(final boolean tip) {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// A response without data or userInfo is ignored, and the current user and form
				// stay as they are.
				if (response.data == null || response.data.userInfo == null) {
					return;
				}
				user = response.data.userInfo;
				SharedPreferencesUtils.getInstance().saveUserInfo(user);
				showUser();
				if (tip) {
					Toast.makeText(UserInfoActivity_6.this, "保存成功", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void showUser() {
		if (!TextUtils.isEmpty(user.head)) {
			YzApplication.getInstance().setRoundNetworkImage(user.head, info_head);
		}
		info_name.setText(user.nickname);
		// Sex "0" is shown as male; any other value, including null, is shown as female.
		info_sex.setText("0".equals(user.sex) ? "男" : "女");
		info_phone.setText(user.mobile);
		info_relname.setText(user.name);
		// The place is the province name followed directly by the city name. It is left blank when
		// no province is set.
		info_place.setText(TextUtils.isEmpty(user.provinceName) ? "" : user.provinceName + user.cityName);
		info_school.setText(user.school);
		info_love.setText(user.interest);
		info_hang.setText(user.lables);
		info_word.setText(user.word);
		// Status "2" reads as verified and "3" as under review; any other value reads as
		// unverified.
		if ("2".equals(user.status)) {
			info_check.setText("已认证");
		} else if ("3".equals(user.status)) {
			info_check.setText("审核中");
		} else {
			info_check.setText("未认证");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.user_info_commit:
			if (TextUtils.isEmpty(info_name.getText().toString().trim())) {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			} else {
				saveInfo(true);
			}
			break;
		case R.id.user_info_iv:
			showHead();
			break;
		case R.id.user_info_sexgo_ll:
			showSex();
			break;
		case R.id.user_info_phonego_ll:
			// The request code decides how onActivityResult handles the answer. Codes 1, 3, 4 and
			// 5 must come back with the same value as the result code, while 1006 always triggers
			// a refetch.
			startActivityForResult(new Intent(this, UserPhoneUpdateActivity.class), 1003);
			break;
		case R.id.user_info_shenggo_ll:
			intent = new Intent(this, SelectProinceActivity.class);
			intent.putExtra("from", 2);
			intent.putExtra("no", 3);
			startActivityForResult(intent, 3);
			break;
		case R.id.user_info_schoolgo_ll:
			// A school is looked up by province and city, so it can only be chosen after a place
			// is set.
			if (user == null || TextUtils.isEmpty(user.cityId)) {
				Toast.makeText(this, "请先选择所在地", Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent(this, UserChoiceActivity.class);
				intent.putExtra("from", 1);
				intent.putExtra("shengId", user.provinceId);
				intent.putExtra("cityId", user.cityId);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.user_info_lovego_ll:
			intent = new Intent(this, UserChoiceActivity.class);
			intent.putExtra("from", 4);
			// The current interests are passed as their displayed text.
			intent.putExtra("loves", info_love.getText().toString());
			startActivityForResult(intent, 4);
			break;
		case R.id.user_info_hango_ll:
			intent = new Intent(this, UserChoiceActivity.class);
			intent.putExtra("from", 5);
			startActivityForResult(intent, 5);
			break;
		case R.id.user_info_wordgo_ll:
			startActivityForResult(new Intent(this, UserSignatureActivity.class), 1006);
			break;
		case R.id.user_info_relcheckgo_ll:
			showCheck();
			break;
		}
	}

	/**
	 * 认证方式：学生证认证或他人协助认证
	 */
	private void showCheck() {
		if (user == null) {
			return;
		}
		list.clear();
		String[] ways = { "学生证认证", "他人协助认证" };
		for (String way : ways) {
			ListString item = new ListString();
			item.proName = way;
			list.add(item);
		}
		final DigUtils du = new DigUtils(this, list);
		du.setListAdpter();
		du.setListItems();
		du.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the student ID route. School and place ids are forwarded only when
				// a school is already set.
				if (position == 0) {
					Intent intent = new Intent(UserInfoActivity_6.this, UserStudentCheckActivity.class);
					intent.putExtra("name", user.name);
					intent.putExtra("sex", info_sex.getText().toString());
					intent.putExtra("school", user.school);
					if (!TextUtils.isEmpty(user.schoolId)) {
						intent.putExtra("schoolId", user.schoolId);
						intent.putExtra("shengId", user.provinceId);
						intent.putExtra("cityId", user.cityId);
					}
					startActivityForResult(intent, 1004);
				} else {
					startActivityForResult(new Intent(UserInfoActivity_6.this, UserOtherCheckActivity.class), 1005);
				}
				du.dismiss();
			}
		});
	}

	private void showSex() {
		if (user == null) {
			return;
		}
		// The selected icon comes first when sex is "0". The two options set sex to "0" or "1" and
		// save at once without a toast.
		int[] imgs = "0".equals(user.sex) ? new int[] { R.mipmap.sex_true, R.mipmap.sex_false } : new int[] { R.mipmap.sex_false, R.mipmap.sex_true };
		final DigUtils du = new DigUtils(this, imgs);
		du.setTitle("请选择性别");
		du.setLl1(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user.sex = "0";
				saveInfo(false);
				du.dismiss();
			}
		});
		du.setLl2(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user.sex = "1";
				saveInfo(false);
				du.dismiss();
			}
		});
	}

	/**
	 * 头像来源：拍照或相册
	 */
	private void showHead() {
		// list is emptied, and DigUtils is built with an extra 0 argument. Position 0 opens the
		// camera; any other position opens the gallery picker.
		list.clear();
		final DigUtils du = new DigUtils(this, list, 0);
		du.setListAdpter();
		du.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					getImageFromCamera();
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, Label.XIANGCE);
				}
				du.dismiss();
			}
		});
	}

	private void getImageFromCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The capture file is named from the current time to the second and placed in the
			// external storage root. Its path is kept in picUrl, because the result of this
			// request is read from picUrl and not from the returned intent.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File file = new File(Environment.getExternalStorageDirectory(), timeStamp + ".jpg");
			picUrl = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, Label.XIANGJI);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private String doPhoto(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Reads the file-path column of the picked image, or returns null if the query gives
			// no row. The cursor is closed in every case.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 压缩后上传头像
	 */
	private void uploadHead(String path) {
		if (path == null) {
			return;
		}
		// The chosen image is decoded, compressed and written to a new file before upload. A null
		// path or bitmap ends the upload without any message.
		Bitmap bitmap = ImageUtils.getimage(path);
		if (bitmap == null) {
			return;
		}
		final String file = ImageUtils.saveBitmap(this, bitmap, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
		final String userId = SharedPreferencesUtils.getInstance().getUserId();
		new Thread() {
			public void run() {
				// The message defaults to a failure text, so an exception before the reply is
				// parsed still reports failure to the UI thread.
				Message msg = headHandler.obtainMessage(0, "头像上传失败");
				try {
					HttpPostUtil u = new HttpPostUtil(Urls.UPDATE_HEAD);
					u.addTextParameter("userId", userId);
					u.addFileParameter("head", new File(file));
					JSONObject json = new JSONObject(new String(u.send(), "UTF-8"));
					// Status "0" means success, and the new avatar URL is read from
					// data.userInfo.head; otherwise the server's msg is shown.
					if ("0".equals(json.getString("status"))) {
						msg = headHandler.obtainMessage(1, json.getJSONObject("data").getJSONObject("userInfo").getString("head"));
					} else {
						msg = headHandler.obtainMessage(0, json.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				headHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can update views. what 1 carries
	 * the new avatar URL; 0 carries an error text.
	 */
	Handler headHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String head = (String) msg.obj;
				if (user != null) {
					user.head = head;
				}
				// The stored preference is updated even if the profile was never loaded.
				SharedPreferencesUtils.getInstance().updateUserInfo("head", head);
				YzApplication.getInstance().setRoundNetworkImage(head, info_head);
				Toast.makeText(UserInfoActivity_6.this, "头像上传成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserInfoActivity_6.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Label.XIANGJI || requestCode == Label.XIANGCE) {
			if (resultCode == RESULT_OK) {
				// For the camera, the path comes from picUrl. For the gallery, it is resolved from
				// the returned URI; a missing intent or URI gives null, which uploadHead ignores.
				uploadHead(requestCode == Label.XIANGJI ? picUrl : data == null || data.getData() == null ? null : doPhoto(data.getData()));
			}
			return;
		}
		// The signature screen triggers a refetch whatever its result code.
		if (requestCode == 1006) {
			initData();
			return;
		}
		// Other requests only count when the child set a result code equal to the request code;
		// for example, picking a school must finish with code 1.
		if (resultCode != requestCode || data == null || user == null) {
			return;
		}
		switch (requestCode) {
		case 1:// 学校
			user.schoolId = data.getStringExtra("schoolId");
			saveInfo(false);
			break;
		case 3:// 所在地
			user.provinceId = data.getStringExtra("shengId");
			user.cityId = data.getStringExtra("cityId");
			saveInfo(false);
			break;
		case 4:// 兴趣
			user.interestId = data.getStringExtra("loveId");
			saveInfo(false);
			break;
		case 5:// 行业
			user.lablesId = data.getStringExtra("hangId");
			saveInfo(false);
			break;
		case 1003:// 手机
			user.mobile = data.getStringExtra("phone");
			info_phone.setText(user.mobile);
			// The saved login phone is replaced only if one was stored before.
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getInfo("Phone"))) {
				SharedPreferencesUtils.getInstance().saveInfo("Phone", user.mobile);
			}
			break;
		case 1004:// 学生证认证
		case 1005:// 他人协助认证
			// After either verification flow, the profile is reloaded to pick up the new status.
			initData();
			break;
		}
	}
}
