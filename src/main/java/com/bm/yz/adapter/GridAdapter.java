/*
 * Drives a grid of tappable text cells built from ListString items and acts as a picker whose
 * result travels back through the supplied Intent. getView sizes each cell by `from` and attaches
 * a click handler. That handler writes the tapped item's text and id into the Intent under keys
 * chosen by `from`. It then either toggles a selection flag, finishes the host Activity with that
 * Intent as result, or starts another screen. In multi-select mode the `right` view gathers every
 * flagged item into comma-joined id and name strings for setLove. The `no` extra, read from the
 * same Intent, picks among these endings.
 */
package com.bm.yz.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.activity.GroupSearchResultActivity;
import com.bm.yz.activity.UserChoiceActivity;
import com.bm.yz.bean.ListString;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.utils.CommonUtils;

import java.util.List;

public class GridAdapter extends BaseAdapter {

	private Context context;
	private List<ListString> list;
	private int from;
	/**
	 * Per-position selection flags, indexed in step with list; only the second constructor sets
	 * it.
	 */
	public boolean[] status;
	private TextView right;
	/**
	 * lovename and ids are built up as comma-joined strings by the `right` handler and then read
	 * by the fallback branch of the cell click.
	 */
	private String lovename = "";
	private String ids = "";
	/**
	 * Receives every extra written here and is the Intent handed back through setResult.
	 */
	private Intent intt;
	private Activity ac;
	/**
	 * Copied from the Intent's "no" extra on each getView, -1 when absent.
	 */
	private int no;
	/**
	 * type and typeId are remembered from a `from` value of 6 for getIt to forward.
	 */
	private String type;
	private String typeId;

	/**
	 * Ignores its ImageView argument, leaving `right` and `status` unset, so no confirm handler is
	 * ever attached.
	 */
	public GridAdapter(Context context, int from, List<ListString> list,
			Intent intent, ImageView right) {
		this.list = list;
		this.from = from;
		this.context = context;
		this.intt = intent;
	}

	public GridAdapter(Context context, int from, List<ListString> list,
			Intent intent, TextView right, boolean[] status) {
		this.list = list;
		this.right = right;
		this.from = from;
		this.context = context;
		this.intt = intent;
		this.status = status;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The context is cast to Activity because the handlers call setResult, finish and
		// startActivity on it.
		ac = (Activity) context;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.user_linetv, null);
		}
		final TextView tv = (TextView) convertView.findViewById(R.id.uc_tv);
		ViewGroup.LayoutParams p = tv.getLayoutParams();
		// XUEXIAO cells are 150dp wide; every other mode uses 90dp.
		switch (from) {
		case Label.XUEXIAO:
			p.width = CommonUtils.dip2px(context, 150);
			break;

		default:
			p.width = CommonUtils.dip2px(context, 90);
			break;
		}
		tv.setLayoutParams(p);
		// Text falls back from name to interest to proName; if all are null the text is not set,
		// so a recycled cell keeps its old text.
		if (list.get(position).name != null) {
			tv.setText(list.get(position).name);
		}else if (list.get(position).interest != null) {
			tv.setText(list.get(position).interest);
		} else if (list.get(position).proName != null) {
			tv.setText(list.get(position).proName);
		}
		no = intt.getIntExtra("no", -1);
		// The position tag lets the click handler read the index back from the view.
		tv.setTag(position);
		if (from == Label.XINGQ) {
			if (status[position]) {
				tv.setBackgroundResource(R.mipmap.down);
			} else {
				tv.setBackgroundResource(R.mipmap.up);
			}
		}
		// The confirm listener is replaced on every getView; each copy does the same work.
		if (right != null) {
			right.setOnClickListener(new TextView.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: flags {true, false, true} with ids "4", "5", "9" give ",4,9",
					// trimmed to "4,9".
					for (int i = 0; i < list.size(); i++) {
						if (status[i]) {
							ids = ids + "," + list.get(i).id;
							lovename = lovename + "," + list.get(i).interest;
						}
					}
					// With nothing selected ids stays empty, so no leading comma is cut.
					if (ids.length() > 1) {
						ids = ids.substring(1, ids.length());
						lovename = lovename.substring(1, lovename.length());
					}
					setLove(ids, lovename);
				}
			});
		}
		tv.setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				int p = (Integer) v.getTag();
				switch (from) {
				case Label.XUEXIAO:
					intt.putExtra("school", tv.getText().toString());
					intt.putExtra("schoolId", list.get(position).id);
					break;
				case Label.SHENGF:// 省
					intt.putExtra("sheng", tv.getText().toString());
					intt.putExtra("shengId", list.get(position).id);
					// Province name and id also go to shared preferences, where sendIt reads
					// "proinceId".
					SharedPreferencesUtils.getInstance().saveInfo("address", tv.getText().toString());
					SharedPreferencesUtils.getInstance().saveInfo("proinceId", list.get(position).id);
					break;
				case Label.CHENGS:// 市
					intt.putExtra("city", tv.getText().toString());
					intt.putExtra("cityId", list.get(position).id);
					break;
				case Label.HANGYE: // 行业
					intt.putExtra("hang", tv.getText().toString());
					intt.putExtra("hangId", list.get(position).id);
					break;
				case 6:
					intt.putExtra("typesId", list.get(position).id);
					intt.putExtra("types", tv.getText().toString());
					type=tv.getText().toString();
					typeId=list.get(position).id;
					break;
				}
				// XINGQ toggles the flag; 6 goes to setType; no == 3 opens the city picker;
				// otherwise the gathered strings are returned as the result.
				if (from == Label.XINGQ) {
					status[p] = !status[p];
				} else if (from == 6) {
					setType(intt);
				} else if(no == 3){
					sendIt();
				} else {
					intt.putExtra("typesId", ids);
					intt.putExtra("types", lovename);
					ac.setResult(from, intt);
					ac.finish();
				}
				// Redraws so a toggled cell's background image changes.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private void setType(Intent intt) {
		// For no == 4001 the Intent is returned at once; otherwise getIt decides.
		if(no==4001){
			ac.setResult(from, intt);
			ac.finish();		
		}else{
		getIt();
		}
	}

	private void setLove(String loveIds, String loveNames) {
		intt.putExtra("loveId", loveIds);
		intt.putExtra("love", loveNames);
			// For no == 121 getIt runs; otherwise the Intent with loveId and love is returned.
			if (no == 121) {
				getIt();
			} else {
				ac.setResult(from, intt);
				ac.finish();
			}
	}

	private void getIt() {
		// GroupSearchResultActivity is opened only when type is longer than one character; the
		// activity finishes either way.
		if(type!=null&&type.length()>1){
			Intent intent = new Intent(context, GroupSearchResultActivity.class);
			intent.putExtra("types", type);
			intent.putExtra("typeId", typeId);
			intent.putExtra("from", 121);
			ac.startActivity(intent);
		}
		ac.finish();
	}
	private void sendIt() {
		Intent intent = new Intent(context, UserChoiceActivity.class);
		intent.setClass(context, UserChoiceActivity.class);
		intent.putExtra("from", Label.CHENGS);
		intent.putExtra("shengId", SharedPreferencesUtils.getInstance().getInfo("proinceId"));
		// The current activity is not finished, so the city result comes back to it under request
		// code 1003.
		ac.startActivityForResult(intent, 1003);
	}
}
