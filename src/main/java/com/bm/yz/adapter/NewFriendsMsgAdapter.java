/*
 * Shows friend requests and group invitations or applications as list rows, newest first, with
 * accept and reject buttons for the ones still pending. Each row's views are bundled into a
 * ViewHodlers, which is stored as the button tag and passed to the action methods. Those methods
 * then refresh that same row in place instead of rebinding the list. Accepting a friend request or
 * a group application first posts to the app server, then calls the chat SDK in acceptInvitation.
 * A group invitation goes straight to the SDK and then sends a text message back to the inviter.
 * Every accept or reject that finishes writes the new status to the database and shows a fixed
 * label.
 */
package com.bm.yz.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.NewFriendsMsgActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.InviteMessage;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.bean.ViewHodlers;
import com.bm.yz.db.InviteMessgeDao;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.InfoCache;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.constant.Urls;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.HashMap;
import java.util.List;

/**
 * 好友请求消息adapter
 * 
 */
public class NewFriendsMsgAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because every result is posted with runOnUiThread through a cast.
     * acceptGroupToServer needs a NewFriendsMsgActivity in particular.
     */
    private Context context;
    private InviteMessgeDao messgeDao;
    /**
     * Overwritten on every getView call. The click handlers read their holder back from the view
     * tag, so each row keeps its own holder.
     */
    private ViewHodlers newbean;//记录标识，在对于选中和未选中使用
    /**
     * Stays null until initMesses is called, so getCount and getView throw before that. The list
     * is read from the end, so its last element becomes row 0.
     */
    private List<InviteMessage> objects;
    /**
     * Overwritten on each bind; the value is only used within that same getView call.
     */
    private String userId;
    /**
     * Static, so it is shared by every instance and replaced by each constructor call. getView
     * appends each row's sender to it.
     */
    public static List<String> list;

    /**
     * The textViewResourceId argument is not read. The passed list becomes the shared static list.
     */
    public NewFriendsMsgAdapter(Context context, int textViewResourceId,
                                List<String> list) {
        this.context = context;
        NewFriendsMsgAdapter.list = list;
        messgeDao = new InviteMessgeDao(context);
    }

    public void initMesses(List<InviteMessage> objects) {
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.row_invite_msg, null);
        }
        ImageView avator = ViewHolder.get(convertView, R.id.face);
        TextView reason = ViewHolder.get(convertView, R.id.content);
        TextView name = ViewHolder.get(convertView, R.id.name);
        TextView rej = ViewHolder.get(convertView, R.id.reject);
        TextView acc = ViewHolder.get(convertView, R.id.accpet);
        TextView status = ViewHolder.get(convertView, R.id.status);
        TextView time = ViewHolder.get(convertView,R.id.time);
        LinearLayout groupContainer = ViewHolder.get(convertView,R.id.ll_group);
        TextView groupname = ViewHolder.get(convertView,R.id.tv_groupName);

        // 缓存
        newbean = new ViewHodlers();
        // The reversed index of this row's message; the button handlers use it to find the same
        // message again. With 5 messages, row 0 maps to index 4 and row 4 maps to index 0.
        newbean.postion = objects.size()-1-postion;
        newbean.status = status;
        newbean.acc = acc;
        newbean.rej = rej;
        newbean.name = name;
        newbean.avator = avator;
        name.setText("");

        // The same reversal as the stored index, so the newest message, kept last in objects,
        // shows first.
        final InviteMessage msg = objects.get(objects.size()-1-postion);
        // Runs on every bind, including rebinds of rows already shown, so the same sender can be
        // added more than once.
        list.add(msg.getFrom());
        if (msg != null) {
            // 显示邀请信息
            //判断是否为在申请或邀请入群
            if(msg.getGroupId()!=null){
                // A non-null group id marks a group invitation or application; only those rows
                // show the group name strip.
                groupContainer.setVisibility(View.VISIBLE);
                groupname.setText(msg.getGroupName());
            }else{
                groupContainer.setVisibility(View.GONE);
            }

            time.setText(StringUtil.friendly_time(msg.getTime()));

            // Shows only the text before the first "-". A reason "A-B" shows "A", and the "求加入-"
            // reason sent by acceptInvitation shows "求加入". Only a reason made entirely of dashes
            // splits into an empty array and falls back to the full text.
            String msgreason = msg.getReason();
            String[] reasons = msgreason.split("-");
            if(reasons.length>=1){
                reason.setText(reasons[0]);
            }else{
                reason.setText(msgreason);
            }

            // 设置头像和name
            userId = msg.getFrom().replace("easemob_","");
            if(userId.contains("123")&&userId.length()>6){
                userId = userId.replace("123","");
            }

            // Name and avatar come from the cache by user id. A missing nickname triggers
            // getDetail, which fills the cache and, later, this row.
            String nickname = InfoCache.getInstance().getNameByPath(userId);
            String head = InfoCache.getInstance().getHeadByPath(userId);
            YzApplication.getInstance().setRoundNetworkImage(head,avator);
            if(!TextUtils.isEmpty(nickname)){
                name.setText(nickname);
            }else{
                //从缓存里面拿不到就去请求数据
                getDetail(userId,name,avator);
            }
            //点击头像进入详情
            avator.setTag(userId);
            avator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = (String)v.getTag();
                    // The "admin" sender has no profile page, so tapping its avatar does nothing.
                    if(!userId.equals("admin")){
                        context.startActivity(new Intent(context, PersonalInfoActivity.class).putExtra("userId", userId));
                    }
                    //查看个人信息
                }
            });
            // 设置状态
            if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {//别人同意了我的请求
                status.setVisibility(View.VISIBLE);
                status.setText("已同意");
                acc.setVisibility(View.INVISIBLE);
                rej.setVisibility(View.INVISIBLE);
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEREFUSED) {//别人拒绝了我的请求
                status.setVisibility(View.VISIBLE);
                status.setText("已拒绝");
                acc.setVisibility(View.INVISIBLE);
                rej.setVisibility(View.INVISIBLE);
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED||msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {
                status.setVisibility(View.INVISIBLE);
                acc.setVisibility(View.VISIBLE);
                rej.setVisibility(View.VISIBLE);
                //对接受邀请进行点击处理。
                acc.setTag(newbean);
                acc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewHodlers newbean = (ViewHodlers) v.getTag();
                        // Looks the message up again by the stored index instead of using the
                        // bound one. This relies on objects not being reordered between bind and
                        // click.
                        InviteMessage msg = objects.get(newbean.postion);
                        if(msg.getGroupId()!=null){
                            Log.e("====","postion:"+newbean.postion+"group:"+msg.getGroupName()+"==from:"+msg.getFromNickname());
                            // A group invitation (reason containing "邀请") skips the server call. A
                            // group application is first registered on the app server, and a
                            // friend request is too, in acceptForServer.
                            if(msg.getReason().contains("邀请")){
                                acceptInvitation(newbean,msg);
                            }else{
                                acceptGroupForServer(msg.getGroupId(),msg.getFrom(),newbean,msg);
                            }
                        }else{
                            acceptForServer(msg.getFrom(),newbean,msg);
                        }
                    }
                });
                // 設置拒絕接受事件处理
                rej.setTag(newbean);
                rej.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewHodlers newbean = (ViewHodlers) v.getTag();
                        InviteMessage msg = objects.get(newbean.postion);
                        // A reason containing "邀请" is answered only with a chat message in
                        // rejectGroupToServer. Everything else is declined through the SDK in
                        // rejectInvitation.
                        if(msg.getReason().contains("邀请")){
                            rejectGroupToServer(newbean,msg);
                        }else{
                            rejectInvitation(newbean,msg);
                        }

                    }
                });
            } else {
                // Requests this user already answered show their label. Any other status leaves
                // the visibility the recycled view already had.
                if(msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED){
                    status.setVisibility(View.VISIBLE);
                    acc.setVisibility(View.INVISIBLE);
                    rej.setVisibility(View.INVISIBLE);
                    status.setText("已同意");
                }else if(msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED){
                    status.setVisibility(View.VISIBLE);                    acc.setVisibility(View.INVISIBLE);
                    rej.setVisibility(View.INVISIBLE);
                    status.setText("已拒绝");
                }
            }
        }

        return convertView;
    }

    /**
     * 用户拒绝了需要我同意才能通过的请求
     * @param newbean
     * @param msg
     */
    private void rejectGroupToServer(final ViewHodlers newbean, final InviteMessage msg) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. The refusal goes to the inviter as a one-to-one text
                // message with the group id and a "RefuseApplyJoinGroup" type attribute.
                final String username = msg.getFrom();
                EMConversation conversation = EMChatManager.getInstance()
                        .getConversation(username);
                // 创建一条文本消息
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                // 设置消息body
                message.setChatType(EMMessage.ChatType.Chat);
                TextMessageBody txtBody = new TextMessageBody(
                        SharedPreferencesUtils.getInstance().getNick()+"拒绝了你的邀请");
                // A fixed id, so the message can be removed from the local conversation right
                // after the send call. The send callback ignores success, error and progress.
                message.setMsgId("myower");
                message.addBody(txtBody);
                message.setAttribute("groupId",msg.getGroupId());
                message.setAttribute("content", txtBody.getMessage());
                message.setAttribute("type", "RefuseApplyJoinGroup");
                // 设置要发给谁,用户username或者群聊groupid
                message.setReceipt(username);
                // 把消息加入到此会话对象中
                conversation.addMessage(message);
                // 发送消息
                EMChatManager.getInstance().sendMessage(message,
                        new EMCallBack() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(int arg0, String arg1) {

                            }

                            @Override
                            public void onProgress(int arg0, String arg1) {

                            }
                        });
                conversation.removeMessage("myower");
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ScheduleUtils.getInstance().dismiss();
                        msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
                        // 更新到数据库和内存中
                        ContentValues values = new ContentValues();
                        values.put("status", msg.getStatus()
                                .ordinal());
                        messgeDao.updateMessage(msg.getId(), values);
                        newbean.status.setVisibility(View.VISIBLE);
                        newbean.acc.setVisibility(View.INVISIBLE);
                        newbean.rej.setVisibility(View.INVISIBLE);
                        newbean.status.setText("已拒绝");
                    }
                });
            }
        });
    }

    /**
     * 用户同意了需要我同意才能通过的请求
     * @param newbean
     * @param msg
     */
    private void acceptGroupToServer(final ViewHodlers newbean, final InviteMessage msg) {

        ((NewFriendsMsgActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from acceptInvitation only after the SDK has applied to join the group.
                // It tells the inviter with an "AcceptApplyJoinGroup" text message and refreshes
                // the row labels. The database status has already been written by the caller.
                final String username = msg.getFrom();
                EMConversation conversation = EMChatManager.getInstance()
                        .getConversation(username);
                // 创建一条文本消息
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                // 设置消息body
                message.setChatType(EMMessage.ChatType.Chat);
                TextMessageBody txtBody = new TextMessageBody(
                        SharedPreferencesUtils.getInstance().getNick()+"同意了你的邀请");
                message.setMsgId("myower");
                message.addBody(txtBody);
                message.setAttribute("groupId",msg.getGroupId());
                message.setAttribute("content", txtBody.getMessage());
                message.setAttribute("type", "AcceptApplyJoinGroup");
                // 设置要发给谁,用户username或者群聊groupid
                message.setReceipt(username);
                // 把消息加入到此会话对象中
                conversation.addMessage(message);
                // 发送消息
                EMChatManager.getInstance().sendMessage(message,
                        new EMCallBack() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(int arg0, String arg1) {

                            }

                            @Override
                            public void onProgress(int arg0, String arg1) {

                            }
                        });
                // Removed by the same fixed id right after the send call, as in the refusal path.
                conversation.removeMessage("myower");
                newbean.status.setVisibility(View.VISIBLE);
                newbean.acc.setVisibility(View.INVISIBLE);
                newbean.rej.setVisibility(View.INVISIBLE);
                newbean.status.setText("已同意");
            }
        });
    }

    /**
     * 拒绝邀请
     *
     * @param newbean
     * @param msg
     */
    private void rejectInvitation(final ViewHodlers newbean, final InviteMessage msg) {
        // The progress dialog stays open until one of the UI runnables below dismisses it.
        ScheduleUtils.getInstance().initDialog(context, "正在拒绝...");
        // The SDK calls block, so they run on a new thread. Only the UI updates are posted back to
        // the activity.
        new Thread(new Runnable() {

            public void run() {
                try {
                    // A message with no group id is a friend request and is refused. Otherwise the
                    // SDK declines the sender's application to the group.
                    if(msg.getGroupId()==null){//代表联系人拒绝了好友请求
                        EMChatManager.getInstance().refuseInvitation(
                                msg.getFrom());
                    }else{//代表受邀请的用户拒绝了入群申请
                        EMGroupManager.getInstance().declineApplication(msg.getFrom(),msg.getGroupId(),msg.getFromNickname());
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScheduleUtils.getInstance().dismiss();
                            // Reached only if the SDK call did not throw. The row and the stored
                            // status change together.
                            msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
                            // 更新到数据库和内存中
                            ContentValues values = new ContentValues();
                            values.put("status", msg.getStatus()
                                    .ordinal());
                            messgeDao.updateMessage(msg.getId(), values);
                            newbean.status.setVisibility(View.VISIBLE);
                            newbean.acc.setVisibility(View.INVISIBLE);
                            newbean.rej.setVisibility(View.INVISIBLE);
                            newbean.status.setText("已拒绝");
                        }
                    });

                } catch (final Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScheduleUtils.getInstance().dismiss();
                            Toast.makeText(context, "拒绝失败: " + e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * 同意好友请求或者群申请
     *
     */
    private void acceptInvitation(final ViewHodlers newbean, final InviteMessage msg) {
        // Entered directly for group invitations, and from the server success listeners for friend
        // requests and group applications.
        ScheduleUtils.getInstance().initDialog(context, "正在同意...");
        new Thread(new Runnable() {
            public void run() {
                // 调用sdk的同意方法
                try {
                    // Three cases: no group id accepts a friend request; a "邀请" reason applies to
                    // join the inviter's group with reason "求加入-"; any other group message accepts
                    // the sender's application.
                    if(msg.getGroupId()==null){//代表好友请求
                        EMChatManager.getInstance().acceptInvitation(msg.getFrom());
                    }else if(msg.getReason().contains("邀请")){//同意好友的邀请
                        EMGroupManager.getInstance().applyJoinToGroup(msg.getGroupId(),"求加入-");
                    }else{//代表群申请
                        EMGroupManager.getInstance().acceptApplication(msg.getFrom(),msg.getGroupId());
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            ScheduleUtils.getInstance().dismiss();
                            // Set only after the SDK call returns without an exception; the
                            // ordinal is what gets stored.
                            msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                            // 更新到数据库和内存中
                            ContentValues values = new ContentValues();
                            values.put("status", msg.getStatus()
                                    .ordinal());
                            messgeDao.updateMessage(msg.getId(), values);
                            newbean.status.setVisibility(View.VISIBLE);
                            newbean.acc.setVisibility(View.INVISIBLE);
                            newbean.rej.setVisibility(View.INVISIBLE);
                            newbean.status.setText("已同意");
                            // Only the group-invitation branch also sends the acceptance message
                            // back to the inviter.
                            if(msg.getGroupId()!=null&&msg.getReason().contains("邀请")){
                                acceptGroupToServer(newbean,msg);
                            }
                        }
                    });
                } catch (final Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            ScheduleUtils.getInstance().dismiss();
                            Toast.makeText(context, "同意失败: " + e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 请求成为联系人后。再接受的时候需要再次告诉服务器
     * @param username
     * @param newbean
     * @param msg
     */
    private void acceptForServer(String username, final ViewHodlers newbean, final InviteMessage msg) {

        // Registers the friendship on the app server, with the current user as owner. The SDK
        // acceptance runs only when the reply carries data.
        String s = YzApplication.getInstance().unstallEasemobiName(username);

        HashMap<String, String> param = new HashMap<>();
        param.put("owner", SharedPreferencesUtils.getInstance().getUserId());
        param.put("friend", s);

        HttpVolleyRequest<BaseData> requestService = new HttpVolleyRequest<BaseData>(context);
        // No error listener is passed. If the request fails or the reply has null data, the row
        // stays pending.
        requestService.HttpVolleyRequestPost(Urls.COMMUNICATE_FRIEND_ADD, param,
                BaseData.class, null, successListener(newbean,msg), null);
    }
    private Response.Listener<BaseData> successListener(final ViewHodlers newbean, final InviteMessage msg) {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // A non-null data field is the only success test; the SDK acceptance happens only
                // after it.
                if (response.data!=null){
                    acceptInvitation(newbean,msg);
                }
            }
        };
    }
    private void acceptGroupForServer(String groupId, String userId ,final ViewHodlers newbean, final InviteMessage msg) {

        // Only the "easemob_" prefix is stripped here, unlike the "123" removal applied when the
        // row is bound.
        String s = userId.replace("easemob_","");

        HashMap<String, String> param = new HashMap<>();
        param.put("groupId", groupId);
        param.put("userId", s);

        HttpVolleyRequest<BaseData> requestService = new HttpVolleyRequest<BaseData>(context);
        // Adds the sender to the group on the app server first. The SDK acceptance follows in the
        // success listener.
        requestService.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_ADD_MENMBER, param,
                BaseData.class, null, successListenerGroup(newbean,msg), null);
    }
    private Response.Listener<BaseData> successListenerGroup(final ViewHodlers newbean, final InviteMessage msg) {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // The same data check as for friend requests; otherwise nothing changes on screen.
                if (response.data!=null){
                    acceptInvitation(newbean,msg);
                }
            }
        };
    }

    /**
     * Fetches the profile of a sender whose nickname is not cached; "admin" is never requested.
     * UserInfo.class is passed so the reply's data carries a userInfo entry.
     */
    private void getDetail(String userId, final TextView name, final ImageView face) {
        if(!userId.equals("admin")){
            HashMap<String, String> param = new HashMap<>();
            param.put("userId", userId);
            param.put("currUserId", SharedPreferencesUtils.getInstance().getUserId());

            HttpVolleyRequest<BaseData> requestService = new HttpVolleyRequest<BaseData>(context);
            requestService.HttpVolleyRequestPost(Urls.HOST + "person/getDetail", param,
                    BaseData.class, UserInfo.class, successListener_detial(face,name), null);
        }
    }
    /**
     * The views captured here may already be recycled for another row when the reply arrives: the
     * cache gets the entry by user id, the views only while their avatar is still tagged with it.
     */
    private Response.Listener<BaseData> successListener_detial(final ImageView face,final TextView name) {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                if (response.data != null&&response.data.userInfo!=null) {
                    UserInfo userInfo = response.data.userInfo;
                    if(userInfo!=null){
                        InfoCache.getInstance().addNameToCache(userInfo.id,userInfo.nickname);
                        InfoCache.getInstance().addHeadToCache(userInfo.id,userInfo.head);
                        // Compares the avatar's tag with the returned id before touching the
                        // views. If the view has been rebound to another user, only the cache is
                        // updated.
                        if(face.getTag().equals(userInfo.id)){
                            YzApplication.getInstance().setRoundNetworkImage(userInfo.head,face);
                            name.setText(userInfo.nickname);
                        }
                    }
                }
            }
        };
    }
}
