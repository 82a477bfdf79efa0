/*
 * Builds a list of the device's image albums by grouping MediaStore images by bucket, newest
 * first, and opens PhotoActivity for the album the user taps. The "comefrom" extra picks the mode:
 * Label.XIANGCE forwards the "count" extra and uses XIANGCE as the request code, and any other
 * value uses 100. onActivityResult relays the chosen paths back to the caller. It finishes with
 * result code 100 when PhotoActivity returned 20, or XIANGCE when it returned XIANGCE.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.PhotoAibumAdapter;
import com.bm.yz.bean.PhotoAibum;
import com.bm.yz.bean.PhotoItem;
import com.bm.yz.utils.DPIUtil;
import com.bm.yz.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {
    private List<PhotoAibum> aibumList;// 相册list
    /**
     * getPhotoAlbum reads columns 3, 4 and 5 by position as _ID, BUCKET_ID and
     * BUCKET_DISPLAY_NAME, so this order must not change.
     */
    private static final String[] STORE_IMAGES = {MediaStore.Images.Media.DISPLAY_NAME,// 显示名称
            MediaStore.Images.Media.DATA,// 文件路径
            MediaStore.Images.Media.LONGITUDE,// 经度
            MediaStore.Images.Media._ID,// ID
            MediaStore.Images.Media.BUCKET_ID,// bucket_id
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,// bucket的显示名称
    };
    AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // from is -1 when the caller passed no "comefrom" extra, which takes the else branch.
            if (from == Label.XIANGCE) {
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
                intent.putExtra("comefrom", Label.XIANGCE);
                intent.putExtra("aibum", aibumList.get(position));
                // The caller's "count" is passed on unchanged, 0 if absent.
                intent.putExtra("count", getIntent().getIntExtra("count", 0));
                startActivityForResult(intent, Label.XIANGCE);
            } else {
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
                intent.putExtra("aibum", aibumList.get(position));
                startActivityForResult(intent, 100);
            }

        }
    };
    private ListView aibumGV;
    private int from;
    private ImageView ibt_top_back;
    private TextView tv_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        DPIUtil.getScreenMetrics(this);
        setContentView(R.layout.activity_photoalbum);
        initTitle();
        aibumGV = (ListView) findViewById(R.id.album_gridview);
        // The MediaStore query runs synchronously on the main thread while the screen is being
        // created.
        aibumList = getPhotoAlbum();
        aibumGV.setAdapter(new PhotoAibumAdapter(aibumList, this));
        aibumGV.setOnItemClickListener(aibumClickListener);
    }

    private void initTitle() {
        from = getIntent().getIntExtra("comefrom", -1);
        ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("选择相册");
        ibt_top_back.setVisibility(View.VISIBLE);
        ibt_top_back.setImageResource(R.mipmap.ic_back);
        ibt_top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data, e.g. the user backed out of PhotoActivity, nothing is returned and the
        // album list stays open.
        if (data != null) {
            Intent intent;
            ArrayList<String> taskpaths;
            // The branch is chosen by the result code PhotoActivity set, not by the request code.
            switch (resultCode) {
                case 20:
                    ArrayList<String> paths = (ArrayList<String>) data.getExtras().getSerializable("path");
                    intent = new Intent();
                    intent.putExtra("paths", paths);
                    // Result code 20 is re-sent to the caller as 100, with the list under "paths"
                    // rather than "path".
                    setResult(100, intent);
                    Logger.e("path", paths.toString());
                    finish();
                    break;
                case Label.XIANGCE:
                    taskpaths = (ArrayList<String>) data.getExtras().getSerializable("path");
                    setResult(Label.XIANGCE, new Intent().putExtra("paths", taskpaths));
                    Logger.e("path", taskpaths.toString());
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取相册列表
     */
    private List<PhotoAibum> getPhotoAlbum() {
        List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
        // Sorting by DATE_ADDED descending makes the first row seen for each bucket its newest
        // image; a null selection returns every image.
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                STORE_IMAGES, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();
        PhotoAibum pa;
        try {
            while (cursor.moveToNext()) {
                // 获取图片的路径
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String id = cursor.getString(3);
                String dir_id = cursor.getString(4);
                String dir = cursor.getString(5);
                // The first row of a bucket creates the album with its name, cover id and count
                // "1"; each later row of that bucket raises the count by one, e.g. three images
                // give "1", "2", "3".
                if (!countMap.containsKey(dir_id)) {
                    pa = new PhotoAibum();
                } else {
                    Log.e("=====", cursor.getString(0) + "==" + cursor.getString(1) + "==" + cursor.getString(2));// DISPLAY_NAME DATA LONGITUDE
                    Log.e("=====", id + "==" + dir_id + "==" + dir);// _ID BUCKET_ID BUCKET_DISPLAY_NAME
                    pa = countMap.get(dir_id);
                    // The count is kept as a String, so it is parsed, incremented and written
                    // back.
                    pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
                    pa.getBitList().add(new PhotoItem(Integer.valueOf(id), path));
                    // The path is overwritten on every row, so it ends as the bucket's oldest
                    // image, while the cover id set at creation stays the newest.
                    pa.setPath(path);
                    continue;
                }
                pa.setName(dir);
                pa.setBitmap(Integer.parseInt(id));
                pa.setCount("1");
                pa.getBitList().add(new PhotoItem(Integer.valueOf(id), path));
                countMap.put(dir_id, pa);
                pa.setPath(path);
            }
            // Albums come out in HashMap key order, not in date order.
            for (String str : countMap.keySet()) {
                aibumList.add(countMap.get(str));
            }
        } catch (Exception ex) {
            Logger.e("cursor", "cursor泄露");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return aibumList;
    }
}
