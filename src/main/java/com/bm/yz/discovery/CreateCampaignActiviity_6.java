/*
 * Collects a new campaign's title, type, visibility, address, start and end time, participant
 * limit, content and one picture, then validates them and uploads them as a multipart POST. Taps
 * on the form open helpers: a type list fetched from the server, a two-choice dialog for
 * visibility or picture source, date-time pickers, and either a map screen or a
 * province-city-county wheel popup for the address. Their results land in shared fields (typeId,
 * permission, picUrl, image, lon, lat), which canCommit checks and commitData reads on a worker
 * thread. The worker reports back through mHandler, which closes the progress dialog and either
 * shows the server message or finishes the screen.
 */
package com.bm.yz.discovery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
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
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.pop.data.AddressData;
import com.bm.pop.weith.OnWheelChangedListener;
import com.bm.pop.weith.OnWheelScrollListener;
import com.bm.pop.weith.WheelView;
import com.bm.pop.weith.adapter.AbstractWheelTextAdapter;
import com.bm.pop.weith.adapter.ArrayWheelAdapter;
import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.TypeIdBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.utils.DateUtil;
import com.bm.yz.utils.HttpPostUtil;
import com.bm.yz.utils.ImageUtils;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.view.DateTimePickerDialog;
import com.bm.yz.constant.Urls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*
 * 创建活动
 */
