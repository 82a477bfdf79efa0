/*
 * Shows the gift list. On create it registers itself in the application's activity list, binds a
 * ListView to an adapter over a list it owns, and posts the stored user id to the gift-list URL.
 * The success callback refills that same list and notifies the adapter.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.PresentAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.PresentBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PresentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ibt_top_back;
    private TextView tv_top_content;
    private ListView lv_present;

    private List<PresentBean> list;
    private PresentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added to the list held by the application singleton before any view
        // setup happens.
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_present_list);
        initView();
        getData();
    }

    private void initView() {
        tv_top_content = (TextView) findViewById(R.id.tv_center);
        tv_top_content.setText(R.string.present_list_title);
        ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
        ibt_top_back.setVisibility(View.VISIBLE);
        ibt_top_back.setImageResource(R.mipmap.ic_back);
        ibt_top_back.setOnClickListener(this);

        lv_present = (ListView) findViewById(R.id.lv_present);
        // The adapter is handed this exact list instance, so later loads must refill it in place
        // rather than assign a new list to the field.
        list = new ArrayList<>();
        adapter = new PresentAdapter(list, this);
        lv_present.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
        }
    }

    //礼品列表
    private void getData() {
        ScheduleUtils.getInstance().initDialog(this, "正在加载...");
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
        // BaseData is the response wrapper, and PresentBean.class is passed as the second type,
        // matching the elements the callback reads from data.list.
        request.HttpVolleyRequestPost(Urls.PRESENT_LIST, param, BaseData.class, PresentBean.class, successListenen(), null);
    }

    private Response.Listener<BaseData> successListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // Clearing before addAll makes a repeated load replace the rows instead of
                // appending duplicates.
                list.clear();
                list.addAll(response.data.list);
                adapter.notifyDataSetChanged();
            }
        };
    }

}
