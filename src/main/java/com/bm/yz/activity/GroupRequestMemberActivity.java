/*
 * Lets the user pick friends and send each of them a chat invitation to join a group. onCreate
 * reads the existing member ids, group id, group name and isStu flag from the intent. initData
 * then posts the user id, plus an optional nickname from the search box, to the friend-list
 * endpoint. The response drops existing members, gets pinyin sort letters, is sorted and is bound
 * to a new GroupRequestMemberAdapter. Tapping a row's check image toggles isClick and adds or
 * removes a bottom-bar avatar and the friend's chat name in selectMembers. The finish button sends
 * one text message per selected name on a background thread.
 */
package com.bm.yz.activity;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.InviteMessage;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.InviteMessgeDao;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.CharacterParser;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.PinyinComparator;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.constant.Urls;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/***
 * 群邀请群成员
 ***/
public class GroupRequestMemberActivity extends BaseActivity implements
        View.OnClickListener {
    private CharacterParser characterParser;
    private List<UserInfo> SourceDateList;
    private PinyinComparator pinyinComparator;
    private ListView mList;
    private ImageView backIB;
    private Button search, commitBt;
    private EditText content;
    private List<UserInfo> mData = new ArrayList<>();
    /**
     * Chat user names of the selected friends, built by installEasemobName from friend ids.
     * addMembersToGroup sends one invitation to each entry.
     */
    private List<String> selectMembers = new ArrayList<>();
    private GroupRequestMemberAdapter mAdapter = null;
    /**
     * Ids compared against friend ids in dealWithData; any friend whose id is in this list is left
     * out of the selectable list. Filled from the "mMemberNickNameList" extra.
     */
    private ArrayList<String> mMemberuserIdList = new ArrayList<String>();
    private RelativeLayout bottom_relativelayout;
    private LinearLayout bottomView;
    private LayoutInflater mInflater;
    private String groupId, groupName;
    private Boolean isStu;

    /**
     * Maps a selected friend's id to its avatar view in the bottom bar. It outlives adapter
     * rebuilds, so each new adapter restores checked states from it.
     */
    private HashMap<String, View> imageMap = new HashMap<String, View>();
    /**
     * Checked state per row position, shared by the activity and its adapter. Each adapter
     * construction reallocates it to the size of the new list.
     */
    private boolean[] isClick;
    private InviteMessgeDao messgeDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_group_request_member);

        // Any exception while reading the extras is ignored, and the fields not yet assigned keep
        // their initial values.
        try {
            mMemberuserIdList = getIntent().getStringArrayListExtra(
                    "mMemberNickNameList");
            groupId = getIntent().getStringExtra("groupId");
            groupName = getIntent().getStringExtra("groupName");
            isStu = getIntent().getBooleanExtra("isStu", false);
        } catch (Exception e) {
        }
        initView();
        // The first load passes null, so no nickname parameter is sent and the whole friend list
        // is requested.
        initData(null);
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mList = (ListView) findViewById(R.id.list);
        backIB = (ImageView) findViewById(R.id.ibt_top_back);
        backIB.setOnClickListener(this);
        search = (Button) findViewById(R.id.ac_group_search);
        commitBt = (Button) findViewById(R.id.button_finish);
        content = (EditText) findViewById(R.id.ac_group_search_content);
        commitBt.setOnClickListener(this);
        search.setOnClickListener(this);
        bottom_relativelayout = (RelativeLayout) findViewById(R.id.bottom_relativelayout);
        bottomView = (LinearLayout) findViewById(R.id.bottomView);
        mInflater = LayoutInflater.from(this);
    }

    /**
     * 向底部添加已选成员头像
     **/
    private void addImageInbottom(UserInfo entity) {
        // The bar becomes visible whenever a friend is added, and delImageInbottom hides it again
        // once imageMap is empty.
        bottom_relativelayout.setVisibility(View.VISIBLE);
        View view = mInflater.inflate(R.layout.request_member_bottomview,
                bottomView, false);
        ImageView img = (ImageView) view.findViewById(R.id.face_bottom);
        imageMap.put(entity.id, view);
        // The default avatar is set first and replaced only when the friend has a non-empty head
        // image URL.
        img.setImageResource(R.mipmap.user_640);
        if (!TextUtils.isEmpty(entity.head)) {
            YzApplication.getInstance().setRoundNetworkImage(entity.head, img);
        }
        bottomView.addView(view);
        // The chat name is derived from the friend id the same way in delImageInbottom, so removal
        // matches an equal string.
        selectMembers.add(YzApplication.getInstance().installEasemobName(
                entity.id));
    }

    /**
     * 删除选择图片
     */
    private void delImageInbottom(UserInfo entity) {
        View view = imageMap.get(entity.id);
        bottomView.removeView(view);
        imageMap.remove(entity.id);
        // Example: selecting two friends and then unchecking both empties imageMap and hides the
        // bar.
        if (imageMap.size() == 0) {
            bottom_relativelayout.setVisibility(View.GONE);
        }
        selectMembers.remove(YzApplication.getInstance().installEasemobName(
                entity.id));
    }

    // 朋友列表
    private void initData(final String name) {
        ScheduleUtils.getInstance().initDialog(this, "正在提交...");
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        // A non-null name is sent even when it is empty, as happens when the search box is blank.
        if (name != null)
            param.put("nickname", name);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(Urls.COMMUNICATE_FRIEND_LIST, param,
                BaseData.class, UserInfo.class, successListener(), null);
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // When the response has no list, mData and the displayed rows stay as they were.
                if (null != response.data && null != response.data.list) {
                    mData.clear();
                    // mData now refers to the response's own list, which dealWithData then filters
                    // in place.
                    mData = response.data.list;
                    dealWithData();
                }
            }
        };
    }

    private void dealWithData() {
        // Example: friends with ids 1, 2 and 3 and an existing-member list holding "2" leave 1 and
        // 3 in mData.
        if (mAdapter != null || mData.size() != 0) {
            List<UserInfo> listData = new ArrayList<>();
            for (int i = 0; i < mData.size(); i++) {
                if (!mMemberuserIdList.contains(mData.get(i).id)) {
                    listData.add(mData.get(i));
                }
            }
            mData.clear();
            mData.addAll(listData);
            // sortMembersList replaces mAdapter with a new adapter already bound to the ListView.
            // The notify call after it therefore reaches that new adapter, and on the first load
            // it is never made on null.
            sortMembersList();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 对好友列表根据首字母排序
     */
    private void sortMembersList() {
        ScheduleUtils.getInstance().dismiss();
        // filledData copies the references into a new list and sets sortLetters on the shared
        // UserInfo objects.
        SourceDateList = filledData(mData);
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        // A new adapter is built for each load, and its constructor restores checks from imageMap.
        // For example, if the friend with id "7" was selected and now sits at position 2,
        // isClick[2] becomes true.
        mAdapter = new GroupRequestMemberAdapter(this, SourceDateList);
        // Must follow construction, because setSet fills the isFirstOfLetter array sized there.
        // The list must already be sorted, so that the first match of each letter is the first row
        // of its group.
        mAdapter.setSet(SourceDateList);
        mList.setAdapter(mAdapter);
    }

    // 向选中的好友发送入群邀请消息
    private void addMembersToGroup(final String[] newmembers) {
        ScheduleUtils.getInstance().initDialog(this, "正在提交...");
        // Sending runs off the UI thread. Every outcome returns to the UI thread to close the
        // dialog and show a toast.
        new Thread(new Runnable() {
            public void run() {
                // A one-element array lets the send callback store an error message that the UI
                // runnable reads after the loop. A non-null value makes the whole batch report
                // failure.
                final String[] error = new String[1];
                try {
                    for (int i = 0; i < newmembers.length; i++) {
                        Logger.e("" + i, ":" + newmembers[i]);
                        String username = newmembers[i];
                        // 构造消息
                        EMConversation conversation = EMChatManager.getInstance()
                                .getConversation(username);
                        EMMessage message = EMMessage
                                .createSendMessage(EMMessage.Type.TXT);
                        message.setChatType(EMMessage.ChatType.Chat);
                        TextMessageBody txtBody = new TextMessageBody("邀请您加入"
                                + groupName + "群");
                        // 生成message id
                        String msgId = "" + System.currentTimeMillis();
                        // The id comes from the current time in milliseconds and is reused below
                        // to remove this message after sending.
                        message.setMsgId(msgId);
                        message.addBody(txtBody);
                        // 增加自己特定的属性
                        message.setAttribute("groupId", groupId);
                        // Along with groupId, the attributes repeat the invitation text and set
                        // the type "applyGroup", so these travel as data next to the text body.
                        message.setAttribute("content", txtBody.getMessage());
                        message.setAttribute("type", "applyGroup");
                        // 接收消息的username
                        message.setReceipt(username);
                        // 把消息加入到此会话对象中
                        conversation.addMessage(message);
                        // Once sendMessage returns, the message is removed again by its id, so the
                        // invitation is not kept in the local conversation with that friend.
                        EMChatManager.getInstance().sendMessage(message,
                                new EMCallBack() {

                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        error[0] = message;
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {
                                    }
                                });
                        // 从数据库和内存中删除此消息对象
                        conversation.removeMessage(msgId);
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ScheduleUtils.getInstance().dismiss();
                            // On a recorded error, the activity stays open and no success toast is
                            // shown.
                            if (error[0] != null) {
                                Toast.makeText(GroupRequestMemberActivity.this,
                                        "邀请失败: " + error[0], Toast.LENGTH_LONG).show();
                                return;
                            }
                            // With no friends selected, the loop sends nothing, so this success
                            // toast still appears and the activity closes.
                            Toast.makeText(GroupRequestMemberActivity.this,
                                    R.string.commit_ok, Toast.LENGTH_SHORT)
                                    .show();

                            String memberids = "";
                            for (int i = 0; i < newmembers.length; i++) {
                                memberids += "," + newmembers[i];
                                memberids = memberids.substring(1,
                                        memberids.length());
                            }

                            GroupRequestMemberActivity.this.finish();

                        }

                    });
                } catch (final Exception e) {
                    // An exception anywhere in the loop stops the remaining sends. Invitations
                    // already sent are not withdrawn.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ScheduleUtils.getInstance().dismiss();
                            Toast.makeText(GroupRequestMemberActivity.this,
                                    "邀请失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();

    }

    // 发送透传消息,并更新本地邀请消息的状态
    private void sendHereMsg(final String from) {
        // The DAO is created on the calling thread before the worker starts, and is used later on
        // the UI thread.
        messgeDao = new InviteMessgeDao(GroupRequestMemberActivity.this);
        new Thread(new Runnable() {
            public void run() {

                try {
                    // 创建一条消息
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    cmdMsg.setChatType(EMMessage.ChatType.Chat);

                    // The command body carries only this action string. Both the receiver and the
                    // "from" attribute are addressed by prefixing a user id with "easemob_".
                    String action = "123friend123";// action可以自定义
                    CmdMessageBody cmdBody = new CmdMessageBody(action);

                    String toUsername = "easemob_" + from;// 发送给某个人

                    cmdMsg.setReceipt(toUsername);
                    cmdMsg.setAttribute("from", "easemob_" + SharedPreferencesUtils.getInstance().getUserId());
                    // 增加消息body
                    cmdMsg.addBody(cmdBody);

                    // 发送消息
                    EMChatManager.getInstance().sendMessage(cmdMsg,
                            new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(int code, String error) {

                                }

                                @Override
                                public void onProgress(int progress, String status) {
                                }
                            });
                    // The status update runs once sendMessage returns. The callback methods are
                    // empty, so they have no effect on this step.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ScheduleUtils.getInstance().dismiss();
                            InviteMessage msg = new InviteMessage();
                            msg.setFrom("easemob_" + from);
                            msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
                            ContentValues values = new ContentValues();
                            // The status is stored as the enum ordinal, so the saved value depends
                            // on the constant order in InviteMesageStatus.
                            values.put("status", msg.getStatus()
                                    .ordinal());
                            messgeDao.updateMessage(msg.getId(), values);
                        }

                    });


                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ScheduleUtils.getInstance().dismiss();
                            Toast.makeText(GroupRequestMemberActivity.this,
                                    "拒绝失败: " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    });
                }

            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
            case R.id.ac_group_search:
                // The search text is sent to the server as the nickname filter. The reload
                // rebuilds the adapter, while selections survive in imageMap and selectMembers.
                initData(content.getText().toString());
                break;
            case R.id.button_finish:
                // toArray passes a new array of the selected names, so toggles made after this do
                // not change the batch being sent.
                addMembersToGroup(selectMembers.toArray(new String[]{}));
                break;
        }
    }

    /**
     * Adapter for the selectable friend list. It writes the activity's isClick array and calls
     * back into addImageInbottom and delImageInbottom.
     */
    public class GroupRequestMemberAdapter extends BaseAdapter {
        private Context mContext;
        private List<UserInfo> list;
        private boolean[] isFirstOfLetter;
        private Set<String> set = new HashSet<String>();

        public GroupRequestMemberAdapter(Context context,
                                         List<UserInfo> list) {
            this.mContext = context;
            this.list = list;
            isFirstOfLetter = new boolean[list.size()];
            isClick = new boolean[list.size()];
            for (int i = 0; i < list.size(); i++) {
                isClick[i] = imageMap.containsKey(list.get(i).id);
            }
        }

        /**
         * Swaps the list without resizing isFirstOfLetter or isClick, so both arrays keep the
         * positions of the list the adapter was built with.
         */
        public void updateListView(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();

        }

        /**
         * For each distinct sort letter, marks the first index holding it. Example: letters A, A,
         * B in that order give true, false, true.
         */
        public void setSet(List<UserInfo> list) {
            Iterator iter;
            for (int i = 0; i < list.size(); i++) {
                set.add(list.get(i).sortLetters);
            }
            iter = set.iterator();
            while (iter.hasNext()) {
                String letter = (String) iter.next();
                for (int i = 0; i < list.size(); i++) {
                    if (letter.equals(list.get(i).sortLetters)) {
                        isFirstOfLetter[i] = true;
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(mContext, R.layout.row_request_member, null);
            TextView title = ViewHolder.get(convertView, R.id.header);
            ImageView mImg = ViewHolder.get(convertView, R.id.img);
            TextView mName = ViewHolder.get(convertView, R.id.item_name);
            TextView mDetail = ViewHolder.get(convertView, R.id.item_detail);
            ImageView mStatus = ViewHolder.get(convertView, R.id.checkBox);

            // Only the first row of each letter group makes the header visible and shows that
            // letter.
            if (isFirstOfLetter[position]) {
                title.setVisibility(View.VISIBLE);
                title.setText(list.get(position)
                        .getSortLetters());
            }
            if (!TextUtils.isEmpty(list.get(position).head)) {
                YzApplication.getInstance().setRoundNetworkImage(list.get(position).head, mImg);
            }
            if (isClick[position])
                mStatus.setImageResource(R.mipmap.sex_true);
            else
                mStatus.setImageResource(R.mipmap.sex_false);

            mName.setText(list.get(position).nickname);
            mDetail.setText(list.get(position).word);
            // The position is stored on the check image, so the click listener knows which entry
            // it toggles.
            mStatus.setTag(position);
            mStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int p = (Integer) view.getTag();
                    // Toggling to true adds the avatar and chat name; toggling to false removes
                    // them. The whole list is then redrawn to update the check images.
                    isClick[p] = !isClick[p];
                    if (isClick[p]) {
                        addImageInbottom(list.get(p));
                    } else {
                        delImageInbottom(list.get(p));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    /**
     * 为ListView填充数据
     */
    private List<UserInfo> filledData(List<UserInfo> cList) {
        // A new list is returned, but it holds the same UserInfo objects as cList.
        List<UserInfo> mSortList = new ArrayList<>();

        mSortList.addAll(cList);

        for (int i = 0; i < mSortList.size(); i++) {
            // 汉字转换成拼音
            String name = mSortList.get(i).nickname;
            String pinyin = characterParser.getSelling(name);
            // Only the first character of the spelling is used, uppercased. For example, a
            // spelling beginning with "w" yields "W", while one beginning with a digit or symbol
            // yields "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                mSortList.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                mSortList.get(i).setSortLetters("#");
            }
        }
        return mSortList;
    }

    /**
     * 根据输入框中的内容过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<UserInfo> filterDateList = new ArrayList<>();

        // An empty filter shows all sorted friends.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (UserInfo in : SourceDateList) {
                String name = in.getNickname();
                // A friend matches when the nickname contains the filter or its spelling starts
                // with it; both checks are case-sensitive.
                if (name.indexOf(filterStr) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr)) {
                    // Friends with identical nicknames are kept only once, as the first one found.
                    boolean is_save = false;
                    for (UserInfo info : filterDateList) {
                        if (info.getNickname().equals(name)) {
                            is_save = true;
                            break;
                        }
                    }
                    if (!is_save)
                        filterDateList.add(in);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The result is sorted and passed to updateListView, which keeps the existing header and
        // check arrays.
        mAdapter.updateListView(filterDateList);

    }

}
