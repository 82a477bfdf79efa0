/*
 * Shows one of two ranking lists under a header line and lets the user switch between them with a
 * radio group: a personal ranking (flag 1, the default) and a group ranking (flag 0). Each switch
 * moves the underline, then calls initData, which sets the header text, binds a new adapter over
 * the matching list field and posts the stored user id to the matching ranking URL. The success
 * listener copies the returned rows into that same list and notifies the adapter, so the adapter
 * and this fragment share the list objects. initView reads views through getView(), so it must run
 * after onCreateView, which is why it starts from onActivityCreated. The back icon asks the host,
 * which must be MainActivity, to open its resideMenu.
 */
package com.bm.yz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.adapter.ChartAdapter_group_6;
import com.bm.yz.adapter.ChartAdapter_personal_6;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChartFragment_6 extends Fragment implements View.OnClickListener {

    /**
     * Inflated in initView and added as the list's header row; chartMess inside it names the
     * ranking that is showing.
     */
    public View chartHead;
    private ListView chartListView;
    private TextView chartMess;
    private ChartAdapter_group_6 groupAdapter;
    /**
     * Backing list shared with groupAdapter; it is filled in place (clear then addAll), so every
     * adapter built over it sees new rows after notifyDataSetChanged.
     */
    private List<CommunicateGroupInfo> grouplist = new ArrayList<CommunicateGroupInfo>();
    private ChartAdapter_personal_6 personalAdapter;
    private List<UserInfo> lovelist = new ArrayList<UserInfo>();
    private View line_left;
    private View line_right;
    private RadioGroup rg_type;
    /**
     * Selects the ranking: 1 loads the personal (love) ranking, 0 the group ranking; any other
     * value makes initData do nothing.
     */
    private int flag = 1;
    private ImageView iv_back;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_chart_6, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) getView().findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        line_left = getView().findViewById(R.id.line_left);
        line_right = getView().findViewById(R.id.line_right);
        rg_type = (RadioGroup) getView().findViewById(R.id.rg_type);
        // A checked button updates the underline and flag before initData, because initData
        // branches on flag.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_gr:
                        line_left.setVisibility(View.VISIBLE);
                        line_right.setVisibility(View.INVISIBLE);
                        flag = 1;
                        initData();
                        break;
                    case R.id.rb_qz:
                        line_left.setVisibility(View.INVISIBLE);
                        line_right.setVisibility(View.VISIBLE);
                        flag = 0;
                        initData();
                        break;
                }
            }
        });

        chartListView = (ListView) getView().findViewById(R.id.chart_content_list);
        chartHead = LayoutInflater.from(getActivity()).inflate(R.layout.chart_content_head, null);
        chartMess = (TextView) chartHead.findViewById(R.id.chart_head_tv);
        // The header is added before initData calls setAdapter; on older platform versions
        // ListView rejects addHeaderView once an adapter is set.
        chartListView.addHeaderView(chartHead);
        // First load uses the default flag 1, so the personal ranking shows before the user taps
        // anything.
        initData();
    }

    private void initData() {
        // Each call builds a fresh adapter over the existing list, so rows from the previous load
        // of the same kind stay visible until the new response replaces them.
        switch (flag) {
            case 0:
                chartMess.setText(R.string.chartmess);
                groupAdapter = new ChartAdapter_group_6(getActivity(), grouplist);
                chartListView.setAdapter(groupAdapter);
                getGroupRank();
                break;
            case 1:
                chartMess.setText(R.string.chartmess1);
                personalAdapter = new ChartAdapter_personal_6(getActivity(), lovelist);
                chartListView.setAdapter(personalAdapter);
                getLoveRank();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ((MainActivity)getActivity()).resideMenu.openMenu(0);
                break;
        }

    }

    /**
     * 群体排行
     */
    public void getGroupRank() {
        // The loading dialog comes from a shared singleton and is only dismissed in the success
        // listener.
        ScheduleUtils.getInstance().initDialog(getActivity(), "正在加载...");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId",SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
        // BaseData is the response wrapper, and CommunicateGroupInfo is the element type that
        // response.data.list is read as in the listener.
        request.HttpVolleyRequestPost(Urls.GETGROUPRANK, param, BaseData.class, CommunicateGroupInfo.class, successListener_group(), null);
    }

    private Response.Listener<BaseData> successListener_group() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // A null or empty result leaves the previous rows in place; only a non-empty list
                // replaces them.
                if (response.data.list != null && response.data.list.size() > 0) {
                    grouplist.clear();
                    grouplist.addAll(response.data.list);
                    // groupAdapter is the adapter from the latest flag-0 initData call; if the
                    // user has switched tabs since, the list is still updated but the personal
                    // adapter stays on screen.
                    groupAdapter.notifyDataSetChanged();

                }

            }
        };
    }

    /**
     * 情侣排行
     */
    public void getLoveRank() {
        ScheduleUtils.getInstance().initDialog(getActivity(), "正在加载...");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
        // Same request shape as the group ranking, but the elements are read as UserInfo and the
        // URL is the love ranking one.
        request.HttpVolleyRequestPost(Urls.GETLOVERANK, param, BaseData.class, UserInfo.class, successListener_love(), null);
    }

    private Response.Listener<BaseData> successListener_love() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();

                // As with the group ranking, an empty or null list keeps the earlier personal
                // rows.
                if (response.data.list != null && response.data.list.size() > 0) {
                    lovelist.clear();
                    lovelist.addAll(response.data.list);
                    personalAdapter.notifyDataSetChanged();


                }

            }
        };
    }

}
