/*
 * Collects a student's details for student-ID verification (name, sex, start year, school and two
 * photos) and uploads them as a multipart POST on a background thread. Intent extras prefill the
 * fields and the school, province and city ids. Tapping a row opens a DigUtils dialog, the school
 * picker (request code 1), or a camera or album picker. Their results arrive in onActivityResult,
 * which fills the first empty photo slot and then the second. Submit needs both photo paths and a
 * stored status other than "3"; it shows the progress dialog before starting the upload, and
 * mHandler closes the screen on success.
 */
package com.bm.yz.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bm.yz.utils.HttpPostUtil;
import com.bm.yz.utils.ImageUtils;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.PicYaSuo;
import com.bm.yz.constant.Urls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:
 *  学生证认证
 */
@SuppressLint("SimpleDateFormat")
public class UserStudentCheckActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context = this;
	private ImageView student_back;
	private TextView student_title;
	private TextView student_name;
	private TextView student_sex;
	private LinearLayout student_sexGo;
	private TextView student_date;
	private LinearLayout student_dateGo;
	private TextView student_school;
	private LinearLayout student_schoolGo;
	private TextView student_tu1;
	private TextView student_tu2;
	private TextView student_commit;
	private ProgressDialog pd;
	private List<ListString> list = new ArrayList<ListString>();
	private String schoolId;
	private String shengId;
	private String cityId;
	private String schoolname;
	/**
	 * Local file paths for the cover and content photos; submit stays blocked until both are
	 * non-null. The camera branch stores the re-saved compressed copy, while the album branch
	 * stores the original gallery path.
	 */
	private String picone=null;
	private String pictwo=null;
	private String year;
	private String sex;
	/**
	 * Set by getImageFromCamera to the capture target before the camera starts, so the XIANGJI
	 * branch can read it back; that branch then replaces it with the path returned by saveBitmap.
	 */
	private String picUrl;
	/**
	 * Icons handed to the sex dialog; their order follows the last choice (sex_true first after 男,
	 * swapped after 女).
	 */
	private int[] imgs = { R.mipmap.sex_true, R.mipmap.sex_false };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.user_student_check);
		// A missing extra only yields null here; a null schoolId later makes the school row show
		// showTip instead of the picker.
		try {
			schoolId=getIntent().getStringExtra("schoolId");
			shengId=getIntent().getStringExtra("shengId");
			cityId=getIntent().getStringExtra("cityId");
		} catch (Exception e) {
			Logger.e("UserStudentCheckActivity--94", "报空");
		}
		
		initView();

	}

	/**
	 * 
	 * Description : 初始化
	 */
	private void initView() {
		student_back = (ImageView) findViewById(R.id.ibt_top_back);
		student_title = (TextView) findViewById(R.id.tv_center);
		student_name = (TextView) findViewById(R.id.user_student_check_name);
		student_sex = (TextView) findViewById(R.id.user_student_check_sex);
		student_sexGo = (LinearLayout) findViewById(R.id.user_student_check_sexgo_ll);
		student_date = (TextView) findViewById(R.id.user_student_check_date);
		student_dateGo = (LinearLayout) findViewById(R.id.user_student_check_datego_ll);
		student_school = (TextView) findViewById(R.id.user_student_check_school);
		student_schoolGo = (LinearLayout) findViewById(R.id.user_student_check_schoolgo_ll);
		student_tu1 = (TextView) findViewById(R.id.user_student_check_iv1);
		student_tu2 = (TextView) findViewById(R.id.user_student_check_iv2);
		student_commit = (TextView) findViewById(R.id.user_student_check_commit);

		student_back.setVisibility(View.VISIBLE);
		student_back.setImageResource(R.mipmap.ic_back);
		student_title.setText("学生证认证");
		student_back.setOnClickListener(this);
		student_sexGo.setOnClickListener(this);
		student_dateGo.setOnClickListener(this);
		student_schoolGo.setOnClickListener(this);
		student_tu1.setOnClickListener(this);
		student_tu2.setOnClickListener(this);
		student_commit.setOnClickListener(this);
		try {
			student_name.setText(getIntent().getStringExtra("name"));
			student_sex.setText(getIntent().getStringExtra("sex"));
			student_date.setText(getIntent().getStringExtra("year"));
			student_school.setText(getIntent().getStringExtra("school"));
		} catch (Exception e) {
			Logger.e("UserStudentCheckActivity---139", "报空");		
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.user_student_check_sexgo_ll:
			showSex();

			break;
		case R.id.user_student_check_datego_ll:
			initData_startYear(Urls.MY_DATE);

			break;
		case R.id.user_student_check_schoolgo_ll:
			Intent intent = new Intent(this, UserChoiceActivity.class);
			intent.putExtra("from", 1);
			// The picker opens only when a schoolId is known, from the intent or an earlier picker
			// result; request code 1 matches the first case in onActivityResult.
			if (schoolId!= null) {
				intent.putExtra("shengId", shengId);
				intent.putExtra("cityId", cityId);
				startActivityForResult(intent, 1);
			}else{
				showTip();
			}
			break;
		case R.id.user_student_check_iv1:
			showImgone();
			break;
		case R.id.user_student_check_iv2:
			showImgtwo();
			break;
		case R.id.user_student_check_commit:
			// Both photo paths must be set, and a stored status of "3" is treated as awaiting
			// review, which blocks resubmission.
			if(picone!= null&&pictwo!= null){
				if ("3".equals(SharedPreferencesUtils.getInstance().getStatus())) {
					Toast.makeText(this,"正在等待审核，请不要重复提交", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog must exist before the upload thread starts, because both the
					// failure path and mHandler dismiss pd.
					showProgress();
					initData();
				}
			}else{
				Toast.makeText(this, "没有上传认证图片", Toast.LENGTH_SHORT).show();

			}
			
			break;

		}

	}
	/**
	 * 
	 * Description : 等待提交的框
	 */
	private void showProgress() {
		pd = new ProgressDialog(context);
		pd.setMax(1000);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在提交。。。。");
		pd.show();
	}
	/**
	 * 
	 * Description : 选择content图片
	 */
	private void showImgtwo() {
		list.clear();	
		// onActivityResult puts a new image into student_tu1 whenever its background is null. So a
		// pick started here lands in this second slot only if the first slot already holds an
		// image.
		student_tu2.setBackgroundDrawable(null);
		// Positions 0 and 1 of this dialog's list start the camera and the album; any other
		// position only dismisses it.
		final DigUtils du1 = new DigUtils(UserStudentCheckActivity.this, list, 0);
		du1.setListAdpter();
		du1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					getImageFromCamera();
					break;
				case 1:
					getImageFromAlbum();
					break;
				}
				du1.dismiss();
			}
		});
	}
	/**
	 * 
	 * Description : 选择cover图
	 */
	private void showImgone() {
		// Clearing this background makes the next returned image go into this first (cover) slot.
		student_tu1.setBackgroundDrawable(null);
		list.clear();
		final DigUtils dd = new DigUtils(UserStudentCheckActivity.this, list,0);
		dd.setListAdpter();
		dd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					getImageFromCamera();
					break;
				case 1:
					getImageFromAlbum();
					break;
				}
				dd.dismiss();
			}
		});

	}
	/**
	 * 
	 * Description : 性别选项
	 */
	private void showSex() {
		final DigUtils du = new DigUtils(UserStudentCheckActivity.this,imgs);
		du.setTitle("请选择性别");
		du.setLl1(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reassigning imgs affects only the next showSex call, since this dialog already
				// received the old array.
				imgs = new int[] { R.mipmap.sex_true, R.mipmap.sex_false };
				student_sex.setText("男");
				du.dismiss();
			}
		});

		du.setLl2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgs = new int[] { R.mipmap.sex_false, R.mipmap.sex_true };
				student_sex.setText("女");
			du.dismiss();
			}
		});

	}
	/**
	 * 
	 * Description : 提示框
	 */
	private void showTip() {
		final DigUtils ad = new DigUtils(UserStudentCheckActivity.this);
		ad.setTitle("请先完善个人资料");
		ad.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity_6.class);
				startActivity(intent);
				ad.dismiss();
			}
		});
		ad.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	/**
	 * resultCode is not checked; each case relies on its own null checks, and on its catch block
	 * when data is null.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			try {
				// A picker that returns no Intent makes data null; the resulting
				// NullPointerException is caught and logged, and the school fields keep their old
				// values.
				schoolname = data.getStringExtra("school");
				student_school.setText(schoolname);
				schoolId=data.getStringExtra("schoolId");
			} catch (Exception e) {
				Logger.e("UserStudentCheckActivity---325", "空指针异常");
			}
			break;
		/*
		 * 调用照相机返回图片文件
		 */
		case Label.XIANGJI: {

			try {
				if (picUrl != null) {
					// The saved copy is named by a timestamp with one-second resolution.
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
							.format(new Date());
					// Compresses the captured file and saves it as a new file; picUrl, and so the
					// uploaded path, then points to that copy.
					Bitmap bitmap =PicYaSuo.getimage(picUrl);
					picUrl = ImageUtils.saveBitmap(this, bitmap,timeStamp);
					BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
					// The slot is chosen by background: a null background on student_tu1 means the
					// cover slot is still empty, otherwise the image goes to the content slot.
					if (student_tu1.getBackground() == null) {
						student_tu1.setBackgroundDrawable(bmpDraw);
						picone=picUrl;
					} else {
						student_tu2.setBackgroundDrawable(bmpDraw);		
						pictwo=picUrl;
					}
				}
				
			} catch (Exception e) {
				Logger.e("UserStudentCheckActivity---325", "空指针异常");
			}
		}
			break;
		/*
		 * 取得相册返回的图片
		 */
		case Label.XIANGCE: {

			try {
				// getData is null when nothing was picked; a null data Intent throws instead and
				// is caught below.
				if (data.getData() != null) {
					String path = doPhoto(data.getData());
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
							.format(new Date());
					Bitmap bitmap = PicYaSuo.getimage(path);
					picUrl = ImageUtils.saveBitmap(this, bitmap,timeStamp);
					BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
					if (student_tu1.getBackground() == null) {
						student_tu1.setBackgroundDrawable(bmpDraw);
						// This stores the original gallery path from doPhoto; the saveBitmap
						// result stays only in picUrl.
						picone=path;
					} else {
						student_tu2.setBackgroundDrawable(bmpDraw);
						pictwo=path;
					}
			
				}
			} catch (Exception e) {
				Logger.e("UserStudentCheckActivity---325", "空指针异常");
			}
		}

			break;
		}
	}
	/**
	 * 
	 * Description : 获取相册
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Label.XIANGCE);
	}
	/**
	 * 
	 * Description : 获取照像
	 */
	protected void getImageFromCamera() {
		// The camera is told to write into external storage, so nothing is launched unless that
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = Environment.getExternalStorageDirectory();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			File file = new File(dir, timeStamp + ".jpg");
			 // Recorded before launching so the XIANGJI result branch knows which file the camera
			 // wrote.
			 picUrl = file.getAbsolutePath();
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE")
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, Label.XIANGJI);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Runs the upload on a new thread because send() blocks. A status of "0" posts message 1000 to
	 * mHandler; any other status or an exception only dismisses the progress dialog.
	 */
	private void initData() {

		new Thread(){
			public void run() {
				try {
					HttpPostUtil u = new HttpPostUtil(Urls.STUDENT_CHEACK);
					u.addTextParameter("userId",SharedPreferencesUtils.getInstance().getUserId());
					u.addTextParameter("name", student_name.getText().toString());
					// The exact text 男 maps to "0"; anything else, including empty text, maps to
					// "1".
					if (student_sex.getText().toString().equals("男")) {
						sex="0";
					}else{
						sex="1";
					}
					
					u.addTextParameter("sex", sex);
					year = student_date.getText().toString();
					u.addTextParameter("startYear", year);
					u.addTextParameter("schoolId", schoolId);
					// picone goes up as coverPic and pictwo as contentPic; the submit check
					// guarantees both are non-null here.
					u.addFileParameter("coverPic",new File(picone));
					u.addFileParameter("contentPic",new File(pictwo));
					String result=new String(u.send());
					JSONObject json=new JSONObject(result);
					String status=json.getString("status");
					if (status.equals("0")) {
						// The Toast, setResult and finish must run on the UI thread, so success is
						// handed to the handler instead of being done on this worker thread.
						mHandler.sendEmptyMessage(1000);
					}else{
						if (pd != null) {
							pd.dismiss();
						}
					}
				} catch (Exception e) {
					if (pd != null) {
						pd.dismiss();
					}
					
					e.printStackTrace();
				}			
			}
		}.start();	
		
	}

	/**
	 * Created with the constructing thread's looper, which is the main thread, so handleMessage
	 * runs on the UI thread. It ignores msg.what and returns result code 1004 with the original
	 * Intent before finishing.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			Toast.makeText(UserStudentCheckActivity.this, "后台正在审核，请耐心等待...", Toast.LENGTH_SHORT).show();
			setResult(1004, getIntent());
			finish();
		};
	};

	/**
	 * 通过Uri传递图像信息以供Activity操作图像
	 * 
	 * @param photoUri
	 */
	public String doPhoto(Uri photoUri) {
		// Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
		// row; it returns null when the Uri or the cursor is null.
		String[] projection = { MediaStore.Images.Media.DATA };
		String picPath = null;
		if (photoUri != null) {
			Cursor cursor = managedQuery(photoUri, projection, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);

			}
		}
		return picPath;

	}
	/**
	 * Posts only the stored userId; the response is parsed as BaseData with ListString items, and
	 * no error listener is given.
	 */
	private void initData_startYear(String url) {

		HashMap<String, String> param = new HashMap<String, String>();

		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(url, param, BaseData.class, ListString.class,successListener_startYear(), null);

	}

	private Response.Listener<BaseData> successListener_startYear() {

		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				try {
					// This local list shadows the field of the same name. Any exception, such as a
					// null data or list, is swallowed and no dialog appears.
					final List<ListString> list =response.data.list;
					final DigUtils du1 = new DigUtils(UserStudentCheckActivity.this,list);
					du1.setListAdpter();
					du1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,int position, 
								long id) {
							// The chosen entry's year text becomes the start year, which initData
							// later sends as startYear.
							student_date.setText(list.get(position).year);
						   du1.dismiss();
						}
					});
				} catch (Exception e) {
				}

			}
		};
	}
}
