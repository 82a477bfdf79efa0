/*
 * Lists the user's chat conversations from the Easemob SDK, newest last message first, under a
 * fixed header row for new-friend notices. The header shows the unread count of the contact stored
 * under Constant.NEW_FRIENDS_USERNAME. onActivityCreated builds the list, header and adapter.
 * onStart then installs the click handlers, reads that contact into user and clears the list if
 * nobody is logged in. refresh, called from onResume, onHiddenChanged and after a delete, reloads
 * conversations only once user is set. A tap opens a group chat when the conversation name matches
 * a joined group's id, or a single chat otherwise, or a system-message screen when the last
 * message carries attr "sys". A long press deletes the conversation.
 */
package com.bm.yz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.ChatActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.NewFriendsMsgActivity;
import com.bm.yz.activity.SysMsg;
import com.bm.yz.adapter.ChatAllHistoryAdapter;
import com.bm.yz.bean.User;
import com.bm.yz.constant.Constant;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.SmileUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class ChatAllHistoryFragment extends Fragment {
    public static int messnum=0;
    private ListView listView;
    /**
     * Static, so shared by all instances: reset to 0 on each onStart and set to the new-friend
     * unread count when that count is above zero.
     */
    public static int msgnum=0;
    private ImageView notice;
    private ImageView avatar;
    private List<EMGroup> groups;
    public View search;
    public RelativeLayout errorItem;
    public TextView errorText;
    public TextView title;
    public TextView searchbar;
    private ImageView leftMenu;
    /**
     * Mirrors onHiddenChanged so onResume does not refresh while the fragment is hidden.
     */
    private boolean hidden;
    private TextView unreadMsgView;
    private View headerView;
    private ChatAllHistoryAdapter adapter;
    private User user;
    /**
     * Owned by this fragment and handed to the adapter; refresh mutates it in place, so the
     * adapter keeps the same list object.
     */
    private List<EMConversation> conversationList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_history, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh does nothing until onStart has found the new-friend user, so the first resume
        // after start relies on that order.
        if (!hidden && YzApplication.isLogin) {
            refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title = (TextView) getView().findViewById(R.id.commite_title);
        search = getView().findViewById(R.id.commit_yy);
        searchbar = (TextView) getView().findViewById(R.id.commit_select);
        leftMenu = (ImageView) getView().findViewById(R.id.commite_back);
        leftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).resideMenu.openMenu(0);
            }
        });
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);


        // Loaded even when nobody is logged in; onStart then clears it in that case.
        conversationList = loadConversationsWithRecentChat();
        listView = (ListView) getView().findViewById(R.id.list);
        adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);

        // The header occupies list position 0, so every conversation row at position p is adapter
        // item p-1 in both click handlers.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.row_apply_notify, null, false);
        notice = (ImageView) headerView.findViewById(R.id.row_app_notify_ll);
        avatar = (ImageView) headerView.findViewById(R.id.avatar);
        notice.setVisibility(View.VISIBLE);
        avatar.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        title.setText(getResources().getString(R.string.xiaoxi));
        title.setVisibility(View.VISIBLE);
        search.setVisibility(View.GONE);
        listView.setAdapter(adapter);

    }

    /**
     * Username of the conversation last deleted by long press.
     */
    private String itName;

    @Override
    public void onStart() {
        super.onStart();
        // Reset first so it stays 0 when nobody is logged in or the user lookup fails.
        msgnum=0;
        // If the contact list has no entry for NEW_FRIENDS_USERNAME, user.getUnreadMsgCount throws
        // NullPointerException; the catch logs it and user stays null, which leaves refresh inert.
        try {
            // Runs on every onStart; each setter replaces the previous listener, so handlers do
            // not pile up.
            initView();
            if(!YzApplication.isLogin){
                conversationList.clear();
                adapter.notifyDataSetChanged();
            }else{
                user = YzApplication.getInstance().getContactList().get(Constant.NEW_FRIENDS_USERNAME);
                // Found here rather than at header creation; refresh relies on it being set, and
                // it always is once user is non-null.
                unreadMsgView = (TextView)headerView.findViewById(R.id.unread_msg_number);
                if(user.getUnreadMsgCount() > 0) {
                    unreadMsgView.setVisibility(View.VISIBLE);
                    msgnum=user.getUnreadMsgCount();
                    unreadMsgView.setText(user.getUnreadMsgCount() + "");
                } else {
                    unreadMsgView.setVisibility(View.INVISIBLE);
                }
                groups = EMGroupManager.getInstance().getAllGroups();

            }


        } catch (Exception e) {
            Logger.e("user","user报空了");
        }

    }

    private void initView() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is the header, which cannot be deleted.
                    if (position > 0) {
                        EMConversation conversation = adapter.getItem(position-1);
                        itName = conversation.getUserName();
                        // The SDK drops the conversation, then refresh rebuilds the list from the
                        // SDK, so the row disappears.
                        EMChatManager.getInstance().deleteConversation(itName);
                        refresh();
                    }
                    // A deleted row returns true, so no click follows its long press; on the
                    // header a click still follows.
                    return position > 0;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position == 0) { // 点击的是邀请信息
                    // Opening the notice screen requires a login; otherwise a toast is shown.
                    if(!YzApplication.isLogin){
                        Toast.makeText(getActivity(),"您还未登录",Toast.LENGTH_SHORT).show();
                    }else{
                        getActivity().startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
                    }
                } else {
                    EMConversation conversation = adapter.getItem(position-1);
                    String username = conversation.getUserName();
                    // Conversations with the app's own user name are not opened.
                    if (username.equals(YzApplication.getInstance().getUserName()))
                        Toast.makeText(getActivity(),"不能和自己聊天", Toast.LENGTH_SHORT).show();
                    else {
                        // Only the last message decides the target: with no "attr" attribute the
                        // default "" applies, so ordinary conversations go to chat.
                        if (!conversation.getLastMessage().getStringAttribute("attr","").equals("sys")){
                            // 进入聊天页面
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            EMContact emContact = null;
                            groups = EMGroupManager.getInstance().getAllGroups();
                            // A group conversation's name is the group id, so matching it against
                            // the joined groups picks the chat type. For example, the name "g1"
                            // with a joined group "g1" gives chatType 2 and the groupId extra;
                            // with no match only the userId extra is sent.
                            for(EMGroup group : groups){
                                if(group.getGroupId().equals(username)){
                                    emContact = group;
                                    break;
                                }
                            }
                            // Group chats are flagged with chatType 2; single chats carry no
                            // chatType extra, only userId.
                            if(emContact != null && emContact instanceof EMGroup){
                                // it is group chat
                                intent.putExtra("chatType", 2);
                                intent.putExtra("groupId", ((EMGroup) emContact).getGroupId());
                            }else{
                                // it is single chat
                                intent.putExtra("userId", username);
                            }
                            getActivity().startActivity(intent);
                        }else {
                            // Each entry has the form text#timeInMillis, for the system screen to
                            // split on '#'.
                            ArrayList<String> list=new ArrayList<>();
                            List<EMMessage> messages=conversation.getAllMessages();
                            for (int i=0;i<messages.size();i++){

                                // Each body is cast to TextMessageBody, so a system conversation
                                // is expected to hold only text messages.
                                TextMessageBody body = (TextMessageBody) messages.get(i).getBody();
                                // The smiley-processed text is flattened back to a plain string
                                // with toString before it is stored.
                                Spannable span = SmileUtils.getSmiledText(getActivity(),  body.getMessage());
                                list.add(span.toString()+"#"+messages.get(i).getMsgTime());
                            }


                            getActivity().startActivity(new Intent(getActivity(), SysMsg.class).putStringArrayListExtra("system",list));
                        }
                    }
                }
            }
        });



    }




    /**
     * 刷新页面
     */
    public void refresh() {
        // user is set only in onStart after a login check, so refresh does nothing before that or
        // if the lookup failed.
        if(user!=null){

                if (user.getUnreadMsgCount() > 0) {
                    unreadMsgView.setVisibility(View.VISIBLE);
                    unreadMsgView.setText(user.getUnreadMsgCount() + "");
                } else {
                    unreadMsgView.setVisibility(View.INVISIBLE);
                }

                // Locks the shared list so the clear, refill and notify happen as one step with
                // respect to any other code that locks the same list.
                synchronized (conversationList) {
                    conversationList.clear();
                    conversationList.addAll(loadConversationsWithRecentChat());
                    adapter.notifyDataSetChanged();
                }

        }

    }

    /**
     * 获取会话列表
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉messages size为0的conversation
        List<EMConversation> list = new ArrayList<EMConversation>();
        // Hashtable's own locking does not cover iteration over values(); holding the table's
        // monitor blocks its synchronized mutators during the loop.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                conversation.getLastMessage();

              // Conversations with no messages are left out, so each listed row has a last message
              // to sort and show.
              if (conversation.getAllMessages().size() != 0) {
                    list.add(conversation);
                }
            }
        }
        // 排序
        try {
            // A failed sort is printed and the list is returned in its unsorted order.
            sortConversationByLastChatTime(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        // Sorted descending by last message time. For example, con1 at 100 and con2 at 200 returns
        // 1, so con2 comes first.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                // Explicit comparisons avoid narrowing a long difference to an int, which could
                // overflow and flip the order.
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Saved for onResume; a fragment becoming visible again refreshes here only when someone
        // is logged in.
        this.hidden = hidden;
        if (YzApplication.isLogin && !hidden) {
            refresh();
        }
    }



}
