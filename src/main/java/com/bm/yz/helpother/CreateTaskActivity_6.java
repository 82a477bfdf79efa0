/*
 * Collects a new task from a form and posts it to the server as a multipart request on a
 * background thread. The form has a title, a type, a gender requirement, a map location, a value,
 * a description and up to three pictures. Each input lands in a field: the type popup, the gender
 * radio group, the map result, and the camera or album results that fill the picture lists.
 * createTask reads those fields only after every required one passes its check. The worker thread
 * reports back through mHandler, which closes the progress dialog and then either finishes the
 * screen or shows the error text.
 */
package com.bm.yz.helpother;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.PhotoAlbumActivity;
import com.bm.yz.adapter.TaskPicAdapter;
import com.bm.yz.bean.ListString;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.ErrorUtils;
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
 * 创建任务
 *
 */
@SuppressLint("HandlerLeak")
public class CreateTaskActivity_6 extends BaseActivity implements View.OnClickListener {
    private ImageView createTask_back;
    private ImageView iv_submit;
    private EditText createtask_title;
    private MyGridView createtask_pic;
    private TextView tv_type;   //任务标签
    private RadioGroup rg_sex;
    private TextView createtask_lable;   //任务地点
    private TextView tv_enddate;   //可以选可以不选
    private EditText createtask_desmoney;   //任务价值
    private EditText createtask_descontent;   //任务描述

    /**
     * Gender code sent as task_sex: "1" men, "2" women, "0" everyone, matching the radio mapping
     * in initView; it starts as "1" so the default radio choice needs no event.
     */
    private String tasksex = "1";   //任务性别
    /**
     * Stays empty until a type is picked in the popup, and createTask refuses to submit while it
     * is empty.
     */
    private String tasktype = "";   //任务类型

    private PopupWindow pop;
    private DigUtils dd;
    private Context context;

    /**
     * Target file for the camera capture; its path is also copied into picUrl.
     */
    private File file;

    /**
     * Saved picture paths; createTask uploads them in order as task_pic1, task_pic2, and so on.
     */
    public List<String> picurllist = new ArrayList<>();
    /**
     * Bitmaps shown in the picture grid through picAdapter, which holds this same list, so adding
     * here and calling notifyDataSetChanged refreshes the grid.
     */
    public List<Bitmap> picbitmaplist = new ArrayList<>();
    private TaskPicAdapter picAdapter;
    public String picUrl = "";
    /**
     * Backing list handed to DigUtils; showHead clears it before each new dialog.
     */
    private List<ListString> list = new ArrayList<>();

    //任务位置
    private String lon;
    /**
     * lon, lat and taskAddress stay null until the map screen returns; null lon or lat is simply
     * left out of the request.
     */
    private String lat;
    private String taskAddress;

    /**
     * Written by the worker thread just before it sends message 1, and read by the handler when it
     * shows the error.
     */
    private String errorMsg = "";

