/*
 * Collects a new group's name, introduction, head picture, scale, type and location, then uploads
 * them in one multipart request. onActivityCreated wires the views, builds the scale dialog and
 * requests the scale options. Picker activities and the image sources report back through
 * onActivityResult, which fills the string fields that commitNewGroup checks before
 * initData_update posts on a worker thread. The handler brings the outcome back to the creating
 * thread, shows it, and on success clears the text inputs and swaps in a chat history fragment.
 */
package com.bm.yz.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class NewGroupFragment extends Fragment implements View.OnClickListener{
	
	private EditText nameTv,content;
	private TextView scopeTv,subjectTv,addTv,commitTv;
	private ListView scaleListView;
	private ImageView leftMenu;
	private ImageView addimgIv;
	/**
	 * Filled only by the scale response; the dialog adapter and the item click both index this
	 * same list by position.
	 */
	private List<GroupScaleData> scaleList = new ArrayList<GroupScaleData>();
	private Dialog scaleDialog;
	private View view;
	private AlertDialog alertDialog;
	private TextView tv_photo_photo;
	private TextView tv_photo_cream;
	private File file;
	private FragmentManager fragmentManager;
	/**
	 * Starts at "500", the scale the response handler looks up to set sizeId, so the size check
	 * passes without opening the dialog.
	 */
	private String size = "500";
	/**
	 * style, address and img stay null until their picker or picture returns; commitNewGroup
	 * treats null as not yet chosen.
	 */
	private String style = null;
	private String address = null;
	private String mess = null;
	private String img = null;
	private GroupScaleListAdapter mAdapter=null;
	/**
	 * Path of the picture to upload; after setImg it points to the re-saved copy rather than the
	 * picked file.
	 */
	private String picUrl=null;
	/**
	 * Row the scale adapter marks as chosen; the default 4 is a fixed position and is not looked
	 * up from the "500" entry.
	 */
	private int scaleID = 4;//规模默认值
	public View background;//头布局
	public TextView title ;//标题
	public View search;//搜索按钮
	public TextView searchbar;//搜索按钮
	private ProgressDialog pd;//加载进度
	/**
	 * shengId and cityId come from the location picker, typeId from the type picker and sizeId
	 * from the scale list; these ids, not the display strings, are what the upload sends.
	 */
	private String shengId,scalenum,cityId;
	private String subject = null;
	private String add = null;
	private String typeId,sizeId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused, so the widgets and the field state survive when
		// the fragment's view is created again.
		if (view==null) {
			view=inflater.inflate(R.layout.fr_new_group,container,false);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first: it creates scaleDialog, which the scope click shows. Until the
		// scale request answers, scaleList is empty and the dialog has no rows.
		initView();
		groupScalePopShow();
	}

	private void initView(){
		//头布局和头布局控件赋值
		background = view.findViewById(R.id.commite_head);
		title = (TextView) view.findViewById(R.id.commite_title);
		search = view.findViewById(R.id.commit_yy);
		searchbar = (TextView) view.findViewById(R.id.commit_select);
		leftMenu = (ImageView)view.findViewById(R.id.commite_back);
		// The cast means this fragment must be hosted by MainActivity.
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).resideMenu.openMenu(0);
			}
		});

		background.setBackgroundResource(R.mipmap.newgroupbg);
		title.setText(getResources().getString(R.string.chuangjianq));
		title.setVisibility(View.VISIBLE);
		search.setVisibility(View.GONE);
		addimgIv = (ImageView)view.findViewById(R.id.addimg);
		scopeTv = (TextView)view.findViewById(R.id.scope);
		subjectTv = (TextView)view.findViewById(R.id.subject);
		addTv = (TextView)view.findViewById(R.id.add);
		commitTv = (TextView)view.findViewById(R.id.commit);
		nameTv = (EditText)view.findViewById(R.id.edit_group_name);
		content = (EditText)view.findViewById(R.id.edit_group_introduction);
		addimgIv.setOnClickListener(this);
		scopeTv.setOnClickListener(this);
		subjectTv.setOnClickListener(this);
		addTv.setOnClickListener(this);
		commitTv.setOnClickListener(this);

		initGroupScalePop();//规模提示框

	}

	//规模提示框初始化
	private void initGroupScalePop() {
		// Built once and reused; each opening only swaps in a new adapter.
		scaleDialog = new Dialog(getActivity(),R.style.MyDialog_user);
		Window windows = scaleDialog.getWindow();
		windows.setContentView(R.layout.dialog_three);
		LinearLayout titlebg = (LinearLayout) windows.findViewById(R.id.titlebg);
		titlebg.setVisibility(View.VISIBLE);
		scaleListView = (ListView) windows.findViewById(R.id.dialog_three_lv);
		scaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes scaleList directly, so the list must not change between showing
				// the dialog and the click.
				scaleID=position;
				size = scaleList.get(position).scaleNum;
				sizeId = scaleList.get(position).scaleId;
				scopeTv.setText("群规模  "+size);
				scaleDialog.dismiss();
			}
		});
	}
	//规模提示框获取数据
	private void groupScalePopShow() {
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				getActivity());
		// No error listener is passed here, so a failed request leaves scaleList empty and the
		// defaults as they were.
		request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_SCALE, null, BaseData.class, GroupScaleData.class, successListener_scale(), null);

	}
	//规模提示框获取数据成功回调
	private Response.Listener<BaseData> successListener_scale(){
		return new Response.Listener<BaseData>() {
			public void onResponse(BaseData response) {
				if (response.data==null||response.data.list==null)return;
				scaleList.clear();
				scaleList.addAll(response.data.list);
				// Finds the entry matching the default size "500" so the default has a server id;
				// if none matches, sizeId stays null until the user picks.
				for (int i=0;i<scaleList.size();i++) {
					if (scaleList.get(i).scaleNum.equals("500")) {
						sizeId = scaleList.get(i).scaleId;
						break;
					}
				}

			}

		};
	}
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.addimg:
				showChangeHeadDialog();
				break;

			case R.id.scope:
				//群规模
				scaleDialog.show();
				// The adapter is rebuilt with the current scaleID so the last pick is marked;
				// setSelection scrolls to the last row.
				mAdapter = new GroupScaleListAdapter(getActivity(),scaleList,scaleID);
				scaleListView.setAdapter(mAdapter);
				scaleListView.setSelected(true);
				scaleListView.setSelection(scaleList.size()-1);
				break;
                /* 群类型*/
			case R.id.subject:
				intent = new Intent(getActivity(), UserChoiceActivity.class);
				intent.putExtra("from", 6);
				intent.putExtra("no",4001);
				// Request code 6 is answered by case 6 in onActivityResult.
				startActivityForResult(intent, 6);
				break;
            /*群地点*/
			case R.id.add:
				intent = new Intent(getActivity(), SelectProinceActivity.class);
				intent.putExtra("from", 2);
				intent.putExtra("no",3);
				// Request code 3 is answered by case 3 in onActivityResult.
				startActivityForResult(intent, 3);
				break;

			case R.id.commit:
				//创建群
				commitNewGroup();
				break;

			default:
				break;
		}
	}
	//提交新建群
	private void commitNewGroup() {
		// Checks run in order and the first failing one shows its toast and stops. The emptiness
		// check trims but the 20-character limit counts the untrimmed text, so "  abc" passes the
		// first and counts 5 for the second.
		if(TextUtils.isEmpty(nameTv.getText().toString().trim())){
			Toast.makeText(getActivity(), R.string.input_group_name, Toast.LENGTH_SHORT).show();
		} else if (nameTv.getText().toString().length()>20) {
			Toast.makeText(getActivity(), R.string.input_group_name_tip, Toast.LENGTH_SHORT).show();
		} else if(img==null){
			Toast.makeText(getActivity(), "请完善资料后再提交", Toast.LENGTH_SHORT).show();
		} else if(size==null){
			Toast.makeText(getActivity(), "请完善资料后再提交", Toast.LENGTH_SHORT).show();
		} else if(style==null){
			Toast.makeText(getActivity(), "请完善资料后再提交", Toast.LENGTH_SHORT).show();
		} else if(address==null){
			Toast.makeText(getActivity(), "请完善资料后再提交", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(content.getText().toString().trim())){
			Toast.makeText(getActivity(), "请完善资料后再提交", Toast.LENGTH_SHORT).show();
		} else if(content.getText().toString().trim().length()>100){
			Logger.e("log","erwe"+content.getText().toString().trim().length());
			Toast.makeText(getActivity(), "群寄语过长", Toast.LENGTH_SHORT).show();
		} else{
			initData_update();
		}
	}

    /*
     * 提交资料
     */
	private void initData_update() {
		// The progress dialog opened here is closed by the handler on every message, success or
		// failure.
		ScheduleUtils.getInstance().initDialog(getActivity(),
				"正在请求...");

		Thread th = new Thread() {

			@Override
			public void run() {
				try {
					// Runs off the main thread and reads the EditText contents from there.
					String userId = SharedPreferencesUtils
							.getInstance().getUserId();
					String ownerId = YzApplication.getInstance().installEasemobName(userId);
					HttpPostUtil post = new HttpPostUtil(
							Urls.COMMUNICATE_GROUP_CREATE);
					post.addTextParameter("userId", userId);
					// picUrl is set only through the picture paths; a null picUrl throws here and
					// ends in the catch below.
					post.addFileParameter("head", new File(picUrl));
					post.addTextParameter("owner", ownerId);
					post.addTextParameter("groupName",nameTv.getText().toString());
					post.addTextParameter("scaleId", sizeId);
					post.addTextParameter("provinceId",shengId);
					post.addTextParameter("cityId",cityId);
					post.addTextParameter("groupType",typeId);
					post.addTextParameter("message", content.getText().toString().trim());
					byte[] result = post.send();
					// The bytes are decoded with the platform default charset; a body without
					// "status" throws JSONException and falls into the catch.
					String re = new String(result);
					JSONObject json = new JSONObject(re);
					String status = json.getString("status");
					// Status "0" posts 1000; other statuses and exceptions post 1001 with the text
					// to show.
					if (status.equals("0")) {
						handler.sendEmptyMessage(1000);
					} else {
						handler.obtainMessage(1001, json.getString("msg")).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Network, parsing and file errors all end here with one generic message.
					handler.obtainMessage(1001, "创建失败").sendToTarget();
				}

			}

		};
		th.start();
	}
	/**
	 * Runs on the thread that created the fragment, which makes the UI calls and the fragment
	 * switch legal after the worker thread finishes. Nothing is shown once the fragment has left
	 * its activity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the isAdded check so the progress dialog closes even when the
			// fragment has left.
			ScheduleUtils.getInstance().dismiss();
			if (!isAdded()) {
				return;
			}
			if (msg.what != 1000) {
				// For failures msg.obj carries the server's "msg" text or the generic one set in
				// the catch.
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getActivity(),"后台正在审核，耐心等待哦~",Toast.LENGTH_SHORT).show();
			reSet();

		};
	};

	private void showChangeHeadDialog() {
		showDialog();
		// The content is set after show(), as done in showDialog, so this layout replaces the
		// dialog's default one.
		alertDialog.getWindow().setContentView(R.layout.photo_item);
		tv_photo_cream = (TextView) alertDialog.getWindow().findViewById(R.id.tv_photo_cream);
		tv_photo_photo = (TextView) alertDialog.getWindow().findViewById(R.id.tv_photo_photo);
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
	private void showDialog() {
		// A new dialog is created on every call and replaces the previous reference.
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.show();
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay(); // 为获取屏幕宽、高
		int width = display.getWidth();
		int height = display.getHeight();
		// Width is three quarters of the display, e.g. 1080 px gives 810 px; height wraps the
		// content.
		alertDialog.getWindow().setLayout(width * 3 / 4 , ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	/** 
	 * 从相册获取图片 
	 */  
	protected void getImageFromAlbum() {  
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The picked image returns as a content Uri in case Label.XIANGCE.
		startActivityForResult(intent, Label.XIANGCE);  
	}  
	/** 
	 * 通过相机获取图片 
	 */  
	protected void getImageFromCamera() {  
		// Environment.getExternalStorageState()判断SD卡是否插入  
		String state = Environment.getExternalStorageState();  
		// The camera is used only with mounted external storage, since the picture is written
		// there.
		if (state.equals(Environment.MEDIA_MOUNTED)) {  

			File sdcard = Environment.getExternalStorageDirectory();

			// Names have one-second resolution, so two captures in the same second share a file.
			SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String date = sim.format(new Date());

			// Kept in the field so case Label.XIANGJI can read the path after the camera returns.
			file=new File(sdcard,date+".jpg");
			// With EXTRA_OUTPUT the camera writes to the file and returns no image data. Case 1001
			// reads the path of this file once the picture is taken.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
					MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, Label.XIANGJI);  
		} else {  
			Toast.makeText(getActivity(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();  
		}  
	}
	/**
	 * Resolves a media Uri to a file path through the MediaStore DATA column, taking the first
	 * row; returns null when the Uri or the cursor is null.
	 */
	public String doPhoto(Uri uri) {
		// 声明所要查询的字段。
		String[] data = { MediaStore.Images.Media.DATA };
		String fileName = null;
		if (uri != null) {
			// 获取游标。
			Cursor cursor = getActivity().managedQuery(uri, data, null,
					null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将游标移动到开头。
				cursor.moveToFirst();
				// 获取文件路径。
				fileName = cursor.getString(column_index);
			}
		}
		return fileName;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cases 3 and 6 do not check resultCode: a cancelled picker returns null data,
		// getStringExtra throws, the catch logs, and the previous choice is kept.
		switch (requestCode) {
			// 如果是调用相机拍照时  
			case Label.XIANGJI:  
				try {  
					// Relies on file set in getImageFromCamera; a cancelled capture keeps the
					// picture chosen before.
					if(resultCode == Activity.RESULT_OK && file != null) {  
						picUrl = file.getAbsolutePath();
						setImg();
					} 
				} catch (Exception e) {
					Logger.e("NewGroupFragment---355", "空指针");
				}
				break;  
			// 如果是直接从相册获取  
			case Label.XIANGCE:  
				try {  
					// A cancelled album pick passes null data, so data.getData() throws and the
					// catch logs it.
					if(data.getData()!=null) {
						picUrl = doPhoto(data.getData());
						setImg();
					}
				} catch (Exception e) {  
					Logger.e("NewGroupFragment---355", "空指针");
				}  
				break;  
			// 地点
			case 3:
				try {
					add = data.getStringExtra("address");
					shengId = data.getStringExtra("shengId");
					cityId = data.getStringExtra("cityId");
					// The prefixed text marks the location as chosen for commitNewGroup even when
					// the extras are null.
					address = "群地点     " + add;
					addTv.setText(address);
				} catch (Exception e) {
					Logger.e("NewGroupFragment---355", "空指针");
				}
				break;
			// 群类型
			case 6:
				try {
					subject = data.getStringExtra("types");
					// As with the location, the prefixed style string marks the type as chosen
					// whatever the extras hold.
					style = "群类型     " + subject;
					typeId = data.getStringExtra("typesId");
					subjectTv.setText(style);
				} catch (Exception e) {
					Logger.e("NewGroupFragment---355", "空指针");
				}
				break;
		}
	}


	/**
	 * Scales the picture down through ImageUtils.getimage and saves it under a timestamp name, so
	 * picUrl then refers to the saved copy; img keeps only the bitmap's toString as a marker that
	 * a picture was chosen. A null bitmap throws at toString and is caught by the caller.
	 */
	private void setImg() {
		if (picUrl!=null) {
			SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String date = sim.format(new Date());  
			Bitmap bm = ImageUtils.getimage(picUrl);
			picUrl = ImageUtils.saveBitmap(getActivity(), bm, date);
			img=bm.toString();
			addimgIv.setImageBitmap(bm);
		}
	}

	/**
	 * Only the name and introduction are cleared; the picture, scale, type and location values
	 * stay set.
	 */
	private void reSet(){
		nameTv.setText("");
		content.setText("");
		beginFragment(new ChatAllHistoryFragment());
	}


	/**
	 * Pops the top back-stack entry, then adds the new fragment to communication_content and
	 * records the change on the back stack. The manager is cached on first use.
	 */
	private void beginFragment(Fragment fragment){
		removeFragment();
		if (fragmentManager == null){
			fragmentManager = getFragmentManager();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.in_left_right, R.anim.out_left_right, R.anim.in_left_right, R.anim.out_left_right);//fragment切换动画
		transaction.add(R.id.communication_content,fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void removeFragment(){
		if (fragmentManager == null)
			fragmentManager = getFragmentManager();
		// popBackStack is asynchronous, so the pop takes effect together with the transaction
		// committed after it.
		fragmentManager.popBackStack();// 返回退出
	}

}
