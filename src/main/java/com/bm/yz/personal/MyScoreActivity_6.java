/*
 * Shows the signed-in user's score and its record list. onCreate registers the activity in the
 * application's activity list, sets the layout, builds the list adapter in initView and then calls
 * getScoreInfo. That posts the user id with type "1" to GET_MYWALLET. Its success listener appends
 * the returned records to the list the adapter was built with, refreshes the list and shows the
 * integral value; the back icon closes the screen.
 */
package com.bm.yz.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.WalletRecord;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyScoreActivity_6 extends BaseActivity implements View.OnClickListener {
    private ImageView info_tilee_back;
    private TextView tv_score;
    private ListView lv_show;
    private GetRecordAdapter adapter;
    /**
     * The adapter is built on this list, so the listener appends to it and calls
     * notifyDataSetChanged instead of swapping adapters.
     */
    private List<WalletRecord> list = new ArrayList<WalletRecord>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_myscore_6);
        initView();
        // Order matters: initView must run first, because the response listener writes to adapter
        // and tv_score.
        getScoreInfo();
    }

    private void initView() {
        info_tilee_back = (ImageView) findViewById(R.id.info_tilee_back);
        info_tilee_back.setOnClickListener(this);

        tv_score = (TextView) findViewById(R.id.tv_score);
        lv_show = (ListView) findViewById(R.id.lv_records);
        adapter = new GetRecordAdapter(this, list, "1");
        lv_show.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_tilee_back:
                finish();
                break;
        }
    }

    private void getScoreInfo() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("type", "1");
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.GET_MYWALLET, param, BaseData.class, null, successListener(), null);
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // Records and score are applied only when userInfo is present; otherwise the list
                // stays empty and tv_score keeps its layout text.
                if (response.data.userInfo != null) {
                    // addAll appends rather than replaces, which suits the single request made per
                    // onCreate.
                    list.addAll(response.data.userInfo.recordList);
                    adapter.notifyDataSetChanged();
                    tv_score.setText(response.data.userInfo.integral);
                }
            }
        };
    }
}