    /**
     * Built without a Looper argument, so it binds to the thread constructing the activity, and
     * worker-thread results are handled where views and toasts may be touched.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The progress dialog opened in createTask is closed first, whatever the outcome.
            ScheduleUtils.getInstance().dismiss();

            switch (msg.what) {
                // what 0 means the server returned status "0": tell the user the task awaits
                // review and close the screen.
                case 0:
                    Toast.makeText(context, "后台正在审核，请耐心等待", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    ErrorUtils.showErrorMsg(getApplicationContext(), errorMsg);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in the application's shared activity list.
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_createtask_6);
        context = this;
        initView();
    }

    private void initView() {
        createTask_back = (ImageView) findViewById(R.id.iv_new_title_back);
        iv_submit = (ImageView) findViewById(R.id.iv_submit);
        createtask_title = (EditText) findViewById(R.id.create_task_title);
        createtask_pic = (MyGridView) findViewById(R.id.create_task_pic);
        tv_type = (TextView) findViewById(R.id.tv_type);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        createtask_lable = (TextView) findViewById(R.id.create_task_lable);
        tv_enddate = (TextView) findViewById(R.id.tv_enddate);
        createtask_desmoney = (EditText) findViewById(R.id.create_task_money);
        createtask_descontent = (EditText) findViewById(R.id.create_task_detail);

        // Lets the multi-line description scroll inside an outer scrolling parent.
        createtask_descontent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking over the touch; returning false still lets the
                // EditText handle the event normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        iv_submit.setOnClickListener(this);
        picAdapter = new TaskPicAdapter(this, picbitmaplist);
        createtask_pic.setAdapter(picAdapter);

        tv_type.setOnClickListener(this);
        createTask_back.setOnClickListener(this);
        createtask_lable.setOnClickListener(this);

        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_man:
                        tasksex = "1";
                        break;
                    case R.id.rb_women:
                        tasksex = "2";
                        break;
                    case R.id.rb_all:
                        tasksex = "0";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_submit:
                createTask();
                break;
            case R.id.iv_new_title_back:
                finish();
                break;
            case R.id.create_task_lable:
                // 1111 is both the request code and the "flag" extra; onActivityResult reads the
                // location only when the map screen also answers with result code 1111.
                startActivityForResult(new Intent(this, MapActivity_6.class).putExtra("flag", 1111), 1111);
                break;
            case R.id.tv_type:
                showPopWindow(v);
                break;

            default:
                break;
        }
    }

    private void showPopWindow(View v) {
        // A new view is inflated on every call, while the window is rebuilt only when pop is null;
        // onDismiss resets pop so the next open normally builds a fresh window.
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_task_type, null);
        if (pop == null) {
            // Width is two thirds of the anchor, with integer division first, e.g. a 300 px anchor
            // gives 300 / 3 * 2 = 200 px.
            pop = new PopupWindow(popView, v.getWidth() / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.AnimPop); // 设置pop的出现和退出效果
        // A background drawable must be set for outside touches to dismiss the window.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.update();
        // The x offset of one anchor width puts the popup to the right of the type field, 12 px
        // lower.
        pop.showAsDropDown(v, v.getWidth(), 12);

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pop = null;
            }
        });

        ListView listview = (ListView) popView.findViewById(R.id.listview);
        ListAdapter adapter = new ListAdapter(this, strings);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                tv_type.setText(strings[position]);
                // Type codes are 1-based positions in strings, e.g. "跑腿" at index 1 is sent as
                // "2".
                tasktype = String.valueOf(position + 1);
                pop.dismiss();
            }
        });
    }

    /**
     * Order fixes the task_type codes and matches the label order in HelpOtherAdapter_6.
     */
    private String[] strings = {"学习", "跑腿", "服务", "出点子", "招聘", "拼拼", "交友", "其他"};


