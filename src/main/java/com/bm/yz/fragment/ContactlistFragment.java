/*
 * Shows the signed-in user's friends and chat groups as a two-section expandable list and lets the
 * user search them, view profiles and open chats. Each time the fragment starts it requests the
 * group list; only when that reply carries a list does it request the friend list. The friend
 * reply drops entries with no online state, counts friends whose state is "0", and sorts the rest
 * by initial letter. Both replies are pushed into the inner ExpandAdapter through setData and
 * notifyDataSetChanged. A search builds filtered copies for the adapter and leaves mFriendList and
 * mGroupList holding the full downloaded data.
 */
package com.bm.yz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.ChatActivity;
import com.bm.yz.activity.GroupInfoActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.discovery.SearchInterface;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.CharacterParser;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.PinyinComparator;
import com.bm.yz.utils.PinyinComprator2;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.constant.Urls;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactlistFragment extends Fragment implements OnClickListener,
		SearchInterface {

	private ExpandableListView mListView = null;
	private ExpandAdapter mAdapter = null;

	/**
	 * Section titles indexed by group position: 0 is the friend section, 1 the chat-group section,
	 * matching ExpandAdapter's fixed order.
	 */
	private String[] groupNames = new String[] { "我的好友", "我的群" };

	/**
	 * Full, sorted friend list; fillFriendData replaces this reference with a new sorted list, so
	 * the adapter is always handed the current reference through setData.
	 */
	private List<UserInfo> mFriendList = new ArrayList<UserInfo>();
	/**
	 * Full, sorted group list; fillGroupData likewise replaces this reference after sorting.
	 */
	private List<CommunicateGroupInfo> mGroupList = new ArrayList<CommunicateGroupInfo>();
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private PinyinComprator2 pinyinComparator2;

	private ImageView leftMenu;
	// 搜索框
	public TextView title;
	public View search;
	public TextView searchbar;
	private RelativeLayout rl_search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fr_contact_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because initAdapter uses mListView, which initView looks up.
		initView();
		initAdapter();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the lists are re-requested each time the user comes back to this
		// screen.
		downloadGroupsData();
	}

	/**
	 * 在线好友数
	 */
	private int count;

	private void initView() {
		title = (TextView) getView().findViewById(R.id.commite_title);
		search = getView().findViewById(R.id.commit_yy);
		searchbar = (TextView) getView().findViewById(R.id.commit_select);
		leftMenu = (ImageView) getView().findViewById(R.id.commite_back);
		rl_search = (RelativeLayout) getView().findViewById(R.id.rl_search);
		rl_search.setVisibility(View.VISIBLE);
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).resideMenu.openMenu(0);
			}
		});
		searchbar.setOnClickListener(this);
		title.setVisibility(View.GONE);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		pinyinComparator2 = new PinyinComprator2();
		mListView = (ExpandableListView) getView().findViewById(
				R.id.expandableListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// 不显示默认的分组箭头
		mListView.setGroupIndicator(null);
		rl_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((BaseActivity) getActivity()).showSearchDlg(
						ContactlistFragment.this, "请输入您要搜索的好友");
			}
		});
	}

	@Override
	public void onClick(View view) {
	}

	private void initAdapter() {
		mAdapter = new ExpandAdapter(getActivity(), mGroupList, mFriendList,
				groupNames);

		mListView.setAdapter(mAdapter);
		mListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		// Both sections start expanded; getGroupCount is always 2.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private void fillFriendData(List<UserInfo> cList) {
		List<UserInfo> mSortList = new ArrayList<UserInfo>();
		mSortList.addAll(cList);
		// Sort letter is the upper-cased first character of getSelling's result; for example a
		// result starting with "z" gives "Z", while a digit, a symbol or an empty result gives
		// "#".
		for (int i = 0; i < mSortList.size(); i++) {
			String name = mSortList.get(i).nickname;
			String pinyin = characterParser.getSelling(name);
			String sortString = "#";
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}

			if (sortString.matches("[A-Z]")) {
				mSortList.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				mSortList.get(i).setSortLetters("#");
			}
		}

		// Sorted before the reference swap and the adapter refresh, so the list never appears
		// unsorted.
		Collections.sort(mSortList, pinyinComparator);
		mFriendList = mSortList;
		// The online count is pushed together with the data so the header's "count/total" pair
		// stays consistent.
		mAdapter.setCount(count);
		mAdapter.setData(mGroupList, mFriendList);
		mAdapter.notifyDataSetChanged();
	}

	private void fillGroupData(List<CommunicateGroupInfo> cList) {
		List<CommunicateGroupInfo> mSortList = new ArrayList<CommunicateGroupInfo>();
		mSortList.addAll(cList);
		for (int i = 0; i < mSortList.size(); i++) {
			String name = mSortList.get(i).name;
			Logger.e("群名", mSortList.get(i).name);
			String pinyin = characterParser.getSelling(name);
			Logger.e("群名", pinyin);
			// 群名为空
			String sortString = "无";
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}

			if (sortString.matches("[A-Z]")) {
				mSortList.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				mSortList.get(i).setSortLetters("#");
			}

		}
		mGroupList = mSortList;
		// Unlike fillFriendData, this does not notify the adapter; the caller,
		// successListener_group, does that right after.
		Collections.sort(mGroupList, pinyinComparator2);

	}

	// 获取当前用户的群列表
	private void downloadGroupsData() {
		// Nothing is requested for a signed-out user, so the lists stay as they were.
		if (YzApplication.isLogin) {
			HashMap<String, String> param = new HashMap<String, String>();
			// Server-side operation code sent with the group-list request.
			param.put("operate", "1");
			param.put("userId", SharedPreferencesUtils.getInstance()
					.getUserId());
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
					getActivity());
			// The error listener is null, so a failed request leaves the lists unchanged and never
			// goes on to load friends.
			request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_LIST, param, BaseData.class,
					CommunicateGroupInfo.class, successListener_group(), null);
		}
	}

	private Response.Listener<BaseData> successListener_group() {
		return new Response.Listener<BaseData>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(BaseData response) {
				if (null != response.data) {
					if (null != response.data.list) {
						// Clearing and refilling mGroupList before fillGroupData makes the new
						// sorted list contain exactly this reply.
						mGroupList.clear();
						mGroupList.addAll(response.data.list);
						fillGroupData(mGroupList);
						mAdapter.setData(mGroupList, mFriendList);
						mAdapter.notifyDataSetChanged();
						// Friends are only requested after a group reply that has a list, so
						// friend data depends on the group call succeeding.
						downloadFriendsData();
					}
				}
			}
		};
	}

	// 获取当前用户的好友列表
	private void downloadFriendsData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				getActivity());
		request.HttpVolleyRequestPost(Urls.COMMUNICATE_FRIEND_LIST, param, BaseData.class, UserInfo.class,
				successListener_friend(), null);
	}

	private Response.Listener<BaseData> successListener_friend() {
		return new Response.Listener<BaseData>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(BaseData response) {
				if (null != response.data && null != response.data.list) {
					// The list and the count are reset only when the reply has a list; otherwise
					// the old friends and count stay in place.
					count = 0;
					mFriendList.clear();
					mFriendList.addAll(response.data.list);
				}
				if (null != response.data && null != response.data.list) {
					if (response.data.list.size() > 0) {
						// 去掉没有在线状态的好友并统计在线人数
						Iterator<UserInfo> iterator = mFriendList.iterator();
						// Iterator removal avoids a ConcurrentModificationException while
						// filtering in place. Example: states "0", "1" and "" leave two friends
						// with count 1, so the header shows "1/2".
						while (iterator.hasNext()) {
							UserInfo user = iterator.next();
							if (TextUtils.isEmpty(user.isOnline)
									|| user.isOnline.equals("null")) {
								iterator.remove();
								continue;
							}
							if (user.isOnline.equals("0")) {
								count++;
							}
						}
					}
					// Called even when the list is empty, so an empty reply clears the friend
					// section and shows "0/0".
					fillFriendData(mFriendList);
				}
			}
		};
	}

	// 搜索
	@Override
	public void search(String text) {
		// Fresh lists, so filtering never alters mFriendList or mGroupList and a later search
		// starts from the full data again.
		List<UserInfo> ulist = new ArrayList<UserInfo>();
		List<CommunicateGroupInfo> glist = new ArrayList<CommunicateGroupInfo>();
		ulist.clear();
		glist.clear();
		for (UserInfo bean : mFriendList) {
			// A friend matches if the text appears anywhere in the nickname, the name or the
			// non-empty note; each friend is added once because of the continue statements.
			if (bean.nickname.indexOf(text) > -1) {
				ulist.add(bean);
				continue;
			}
			if (bean.name.indexOf(text) > -1) {
				ulist.add(bean);
				continue;
			}
			if (!TextUtils.isEmpty(bean.fnote) && bean.fnote.indexOf(text) > -1) {
				ulist.add(bean);
				continue;
			}
		}
		for (CommunicateGroupInfo gbean : mGroupList) {
			// Groups only match when the name starts with the text, a stricter rule than the
			// substring match used for friends.
			if (gbean.name.startsWith(text)) {
				glist.add(gbean);
			}
		}
		// The online count is shown as 0 while search results are displayed; the next friend reply
		// restores it.
		mAdapter.setCount(0);
		mAdapter.setData(glist, ulist);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Feeds the two-section list: section 0 holds friend rows and section 1 holds chat-group rows.
	 * It only keeps references to the lists it is given and reads them again on every bind.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {
		private Activity activity;
		private List<UserInfo> friendlist = null;
		private List<CommunicateGroupInfo> grouplist = null;
		private String[] groupNames = null;
		/**
		 * Online-friend count shown in the friend header; it is separate from the fragment's own
		 * count and only changes through setCount.
		 */
		private int count;

		public ExpandAdapter(Activity activity,
				List<CommunicateGroupInfo> grouplist,
				List<UserInfo> friendlist, String[] groupName) {
			this.activity = activity;
			this.grouplist = grouplist;
			this.friendlist = friendlist;
			groupNames = groupName;
		}

		public void setCount(int count) {
			this.count = count;
		}

		/**
		 * Swaps list references without notifying; callers follow with notifyDataSetChanged.
		 */
		public void setData(List<CommunicateGroupInfo> grouplist,
				List<UserInfo> friendlist) {
			this.grouplist = grouplist;
			this.friendlist = friendlist;
		}

		@Override
		public int getGroupCount() {
			// Fixed at two sections, so an empty list still shows its header with no rows.
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int i = 0;
			if (groupPosition == 0) {
				i = friendlist.size();
			} else {
				i = grouplist.size();
			}
			return i;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Position 0 returns the whole friend list, any other position the group list.
			return groupPosition == 0 ? friendlist : grouplist;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupPosition == 0 ? friendlist.get(childPosition)
					: grouplist.get(childPosition);
		}

		@Override
		public View getGroupView(final int groupPosition,
				final boolean isExpanded, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(activity,
						R.layout.fr_contact_list_group_item, null);
			}
			final TextView mGroupName = ViewHolder.get(convertView,
					R.id.groupname);
			final TextView mFriendName = ViewHolder.get(convertView,
					R.id.friendname);
			final TextView mGroupCount = ViewHolder.get(convertView,
					R.id.groupcount);
			final TextView mGroupCounts = ViewHolder.get(convertView,
					R.id.groupcounts);

			mGroupName.setText(groupNames[groupPosition]);
			// When a section is collapsed, the friendname label is shown in place of groupname;
			// expanding swaps them back.
			if (1 == groupPosition) {
				mFriendName.setVisibility(View.GONE);
				mGroupCount.setVisibility(View.GONE);
				mGroupCounts.setVisibility(View.GONE);
				if (isExpanded) {
					mFriendName.setVisibility(View.GONE);
					mGroupName.setVisibility(View.VISIBLE);
				} else {
					mFriendName.setText("我的群");
					mFriendName.setVisibility(View.VISIBLE);
					mGroupName.setVisibility(View.GONE);

				}
			} else if (groupPosition == 0) {
				mFriendName.setVisibility(View.GONE);
				mFriendName.setText("我的好友");
				mGroupCount.setVisibility(View.VISIBLE);
				mGroupCounts.setVisibility(View.VISIBLE);
				// The header reads count then "/total", for example 3 online out of 10 friends
				// gives "3/10".
				mGroupCounts.setText("/"
						+ String.valueOf(friendlist.size()));
				mGroupCount.setText(count + "");
				if (isExpanded) {
					mFriendName.setVisibility(View.GONE);
					mGroupName.setVisibility(View.VISIBLE);
				} else {
					mFriendName.setVisibility(View.VISIBLE);
					mGroupName.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.fr_contact_list_child_item, null);
			}

			final SimpleDraweeView sdv_pic = ViewHolder.get(convertView,
					R.id.sdv_pic);
			final TextView mChildName = ViewHolder.get(convertView,
					R.id.item_name);
			final TextView mDetail = ViewHolder.get(convertView,
					R.id.item_detail);
			final TextView mStatus = ViewHolder
					.get(convertView, R.id.item_status);
			final RelativeLayout chat_list = ViewHolder.get(convertView,
					R.id.chat_list);

			if (groupPosition == 0) {
				sdv_pic.setImageURI(Uri.parse(friendlist.get(childPosition).head));
				// Row views are recycled, so the position is stored in the tag on each bind and
				// read back when clicked.
				sdv_pic.setTag(childPosition);
				sdv_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						int childPosition = (Integer) view.getTag();
						Intent intent = new Intent(getActivity(),
								PersonalInfoActivity.class);
						intent.putExtra("userId", friendlist.get(childPosition).id);
						getActivity().startActivity(intent);
					}
				});
				chat_list.setTag(childPosition);
				chat_list.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						int childPosition = (Integer) view.getTag();
						Intent intent = new Intent();
						intent.setClass(getActivity(), ChatActivity.class);
						// The friend id goes through YzApplication's installEasemobName before it
						// is passed to the chat screen as "userId".
						intent.putExtra(
								"userId",
								YzApplication.getInstance().installEasemobName(
										friendlist.get(childPosition).id));
						startActivity(intent);

					}
				});
				String fnote = "";
				// A non-empty note is shown in brackets before the nickname, e.g. note "A" and
				// nickname "B" give "(A)B".
				if (!TextUtils.isEmpty(friendlist.get(childPosition).fnote)) {
					fnote = "(" + friendlist.get(childPosition).fnote + ")";
				}
				mChildName.setText(fnote + friendlist.get(childPosition).nickname);
				mDetail.setText(friendlist.get(childPosition).word);
				// Only "0" shows as online; any other stored state shows as offline. Entries with
				// empty or "null" state never reach here, because the friend reply drops them.
				if (friendlist.get(childPosition).isOnline.equals("0")) {
					mStatus.setText("在线");
				} else {
					mStatus.setText("离线");
				}

			} else {
				sdv_pic.setTag(childPosition);
				sdv_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						int childPosition = (Integer) view.getTag();
						Intent intent = new Intent(getActivity(),
								GroupInfoActivity.class);
						intent.putExtra("groupId", grouplist.get(childPosition).id);
						getActivity().startActivity(intent);
					}
				});
				chat_list.setTag(childPosition);
				chat_list.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						int childPosition = (Integer) view.getTag();
						Intent intent = new Intent();
						intent.setClass(getActivity(), ChatActivity.class);
						// chatType 2 with a groupId opens the chat screen in group mode; it is
						// started for a result with request code 0.
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", grouplist.get(childPosition).id);
						startActivityForResult(intent, 0);
					}
				});
				sdv_pic.setImageURI(Uri.parse(grouplist.get(childPosition).head));
				mChildName
						.setText(grouplist.get(childPosition).name+"/"+grouplist.get(childPosition).groupTypeName);
				mDetail.setText(grouplist.get(childPosition).message);
				// createTime is parsed as a long and formatted by StringUtil.getDateFormLong; a
				// value that is not numeric makes parseLong throw NumberFormatException.
				mStatus.setText("发起于"
						+ StringUtil.getDateFormLong(Long
								.parseLong(grouplist.get(childPosition).createTime)));

			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are selectable, although the taps are handled by the click listeners on the
			// avatar and the row.
			return true;
		}
	}
}
