/*
 * Builds a slide-out menu in which each item opens one content fragment, and listens to the chat
 * SDK for contact and group events while the user is logged in. setUpMenu fills two parallel
 * lists, menu items and fragment classes, in the same order, so a clicked item's index in one
 * picks the fragment class in the other; the first section is shown at start. Contact additions
 * and deletions update the application's shared contact map and persist it. Invitations and
 * replies to group applications are stored as invite messages and raise the unread count of the
 * new-friends entry. An intent flagged conflict, whether at creation or delivered later, marks the
 * user logged out and offers a way back to login.
 */
package com.bm.yz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bm.special.residemenu.ResideMenu;
import com.bm.special.residemenu.ResideMenuInfo;
import com.bm.special.residemenu.ResideMenuItem;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.InviteMessage;
import com.bm.yz.bean.User;
import com.bm.yz.constant.Constant;
import com.bm.yz.db.InviteMessgeDao;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.db.UserDao;
import com.bm.yz.discovery.DiscoveryFragment;
import com.bm.yz.fragment.AddFriendFragment_6;
import com.bm.yz.fragment.ChartFragment_6;
import com.bm.yz.fragment.ChatAllHistoryFragment;
import com.bm.yz.fragment.ContactlistFragment;
import com.bm.yz.fragment.JoinGroupFragment;
import com.bm.yz.fragment.NewGroupFragment_6;
import com.bm.yz.fragment.NoteHomeFragment;
import com.bm.yz.fragment.SettingFragment;
import com.bm.yz.helpother.HelpOtherFragment_6;
import com.bm.yz.personal.UserCenterFragment_6;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页面：侧滑菜单切换各个版块
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public ResideMenu resideMenu;
	/** 活动列表排序方式 */
	public String orderBy = "0";
	private ResideMenuInfo resideMenuInfo;
	/**
	 * Kept index-aligned with sections: addSection appends to both lists at once, and onClick
	 * relies on an item having the same position in each.
	 */
	private List<ResideMenuItem> menuItems = new ArrayList<ResideMenuItem>();
	private List<Class<? extends Fragment>> sections = new ArrayList<Class<? extends Fragment>>();
	/**
	 * Created once per activity, so the same instances are registered in onResume and removed in
	 * onDestroy.
	 */
	private MyContactListener contactListener = new MyContactListener();
	private MyGroupChangeListener groupChangeListener = new MyGroupChangeListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_main);
		setUpMenu();
		// Guards against an empty section list, where get(0) would throw.
		if (!sections.isEmpty()) {
			changeFragment(0);
		}
		showConflict(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Also checked here, so a conflict intent delivered to an instance that is already running
		// still shows the dialog.
		showConflict(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (YzApplication.isLogin) {
			// When logged in, the header shows the saved avatar and nickname. When logged out, it
			// shows a default avatar with a login/register prompt, and onClick then opens the
			// login screen.
			resideMenuInfo.setHead(SharedPreferencesUtils.getInstance().getHead(), SharedPreferencesUtils.getInstance().getNick());
			// 登录期间接收好友请求、入群申请及答复
			EMContactManager.getInstance().setContactListener(contactListener);
			// Registration is repeated on every resume while logged in, always with the same two
			// listener objects.
			EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
		} else {
			resideMenuInfo.setHead(R.mipmap.default_avatar, "登录/注册");
		}
	}

	@Override
	protected void onDestroy() {
		// Both listeners are detached before the activity is destroyed, so SDK callbacks stop
		// reaching it.
		EMContactManager.getInstance().removeContactListener();
		EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
		super.onDestroy();
	}

	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		resideMenuInfo = new ResideMenuInfo(this);
		resideMenuInfo.setOnClickListener(this);
		resideMenu.setMenuInfo(resideMenuInfo);
		// The order of these calls fixes the menu order and the index each item maps to. The first
		// section, Discovery, is the one onCreate shows.
		addSection(R.mipmap.main_fx, R.string.discovery_title, DiscoveryFragment.class);
		addSection(R.mipmap.main_hz, R.string.help_other, HelpOtherFragment_6.class);
		addSection(R.mipmap.main_jl, R.string.jiaoliu, NewGroupFragment_6.class);
		addSection(R.mipmap.ic_msg_unselect, R.string.xiaoxi, ChatAllHistoryFragment.class);
		addSection(R.mipmap.ic_friend_unselect, R.string.lianxiren, ContactlistFragment.class);
		addSection(R.mipmap.ic_addfriend_unselect, R.string.addfriend, AddFriendFragment_6.class);
		addSection(R.mipmap.ic_addgroup_unselect, R.string.joingroup, JoinGroupFragment.class);
		addSection(R.mipmap.main_ph, R.string.paihangbang, ChartFragment_6.class);
		addSection(R.mipmap.ic_notice, R.string.gonggao, NoteHomeFragment.class);
		addSection(R.mipmap.main_zx, R.string.gerenzhongxin, UserCenterFragment_6.class);
		addSection(R.mipmap.main_sz, R.string.shezhi, SettingFragment.class);
	}

	/** 添加一个版块到菜单 */
	private void addSection(int icon, int title, Class<? extends Fragment> section) {
		ResideMenuItem item = new ResideMenuItem(this, icon, title);
		item.setOnClickListener(this);
		resideMenu.addMenuItem(item);
		menuItems.add(item);
		sections.add(section);
	}

	private void changeFragment(int index) {
		try {
			// A new fragment is created by reflection on every switch, so a section keeps no state
			// between visits. newInstance needs an accessible no-argument constructor.
			getSupportFragmentManager().beginTransaction().replace(R.id.content, sections.get(index).newInstance()).commit();
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked, so they surface instead of being
			// swallowed.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClick(View v) {
		// The header is compared by identity. It is not in menuItems, so it must be handled before
		// indexOf, which would return -1 for it.
		if (v == resideMenuInfo) {
			if (!YzApplication.isLogin) {
				startActivity(new Intent(this, LoginRegistActivty.class));
			}
			return;
		}
		// indexOf gives the clicked item's position, which is also its fragment's position in
		// sections.
		changeFragment(menuItems.indexOf(v));
		resideMenu.closeMenu();
	}

	/** 账号在别处登录时提示 */
	private void showConflict(Intent intent) {
		if (intent.getBooleanExtra("conflict", false)) {
			// The login flag is cleared at once, before the dialog is answered, not when the user
			// confirms it.
			YzApplication.isLogin = false;
			new AlertDialog.Builder(this).setMessage(R.string.connect_conflict).setPositiveButton(R.string.ok_f, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On confirm, the application-level logout runs before the login screen is
					// started.
					YzApplication.getInstance().logout();
					startActivity(new Intent(MainActivity.this, LoginRegistActivty.class));
				}
			}).show();
		}
	}

	/** 记下一条验证消息，"申请与通知"的未读数加一 */
	private void saveInviteMessage(String from, String reason, String groupId, String groupName, InviteMessage.InviteMesageStatus status) {
		InviteMessage msg = new InviteMessage();
		msg.setFrom(from);
		// A null reason, as passed for agree and refuse events, is stored as an empty string.
		msg.setReason(reason == null ? "" : reason);
		msg.setTime(System.currentTimeMillis());
		msg.setGroupId(groupId);
		msg.setGroupName(groupName);
		msg.setStatus(status);
		new InviteMessgeDao(this).saveMessage(msg);
		// The unread counter lives on the in-memory User stored under the new-friends key. If that
		// entry is missing, only the message is saved.
		User newFriends = YzApplication.getInstance().getContactList().get(Constant.NEW_FRIENDS_USERNAME);
		if (newFriends != null) {
			newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
		}
	}

	private class MyContactListener implements EMContactListener {

		@Override
		public void onContactAdded(List<String> usernames) {
			// The shared contact map is updated in place, and then the whole map, not just the new
			// names, is written through UserDao. A name that is already present is replaced by a
			// bare User holding only the username.
			Map<String, User> contacts = YzApplication.getInstance().getContactList();
			for (String username : usernames) {
				User user = new User();
				user.setUsername(username);
				contacts.put(username, user);
			}
			new UserDao(MainActivity.this).saveContactList(new ArrayList<User>(contacts.values()));
		}

		@Override
		public void onContactDeleted(List<String> usernames) {
			Map<String, User> contacts = YzApplication.getInstance().getContactList();
			for (String username : usernames) {
				contacts.remove(username);
				// The conversation of each removed contact is deleted as well.
				EMChatManager.getInstance().deleteConversation(username);
			}
			new UserDao(MainActivity.this).saveContactList(new ArrayList<User>(contacts.values()));
		}

		@Override
		public void onContactInvited(String username, String reason) {
			saveInviteMessage(username, reason, null, null, InviteMessage.InviteMesageStatus.BEINVITEED);
		}

		@Override
		public void onContactAgreed(String username) {
			saveInviteMessage(username, null, null, null, InviteMessage.InviteMesageStatus.BEAGREED);
		}

		@Override
		public void onContactRefused(String username) {
			saveInviteMessage(username, null, null, null, InviteMessage.InviteMesageStatus.BEREFUSED);
		}
	}

	private class MyGroupChangeListener implements GroupChangeListener {

		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
			// Group events record the applicant, accepter or decliner as the sender, together with
			// the group id and name. Accept and decline reuse BEAGREED and BEREFUSED, the same
			// statuses as contact replies.
			saveInviteMessage(applyer, reason, groupId, groupName, InviteMessage.InviteMesageStatus.BEAPPLYED);
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {
			saveInviteMessage(accepter, null, groupId, groupName, InviteMessage.InviteMesageStatus.BEAGREED);
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
			saveInviteMessage(decliner, reason, groupId, groupName, InviteMessage.InviteMesageStatus.BEREFUSED);
		}

		/**
		 * Group destruction is ignored here.
		 */
		@Override
		public void onGroupDestroy(String groupId, String groupName) {
		}
	}
}
