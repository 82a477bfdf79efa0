/*
 * Lets the user view an Alipay name and account and bind or change them. On create it posts the
 * user id with type "0" to the wallet endpoint; successListener fills the form, switches the
 * button to the modify label and loads records into the list shown by GetRecordAdapter, or shows
 * the tip and the bind label when no account is stored. Tapping the button checks that both fields
 * are non-empty before bindAlipayInfo posts them, and bindSuccessListener picks its toast by the
 * button's current label before setting it to the modify label.
 */
package com.bm.yz.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.WalletRecord;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAlipayActivity_6 extends BaseActivity implements View.OnClickListener {

    private ListView lv_records;
    private GetRecordAdapter adapter;
    /**
     * Passed to the adapter as is, so adding here and calling notifyDataSetChanged updates the
     * list view.
     */
    private List<WalletRecord> list = new ArrayList<WalletRecord>();
    private EditText et_alipay_name;
    private EditText et_alipay_account;
    private TextView tv_alipay_bd;
    private ImageView info_tilee_back;
    private TextView tv_alipay_tip;
    private LinearLayout ll_has_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_myalipay_6);
        initView();
        getAlipayInfo();
    }

    private void initView() {
        info_tilee_back = (ImageView) findViewById(R.id.info_tilee_back);
        info_tilee_back.setOnClickListener(this);
        ll_has_data = (LinearLayout) findViewById(R.id.ll_has_data);
        et_alipay_name = (EditText) findViewById(R.id.et_alipay_name);
        et_alipay_account = (EditText) findViewById(R.id.et_alipay_account);
        tv_alipay_bd = (TextView) findViewById(R.id.tv_alipay_bd);
        tv_alipay_bd.setOnClickListener(this);

        lv_records = (ListView) findViewById(R.id.lv_records);
        // Type "0" makes each row also show the record status.
        adapter = new GetRecordAdapter(this, list,"0");
        lv_records.setAdapter(adapter);
        tv_alipay_tip = (TextView) findViewById(R.id.tv_alipay_tip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_tilee_back:
                finish();
                break;
            case R.id.tv_alipay_bd:
                // The name is checked before the account, so with both empty only the name prompt
                // shows and nothing is sent.
                if (TextUtils.isEmpty(et_alipay_name.getText().toString().trim())) {
                    Toast.makeText(this, "请输入支付宝姓名", Toast.LENGTH_SHORT).show();
                    break;
                } else if (TextUtils.isEmpty(et_alipay_account.getText().toString().trim())) {
                    Toast.makeText(this, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
                    break;
                }
                bindAlipayInfo();
                break;
        }
    }

    private void getAlipayInfo() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("type", "0");
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.GET_MYWALLET, param, BaseData.class,
                null, successListener(), null);
    }

    /**
     * Builds the callback for the wallet query; no loading dialog is opened for this request.
     */
    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // Treats the account as bound when userInfo exists and its alipay text is
                // non-empty.
                if ((response.data.userInfo != null && !response.data.userInfo.alipay.equals(""))) {
                    tv_alipay_bd.setText("修改");
                    tv_alipay_tip.setVisibility(View.GONE);
                    ll_has_data.setVisibility(View.VISIBLE);
                    et_alipay_name.setText(response.data.userInfo.alipayname);
                    et_alipay_name.setSelection(response.data.userInfo.alipayname.length());
                    et_alipay_account.setText(response.data.userInfo.alipay);
                    et_alipay_account.setSelection(response.data.userInfo.alipay.length());
                    // Records are appended, not replaced; getAlipayInfo runs only from onCreate,
                    // so the list is filled once per screen.
                    list.addAll(response.data.userInfo.recordList);
                    adapter.notifyDataSetChanged();
                } else {
                    tv_alipay_tip.setVisibility(View.VISIBLE);
                    tv_alipay_bd.setText("绑定");

                }
            }
        };

    }

    /**
     * Sends the trimmed account and name; the dialog opened here is dismissed only in
     * bindSuccessListener.
     */
    private void bindAlipayInfo() {
        ScheduleUtils.getInstance().initDialog(this, "正在绑定...");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("alipay", et_alipay_account.getText().toString().trim());
        param.put("alipayname", et_alipay_name.getText().toString().trim());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.BIND_ALIPAY, param, BaseData.class,
                null, bindSuccessListener(), null);
    }

    /**
     * Runs after a successful post; the response body is not read.
     */
    private Response.Listener<BaseData> bindSuccessListener() {

        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // The label still reads bind or modify from before the request, which tells a
                // first binding from a change; it is switched to modify only after the toast.
                if (tv_alipay_bd.getText().equals("绑定"))
                    Toast.makeText(MyAlipayActivity_6.this, "绑定成功", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(MyAlipayActivity_6.this, "修改成功", Toast.LENGTH_SHORT).show();
                // Shows the data section and hides the tip, matching the bound state in
                // successListener, without reloading the records.
                ll_has_data.setVisibility(View.VISIBLE);
                tv_alipay_bd.setText("修改");
                tv_alipay_tip.setVisibility(View.GONE);
            }
        };

    }
}
