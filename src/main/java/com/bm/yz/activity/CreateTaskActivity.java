/*
 * Builds a form for publishing a task: title, photos, a type, a sex requirement, a map location,
 * an end time, a coin value and a description, all sent together as one multipart POST. Photos
 * come back through onActivityResult from the camera or the album screen. Each photo is loaded as
 * a Bitmap for the grid adapter and saved again as a copy, and the copy's path goes into
 * picurllist for upload. createTask checks the fields in a fixed order, then sends the request on
 * a background thread. mHandler receives the outcome on the main thread, closes the progress
 * dialog, shows a toast and, on success, finishes the screen.
 */
package com.bm.yz.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.TaskPicAdapter;
import com.bm.yz.adapter.TaskTypeAdapter;
import com.bm.yz.bean.ListString;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.utils.DigUtils;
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
import java.util.List;

import org.json.JSONObject;

/**
 * 创建任务
 */
public class CreateTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; used by the handler and validation toasts.
     */
    private Context context;
    private ImageView createTask_back;
    private EditText createtask_title;
    private GridView createtask_pic, createtask_type;
    private RelativeLayout createtask_man, createtask_woman, createtask_sex;
    private TextView createtask_lable, createtask_time, createtask_commit;
    private EditText createtask_desmoney, createtask_descontent;
    /**
     * Sex codes written by choiceSex: "1" man, "2" woman, "0" no requirement. The default "2" is
     * already non-empty, so it passes validation before any row is highlighted. tasktype stays
     * empty until a type cell is clicked, and createTask blocks submission while it is empty.
     */
    private String tasksex = "2", tasktype = "";

    private TaskPicAdapter picAdapter;
    private TaskTypeAdapter typeAdapter;

    /**
     * Paths of the saved photo copies, each uploaded as a file; its size also caps how many more
     * the album may return (6 in total).
     */
    public List<String> picurllist = new ArrayList<String>();
    /**
     * Backs the photo grid; the adapter holds this list, so adding to it and calling
     * notifyDataSetChanged refreshes the grid.
     */
    public List<Bitmap> picbitmaplist = new ArrayList<Bitmap>();
    /**
     * Path the camera was told to write to, remembered because the camera result does not carry
     * the path.
     */
    public String picUrl = "";

    /**
     * Passed to DigUtils and cleared each time showHead opens the source chooser.
     */
    private List<ListString> list = new ArrayList<ListString>();
    private String choicetime;

    /**
     * Filled only by the map screen's result; if no location is picked, lon and lat are sent as
     * they are, while taskAddress is replaced by an empty string.
     */
    private String lon, lat, taskAddress;

    private File file;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there. what 1000 means success; any other value carries an error text in obj. The progress
     * dialog is dismissed first in every case.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            ScheduleUtils.getInstance().dismiss();
            if (msg.what != 1000) {
                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, "任务发布成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the application's activity list.
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_createtask);
        context = CreateTaskActivity.this;
        initView();
    }

    private void initView() {
        createTask_back = (ImageView) findViewById(R.id.iv_new_title_back);
        createtask_title = (EditText) findViewById(R.id.create_task_title);
        createtask_pic = (GridView) findViewById(R.id.create_task_pic);
        createtask_type = (GridView) findViewById(R.id.create_task_type);
        createtask_man = (RelativeLayout) findViewById(R.id.create_task_man);
        createtask_woman = (RelativeLayout) findViewById(R.id.create_task_woman);
        createtask_sex = (RelativeLayout) findViewById(R.id.create_task_sex);
        createtask_lable = (TextView) findViewById(R.id.create_task_lable);
        createtask_time = (TextView) findViewById(R.id.create_task_time);
        createtask_desmoney = (EditText) findViewById(R.id.create_task_money);
        createtask_descontent = (EditText) findViewById(R.id.create_task_detail);
        // Stops the parent scroll view from taking the drag so the description box can scroll its
        // own text.
        createtask_descontent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 解决textView&ScrollView嵌套实现scrollView滑动
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the EditText itself, so cursor placement and
                // typing still work.
                return false;
            }
        });
        createtask_commit = (TextView) findViewById(R.id.create_task_commit);

        picAdapter = new TaskPicAdapter(CreateTaskActivity.this,picbitmaplist);
        createtask_pic.setAdapter(picAdapter);

        // The type code is the clicked position plus one, as a string: the third cell (position 2)
        // gives "3", so codes start at 1.
        typeAdapter = new TaskTypeAdapter(CreateTaskActivity.this, new TaskTypeAdapter.CustomeLisenter() {
            @Override
            public void onItemClick(int position) {
                tasktype = (position + 1) + "";
                Log.e("type====", tasktype);
            }
        });
        createtask_type.setAdapter(typeAdapter);

        createTask_back.setOnClickListener(this);
        createtask_man.setOnClickListener(this);
        createtask_woman.setOnClickListener(this);
        createtask_sex.setOnClickListener(this);
        createtask_lable.setOnClickListener(this);
        createtask_time.setOnClickListener(this);
        createtask_commit.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_new_title_back:
                finish();
                break;
            case R.id.create_task_man:
                choiceSex(0);
                break;
            case R.id.create_task_woman:
                choiceSex(1);
                break;
            case R.id.create_task_sex:
                choiceSex(-1);
                break;
            case R.id.create_task_lable:
                // Request code 1111 and the flag extra go to the map screen; its lon, lat and
                // address come back in onActivityResult case 1111.
                startActivityForResult(new Intent(CreateTaskActivity.this, MapActivity_6.class).putExtra("flag", 1111), 1111);
                break;
            case R.id.create_task_time:
                showTimeDialog(createtask_time,2);
                break;
            case R.id.create_task_commit:
                createTask();
                break;
            default:
                break;
        }
    }

    /**
     * Resets all three rows to white, then highlights one. 0 selects man ("1") and 1 selects woman
     * ("2"). Any other value, such as the -1 sent by the create_task_sex row, selects no
     * requirement ("0").
     */
    private void choiceSex(int choice) {
        createtask_man.setBackgroundColor(getResources().getColor(R.color.white));
        createtask_woman.setBackgroundColor(getResources().getColor(R.color.white));
        createtask_sex.setBackgroundColor(getResources().getColor(R.color.white));
        switch (choice) {
            case 0:
                createtask_man.setBackgroundColor(getResources().getColor(R.color.choice_bg));
                tasksex = "1";
                break;
            case 1:
                createtask_woman.setBackgroundColor(getResources().getColor(R.color.choice_bg));
                tasksex = "2";
                break;
            default:
                createtask_sex.setBackgroundColor(getResources().getColor(R.color.choice_bg));
                tasksex = "0";
                break;
        }
    }

    /**
     * 弹出图片来源选择（拍照/相册）
     */
    public void showHead() {
        list.clear();
        final DigUtils dd = new DigUtils(CreateTaskActivity.this, list, 0);
        dd.setListAdpter();
        dd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 opens the camera and 1 opens the album; the dialog is dismissed after
                // any item.
                switch (position) {
                    case 0:
                        getImageFromCamera();
                        break;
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

    /**
     * 选择时间
     */
    public void showTimeDialog(final TextView task_time, int choice) {
        // Starts at the current time; once choicetime is non-empty, it parses the text already
        // shown instead, so the picker reopens at the earlier choice.
        long time = System.currentTimeMillis();
        if (!TextUtils.isEmpty(choicetime)) {
            time = StringUtil.toDates(task_time.getText().toString()).getTime();
        }
        DateTimePickerDialog dialog = new DateTimePickerDialog(
                CreateTaskActivity.this,
                time, choice);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(Dialog dialog, long date) {
                // The formatted text goes into the passed TextView, which createTask later reads
                // as task_end_time.
                task_time.setText(getStringDate(date));
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's default time zone; a new
     * SimpleDateFormat is made on each call because that class is not thread-safe.
     */
    public static String getStringDate(Long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString;
    }

    protected void getImageFromAlbum() {
        Intent inte = new Intent(this, PhotoAlbumActivity.class);
        inte.putExtra("comefrom", Label.XIANGCE);
        // Limits the album to the remaining slots: with 2 photos already chosen, 6 - 2 = 4 more
        // may be picked.
        inte.putExtra("count", 6 - picurllist.size());
        startActivityForResult(inte, Label.XIANGCE);
    }

    protected void getImageFromCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStorageDirectory();
            // The file is placed in the external storage root and named from the current time down
            // to the second.
            file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
            picUrl = file.getAbsolutePath();
            // The camera writes the full image to EXTRA_OUTPUT; the result is handled under
            // Label.XIANGJI using picUrl.
            startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE").putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), Label.XIANGJI);
        } else {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves a content Uri to a file path through the DATA column. It returns null when the Uri
     * or the cursor is null. managedQuery ties the cursor to this activity's lifecycle.
     */
    public String doPhoto(Uri photoUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor;
        String picPath = null;
        if (photoUri != null) {
            cursor = managedQuery(photoUri, projection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                picPath = cursor.getString(columnIndex);
            }
        }
        return picPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in handling a result, such as null data when a picker is cancelled, is
        // logged and ignored.
        try {
            switch (requestCode) {
                case Label.XIANGJI:
                    if (picUrl != null) {
                        setImg();
                    }
                    break;
                case Label.XIANGCE:
                    setImg(data);
                    break;
                case 1111:
                    try {
                        lon = data.getStringExtra("lon");
                        lat = data.getStringExtra("lat");
                        taskAddress = data.getStringExtra("address");
                        createtask_lable.setText(taskAddress);
                    } catch (Exception e) {
                        Logger.e("创建活动518", "回调失败");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e("UserInfoActivity--358", "空指针异常");
        }
    }

    /**
     * Reads the "paths" list from the album result. Each path is loaded as a Bitmap and saved as a
     * copy named with a timestamp plus the loop index. The second picture in the same second gets
     * suffix 1, so the names stay distinct.
     */
    private void setImg(Intent data) {
        List<String> picurls = (ArrayList<String>) data.getExtras().getSerializable("paths");
        if (picurls != null && picurls.size() > 0) {
            for (int i = 0; i < picurls.size(); i++) {
                Bitmap bitmap = null;
                try {
                    String path = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + i;
                    bitmap = ImageUtils.getimage(picurls.get(i));
                    String url = ImageUtils.saveBitmap(CreateTaskActivity.this, bitmap, path);
                    picurllist.add(url);
                } catch (Exception e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    picbitmaplist.add(bitmap);
                }
            }
            // The adapter is notified once, after all photos are processed.
            picAdapter.notifyDataSetChanged();
        }
    }

    //设置图片
    private void setImg() {
        if (picUrl != null) {
            String path = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            Bitmap bitmap = ImageUtils.getimage(picUrl);
            String url = ImageUtils.saveBitmap(CreateTaskActivity.this, bitmap, path);
            picbitmaplist.add(bitmap);
            picurllist.add(url);
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 创建任务
     */
    private void createTask() {
        // Checks run in this order, and the first empty field shows its toast, so nothing is sent
        // until every check passes.
        if (TextUtils.isEmpty(createtask_title.getText().toString())) {
            Toast.makeText(context, "请先填写任务标题", Toast.LENGTH_SHORT).show();
        } else if (picurllist.size() < 1) {
            Toast.makeText(context, "请先填选择任务图片", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tasktype)) {
            Toast.makeText(context, "请先选择任务类型", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tasksex)) {
            Toast.makeText(context, "请先选择任务性别要求", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(createtask_time.getText().toString())) {
            Toast.makeText(context, "请先填写任务结束时间", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(createtask_desmoney.getText().toString())) {
            Toast.makeText(context, "请先填写任务价值", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(createtask_descontent.getText().toString())) {
            Toast.makeText(context, "请先填写任务描述", Toast.LENGTH_SHORT).show();
        } else {
            // Defaults only the address to empty; lon and lat are not defaulted.
            if (taskAddress == null) {
                taskAddress = "";
            }
            // The progress dialog is shown before the thread starts; mHandler dismisses it on
            // success, on a server error and on an exception.
            ScheduleUtils.getInstance().initDialog(this,"正在提交...");
            // The network call runs off the main thread, but the field texts are still read inside
            // this thread.
            new Thread() {
                public void run() {
                    try {
                        HttpPostUtil u = new HttpPostUtil(Urls.CREATETASK);
                        u.addTextParameter("release_user_id", SharedPreferencesUtils.getInstance().getUserId());
                        u.addTextParameter("task_title", createtask_title.getText().toString());
                        for (int i = 0; i < picurllist.size(); i++) {
                            // Files are named task_pic1 to task_picN in list order; three photos
                            // give task_pic1, task_pic2 and task_pic3.
                            u.addFileParameter("task_pic" + (i + 1), new File(picurllist.get(i)));
                        }
                        u.addTextParameter("task_type", tasktype);
                        u.addTextParameter("task_sex", tasksex);
                        u.addTextParameter("task_lon", lon);
                        u.addTextParameter("task_lat", lat);
                        u.addTextParameter("task_address", taskAddress);
                        u.addTextParameter("task_end_time", createtask_time.getText().toString());
                        u.addTextParameter("task_coin", createtask_desmoney.getText().toString());
                        u.addTextParameter("task_desc", createtask_descontent.getText().toString());

                        byte[] b = u.send();
                        String result = new String(b); // 得到返回的结果
                        // The response is JSON. A status of "0" is treated as success (message
                        // 1000); otherwise the server's msg text is sent to the handler for a
                        // toast.
                        JSONObject jsonR = new JSONObject(result);
                        Logger.e(" new File(picUrl)", new File(picUrl).toString());
                        //主线程刷新
                        if (jsonR.getString("status").equals("0")) {
                            mHandler.sendEmptyMessage(1000);
                        } else {
                            mHandler.obtainMessage(0, jsonR.getString("msg")).sendToTarget();
                        }
                    } catch (Exception e) {
                        // Any failure here, such as a network error, bad JSON or a missing key,
                        // ends with the generic failure message.
                        e.printStackTrace();
                        mHandler.obtainMessage(0, "任务发布失败").sendToTarget();
                    }
                }
            }.start();
        }
    }
}
