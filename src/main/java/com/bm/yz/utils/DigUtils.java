/*
 * Builds and at once shows one of several dialogs in the MyDialog style, with the constructor
 * deciding the layout: a title with two buttons, a list to pick from, a two-row gender choice, a
 * friend remark editor that posts to the server, or a top-up amount entry passed to Billing.
 * Callers then adjust the shown dialog through the setters. The list variant shows no rows until
 * setListAdpter runs, and setListItems switches which text each row shows.
 */
package com.bm.yz.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.ListString;
import com.bm.yz.constant.Urls;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;

import java.util.HashMap;
import java.util.List;

import billing.Billing;

/**
 * 自定义对话框：提示框、列表选择框、性别选择框、好友备注框、充值框，创建时即显示
 */
public class DigUtils {

	/** 列表项显示的内容 */
	private static final int SHOW_NAME = 0, SHOW_YEAR = 1, SHOW_PRONAME = 2;

	private Context context;
	private Dialog dialog;
	private List<ListString> list;
	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * The ListString field each row shows; getView reads it on every call, so changing it and
	 * notifying the adapter relabels the rows.
	 */
	private int shown = SHOW_YEAR;

	/** 提示框：标题和确定、取消按钮 */
	public DigUtils(Context context) {
		this.context = context;
		show(R.layout.dialog_one);
	}

	/** 列表选择框，显示各项的年份；setListItems() 后显示名称 */
	public DigUtils(Context context, List<ListString> list) {
		this.context = context;
		this.list = list;
		show(R.layout.dialog_three);
		// Only the list constructors set listView, so the list setters need a dialog built by one
		// of them.
		listView = (ListView) dialog.findViewById(R.id.dialog_three_lv);
	}

	/** type 0：图片来源选择框，向 list 加入拍照（第 0 项）和相册（第 1 项） */
	public DigUtils(Context context, List<ListString> list, int type) {
		// Items are appended to the caller's own list, so it grows by two on every construction
		// with type 0 and its rows show names; any other type leaves the list unchanged and the
		// rows showing years.
		this(context, list);
		if (type == 0) {
			list.add(item("拍照"));
			list.add(item("相册"));
			shown = SHOW_NAME;
		}
	}

	/** 性别选择框：imgs 是男、女两行的选中标记图片 */
	public DigUtils(Context context, int[] imgs) {
		this.context = context;
		show(R.layout.dialog_two);
		((ImageView) dialog.findViewById(R.id.alerdig_two_Iv1)).setImageResource(imgs[0]);
		((ImageView) dialog.findViewById(R.id.alerdig_two_Iv2)).setImageResource(imgs[1]);
	}

	/** 好友备注框：把备注提交给服务器，成功后写回 mark */
	public DigUtils(Context context, final TextView mark, final String userId) {
		this.context = context;
		show(R.layout.dialog_motify);
		final EditText note = (EditText) dialog.findViewById(R.id.et_remarks);
		// Starts from the remark currently displayed.
		note.setText(mark.getText());
		dialog.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.findViewById(R.id.tv_queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a remark of only spaces is sent as empty.
				final String fnote = note.getText().toString().trim();
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("userId", userId);
				// userId is the id passed in, and currId is the signed-in user's id from
				// preferences.
				param.put("currId", SharedPreferencesUtils.getInstance().getUserId());
				param.put("fnote", fnote);
				HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(DigUtils.this.context);
				// The element class is null because this reply carries no list; the mark and the
				// dialog change only on success, and failures are shown by HttpVolleyRequest.
				request.HttpVolleyRequestPost(Urls.UPDATEFNOTE, param, BaseData.class, null, new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData response) {
						mark.setText(fnote);
						Toast.makeText(DigUtils.this.context, "修改成功", Toast.LENGTH_SHORT).show();
						dismiss();
					}
				}, null);
			}
		});
	}

	/** type 2：充值框，输入充值金额（元），确定后交给支付 */
	public DigUtils(final Context context, int type) {
		this.context = context;
		show(R.layout.lovemoney_keycontent);
		final EditText money = (EditText) dialog.findViewById(R.id.et_money);
		dialog.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.findViewById(R.id.tv_queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = money.getText().toString().trim();
				// Empty input keeps the dialog open and shows a prompt.
				if (TextUtils.isEmpty(amount)) {
					Toast.makeText(context, "请输入充值金额", Toast.LENGTH_SHORT).show();
					return;
				}
				// The amount is read as a whole number of yuan, and the dialog closes whatever
				// result the callback reports.
				Billing.pay(context.getString(R.string.chongzhi), Integer.parseInt(amount), new Billing.Callback() {
					@Override
					public void onResult(boolean paid) {
						Toast.makeText(context, paid ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT).show();
						dismiss();
					}
				});
			}
		});
	}

	/**
	 * Every constructor calls this first, so the dialog is already visible, and never null, by the
	 * time any setter runs.
	 */
	private void show(int layout) {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(layout);
		dialog.show();
	}

	private static ListString item(String name) {
		ListString item = new ListString();
		item.name = name;
		return item;
	}

	public void setTitle(String title) {
		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
	}

	public void setTitle(int title) {
		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
	}

	/**
	 * Replaces any listener the remark or top-up constructor put on this button.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		TextView button = (TextView) dialog.findViewById(R.id.tv_queding);
		button.setText(text);
		button.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		TextView button = (TextView) dialog.findViewById(R.id.tv_quxiao);
		button.setText(text);
		button.setOnClickListener(listener);
	}

	/** 性别选择框的男一行 */
	public void setLl1(View.OnClickListener listener) {
		dialog.findViewById(R.id.alerdig_two_ll1).setOnClickListener(listener);
	}

	/** 性别选择框的女一行 */
	public void setLl2(View.OnClickListener listener) {
		dialog.findViewById(R.id.alerdig_two_ll2).setOnClickListener(listener);
	}

	/**
	 * A row is inflated only when no view is offered for reuse, and its text comes from the field
	 * chosen by shown: name, proName, or otherwise year.
	 */
	public void setListAdpter() {
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(context, R.layout.user_line, null);
				}
				ListString item = list.get(position);
				((TextView) convertView.findViewById(R.id.user_line_tv))
						.setText(shown == SHOW_NAME ? item.name : shown == SHOW_PRONAME ? item.proName : item.year);
				return convertView;
			}
		};
		listView.setAdapter(adapter);
	}

	/** 列表项显示名称（学院等） */
	public void setListItems() {
		// Needs setListAdpter to have run first, since it notifies the adapter built there.
		shown = SHOW_PRONAME;
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
