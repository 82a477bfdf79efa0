/*
 * Lets the user write a post with a title, a body and pictures for the bar whose id arrives as the
 * postBarId extra. Pictures come from the camera or from PhotoAlbumActivity; each one is
 * compressed and saved through ImageUtils, its bitmap goes to picbitmaplist for the grid and its
 * saved path to picurllist for upload. Submitting validates the two text fields, then sends a
 * multipart POST on a background thread with files pic1 to picN. The thread reports back through
 * mHandler, which closes the progress dialog and either finishes the screen or re-enables submit.
 */
package com.bm.yz.discovery;

import android.content.Intent;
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
import android.widget.Toast;

import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.PhotoAlbumActivity;
import com.bm.yz.adapter.CampaignPicAdapter;
import com.bm.yz.bean.ListString;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.HttpPostUtil;
import com.bm.yz.utils.ImageUtils;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.MyGridView;
import com.bm.yz.constant.Urls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建秀版
 * 
 */
public class CreateShow_6 extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back,iv_submit;
	private EditText et_title,et_content;
	private MyGridView create_show_pic;
	private CampaignPicAdapter picAdapter;
	/**
	 * Shown in the grid by picAdapter; kept in step with picurllist, one entry per added picture.
	 */
	public List<Bitmap> picbitmaplist = new ArrayList<Bitmap>();
	/**
	 * Saved file paths, uploaded in order as pic1, pic2 and so on; its size also limits how many
	 * more the album may return.
	 */
	public List<String> picurllist = new ArrayList<String>();
	/**
	 * Scratch list handed to DigUtils; cleared each time the chooser opens.
	 */
	private List<ListString> list = new ArrayList<ListString>();
	private File file;
	public String postBarId;
	/**
	 * Path the camera writes to; set before the camera is launched and read again when it returns.
	 */
	public String picUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_createshow_6);
		postBarId = getIntent().getStringExtra("postBarId");
		initView();

	}


	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		et_title = (EditText)findViewById(R.id.et_title);
		et_content = (EditText)findViewById(R.id.et_content);
		
		
		
		iv_submit = (ImageView)  findViewById(R.id.iv_submit);
		iv_submit.setOnClickListener(this);
		
		create_show_pic = (MyGridView) findViewById(R.id.create_show_pic);
		picAdapter = new CampaignPicAdapter(this, picbitmaplist);
		create_show_pic.setAdapter(picAdapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_submit:
			commitData();
			break;
		default:
			break;
		}
	}
	
	
	private void commitData(){
		// Title and body are checked after trimming, so whitespace alone is rejected; pictures are
		// optional.
		if(TextUtils.isEmpty(et_title.getText().toString().trim())){
			Toast.makeText(this, "请输入标题！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(TextUtils.isEmpty(et_content.getText().toString().trim())){
			Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		ScheduleUtils.getInstance().initDialog(this,"正在提交...");
		// Submit stays disabled while the upload runs; the success path finishes the activity and a
		// failure re-enables it.
		iv_submit.setEnabled(false);
		
		// The upload runs on a background thread; the outcome is passed to the UI thread via mHandler.
		new Thread() {
			public void run() {
				try {
					HttpPostUtil post = new HttpPostUtil(Urls.SUBMITPOST);
					post.addTextParameter("userId", SharedPreferencesUtils.getInstance().getUserId());
					post.addTextParameter("content", et_content.getText().toString());
					post.addTextParameter("title", et_title.getText().toString());
					post.addTextParameter("postBarId", postBarId);
					// Example: two pictures are sent as pic1 and pic2; with none, only the text
					// fields go out.
					for (int i = 0; i < picurllist.size(); i++) {
						post.addFileParameter("pic" + (i+1),new File(picurllist.get(i)));
					}
					try {
						byte[] bytes = post.send();
						// The reply is decoded with the platform default charset and must be a
						// JSON object with a status field.
						String result = new String(bytes);
						JSONObject json = new JSONObject(result);
						// Only status "0" counts as success; any other status passes the server's msg on.
						if (json.getString("status").equals("0")) {
							mHandler.sendEmptyMessage(5000);
						} else {
							mHandler.obtainMessage(0, json.getString("msg")).sendToTarget();
						}
					} catch (OutOfMemoryError e) {
						Toast.makeText(CreateShow_6.this, "内存溢出，请清理内存",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(0, "提交失败").sendToTarget();
				}
			}
		}.start();
	}

	public void showHead() {
		list.clear();
		final DigUtils dd = new DigUtils(this, list, 0);
		dd.setListAdpter();
		dd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 of the chooser starts the camera and position 1 the album; the dialog
				// closes after any tap.
				switch (position) {
				// 拍照
				case 0:
					getImageFromCamera();
					break;
					// 相册
				case 1:
					getImageFromAlbum();
					break;
				default:
					break;
				}
				dd.dismiss();
			}
		});
	}

	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File storageDirectory = Environment.getExternalStorageDirectory();
			// The file is named by the current second in the external storage root, and
			// EXTRA_OUTPUT asks the camera to write the full image there.
			file = new File(storageDirectory, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+ ".jpg");
			picUrl = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, Label.XIANGJI);
		} else {
			Toast.makeText(CreateShow_6.this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	protected void getImageFromAlbum() {
		Intent intent = new Intent(CreateShow_6.this, PhotoAlbumActivity.class);
		intent.putExtra("comefrom", Label.XIANGCE);
		// Asks the album for at most the remaining slots: with 2 pictures already added, count is
		// 4.
		intent.putExtra("count", 6 - picurllist.size());
		startActivityForResult(intent, Label.XIANGCE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results are dispatched by requestCode only, and any exception while adding a picture
			// is caught and logged here, leaving the lists as they were at that point.
			switch (requestCode) {
			// 拍照返回
			case Label.XIANGJI:
				if (picUrl != null ) {
					setImg();
				}

				break;
			// 相册返回
			case Label.XIANGCE:
				setImg(data);
				break;
			}
		} catch (Exception e) {
			Logger.e("UserInfoActivity--358", "空指针异常");
		}

	}

	@SuppressWarnings("unchecked")
	private void setImg(Intent data) {
		// The album returns its chosen paths as a serializable list under "paths"; a null or empty
		// list changes nothing.
		List<String>  picurls = (ArrayList<String>) data.getExtras().getSerializable("paths");
		if(picurls!=null&&picurls.size()>0){
			for (int i = 0; i < picurls.size(); i++) {
				Bitmap bitmap = null;
				try {
					// The loop index is appended so pictures saved within the same second get
					// distinct names, e.g. suffixes 0, 1 and 2 after the same timestamp.
					String url = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+ i ;
					 bitmap  = ImageUtils.getimage(picurls.get(i));
					 String adress = ImageUtils.saveBitmap(this, bitmap, url);
					 picurllist.add(adress);
				} catch (Exception e) {
					// Nulling the bitmap means a failure in either loading or saving adds neither
					// entry, keeping both lists the same length.
					bitmap = null;
				}
				
				if (bitmap != null) {
					picbitmaplist.add(bitmap);
				}
			}
			
			picAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Camera path: loads picUrl, saves a compressed copy under a new timestamp name, and adds the
	 * bitmap and the saved path together.
	 */
	private void setImg() {
		if (picUrl != null) {
		String url = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		Bitmap bitmap = ImageUtils.getimage(picUrl);
		  String adress = ImageUtils.saveBitmap(this, bitmap, url);
		picbitmaplist.add(bitmap);
		picurllist.add(adress);
		picAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 5000 is success: the dialog closes, a notice shows and the screen finishes. Any other message
	 * closes the dialog, shows its text and lets the user submit again.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScheduleUtils.getInstance().dismiss();
			if (msg.what != 5000) {
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				iv_submit.setEnabled(true);
				return;
			}
			Toast.makeText(getApplicationContext(), "后台正在审核，请耐心等待！", Toast.LENGTH_SHORT).show();
			finish();
		}
	};


}