    /**
     * 显示添加图片dialog
     */
    public void showHead() {
        // Dialog row 0 opens the camera and row 1 the album; the dialog closes after either
        // choice.
        list.clear();
        dd = new DigUtils(this, list, 0);
        dd.setListAdpter();
        dd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
     * 从相册中获取照片
     */
    protected void getImageFromAlbum() {
        Intent inte = new Intent(this, PhotoAlbumActivity.class);
        inte.putExtra("comefrom", Label.XIANGCE);
        // Asks the album for only the remaining slots out of three, e.g. one picture already
        // chosen allows two more.
        inte.putExtra("count", 3 - picurllist.size());
        startActivityForResult(inte, Label.XIANGCE);
    }

    /**
     * 从照相机中获取照片
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            // Named by the capture time and saved in the root of external storage.
            file = new File(path, new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date()) + ".jpg");
            // The photo path is kept here because the camera result is read back from picUrl, not
            // from the returned Intent.
            picUrl = file.getAbsolutePath();
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), Label.XIANGJI);
        } else {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The outer catch logs any failure, such as a null data Intent when a picker is cancelled,
     * instead of letting it escape.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case Label.XIANGJI:// 拍照完成回调
                    // resultCode is not checked here; setImg() loads whatever file picUrl names.
                    if (picUrl != null)
                        setImg();
                    break;

                case Label.XIANGCE:// 本地图片回调，之后同样检查地点回调
                    // With no break, album results fall into the location case, which changes
                    // nothing unless resultCode is 1111.
                    setImg(data);
                case 1111:
                    // The map screen marks a chosen place with result code 1111, and the place
                    // comes back in the lon, lat and address extras.
                    if (resultCode == 1111) {
                        try {
                            lon = data.getStringExtra("lon");
                            lat = data.getStringExtra("lat");
                            taskAddress = data.getStringExtra("address");
                            createtask_lable.setText(taskAddress);
                        } catch (Exception e) {
                            Logger.e("创建活动518", "回调失败");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.e("UserInfoActivity--358", "空指针异常");
        }
    }

    // 设置本地图片
    private void setImg(Intent data) {
        // "paths" holds the source file paths picked in the album screen.
        List<String> picurls = (List<String>) data.getExtras()
                .getSerializable("paths");
        Bitmap bitmap = null;
        if (picurls != null && picurls.size() > 0) {
            for (int i = 0; i < picurls.size(); i++) {
                try {
                    // The index suffix keeps names apart when several images are saved in the same
                    // second, e.g. the same timestamp ending in 0 and in 1.
                    String path = new SimpleDateFormat("yyyyMMdd_HHmmss")
                            .format(new Date()) + i;
                    bitmap = ImageUtils.getimage(picurls.get(i));
                    // Each picture is compressed and saved as a new file, and that saved path is
                    // what gets uploaded.
                    String url = ImageUtils.saveBitmap(this, bitmap, path);
                    picurllist.add(url);
                } catch (Exception e) {
                    // On failure the bitmap is dropped so it is not added to the grid.
                    bitmap = null;
                }
                if (bitmap != null)
                    picbitmaplist.add(bitmap);
            }
            picAdapter.notifyDataSetChanged();
        }
    }

    // 设置拍照的图片
    private void setImg() {
        Bitmap bitmap;
        if (picUrl != null) {
            // One camera photo per call, so the timestamp alone names the saved copy.
            String path = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            bitmap = ImageUtils.getimage(picUrl);
            String url = ImageUtils.saveBitmap(this, bitmap, path);
            picbitmaplist.add(bitmap);
            picurllist.add(url);
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing one shows a toast; nothing is sent
     * unless all pass.
     */
    private void createTask() {
        // 任务标题（必填）
        if (TextUtils.isEmpty(createtask_title.getText().toString())) {
            Toast.makeText(context, "请输入任务标题", Toast.LENGTH_SHORT).show();
        }
        // 任务类型（必填）
        else if (TextUtils.isEmpty(tasktype)) {
            Toast.makeText(context, "请选择任务类型", Toast.LENGTH_SHORT).show();
        }
        // 任务要求
        else if (TextUtils.isEmpty(tasksex)) {
            Toast.makeText(context, "请选择任务性别要求", Toast.LENGTH_SHORT).show();
        }
        // 任务地址（必填）
        else if (TextUtils.isEmpty(taskAddress)) {
            Toast.makeText(context, "请选择任务地点", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(createtask_desmoney.getText().toString())) {
            Toast.makeText(context, "请输入任务价值", Toast.LENGTH_SHORT).show();
            // 需求价值（必填且在100-900之间）
        } else if (Integer.parseInt(createtask_desmoney.getText().toString()) < 100 ||
                Integer.parseInt(createtask_desmoney.getText().toString()) > 900) {
            Toast.makeText(context, "请输入100-900范围内的任务价值", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(createtask_descontent.getText().toString())) {
            Toast.makeText(context, "请输入任务描述", Toast.LENGTH_SHORT).show();
        } else {
            if (taskAddress == null) {
                taskAddress = "";
            }
            // Shown before the thread starts; mHandler closes it on every outcome.
            ScheduleUtils.getInstance().initDialog(this, "正在提交...");
            // 开启线程向服务器提交数据
            new Thread() {
                @Override
                public void run() {
                    try {
                        HttpPostUtil u = new HttpPostUtil(
                                Urls.CREATETASK_6);
                        u.addTextParameter("release_user_id", SharedPreferencesUtils
                                .getInstance().getUserId());
                        u.addTextParameter("task_title",
                                createtask_title.getText().toString());
                        for (int i = 0; i < picurllist.size(); i++) {
                            // Files are numbered from 1, e.g. two pictures become task_pic1 and
                            // task_pic2.
                            u.addFileParameter("task_pic" + (i + 1),
                                    new File(picurllist.get(i)));
                        }
                        u.addTextParameter("task_type", tasktype);
                        u.addTextParameter("task_sex", tasksex);
                        if (lon != null) {
                            u.addTextParameter("task_lon", lon);
                        }
                        if (lat != null) {
                            u.addTextParameter("task_lat", lat);
                        }
                        if (taskAddress != null) {
                            u.addTextParameter("task_address", taskAddress);
                        }
                        u.addTextParameter("task_coin", createtask_desmoney
                                .getText().toString());
                        u.addTextParameter("task_desc",
                                createtask_descontent.getText().toString());
                        String result = new String(u.send());
                        JSONObject jsonR = new JSONObject(result);
                        Logger.e("========", result);
                        // Status "0" is success; any other status carries the server's reason in
                        // "msg".
                        if (jsonR.getString("status").equals("0")) {
                            mHandler.sendEmptyMessage(0);
                        } else {
                            errorMsg = jsonR.getString("msg");
                            mHandler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        // Network or JSON failures end the same way as a refusal, with a short
                        // reason.
                        e.printStackTrace();
                        errorMsg = "提交失败";
                        mHandler.sendEmptyMessage(1);
                    }
                }

            }.start();
        }

    }
}
