/*
 * Shows the user's coin balance and links to related wallet screens. onCreate registers the
 * activity with the application, binds the views in initView and then calls getMyCoin. That posts
 * the user id to MY_COIN with Coin.class for the payload, and the success listener writes a
 * shortened balance into tv_coin. Clicks either finish the screen, open recharge history, the
 * Alipay screen or the score screen, or create a DigUtils for this activity with the value 2.
 */
package com.bm.yz.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.RechargeHistoryActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.Coin;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.constant.Urls;

import java.text.DecimalFormat;
import java.util.HashMap;

public class MyWalletActivity_6 extends BaseActivity implements View.OnClickListener {
    private ImageView info_tilee_back;
    private TextView tv_detail;
    private TextView tv_coin;
    private TextView tv_cz;
    private RelativeLayout rl_myAlipay;
    private RelativeLayout rl_myScore;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_mywallet_6);
        initView();
        // getMyCoin runs after initView so tv_coin is bound before the response can arrive.
        getMyCoin();
    }

    private void initView() {
        info_tilee_back = (ImageView) findViewById(R.id.info_tilee_back);
        info_tilee_back.setOnClickListener(this);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_detail.setOnClickListener(this);
        tv_coin = (TextView) findViewById(R.id.tv_coin);
        tv_cz = (TextView) findViewById(R.id.tv_cz);
        tv_cz.setOnClickListener(this);
        rl_myAlipay = (RelativeLayout) findViewById(R.id.rl_myAlipay);
        rl_myAlipay.setOnClickListener(this);
        rl_myScore = (RelativeLayout) findViewById(R.id.rl_myScore);
        rl_myScore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_tilee_back:
                finish();
                break;
            case R.id.tv_detail:
                startActivity(new Intent(this, RechargeHistoryActivity.class));
                break;
            case R.id.tv_cz:
                // The instance is not kept, so anything it does for the recharge button happens
                // inside its constructor.
                new DigUtils(MyWalletActivity_6.this, 2);
                break;
            case R.id.rl_myAlipay:
                startActivity(new Intent(this, MyAlipayActivity_6.class));
                break;
            case R.id.rl_myScore:
                startActivity(new Intent(this, MyScoreActivity_6.class));
                break;
        }
    }

    private void getMyCoin() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.MY_COIN, param, BaseData.class, Coin.class, successListener(), null);
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // The balance shows "0" when the coin string is null or empty, because
                // TextUtils.isEmpty is true for both.
                String coin = "0";
                if (!TextUtils.isEmpty(response.data.coin.coin)) {
                    // The coin field is a string and is parsed to an int only to choose the
                    // display form below.
                    int coinCount = Integer.parseInt(response.data.coin.coin);
                    DecimalFormat format = new DecimalFormat("0.0");
                    // Large amounts are shown in units of ten thousand
                    if (coinCount >= 10000) {
                        // Example: 12345 gives 12345 / 10000.0f = 1.2345, and the "0.0" pattern
                        // formats that as "1.2", so the screen shows "1.2万".
                        coin = format.format(coinCount / 10000.0f) + "万";
                    } else {
                        // Below 10000 the server string is shown unchanged, so 9999 appears as
                        // "9999".
                        coin = response.data.coin.coin;
                    }

                }
                tv_coin.setText(coin);

            }
        };
    }
}
