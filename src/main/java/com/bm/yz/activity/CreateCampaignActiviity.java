/*
 * Screen for publishing a campaign: the user picks a picture (camera or album), enters content,
 * picks an address (a province/city/county wheel popup or a map screen), a type loaded from the
 * server, start and end times and a participant cap, then submits. canCommit validates the fields
 * in a fixed order and hands off to commitData, which uploads a multipart form on a worker thread
 * and reports back through mHandler. Fields are the shared state between steps: setImg sets picUrl
 * and image, the type list callback and TypeAdapter set typeId, and the map result and address
 * popup set lon and lat. The picture must be chosen before submitting, since canCommit rejects an
 * empty image.
 */
package com.bm.yz.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.bm.pop.data.AddressData;
import com.bm.pop.weith.OnWheelChangedListener;
import com.bm.pop.weith.OnWheelScrollListener;
import com.bm.pop.weith.WheelView;
import com.bm.pop.weith.adapter.AbstractWheelTextAdapter;
import com.bm.pop.weith.adapter.ArrayWheelAdapter;
import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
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
import com.bm.yz.view.PasteEditText;
import com.bm.yz.constant.Urls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * Title:CreateCampaignActiviity
 * </p>
 * <p>
 * Description:创建活动
 * </p>
 */
@SuppressLint({"ViewHolder", "SimpleDateFormat", "HandlerLeak"})
public class CreateCampaignActiviity extends BaseActivity implements OnClickListener {
    private TextView createCamp_title, createCamp_type, createCamp_start, createCamp_end,
            createCamp_pic, createCamp_cream, createCamp_picl, create_map;
    private ImageView createCamp_back, createCamp_photo;
    private Button createCamp_commit;
    private Dialog alertDialog;
    private PasteEditText createCamp_content;
    private TextView createCamp_address;
    private EditText create_count;
    // Filled by the type-list response and read by TypeAdapter, which holds this same list object,
    // so items appended later appear the next time the type dialog opens.
    private List<TypeIdBean> listType;
    private TypeAdapter adapter;
    // picUrl is the local file uploaded as "picture"; image is set only in setImg and serves
    // canCommit as a picture-chosen marker; cameraUrl is the file the camera was told to write.
    private String picUrl, image, cameraUrl;
    // Starting instant handed to the date-time picker; showTimeDialog overwrites it on each call.
    private long time = 1;
    // Stays empty until the type list arrives (first entry preselected) or the user taps a type.
    private String typeId = "";
    // Coordinates from the map screen; the address popup resets both to "", and commitData sends
    // "0" for an empty value.
    private String lon = "0";
    private String lat = "0";
    private String permission;
    // commitData posts here: 5000 on success, else a failure text in obj. It runs on the main
    // thread, so it closes the progress dialog, shows the pending-review toast and leaves the
    // screen, or shows the failure and stays.
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before either branch, so the progress dialog opened by commitData closes on
            // success and on failure alike.
            ScheduleUtils.getInstance().dismiss();
            if (msg.what != 5000) {
                Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "后台正在审核，请耐心等待", Toast.LENGTH_SHORT).show();
            finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the application's activity list.
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_publish_cam);
        initiTitle();
        initView();
        // Called after initView because the asynchronous type response appends to listType, which
        // initView creates.
        getTypeId();
    }

    /**
     * 布局对象初始化
     */
    private int width, height;
    // Detail-address box inside the region popup; its text is appended to the chosen
    // province-city-county.
    private EditText address;
    private TextView button_ok, button_no;
    private LinearLayout create_parnent;
    private void initView() {
        // Three quarters of the screen in each direction, used to size the region popup; e.g.
        // 1080x1920 gives 810x1440.
        Display display = getWindowManager().getDefaultDisplay();
        width = (int) (display.getWidth() * 0.75);
        height = (int) (display.getHeight() * 0.75);
        create_parnent = (LinearLayout) findViewById(R.id.create_parnent);

        createCamp_photo = (ImageView) findViewById(R.id.iv_publish_cam_photo);
        createCamp_photo.setOnClickListener(this);
        createCamp_content = (PasteEditText) findViewById(R.id.edt_publish_content);
        createCamp_content.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the scrolling parent from taking over drags, so the multi-line content box
                // can scroll its own text; returning false leaves normal EditText handling in
                // place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        createCamp_address = (TextView) findViewById(R.id.edt_publish_address);
        create_map = (TextView) findViewById(R.id.create_location);
        createCamp_type = (TextView) findViewById(R.id.tv_publish_type);
        createCamp_start = (TextView) findViewById(R.id.tv_publish_start_time);
        createCamp_end = (TextView) findViewById(R.id.tv_publish_end_time);
        create_count = (EditText) findViewById(R.id.tv_publish_join_count);
        createCamp_commit = (Button) findViewById(R.id.bt_publish_cam_tijiao);

        // The hints hold default times; when the user picks nothing, canCommit and commitData read
        // the hint text as the time.
        createCamp_start.setHint(DateUtil.getCurrTime(1));
        createCamp_end.setHint(DateUtil.getCurrTime(2));
        createCamp_commit.setOnClickListener(this);
        createCamp_type.setOnClickListener(this);
        createCamp_start.setOnClickListener(this);
        createCamp_end.setOnClickListener(this);
        createCamp_address.setOnClickListener(this);
        create_map.setOnClickListener(this);

        listType = new ArrayList<TypeIdBean>();
        // The adapter wraps the same list that the type response fills, so no notify call is made
        // before the dialog binds it.
        adapter = new TypeAdapter(listType);
    }

    /**
     * 判断是否能提交
     */
    public void canCommit() {
        // image is set only by setImg, so submitting is blocked until a camera or album picture
        // has been loaded.
        if (TextUtils.isEmpty(image)) {
            Toast.makeText(getApplicationContext(), "活动图片不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (TextUtils.isEmpty(createCamp_content.getText().toString())) {
                Toast.makeText(getApplicationContext(), "活动内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Empty content was already rejected above, so in practice this only rejects text
                // longer than 500 characters; e.g. 501 characters shows the too-long message.
                if (!(createCamp_content.getText().toString().length() > 0 && createCamp_content
                        .getText().toString().length() <= 500)) {
                    Toast.makeText(getApplicationContext(), "活动内容过长", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    if (TextUtils.isEmpty(createCamp_address.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "活动地点不能为空", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        // Same check for the address with a 50-character limit; region-popup text
                        // plus the detail box both count towards it.
                        if (!(createCamp_address.getText().toString().length() > 0 && createCamp_address
                                .getText().toString().length() <= 50)) {
                            Toast.makeText(getApplicationContext(), "活动地点描述过长",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // An untouched time field has empty text, so its hint (the default
                            // time) is used instead; commitData repeats this fallback.
                            String createCamp_start_ = createCamp_start.getText().toString();
                            if (TextUtils.isEmpty(createCamp_start_))
                                createCamp_start_ = createCamp_start.getHint().toString();
                            String createCamp_end_ = createCamp_end.getText().toString();
                            if (TextUtils.isEmpty(createCamp_end_))
                                createCamp_end_ = createCamp_end.getHint().toString();
                            // 校验开始时间与当前时间、结束时间的关系
                            if (StringUtil.getTimestamp(createCamp_start_) < System.currentTimeMillis()) {
                                Toast.makeText(getApplicationContext(), "活动开始时间必须大于当前时间", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Only a start strictly later than the end is rejected, so equal start
                            // and end times pass and reach commitData.
                            if (StringUtil.getTimestamp(createCamp_start_) > StringUtil
                                    .getTimestamp(createCamp_end_)) {
                                Toast.makeText(getApplicationContext(), "开始时间必须小于结束时间",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else {

                                commitData();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 标题初始化
     */
    private void initiTitle() {
        createCamp_title = (TextView) findViewById(R.id.tv_center);
        createCamp_title.setText("发起活动");
        createCamp_back = (ImageView) findViewById(R.id.ibt_top_back);
        createCamp_back.setVisibility(View.VISIBLE);
        createCamp_back.setImageResource(R.mipmap.ic_back);
        createCamp_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                this.finish();
                break;
            case R.id.tv_publish_type:
                showTypeDialog();
                break;
            case R.id.edt_publish_address:
                // A new popup is built on every tap, so the wheels start from their initial
                // position each time.
                PopupWindow popupWindow = makePopupWindow(this);
                popupWindow.showAtLocation(create_parnent, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_publish_start_time:
                showTimeDialog(createCamp_start, DATE_START);
                break;
            case R.id.tv_publish_end_time:
                showTimeDialog(createCamp_end, DATE_END);
                break;
            case R.id.iv_publish_cam_photo:
                showChangeHeadDialog();
                break;
            case R.id.create_location:
                Intent intent = new Intent(this, MapActivity_6.class);
                // Request code 1111 routes the map screen's result to the matching case in
                // onActivityResult, which reads lon, lat and address extras.
                intent.putExtra("flag", 1111);
                startActivityForResult(intent, 1111);
                break;
            case R.id.bt_publish_cam_tijiao:
                canCommit();
                break;
            default:
                break;
        }
    }

    private Context mContext=this;

    /**
     * 提交数据
     */
    private void commitData() {
        Logger.e("图片", "dddddd");
        // The progress dialog opens on the main thread before the worker starts; each outcome
        // caught below posts to mHandler, which dismisses it.
        ScheduleUtils.getInstance().initDialog(CreateCampaignActiviity.this,
                "正在提交...");
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpPostUtil u = new HttpPostUtil(
                            Urls.CAMPAIGN_COMMIT);
                    // After setImg, picUrl points to the saved copy written by
                    // ImageUtils.saveBitmap, not the camera or album original.
                    u.addFileParameter("picture", new File(picUrl));// 设置上传图片
                    u.addTextParameter("userId", SharedPreferencesUtils.getInstance().getUserId());
                    u.addTextParameter("content", createCamp_content.getText().toString());
                    u.addTextParameter("location", createCamp_address.getText().toString());
                    u.addTextParameter("typeId", typeId);
                    // The address popup clears lon and lat to "", so a popup-chosen address
                    // uploads coordinates "0".
                    u.addTextParameter("lon", lon.equals("") ? "0" : lon);
                    u.addTextParameter("lat", lat.equals("") ? "0" : lat);
                    u.addTextParameter("permission", permission);
                    // Empty count sends 100; a value above 100 posts the over-limit message and
                    // returns without sending; text that parseInt rejects throws and reaches the
                    // outer catch as the generic failure. E.g. "150" is refused, "" sends "100",
                    // "100" is sent as is.
                    if (!TextUtils.isEmpty(create_count.getText().toString())) {
                        if (Integer.parseInt(create_count.getText().toString()) > 100) {
                            mHandler.obtainMessage(0, "超过限定人数").sendToTarget();
                            return;
                        }
                        u.addTextParameter("nums", create_count.getText().toString());
                    } else {
                        u.addTextParameter("nums", "100");
                    }
                    // Times are recomputed here with the same hint fallback as canCommit and sent
                    // as the getTimestamp value in decimal text.
                    String createCamp_start_ = createCamp_start.getText().toString();
                    if (TextUtils.isEmpty(createCamp_start_)) {
                        createCamp_start_ = createCamp_start.getHint().toString();
                    }
                    long startTime = StringUtil.getTimestamp(createCamp_start_);
                    u.addTextParameter("startTime", startTime + "");
                    String createCamp_end_ = createCamp_end.getText().toString();
                    if (TextUtils.isEmpty(createCamp_end_)) {
                        createCamp_end_ = createCamp_end.getHint().toString();
                    }
                    long endTime = StringUtil.getTimestamp(createCamp_end_);
                    u.addTextParameter("endTime", endTime + "");
                    try {
                        // The reply bytes are decoded with the platform default charset and parsed
                        // as JSON; a missing "status" or "msg" key throws and falls to the outer
                        // catch.
                        byte[] b = u.send();
                        String result = new String(b);
                        JSONObject jsonR = new JSONObject(result);
                        Logger.e(" new File(picUrl)", new File(picUrl).toString());
                        // Only status "0" counts as success; any other status shows the server's
                        // message.
                        if (jsonR.getString("status").equals("0"))// 成功情况
                        {
                            mHandler.sendEmptyMessage(5000);
                        } else {
                            mHandler.obtainMessage(0, jsonR.getString("msg")).sendToTarget();
                        }

                    } catch (OutOfMemoryError e) {
                        mHandler.obtainMessage(0, "内存溢出，请清理内存").sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(0, "提交失败").sendToTarget();
                }
            }
        }.start();

    }

    /**
     * 获取类型
     */
    private void getTypeId() {
        // The type list is requested with an empty parameter map and no error listener, so a
        // failed request leaves the type unset.
        HashMap<String, String> param = new HashMap<String, String>();
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
                CreateCampaignActiviity.this);
        request.HttpVolleyRequestPost(
                Urls.CAMPAIGN_LIST_ID, param,
                BaseData.class, TypeIdBean.class, DetailsSuccessListenen(), null);
    }

    /**
     * 活动类型获取成功的回调
     */
    private Listener<BaseData> DetailsSuccessListenen() {

        return new Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // Preselects the first type by storing its id and showing its name as a hint, so a
                // user who never opens the type dialog still submits a typeId.
                if (response.data.list != null) {
                    listType.addAll(response.data.list);
                    typeId = listType.get(0).id;
                    createCamp_type.setHint("--" + listType.get(0).name + "--");

                }
            }
        };
    }

    private final static int DATE_START = 1;
    private final static int DATE_END = 2;

    /**
     * 显示时间的选择
     *
     * @param v
     */
    public void showTimeDialog(final TextView v, int i) {
        // Both pickers start from the start field's chosen time if there is one, else from now;
        // the int passed on tells the dialog which field it serves.
        time = System.currentTimeMillis();
        if (!TextUtils.isEmpty(createCamp_start.getText().toString())) {
            time = StringUtil.toDates(createCamp_start.getText().toString()).getTime();
        }
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, time, i);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(Dialog dialog, long date) {
                // The chosen instant is written back into the tapped field as text, which
                // canCommit and commitData later convert with StringUtil.getTimestamp.
                v.setText(getStringDate(date));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // SimpleDateFormat.format accepts a Number and treats it as milliseconds since the epoch,
    // formatted in the device's time zone; a new formatter is made per call.
    public static String getStringDate(Long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * 选择图片来源（相册或拍照）的对话框
     */
    private void showChangeHeadDialog() {
        showDialog(); // 展示对话框
        // The content view is replaced after show, so the photo choices appear inside the freshly
        // created alertDialog.
        alertDialog.getWindow().setContentView(R.layout.photo_item);

        createCamp_cream = (TextView) alertDialog.getWindow().findViewById(R.id.tv_photo_cream);
        createCamp_pic = (TextView) alertDialog.getWindow().findViewById(R.id.tv_photo_photo);
        createCamp_picl = (TextView) alertDialog.getWindow().findViewById(R.id.tv_photo_photo_l);

        createCamp_pic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed right after launching the picker; the chosen image comes
                // back through onActivityResult.
                getImageFromAlbum();
                alertDialog.dismiss();
            }
        });

        createCamp_cream.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getImageFromCamera();
                alertDialog.dismiss();
            }
        });
    }

    private void showDialog() {
        // Each call replaces alertDialog, so later dismiss calls (photo choices, type items) close
        // the most recently opened dialog.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();

        WindowManager manager = getWindowManager();
        Display d = manager.getDefaultDisplay();

        // Width is three quarters of the screen, e.g. 1080 px gives 810, with height wrapping the
        // content.
        alertDialog.getWindow().setLayout(d.getWidth() * 3 / 4, LinearLayout.LayoutParams.WRAP_CONTENT); // 设置对话框大小
    }

    /**
     * 显示类型Dialog
     */
    private void showTypeDialog() {
        showDialog();
        alertDialog.getWindow().setContentView(R.layout.cam_type_list);

        ListView lv_cam_type = (ListView) alertDialog.getWindow().findViewById(R.id.lv_cam_type);
        // Binds the shared type adapter; tapping an item closes this dialog through alertDialog.
        lv_cam_type.setAdapter(adapter);

    }

    /**
     * 设置类型适配器
     */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, matching the
            // ViewHolder lint suppression on the class.
            View view = View.inflate(CreateCampaignActiviity.this, R.layout.cam_type_list_item,
                    null);

            TextView camtype = (TextView) view.findViewById(R.id.tv_cam_type_item);
            camtype.setText(list.get(position).name);
            camtype.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Writes the name between dashes like the preselected hint and replaces typeId
                    // with the tapped item's id.
                    createCamp_type.setText("--" + list.get(position).name + "--");
                    typeId = list.get(position).id;
                    alertDialog.dismiss();

                }
            });

            return view;
        }

    }

    /**
     * 处理回调事件
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // The camera writes to the file given in "output", kept in cameraUrl. A cancelled
            // capture keeps the earlier picture; the exception from setImg is only logged.
            case Label.XIANGJI:// 拍照
                try {
                    // A cancelled capture returns a result other than RESULT_OK, so picUrl and the
                    // shown picture stay as they were.
                    if (resultCode == RESULT_OK && cameraUrl != null) {
                        picUrl = cameraUrl;
                        setImg();
                    }
                } catch (Exception e) {
                    Logger.e("CreateCampaignActiviity---462", "空指针");
                }

                break;
            case Label.XIANGCE: // 图库
                try {
                    // A cancelled album pick delivers null data, so this call throws and is caught
                    // below, leaving the earlier picture.
                    if (data.getData() != null) {
                        // doPhoto turns the content Uri into a file path, which setImg then loads
                        // and re-saves.
                        picUrl = doPhoto(data.getData());// 从相册取图片，
                        setImg();
                    }
                } catch (Exception e) {
                    Logger.e("CreateCampaignActiviity---462", "空指针");
                }

                break;
            case 1111:// 地图

                try {
                    // A cancelled map screen delivers null data; the exception is thrown before
                    // any assignment, so lon, lat and the address keep their old values.
                    lon = data.getStringExtra("lon");
                    lat = data.getStringExtra("lat");
                    createCamp_address.setText(data.getStringExtra("address"));

                } catch (Exception e) {
                    Logger.e("创建活动518", "回调失败");
                }
                break;
        }
    }

    /**
     * 设置图片
     */
    @SuppressLint("NewApi")
    public void setImg() {
        if (picUrl != null) {
            // The saved copy is named from the current time in the yyyyMMdd_HHmmss pattern.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String date = sDateFormat.format(new java.util.Date());
            Bitmap bitmap = ImageUtils.getimage(picUrl);
            // picUrl is replaced by the path saveBitmap returns, so the upload sends the saved
            // copy.
            picUrl = ImageUtils.saveBitmap(this, bitmap, date);
            // Only the non-emptiness of this text matters; canCommit uses it as proof that a
            // picture was loaded.
            image = bitmap.toString();

            // setBackground needs API 16, hence the NewApi suppression on this method.
            createCamp_photo.setBackground(new BitmapDrawable(bitmap));
        }
    }

    /**
     * 处理调取相册
     *
     * @param photoUri
     * @return
     */
    public String doPhoto(Uri photoUri) {
        String[] projection = {MediaStore.Images.Media.DATA};

        String picPath = null;
        if (photoUri != null) {
            // Reads the DATA column of the first row, which holds a file path; null is returned if
            // the Uri or the cursor is null.
            Cursor cursor = managedQuery(photoUri, projection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                picPath = cursor.getString(columnIndex);

            }
        }
        return picPath;
    }

    /**
     * 从相册选取图片
     */
    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, Label.XIANGCE);
    }

    /**
     * 开启摄像头
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        // Only with external storage mounted; otherwise a toast asks for an SD card and the camera
        // is not opened.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            File out = Environment.getExternalStorageDirectory();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String name = sDateFormat.format(new java.util.Date());
            File file = new File(out, name + ".jpg");
            // The path is kept before launching because onActivityResult gets it from cameraUrl
            // rather than from the returned intent.
            cameraUrl = file.getAbsolutePath();// 获取图片路径，方便下面使用
            // "output" is the extra key the capture intent uses for the destination file.
            getImageByCamera.putExtra("output", Uri.fromFile(file));
            startActivityForResult(getImageByCamera, Label.XIANGJI);
        } else {
            Toast.makeText(CreateCampaignActiviity.this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    private TextView tv;
    private boolean scrolling = false;

    private PopupWindow makePopupWindow(Context cx) {
        final PopupWindow window = new PopupWindow(cx);
        // With a background drawable set, outside-touch dismissal configured at the end of this
        // method can take effect.
        window.setBackgroundDrawable(new BitmapDrawable());
        View contentView = LayoutInflater.from(this).inflate(R.layout.cities_layout, null);
        window.setContentView(contentView);

        tv = (TextView) contentView.findViewById(R.id.tv_cityName);
        address = (EditText) contentView.findViewById(R.id.content);
        final WheelView country = (WheelView) contentView.findViewById(R.id.country);
        // Three chained wheels: country lists PROVINCES, city lists CITIES[province], ccity lists
        // COUNTIES[province][city].
        country.setVisibleItems(3);
        country.setViewAdapter(new CountryAdapter(this));

        final String cities[][] = AddressData.CITIES;
        final String ccities[][][] = AddressData.COUNTIES;

        final WheelView city = (WheelView) contentView.findViewById(R.id.city);
        city.setVisibleItems(0);

        country.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // scrolling is shared by all three wheels; while any wheel is dragged, change
                // events skip the refill, and the refill happens once when scrolling finishes.
                if (!scrolling) {
                    updateCities(city, cities, newValue);
                }
            }
        });

        country.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                updateCities(city, cities, country.getCurrentItem());
                // The header text shows the province name only after a province scroll finishes.
                tv.setText(AddressData.PROVINCES[country.getCurrentItem()]);
            }
        });

        final WheelView ccity = (WheelView) contentView.findViewById(R.id.ccity);
        ccity.setVisibleItems(0);
        city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    // Counties are looked up by the current province plus the new city index.
                    updatecCities(ccity, ccities, country.getCurrentItem(), newValue, mContext);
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
                updatecCities(ccity, ccities, country.getCurrentItem(), city.getCurrentItem(), mContext);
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

        // Starts the province wheel at index 1.
        country.setCurrentItem(1);

        button_ok = (TextView) contentView.findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds "province-city-county" and appends the detail text with no separator;
                // e.g. parts A, B, C and detail "No.5" give "A-B-CNo.5".
                createCamp_address.setText(AddressData.PROVINCES[country.getCurrentItem()] + "-"
                        + AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()] + "-"
                        + AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity
                        .getCurrentItem()] + address.getText());
                window.dismiss();
                // A hand-picked region has no coordinates, so both are cleared; commitData turns
                // the empty values into "0".
                lat = "";
                lon = "";
            }
        });

        button_no = (TextView) contentView.findViewById(R.id.button_no);
        button_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                window.dismiss();
            }
        });

        // Width is 75% of the screen and height half of 75%, e.g. a 1920 px screen gives 1440 / 2
        // = 720 px.
        window.setWidth(width);
        window.setHeight(height / 2);
        // 设置弹出窗体可点击
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }

    /**
     * 根据省份更新市
     *
     * @param city
     * @param cities
     * @param index
     */
    private void updateCities(WheelView city, String cities[][], int index) {
        // Rebuilds the city wheel's list for the chosen province with the shared text color and 18
        // size.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
        adapter.setTextColor(getResources().getColor(R.color.about_text));
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        // Selects the middle entry; e.g. 7 cities gives index 3, 1 city gives index 0.
        city.setCurrentItem(cities[index].length / 2);
    }

    /**
     * 设置区
     *
     * @param city
     * @param index
     * @param index2
     */
    private void updatecCities(WheelView city, String ccities[][][], int index, int index2,
                               Context cx) {

        // Any exception from the county lookup or adapter setup is swallowed, leaving the ccity
        // wheel with its previous list.
        try {
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
                    ccities[index][index2]);
            adapter.setTextColor(getResources().getColor(R.color.about_text));
            adapter.setTextSize(18);
            city.setViewAdapter(adapter);
            // Selects the middle county, e.g. 5 entries gives index 2.
            city.setCurrentItem(ccities[index][index2].length / 2);

        } catch (Exception e) {

        }

    }

    /**
     * Adapter for countries
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        // Countries names
        private String countries[] = AddressData.PROVINCES;

        /**
         * Constructor
         */
        protected CountryAdapter(Context context) {
            // Item layout country_layout with text resource 0, then setItemTextResource names the
            // TextView that getItemText fills.
            super(context, R.layout.country_layout, 0);

            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            return view;
        }

        @Override
        public int getItemsCount() {
            // One wheel item per entry in AddressData.PROVINCES.
            return countries.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return countries[index];
        }
    }

}