@SuppressLint({ "ViewHolder", "SimpleDateFormat", "HandlerLeak" })
public class CreateCampaignActiviity_6 extends BaseActivity implements
		OnClickListener {
	private Context mContext = this;
	// Holds the most recent dialog from showDialog; each call replaces it, and the type,
	// visibility and picture handlers dismiss whichever dialog it points to when tapped.
	private Dialog alertDialog;
	private ImageView createCamp_back, iv_submit, createCamp_photo;
	private TextView createCamp_title, createCamp_address, createCamp_type,
			createCamp_pic, createCamp_cream, createCamp_start, createCamp_end,
			tv_visibility;
	private EditText create_ca_title, createCamp_content, create_count;
	private TypeAdapter adapter;
	private List<TypeIdBean> listType;
	// Set by setImg to the bitmap's string form; canCommit only tests it for emptiness, so it
	// marks that a picture has been loaded.
	private String image;
	// "0" for all users or "1" for the own school, set only by the visibility dialog; it stays
	// null until then, which canCommit rejects.
	private String permission;
	// Stays empty until a type list arrives, which preselects its first entry, or until a type row
	// is tapped.
	private String typeId = "";
	private LinearLayout create_parnent;
	// Three quarters of the screen size, measured in initView and used to size the address popup.
	private int width, height;
	// Path of the picture to upload; after setImg it points to the re-saved copy, not the camera
	// or gallery original.
	private String picUrl;
	// File path handed to the camera as its output target and read back when the camera returns.
	private String cameraUrl;
	private long time = 1;
	// Defaults to "0"; the map screen overwrites these, and the wheel popup clears them to empty
	// strings, which commitData sends as "0".
	private String lon = "0";
	private String lat = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the screen in the application-wide activity list.
		YzApplication.getInstance().activityList.add(this);
		this.setContentView(R.layout.ac_createcampaign_6);
		initiTitle();
		initView();
	}

	private void initView() {
		create_ca_title = (EditText) findViewById(R.id.create_ca_title);
		Display display = getWindowManager().getDefaultDisplay();
		// For example, a 1080 by 1920 display gives 810 by 1440.
		width = (int) (display.getWidth() * 0.75);
		height = (int) (display.getHeight() * 0.75);
		
		create_parnent = (LinearLayout) findViewById(R.id.create_parnent);
		createCamp_photo = (ImageView) findViewById(R.id.iv_publish_cam_photo);
		createCamp_photo.setOnClickListener(this);
		createCamp_content = (EditText) findViewById(R.id.edt_publish_content);
		// 内容框内滑动时不让父布局拦截触摸事件
		createCamp_content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the event itself, so it keeps
				// scrolling and placing the cursor.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		createCamp_address = (TextView) findViewById(R.id.edt_publish_address);
		createCamp_type = (TextView) findViewById(R.id.tv_publish_type);
		createCamp_start = (TextView) findViewById(R.id.tv_publish_start_time);
		createCamp_end = (TextView) findViewById(R.id.tv_publish_end_time);
		tv_visibility = (TextView) findViewById(R.id.tv_visibility);
		create_count = (EditText) findViewById(R.id.tv_publish_join_count);
		iv_submit = (ImageView) findViewById(R.id.iv_submit);
		iv_submit.setOnClickListener(this);
		// The hints act as default times: canCommit and commitData read the hint text whenever the
		// user has not picked a time.
		createCamp_start.setHint(DateUtil.getCurrTime(1));
		createCamp_end.setHint(DateUtil.getCurrTime(2));

		createCamp_type.setOnClickListener(this);
		createCamp_start.setOnClickListener(this);
		createCamp_end.setOnClickListener(this);
		tv_visibility.setOnClickListener(this);
		createCamp_address.setOnClickListener(this);
		findViewById(R.id.create_location).setOnClickListener(this);

		// 初始化数据
		listType = new ArrayList<TypeIdBean>();
		// The adapter keeps the same list object that the type response refills, so clearing and
		// refilling listType changes what it shows without a new adapter.
		adapter = new TypeAdapter(listType);

	}
	/**
	 * 判断是否能够提交
	 */
	public void canCommit() {
		// Checks run in a fixed order; the first failing one shows its message and stops, so
		// commitData runs only when all pass.
		if (TextUtils.isEmpty(create_ca_title.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入活动标题", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(typeId)) {
			Toast.makeText(getApplicationContext(), "请选择活动类型",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(permission)) {
			Toast.makeText(getApplicationContext(), "请选择活动可见性",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tv_visibility.getText().toString())
				|| TextUtils.isEmpty(permission)) {
			Toast.makeText(getApplicationContext(), "请选择活动可见性",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(createCamp_address.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请选择活动地点",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// An address of 51 or more characters is rejected, including text built by the wheel
		// popup.
		if (createCamp_address.getText().toString().length() > 50) {
			Toast.makeText(getApplicationContext(), "活动地点描述过长",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String start = createCamp_start.getText().toString();
		if (TextUtils.isEmpty(start)) {
			start = createCamp_start.getHint().toString();
		}
		String stop = createCamp_end.getText().toString();
		if (TextUtils.isEmpty(stop)) {
			stop = createCamp_end.getHint().toString();
		}
		// A start earlier than the current millisecond fails; a start equal to the end passes the
		// next check.
		if (StringUtil.getTimestamp(start) < System.currentTimeMillis()) {
			Toast.makeText(getApplicationContext(), "活动开始时间必须大于当前时间",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.getTimestamp(start) > StringUtil.getTimestamp(stop)) {
			Toast.makeText(getApplicationContext(), "活动开始时间必须小于结束时间",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(create_count.getText().toString())) {
			Toast.makeText(mContext, "请输入活动人数", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// A count of 150 is rejected and 100 is accepted.
			if (Integer.parseInt(create_count.getText().toString()) > 100) {
				Toast.makeText(mContext, "活动参与人数上限100人", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		if(TextUtils.isEmpty(createCamp_content.getText().toString())){
			Toast.makeText(getApplicationContext(), "请输入活动内容",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(image)){
			Toast.makeText(getApplicationContext(), "请添加活动图片",
					Toast.LENGTH_SHORT).show();
			return;
		}
		commitData();

	}

	private void initiTitle() {
		createCamp_title = (TextView) findViewById(R.id.tv_center);
		createCamp_title.setText("发起活动");
		createCamp_back = (ImageView) findViewById(R.id.ibt_top_back);
		createCamp_back.setVisibility(View.VISIBLE);
		createCamp_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.tv_publish_type:
			showTypeDialog();
			break;
		case R.id.tv_visibility:
			showCamVisible();
			break;
		case R.id.edt_publish_address:
			Intent intent = new Intent(this, MapActivity_6.class);
			// 1111为本页面区分标识符
			intent.putExtra("flag", 1111);
			// Request code 1111 routes the returned location to the matching case in
			// onActivityResult.
			startActivityForResult(intent, 1111);
			break;
		case R.id.create_location:
			// A new popup is built for every tap and centred over the form's root layout.
			makePopupWindow(this).showAtLocation(create_parnent, Gravity.CENTER, 0, 0);
			break;
		case R.id.tv_publish_start_time:
			// The choice value, 1 for start and 2 for end, is passed on unchanged to the picker.
			showTimeDialog(createCamp_start, 1);
			break;
		case R.id.tv_publish_end_time:
			showTimeDialog(createCamp_end, 2);
			break;
		case R.id.iv_publish_cam_photo:
			// 弹出对话框选择相册或者拍照
			showChangeHeadDialog();
			break;
		case R.id.iv_submit:
			canCommit();
			break;
		default:
			break;
		}
	}
	private void commitData() {
		// 上传数据有个"正在上传的显示"
		ScheduleUtils.getInstance().initDialog(this, "正在提交...");
    // The upload runs off the main thread; its outcome reaches the UI only through mHandler.
    new Thread() {
     public void run() {
      try {
 // 封装文件
 HttpPostUtil post = new HttpPostUtil(
   Urls.CAMPAIGN_COMMIT);
 post.addTextParameter("title", create_ca_title
   .getText().toString());
 // picUrl was set by setImg, which canCommit requires through the image check.
 post.addFileParameter("picture", new File(picUrl));
 post.addTextParameter("userId", SharedPreferencesUtils.getInstance().getUserId());
 post.addTextParameter("content", createCamp_content
   .getText().toString());
 post.addTextParameter("location", createCamp_address
   .getText().toString());
 post.addTextParameter("permission",permission);
 post.addTextParameter("typeId", typeId);
 post.addTextParameter("lon", lon.equals("") ? "0" : lon);
 post.addTextParameter("lat", lat.equals("") ? "0" : lat);
 post.addTextParameter("nums", create_count.getText().toString());
 String start = createCamp_start.getText().toString();
 if (TextUtils.isEmpty(start)) {
  start = createCamp_start.getHint().toString();
 }
 // The same hint fallback as in canCommit, so the submitted times match the validated ones.
 long startTime = StringUtil.getTimestamp(start);
 post.addTextParameter("startTime", startTime + "");
 String stop = createCamp_end.getText().toString();
 if (TextUtils.isEmpty(stop)) {
  stop = createCamp_end.getHint().toString();
 }
 long stopTime = StringUtil.getTimestamp(stop);
 post.addTextParameter("endTime", stopTime + "");
 byte[] bytes;
 try {
  bytes = post.send();
  String result = new String(bytes);
  JSONObject jsonR = new JSONObject(result);
  Logger.e(" new File(picUrl)", new File(picUrl).toString());
  // Status "0" sends message 5000, which the handler treats as success; any other status sends
  // what 0 carrying the server's msg text.
  if (jsonR.getString("status").equals("0")) {
   mHandler.sendEmptyMessage(5000);
  } else {
   mHandler.obtainMessage(0, jsonR.getString("msg")).sendToTarget();
  }
 } catch (OutOfMemoryError e) {
  Toast.makeText(mContext, "内存溢出，请清理内存", Toast.LENGTH_SHORT)
    .show();
 }

      }catch(Exception e){e.printStackTrace();mHandler.obtainMessage(0, "提交失败").sendToTarget();}
     }
    }.start();
	}
	// A what 0 message shows its text and keeps the form open for another try; any other what
	// shows the review notice and closes the screen.
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every message, success or failure.
			ScheduleUtils.getInstance().dismiss();
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "后台正在审核，请耐心等待",
					Toast.LENGTH_SHORT).show();
			finish();
		};
	};

	// The type list is fetched again on every tap of the type field, with an empty parameter map.
	private void getTypeId() {
		ScheduleUtils.getInstance().initDialog(this, "正在加载...");
		HashMap<String, String> param = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost(
				Urls.CAMPAIGN_LIST_ID, param,
				BaseData.class, TypeIdBean.class, DetailsSuccessListenen(),
				null);
	}

	private Response.Listener<BaseData> DetailsSuccessListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				ScheduleUtils.getInstance().dismiss();
				// The list is replaced only when the response has entries; the first one becomes
				// typeId at once and appears as the field's hint, so a type counts as chosen even
				// without a tap.
				if (response.data.list != null && !response.data.list.isEmpty()) {
					listType.clear();
					listType.addAll(response.data.list);
					typeId = listType.get(0).id;
					createCamp_type.setHint("--" + listType.get(0).name + "--");
				}
				// The dialog opens even for an empty response, then showing whatever listType held
				// before.
				showDialog();
				// The layout is set after show, since showDialog has already shown this
				// AlertDialog.
				alertDialog.getWindow().setContentView(R.layout.cam_type_list);
				ListView lv_cam_type = (ListView) alertDialog.getWindow()
						.findViewById(R.id.lv_cam_type);
				lv_cam_type.setAdapter(adapter);
			}
		};
	}

	private class TypeAdapter extends BaseAdapter {
		private List<TypeIdBean> list;

		private TypeAdapter(List<TypeIdBean> list) {
			this.list = list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated for every call; convertView is not reused.
			View view = View.inflate(CreateCampaignActiviity_6.this, R.layout.cam_type_list_item, null);
			TextView camtype = (TextView) view
					.findViewById(R.id.tv_cam_type_item);
			camtype.setText(list.get(position).name);
			camtype.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tapping a row sets both the visible text and typeId, then closes the list
					// dialog.
					createCamp_type.setText("--"
							+ list.get(position).name + "--");
					typeId = list.get(position).id;
					alertDialog.dismiss();
				}});
			return view;
		}
	}

	public void showTimeDialog(final TextView v, int choice) {
		// The picker starts at the chosen start time if one is set, otherwise now; this holds for
		// the end picker too, so it opens at the chosen start.
		time = System.currentTimeMillis();
		if (!TextUtils.isEmpty(createCamp_start.getText().toString())) {
			time = StringUtil.toDates(createCamp_start.getText().toString())
					.getTime();
		}
		DateTimePickerDialog dialog = new DateTimePickerDialog(
				CreateCampaignActiviity_6.this, time, choice);
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			public void OnDateTimeSet(Dialog dialog, long date) {
				// Written as text; canCommit and commitData later parse it back with
				// StringUtil.getTimestamp.
				v.setText(getStringDate(date));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 根据一个时间戳，返回时间字符串
	 * 
	 * @param date
	 *            毫秒时间戳
	 * @return String 字符串格式为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringDate(Long date) {
		// Passing a Long calls DateFormat.format(Object), which accepts a Number as milliseconds
		// since the epoch; a new formatter is made for each call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}

	private void showCamVisible() {
		showDialog();
		// Reuses the two-row photo_item layout and relabels its rows as the two visibility
		// choices.
		alertDialog.getWindow().setContentView(R.layout.photo_item);
		createCamp_cream = (TextView) alertDialog.getWindow().findViewById(
				R.id.tv_photo_cream);
		createCamp_cream.setText("本校");
		createCamp_pic = (TextView) alertDialog.getWindow().findViewById(
				R.id.tv_photo_photo);
		createCamp_pic.setText("全部");
		createCamp_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_visibility.setText("全部");
				permission = "0";
				alertDialog.dismiss();
			}
		});
		createCamp_cream.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_visibility.setText("本校");
				permission = "1";
				alertDialog.dismiss();
			}
		});
	}

	// Opens the same photo_item layout with its own labels: the tv_photo_cream row starts the
	// camera, the tv_photo_photo row opens the gallery, and both close the dialog after launching.
	private void showChangeHeadDialog() {
		showDialog();
		alertDialog.getWindow().setContentView(R.layout.photo_item);
		createCamp_cream = (TextView) alertDialog.getWindow().findViewById(
				R.id.tv_photo_cream);
		createCamp_pic = (TextView) alertDialog.getWindow().findViewById(
				R.id.tv_photo_photo);
		createCamp_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromAlbum();
				alertDialog.dismiss();
			}
		});
		createCamp_cream.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromCamera();
				alertDialog.dismiss();
			}
		});
	}

	private void showDialog() {
		// Creates a fresh dialog on every call, 3/4 of the screen width and as tall as its
		// content; callers set their layout on its window only after this returns.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		alertDialog.getWindow().setLayout(width * 3 / 4,
				WindowManager.LayoutParams.WRAP_CONTENT);

	}

	private void showTypeDialog() {
		// The list dialog opens only when the server response arrives.
		getTypeId();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case Label.XIANGJI:
				// The camera writes into the file at cameraUrl, so the result Intent is not read.
				if (resultCode == RESULT_OK) {
					picUrl = cameraUrl;
					setImg();
				}
				break;
			case Label.XIANGCE:
				// When the gallery returns no Intent this call throws, the outer catch logs it,
				// and picUrl stays unchanged.
				if(data.getData()!=null){
					picUrl = doPhoto(data.getData());// 从选择图片后返回的Uri中获取路径
					setImg();
				}
				break;
			// The map result is read whatever the resultCode; a missing Intent ends in the inner
			// catch and leaves the address as it was.
			case 1111:
				try {
					lon =data.getStringExtra("lon");
					lat =data.getStringExtra("lat");
					createCamp_address.setText(data.getStringExtra("address"));
				} catch (Exception e) {
					Logger.e("创建活动518", "回调失败");
				}
				break;
			}
		} catch (Exception e) {
			Logger.e("CreateCampaignActiviity---462", "空指针");
		}
	}
	@SuppressLint("NewApi")
	public void setImg() {
		if (picUrl != null) {
			// 获取到位图
			String path  = new SimpleDateFormat("yyyyMMdd_HHmmss")
			.format(new Date());
			Bitmap bitmap = ImageUtils.getimage(picUrl);
			picUrl = ImageUtils.saveBitmap(CreateCampaignActiviity_6.this,bitmap, path);
			image = bitmap.toString();
			createCamp_photo.setBackground(new BitmapDrawable(bitmap));
		}

	}

	public String doPhoto(Uri uri) {
		if (uri == null)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = CreateCampaignActiviity_6.this.getContentResolver()
					.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null,
							null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	// 相册
	protected void getImageFromAlbum() {
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The result comes back under Label.XIANGCE and is resolved to a path by doPhoto.
		startActivityForResult(intent, Label.XIANGCE);
	}

	// 拍照
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// Capture starts only when external storage is mounted; otherwise a message asks for an SD
		// card.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File externalStorageDirectory = Environment
					.getExternalStorageDirectory();
			File file = new File(externalStorageDirectory,
					new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
							+ ".jpg");
			// Kept so that onActivityResult can find the photo, because the camera writes to
			// EXTRA_OUTPUT.
			cameraUrl = file.getAbsolutePath();
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
			startActivityForResult(cameraIntent, Label.XIANGJI);
		} else {
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	// 显示地址选择弹出窗口
	private PopupWindow makePopupWindow(Context cx) {

		final PopupWindow window = new PopupWindow(cx);
		window.setBackgroundDrawable(new BitmapDrawable());

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.cities_layout, null);

		window.setContentView(contentView);

		tv_cityName = (TextView) contentView.findViewById(R.id.tv_cityName);
		address = (EditText) contentView.findViewById(R.id.content);

		final WheelView country = (WheelView) contentView
				.findViewById(R.id.country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;

		final WheelView city = (WheelView) contentView.findViewById(R.id.city);
		city.setVisibleItems(0);

		country.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// While a wheel is being dragged, change events skip the rebuild; the city list is
				// rebuilt once, when scrolling finishes.
				if (!scrolling) {
					updateCities(city, cities, newValue);
				}
			}
		});

		country.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(city, cities, country.getCurrentItem());
				// The popup header shows the selected province name.
				tv_cityName.setText(AddressData.PROVINCES[country.getCurrentItem()]);
			}
		});

		final WheelView ccity = (WheelView) contentView.findViewById(R.id.ccity);
		ccity.setVisibleItems(0);

		city.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					// Uses the province wheel's current item together with the new city index to
					// pick the county list.
					updatecCities(ccity, ccities, country.getCurrentItem(),
							newValue,mContext);
				}
			}
		});
		city.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updatecCities(ccity, ccities, country.getCurrentItem(),
						city.getCurrentItem(), mContext);
			}
		});

		ccity.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		// The province wheel starts at index 1; the city and county wheels get adapters only from
		// updateCities and updatecCities, which the listeners above call.
		country.setCurrentItem(1);
		button_ok = (TextView) contentView.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds "province-city-county" followed directly by the typed detail with no
				// separator, read from the three wheels' current indexes.
				createCamp_address.setText(AddressData.PROVINCES[country
						.getCurrentItem()]
						+ "-"
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ "-"
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()]
						+ address.getText());
				window.dismiss();
				// 切换地址的时候需要清空经纬度
				lat = "";
				lon = "";
			}
		});

		button_no = (TextView) contentView.findViewById(R.id.button_no);
		button_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();

			}
		});

		window.setWidth(width);
		// Half of the 75% height, so a 1920-pixel display gives 1440 / 2 = 720.
		window.setHeight(height / 2);

		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

	// Supplies the province names to the first wheel, drawing each in the country_name text view
	// of country_layout.
	private class CountryAdapter extends AbstractWheelTextAdapter {

		private String countries[] = AddressData.PROVINCES;

		protected CountryAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Delegates unchanged to the base adapter.
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}

	// Rebuilds the city wheel for province index and selects its middle entry: 11 cities select
	// item 5, 4 cities select item 2.
	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);

		adapter.setTextColor(getResources().getColor(R.color.about_text));
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(cities[index].length / 2);
	}

	// Same centring for counties; any exception, such as an index outside COUNTIES, leaves the
	// county wheel unchanged.
	private void updatecCities(WheelView city, String ccities[][][], int index,
			int index2, Context cx) {
		try {
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
					this, ccities[index][index2]);

			adapter.setTextColor(getResources().getColor(R.color.about_text));
			adapter.setTextSize(18);
			city.setViewAdapter(adapter);
			city.setCurrentItem(ccities[index][index2].length / 2);
		} catch (Exception e) {
		}
	}

	// Shared by the listeners of all three wheels, so dragging any wheel pauses the rebuilds
	// driven by change events.
	private boolean scrolling = false;
	// Reassigned each time makePopupWindow builds a new popup.
	private TextView button_ok, button_no;
	private TextView tv_cityName;

	// Free-text detail field of the current popup, appended to the address on confirm.
	private EditText address;

}
