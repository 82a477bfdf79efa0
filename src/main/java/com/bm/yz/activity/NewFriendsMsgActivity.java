/*
 * Shows the saved invitation and verification messages in a list and lets the user clear them.
 * Messages come from InviteMessgeDao and are handed to NewFriendsMsgAdapter through initMesses.
 * Opening the screen resets the unread count on the "item_new_friends" contact that LoginActivity
 * puts in the application's contact list. refersh and refurshData reload from the DAO, and
 * deleteAll removes entries and then reloads.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.NewFriendsMsgAdapter;
import com.bm.yz.bean.InviteMessage;
import com.bm.yz.db.InviteMessgeDao;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 新朋友视图
 */
public class NewFriendsMsgActivity extends BaseActivity implements View.OnClickListener
{

	private ListView listView;
	private InviteMessgeDao dao;
	private List<InviteMessage> msgs;
	private NewFriendsMsgAdapter adapter;
	private List<String> megList;
	private ImageView newfriend_back;
	private TextView newfriend_title;
	private TextView newfriend_right;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.activity_new_friends_msg);
		initView();
	}

	/**
	 * Does nothing until initView has created the adapter, so it is safe to call before the screen
	 * is set up.
	 */
	public void refersh()
	{
		if (adapter != null)
		{
			refurshData();
		}
	}

	private void initView(){
		listView = (ListView) findViewById(R.id.list);
		newfriend_back = (ImageView)findViewById(R.id.ibt_top_back);
		newfriend_title = (TextView)findViewById(R.id.tv_center);
		newfriend_right = (TextView)findViewById(R.id.tv_right);
		newfriend_back.setVisibility(View.VISIBLE);
		newfriend_title.setVisibility(View.VISIBLE);
		newfriend_right.setVisibility(View.VISIBLE);
		newfriend_title.setText("验证消息");
		newfriend_right.setText("清空");
		newfriend_back.setImageResource(R.mipmap.ic_back);
		newfriend_right.setOnClickListener(this);
		newfriend_back.setOnClickListener(this);


		dao = new InviteMessgeDao(this);

		megList = new ArrayList<String>();

		msgs = dao.getMessagesList();

		// megList starts empty. The rows come from initMesses, not from this list.
		adapter = new NewFriendsMsgAdapter(this, 1, megList);
		// 设置adapter
		adapter.initMesses(msgs);
		listView.setAdapter(adapter);

		// Requires the application's contact list to contain "item_new_friends". Otherwise get
		// returns null and this call throws.
		YzApplication.getInstance().getContactList().get("item_new_friends").setUnreadMsgCount(0);

	}

	/**
	 * Queries the DAO again, rebuilds the adapter's data, and redraws the list.
	 */
	public void refurshData()
	{
		msgs = dao.getMessagesList();
		adapter.initMesses(msgs);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 移除重复数据
	 */
	public List<InviteMessage> removeDuplicate(List<InviteMessage> list)
	{
		// LinkedHashSet keeps the first occurrence of each message in its original order. Which
		// messages count as duplicates depends on how InviteMessage defines equals and hashCode.
		Set<InviteMessage> set = new LinkedHashSet<InviteMessage>();
		set.addAll(list);
		list.clear();
		list.addAll(set);
		return list;
	}

	/**
	 * 清空所有验证消息
	 */
	private void deleteAll()
	{
		// Uses the adapter's static list as the set of keys to delete, and points megList at that
		// same list. For each key, it deletes the key itself and the key with "123" in front.
		megList = NewFriendsMsgAdapter.list;
		InviteMessgeDao dao = new InviteMessgeDao(this);
		for (int i = 0; i < megList.size(); i++)
		{
			dao.deleteMessage(megList.get(i));
			dao.deleteMessage("123" + megList.get(i));
		}
		refurshData();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回键
			case R.id.ibt_top_back:
				finish();
				break;

			//清空键
			case R.id.tv_right:
				deleteAll();
				break;
		}
	}
}
