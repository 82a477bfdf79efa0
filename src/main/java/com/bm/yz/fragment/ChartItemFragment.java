/*
 * Shows a single ranking list whose kind is fixed by the public flag, which the owner sets before
 * the fragment shows: 0, the default, gives the group ranking and 1 the personal (love) ranking.
 * The inflated view is cached in a field and reused across onCreateView calls; the header is built
 * only on the first inflate. Loading is tied to the user-visible hint. If the fragment is already
 * visible when its activity is created, onActivityCreated loads; otherwise setUserVisibleHint
 * loads each time it becomes visible after the view exists. Every load rebinds a new adapter over
 * the shared list and posts the stored user id; the success listener fills the list in place.
 */
package com.bm.yz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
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

public class ChartItemFragment extends Fragment {


    /**
     * 0 selects the group ranking and 1 the personal ranking; initData ignores other values. Set
     * it before the first load, because it is read on each load.
     */
    public int flag = 0;
    public View chartHead;
    private ListView chartListView;
    private TextView chartMess;
    private ChartAdapter_group_6 groupAdapter;
    private List<CommunicateGroupInfo> grouplist = new ArrayList<CommunicateGroupInfo>();
    private ChartAdapter_personal_6 personalAdapter;
    private List<UserInfo> lovelist = new ArrayList<UserInfo>();
    /**
     * Cached root view, kept across onCreateView calls so the list, header and loaded rows survive
     * the view being torn down and recreated.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned; adding a view that still has a parent throws
        // IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.chart_content, container, false);
            }
            // Runs only on the first inflate, so the header is added to the list once per cached
            // view.
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the fragment became visible before its view existed;
        // setUserVisibleHint skipped loading then because view was still null.
        if (getUserVisibleHint()) {
            initData();
        }
    }

    private void initView() {

        chartListView = (ListView) view.findViewById(R.id.chart_content_list);
        chartHead = LayoutInflater.from(getActivity()).inflate(R.layout.chart_content_head, null);
        chartMess = (TextView) chartHead.findViewById(R.id.chart_head_tv);
        chartListView.addHeaderView(chartHead);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check keeps initData from touching chartListView and chartMess before initView
        // has set them. Each time the fragment becomes visible, it reloads.
        if (isVisibleToUser && view != null) {
            initData();
        }
    }


    private void initData() {
        // Logs the current flag at error level on every load.
        Log.e("====", flag + "");
        switch (flag) {
            case 0:
                chartMess.setText(R.string.chartmess);
                // A new adapter over the same grouplist each load; earlier rows show until the
                // response replaces them.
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

    /**
     * 群体排行
     */
    public void getGroupRank() {
        ScheduleUtils.getInstance().initDialog(getActivity(), "正在加载...");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
        request.HttpVolleyRequestPost(Urls.GETGROUPRANK, param, BaseData.class, CommunicateGroupInfo.class, successListener_group(), null);
    }

    private Response.Listener<BaseData> successListener_group() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // A null or empty result keeps the rows from the previous load.
                if (response.data.list != null && response.data.list.size() > 0) {
                    grouplist.clear();
                    grouplist.addAll(response.data.list);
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
        // UserInfo is the element type that response.data.list is read as in the love listener.
        request.HttpVolleyRequestPost(Urls.GETLOVERANK, param, BaseData.class, UserInfo.class, successListener_love(), null);
    }

    private Response.Listener<BaseData> successListener_love() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();

                // Same rule as the group listener: only a non-empty list replaces the shown rows.
                if (response.data.list != null && response.data.list.size() > 0) {
                    lovelist.clear();
                    lovelist.addAll(response.data.list);
                    personalAdapter.notifyDataSetChanged();

                }

            }
        };
    }

}
