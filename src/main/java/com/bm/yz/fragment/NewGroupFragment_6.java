/*
 * Screen for creating a group: it gathers a name, scale, type, location, description and an avatar
 * image, checks them, then uploads them as a multipart POST. onActivityCreated binds the views and
 * builds the scale dialog, then loads the scale list over Volley. Taps open that dialog or start
 * picker activities, and their results come back through onActivityResult into fields that
 * commitNewGroup reads. The upload runs on a worker thread and reports through handler on the UI
 * thread, which on success pops the back stack and shows ChatAllHistoryFragment.
 */
package com.bm.yz.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.SelectProinceActivity;
import com.bm.yz.activity.UserChoiceActivity;
import com.bm.yz.adapter.GroupScaleListAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.GroupScaleData;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.HttpPostUtil;
import com.bm.yz.utils.ImageUtils;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建群
 */
public class NewGroupFragment_6 extends Fragment implements
		View.OnClickListener {

	/** UI */
	private View view;
	
	private ImageView leftMenu;

	private Dialog alertDialog;
	private Dialog scaleDialog;
	private ListView scaleListView;
	
	private EditText etGroupName;
	private TextView tvGroupSize;
	private TextView tvGroupType;
	private TextView tvGroupSite;
	private EditText etDescription;
	private ImageView ivGroupPic;
	private ImageView ivSubmit;
	public TextView title;
	public View search;
	private FragmentManager fragmentManager;
	/** DATA */
	private List<GroupScaleData> scaleList = new ArrayList<GroupScaleData>();
	/**
	 * Shown scale before any pick; the matching sizeId is filled in only when the scale list
	 * arrives and has an entry whose scaleNum is "500", otherwise sizeId stays null until the user
	 * picks a row.
	 */
	private String size = "500";
	/**
	 * style and address stay null until a picker result arrives, and commitNewGroup treats null as
	 * "not chosen yet".
	 */
	private String style = null;
	private String address = null;
	private String img = null;

	private GroupScaleListAdapter mAdapter = null;
	/**
	 * After setImg this holds the path of the re-saved copy, not the picked source file, and that
	 * copy is what gets uploaded.
	 */
	private String picUrl = null; // 图片路径
	/**
	 * Row index last picked in the scale dialog, handed to the adapter each time the dialog opens;
	 * it starts at 4 before any pick.
	 */
	private int scaleID = 4;
	private String subject = null;
	private String add = null;
	/**
	 * Server IDs sent on submit: shengId and cityId come from the location result, typeId from the
	 * type result, sizeId from the scale list.
	 */
	private String shengId;
	private String cityId;
	private String typeId;
	private String sizeId;
	/**
	 * Target file for the camera; it is kept here because a capture with EXTRA_OUTPUT returns no
	 * image data, so onActivityResult finds the photo through this field.
	 */
	private File file;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and reused, so typed text and picks survive when the
		// fragment's view is recreated.
		if (null == view) {
			view = inflater.inflate(R.layout.fg_new_group_6, container, false);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Until this request answers, scaleList is empty and the scale dialog shows no rows.
		groupScalePopShow();
	}

	private void initView() {
		title=(TextView)view.findViewById(R.id.commite_title);
		search=view.findViewById(R.id.commit_yy);
		leftMenu=(ImageView)view.findViewById(R.id.commite_back);
		
		// The cast requires the host activity to be MainActivity.
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).resideMenu.openMenu(0);
			}
		});
		title.setText(getResources().getString(R.string.chuangjianq));
		title.setVisibility(View.VISIBLE);
		search.setVisibility(View.GONE);
		etGroupName = (EditText) view.findViewById(R.id.et_group_name);
		tvGroupSize = (TextView) view.findViewById(R.id.tv_group_size);
		tvGroupType = (TextView) view.findViewById(R.id.tv_group_type);
		tvGroupSite = (TextView) view.findViewById(R.id.tv_group_site);
		etDescription = (EditText) view.findViewById(R.id.et_description);
		ivGroupPic = (ImageView) view.findViewById(R.id.iv_group_pic);
		ivSubmit = (ImageView) view.findViewById(R.id.iv_submit);
		tvGroupSize.setOnClickListener(this);
		tvGroupType.setOnClickListener(this);
		tvGroupSite.setOnClickListener(this);
		ivGroupPic.setOnClickListener(this);
		ivSubmit.setOnClickListener(this);

		initGroupScalePop();
	}

	/**
	 * 初始化群规模
	 */
	private void initGroupScalePop() {
		// Built once and reused on every tap; only its adapter is replaced when it opens.
		scaleDialog = new Dialog(getActivity(), R.style.MyDialog_user);
		Window window = scaleDialog.getWindow();
		window.setContentView(R.layout.dialog_three);
		LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.titlebg);
		linearLayout.setVisibility(View.VISIBLE);
		scaleListView = (ListView) window.findViewById(R.id.dialog_three_lv);
		scaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking row 2, for example, stores scaleID 2, so the next opening of the dialog
				// passes 2 to the adapter.
				scaleID = position;
				size = scaleList.get(position).scaleNum;
				sizeId=scaleList.get(position).scaleId;
				tvGroupSize.setText("群规模       " + size);
				scaleDialog.dismiss();
			}
		});
	}

	private void groupScalePopShow() {
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				getActivity());
		request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_SCALE,
				null, BaseData.class, GroupScaleData.class, successListener_scale(),
				null);
	}

	private Response.Listener<BaseData> successListener_scale() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// A response without data or list leaves the previous scaleList unchanged.
				if (null == response.data || null == response.data.list)
					return;
				scaleList.clear();
				scaleList.addAll(response.data.list);
				// 默认规模为500
				for(int i=0;i<scaleList.size();i++){
					if(scaleList.get(i).scaleNum.equals("500")){
						sizeId=scaleList.get(i).scaleId;
						break;
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_submit: // 提交
			commitNewGroup();
			break;
		case R.id.iv_group_pic: // 上传群头像
			showChangeHeadDialog();
			break;
		case R.id.tv_group_size:
			// 群规模
			scaleDialog.show();
			// A new adapter is created on every opening so it reflects the current scaleID.
			mAdapter = new GroupScaleListAdapter(getActivity(), scaleList, scaleID);
			scaleListView.setAdapter(mAdapter);
			scaleListView.setSelected(true);
			scaleListView.setSelection(scaleList.size() - 1); // 定位到最后一项
			break;
		case R.id.tv_group_type:
			// 群类型
			intent = new Intent(getActivity(), UserChoiceActivity.class);
			intent.putExtra("from", 6);
			intent.putExtra("no", 4001);
			startActivityForResult(intent, 6);
			break;
		case R.id.tv_group_site:
			// 群地点
			intent = new Intent(getActivity(), SelectProinceActivity.class);
			intent.putExtra("from", 2);
			intent.putExtra("no", 3);
			startActivityForResult(intent, 3);
			break;
		}
	}

	/*
	 * 提交新群
	 */
	private void commitNewGroup() {
		// Checks run in order and only the first missing item is toasted; only the name and
		// description are trimmed before testing.
		if (TextUtils.isEmpty(etGroupName.getText().toString().trim())) {
			Toast.makeText(getActivity(), "请输入群名称", Toast.LENGTH_SHORT).show();
		} else if (picUrl == null) {
			Toast.makeText(getActivity(), "请上传群头像", Toast.LENGTH_SHORT).show();
		} else if (style == null) {
			Toast.makeText(getActivity(), "请选择群类型", Toast.LENGTH_SHORT).show();
		} else if (address == null) {
			Toast.makeText(getActivity(), "请选择群地点", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(etDescription.getText().toString().trim())) {
			Toast.makeText(getActivity(), "请输入群寄语", Toast.LENGTH_SHORT).show();
		} else {
			initData_update(); // 提交新群
		}
	}

	private void initData_update() {
		// The progress dialog opened here is dismissed by handler for both success and failure.
		ScheduleUtils.getInstance().initDialog(getActivity(), "正在请求...");
		new Thread(){
			public void run() {
				try {
					String userId = SharedPreferencesUtils.getInstance().getUserId();
					HttpPostUtil httpf = new HttpPostUtil(Urls.COMMUNICATE_GROUP_CREATE);
					httpf.addTextParameter("userId", userId);
					// picUrl is non-null here because commitNewGroup refuses to submit without it.
					httpf.addFileParameter("head", new File(picUrl));
					httpf.addTextParameter("owner", YzApplication.getInstance().installEasemobName(userId));
					httpf.addTextParameter("groupName", etGroupName.getText().toString());
					httpf.addTextParameter("scaleId", sizeId);
					httpf.addTextParameter("provinceId", shengId);
					httpf.addTextParameter("cityId", cityId);
					httpf.addTextParameter("groupType", typeId);
					httpf.addTextParameter("message", etDescription.getText().toString().trim());
					// The body is parsed as JSON: status "0" sends 1000, any other status sends
					// 1001 with the server's msg, and any exception (network or parse) sends 1001
					// with a fixed failure text.
					byte[] bytes = httpf.send();
					String result = new String(bytes);
					JSONObject json = new JSONObject(result);
						if(json.getString("status").equals("0")){
							handler.sendEmptyMessage(1000);						
						} else {
							handler.obtainMessage(1001, json.getString("msg")).sendToTarget();
						}
				} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(1001, "创建失败").sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * replies from the worker thread are handled there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScheduleUtils.getInstance().dismiss();
			// The progress dialog is dismissed first, then UI work is skipped if the fragment is
			// no longer attached, since getActivity() would be null.
			if (!isAdded()) {
				return;
			}
			if (msg.what != 1000) {
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getActivity(), "后台正在审核，耐心等待哦~", Toast.LENGTH_SHORT).show();
			beginFragment();
		}
	};
	
	/**
	 * 显示选择群头像来源的dialog
	 */
	private void showChangeHeadDialog() {
		showDialog();
		// The content view is replaced after show(), so the custom layout takes the place of the
		// default AlertDialog body.
		alertDialog.getWindow().setContentView(R.layout.photo_item);
		TextView tv_photo_cream = (TextView) alertDialog.getWindow()
				.findViewById(R.id.tv_photo_cream);
		TextView tv_photo_photo = (TextView) alertDialog.getWindow()
				.findViewById(R.id.tv_photo_photo);
		tv_photo_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromAlbum();
				alertDialog.dismiss();
			}
		});
		tv_photo_cream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromCamera();
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 自定义布局的Dialog
	 */
	private void showDialog() {
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.show();
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The dialog is three quarters of the screen width; on a 1080-pixel-wide display it is 810
		// pixels.
		alertDialog.getWindow().setLayout(3*width/4, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/*
	 * 从相册获取
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, Label.XIANGCE);
	}

	/*
	 * 从相机获取
	 */
	protected void getImageFromCamera() {
		// The camera is launched only when external storage is mounted; otherwise the user is told
		// to insert an SD card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {	
			String imageFileName=null;
			File storageDir =  Environment.getExternalStorageDirectory();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String time = sdf.format(new Date());
			imageFileName = time+".jpg";
			// Names come from the current time to the second, so two shots in the same second
			// share a file name.
			file = new File(storageDir, imageFileName);
			Intent camera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
					MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(camera, Label.XIANGJI);
		} else {
			Toast.makeText(getActivity(), "请确认已经插入SD卡", Toast.LENGTH_LONG)
					.show();
		}
	}
	

	// 此方法 返回照片的绝对路径
	public String doPhoto(Uri uri) {
		// Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
		// row; it returns null for a null Uri or a null cursor.
		String absolutePathOfImage = null;
		if (null == uri) {
			return null;
		}
		// 获取图片的路径
		String[] proj = { MediaStore.Images.Media.DATA };

		@SuppressWarnings("deprecation")
		Cursor cursor = getActivity().managedQuery(uri, proj, null, null,
				null);
		if (null == cursor) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头
		cursor.moveToFirst();
		// 根据索引值获取图片路径
		absolutePathOfImage = cursor.getString(column_index);
		return absolutePathOfImage;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Label.XIANGJI:
			try {
				// Only a successful capture is used; cancelling leaves picUrl unchanged.
				if (resultCode == Activity.RESULT_OK && file != null) {
					picUrl = file.getAbsolutePath();
					setImg();
				}
			} catch (Exception e) {
				Logger.e("NewGroupFragment---355", "空指针");
			}
			break;
		case Label.XIANGCE:
			try {
				// A cancelled pick can give a null data Intent; the NullPointerException is caught
				// and logged, leaving picUrl unchanged.
				if (data.getData() != null) {
					picUrl = doPhoto(data.getData());
					setImg();
				}
			} catch (Exception e) {
				Logger.e("NewGroupFragment---355", "空指针");
			}

			break;
		case 3:
			try {
				// With a null data Intent this line throws before any field is set, so a cancelled
				// pick keeps the earlier location.
				add = data.getStringExtra("address");
				shengId = data.getStringExtra("shengId");
				cityId = data.getStringExtra("cityId");
				address = "群地点       " + add;
				tvGroupSite.setText(address);
			} catch (Exception e) {
				Logger.e("NewGroupFragment---355", "空指针");
			}
			break;
		case 6:
			try {
				subject = data.getStringExtra("types");
				// The prefixed label makes style non-null, which marks the type as chosen for
				// commitNewGroup.
				style = "群类型       " + subject;
				typeId = data.getStringExtra("typesId");
				tvGroupType.setText(style);
			} catch (Exception e) {
				Logger.e("NewGroupFragment---355", "空指针");
			}
			break;
		}
	}

	/**
	 * Decodes the image through ImageUtils, saves a copy named by the current time, points picUrl
	 * at that copy and shows the bitmap.
	 */
	private void setImg() {
		if (picUrl != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String time = sdf.format(new Date());
			Bitmap bitmap = ImageUtils.getimage(picUrl);
			picUrl = ImageUtils.saveBitmap(getActivity(), bitmap, time);
			img = bitmap.toString();
			ivGroupPic
					.setImageBitmap(bitmap);
		}
	}
	/**
	 * Pops the current back-stack entry, then adds ChatAllHistoryFragment into
	 * communication_content as a new back-stack entry.
	 */
	private void beginFragment() {
		removeFragment();
		if (fragmentManager == null) {
			fragmentManager = getFragmentManager();
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		 fragmentTransaction.add(R.id.communication_content, new ChatAllHistoryFragment());
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * The fragment manager is fetched lazily and cached so beginFragment and this method share it.
	 */
	private void removeFragment() {
		if (fragmentManager == null) {
			fragmentManager = getFragmentManager();
		}
		fragmentManager.popBackStack();
	}
}
