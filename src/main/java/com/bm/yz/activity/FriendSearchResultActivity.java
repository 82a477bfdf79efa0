/*
 * Shows a paged list of users returned by the friend-search endpoint, in one of two modes chosen
 * from the launching intent. When the "from" extra is absent, the search bar stays visible and the
 * query combines the typed name with any filter extras (downData). When "from" is present, the
 * search bar is hidden and only the filters are sent (downIt). Both modes share currPageNum, mData
 * and the same success and error listeners: pull-down resets to page 1, pull-up moves one page
 * ahead, page 1 replaces the list and later pages append to it.
 */
package com.bm.yz.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.ContactListAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendSearchResultActivity extends BaseActivity implements View.OnClickListener{

    private ImageView fsearch_back;
    private TextView fsearch_title;
    private ListView  fsearch_list;
    private ProgressDialog pd;
    private Button fsearch_commit;
    private EditText fsearch_content;
    private PullToRefreshView refreshView;

    /**
     * Name or nickname sent as the "nickname" parameter; it starts from the intent and is replaced
     * by the edit text's content on each search-button press.
     */
    private String searchName;

    /**
     * Filter values read from intent extras, each sent only when non-empty; several use different
     * server keys: shengId as provinceId, year as startYear, loveId as interestId, lableId as
     * lablesId.
     */
    private String sex;
    private String shengId;
    private String cityId;
    private String schoolId;
    private String collegeId;
    private String loveId;
    private String lableId;

    private String year;
    /**
     * Backing list handed to the adapter in initAdapter; the listeners change it in place and then
     * call notifyDataSetChanged, so the adapter and this field must keep referring to the same
     * list.
     */
    private List<UserInfo> mData = new ArrayList<UserInfo>();

    private ContactListAdapter mAdapter = null;
    /**
     * Mode switch: null selects the name search with a visible search bar, and any non-null value
     * selects the filter-only search.
     */
    private String from = null;
    private String pageSize = "10";
    /**
     * 1-based page index sent as pageNum; a pull-up raises it before the request, and the error
     * listener lowers it again.
     */
    private int currPageNum = 1;
    /**
     * Time in milliseconds of the previous search-button press, used to drop presses that come
     * within one second of it.
     */
    long currTime = 0;
    private LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the application's shared activityList.
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_friend_search_result);

        // getStringExtra returns null for a missing extra, so unset filters end up null and are
        // skipped by the TextUtils.isEmpty checks; the catch only logs.
        try {
            from = getIntent().getStringExtra("from");
            sex = getIntent().getStringExtra("sex");
            shengId = getIntent().getStringExtra("shengId");
            cityId = getIntent().getStringExtra("cityId");
            schoolId = getIntent().getStringExtra("schoolId");
            collegeId = getIntent().getStringExtra("collegeId");
            loveId = getIntent().getStringExtra("loveId");
            lableId = getIntent().getStringExtra("lableId");
            year = getIntent().getStringExtra("year");
            searchName = getIntent().getStringExtra("searchName");
        } catch (Exception e) {
            Logger.e("FriendSearchResultActivity--55", "空指针");
        }


        // The mode decides which views are bound and which request builder runs; both paths bind
        // fsearch_list, which initAdapter needs.
        if (from == null) {
            initView();
            downData();
        } else {
            initFilterView();
            downIt();
        }

        initAdapter();

    }

    /**
     * 初始化 界面 布局控件等
     */
    private void initView() {
        fsearch_back = (ImageView) findViewById(R.id.ibt_top_back);
        fsearch_title = (TextView) findViewById(R.id.tv_center);
        fsearch_back.setVisibility(View.VISIBLE);
        fsearch_title.setVisibility(View.VISIBLE);
        fsearch_back.setImageResource(R.mipmap.ic_back);
        fsearch_back.setOnClickListener(this);
        fsearch_title.setText(R.string.search_result );
        fsearch_content = (EditText) findViewById(R.id.edit_note);
        fsearch_content.setText(searchName);
        // Puts the cursor after the prefilled name.
        fsearch_content.setSelection(searchName.length());
        fsearch_commit = (Button) findViewById(R.id.search);
        fsearch_commit.setOnClickListener(this);
        fsearch_list = (ListView) findViewById(R.id.list);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        // Pull-down restarts at page 1, so a successful response clears the list before refilling
        // it.
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                currPageNum = 1;
                downData();
            }
        });

        // Pull-up asks for the next page; if the request fails, errorListener takes the increment
        // back so the same page is retried.
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                currPageNum++;
                downData();
            }
        });
    }
    /**
     * Builds a new spinner dialog for each request and stores it in pd, which both listeners
     * dismiss when the request finishes.
     */
    private void showProgress(){
        pd = new ProgressDialog(this);
        pd.setMax(1000);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在加载");
        pd.show();
    }
    /**
     * 初始化 界面 布局控件等(隐藏搜索栏)
     */


    private void initFilterView() {
        fsearch_back = (ImageView) findViewById(R.id.ibt_top_back);
        fsearch_title = (TextView) findViewById(R.id.tv_center);
        // Hides the search bar container, since filter mode takes no typed name.
        ll = (LinearLayout)findViewById(R.id.ac_firend_search_ll);
        ll.setVisibility(View.GONE);
        fsearch_back.setVisibility(View.VISIBLE);
        fsearch_title.setVisibility(View.VISIBLE);
        fsearch_back.setImageResource(R.mipmap.ic_back);
        fsearch_back.setOnClickListener(this);
        fsearch_title.setText(R.string.search_result );
        fsearch_list = (ListView) findViewById(R.id.list);
        fsearch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                currPageNum = 1;
                downIt();
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                currPageNum++;
                downIt();
            }
        });

    }

    /**
     * Filter-only search: sets the same optional filter keys as downData but leaves out
     * "nickname", then adds userId and paging and posts to SEARCH_FRIEND, with list items parsed
     * as UserInfo. Example: sex "1" with every other filter empty, on the first page, sends sex,
     * userId, pageSize "10" and pageNum "1".
     */
    private void downIt() {

        HashMap<String,String> param = new HashMap<>();
        if (!TextUtils.isEmpty(sex)) {
            param.put("sex", sex);
        }
        if (!TextUtils.isEmpty(shengId)) {
            param.put("provinceId", shengId);
        }
        if (!TextUtils.isEmpty(cityId)) {
            param.put("cityId", cityId);
        }
        if (!TextUtils.isEmpty(schoolId)) {
            param.put("schoolId", schoolId);
        }
        if (!TextUtils.isEmpty(collegeId)) {
            param.put("collegeId", collegeId);
        }
        if (!TextUtils.isEmpty(year)) {
            param.put("startYear",year);
        }
        if (!TextUtils.isEmpty(loveId)) {
            param.put("interestId", loveId);
        }
        if (!TextUtils.isEmpty(lableId)) {
            param.put("lablesId", lableId);
        }
        // The dialog is shown before the request is posted, so pd exists when either listener
        // dismisses it.
        showProgress();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("pageSize", pageSize);
        param.put("pageNum", String.valueOf(currPageNum));

        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.SEARCH_FRIEND, param, BaseData.class,
                UserInfo.class, successListener(), errorListener());
    }

    private void initAdapter() {
        mAdapter = new ContactListAdapter(this, mData,false,true);
        fsearch_list.setAdapter(mAdapter);
    }

    /**
     * Name search: an empty name only shows a toast, and no dialog or request follows; otherwise
     * it sends the filters, nickname, paging and userId to the same endpoint as downIt.
     */
    private void downData() {
        if (TextUtils.isEmpty(searchName)) {
            Toast.makeText(FriendSearchResultActivity.this, "请输入您要搜索的同学姓名或昵称", Toast.LENGTH_SHORT).show();
        } else {
            showProgress();
            HashMap<String,String > param = new HashMap<>();
            if (!TextUtils.isEmpty(sex)) {
                param.put("sex", sex);
            }
            if (!TextUtils.isEmpty(shengId)) {
                param.put("provinceId", shengId);
            }
            if (!TextUtils.isEmpty(cityId)) {
                param.put("cityId", cityId);
            }
            if (!TextUtils.isEmpty(schoolId)) {
                param.put("schoolId", schoolId);
            }
            if (!TextUtils.isEmpty(collegeId)) {
                param.put("collegeId", collegeId);
            }
            if (!TextUtils.isEmpty(year)) {
                param.put("startYear", year);
            }
            if (!TextUtils.isEmpty(loveId)) {
                param.put("interestId", loveId);
            }
            if (!TextUtils.isEmpty(lableId)) {
                param.put("lablesId", lableId);
            }
            // "nickname" is the only parameter that downIt does not send.
            param.put("nickname", searchName);
            param.put("pageSize", pageSize);
            param.put("pageNum", String.valueOf(currPageNum));
            param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
            HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
            request.HttpVolleyRequestPost(Urls.SEARCH_FRIEND, param, BaseData.class,
                    UserInfo.class, successListener(), errorListener());
        }
    }

    /**
     * Chooses replace or append from the server-reported currentPage, not from currPageNum.
     * Example: currentPage 1 clears mData, refills it and ends the header refresh; currentPage 3
     * appends and ends the footer refresh. When currentPage is at least totalPage (2 of 2, say),
     * the view is marked ended and the footer tips are hidden. A response with null data or a null
     * list only dismisses the dialog.
     */
    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                pd.dismiss();
                if (response.data != null && response.data.list != null) {
                    if (response.data.page.currentPage.intValue() == 1) {
                        mData.clear();
                        refreshView.onHeaderRefreshComplete();
                        mData.addAll(response.data.list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        refreshView.onFooterRefreshComplete();
                        mData.addAll(response.data.list);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (response.data.page.currentPage.intValue() >= response.data.page.totalPage.intValue()){
                        refreshView.isEnd();
                        refreshView.setFooterTipsVisible(false);
                    }
                }
            }
        };
    }

    /**
     * Ends both refresh states, since the failed request may have come from either gesture. It
     * also undoes a pull-up's increment but never goes below page 1.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                if (currPageNum > 1) {
                    currPageNum--;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibt_top_back:
                finish();
                break;
            // A new search reads the current text and starts again from page 1.
            case R.id.search:
                searchName = fsearch_content.getText().toString();
                currPageNum = 1;
                long onTime = System.currentTimeMillis();
                // ignore repeated taps within one second
                if (onTime - currTime > 1000)
                    downData();
                // currTime is updated even for a dropped press, so steady tapping keeps being
                // ignored. Example: presses at 0, 800 and 1600 ms after a long pause: the first
                // runs, and the next two are each 800 ms after the previous press and are dropped.
                currTime = onTime;
                break;
        }
    }



}
