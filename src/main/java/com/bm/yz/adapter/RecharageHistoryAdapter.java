/*
 * Shows each recharge history entry's content text. For entries of type "0" it also shows a
 * success or failure label taken from the status field.
 */
package com.bm.yz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.bean.RecharageHistoryBean;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

public class RecharageHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<RecharageHistoryBean> recharageHistoryBeans;
	
	public RecharageHistoryAdapter(Context context,List<RecharageHistoryBean> recharageHistoryBeans) {
		this.context = context;
		this.recharageHistoryBeans = recharageHistoryBeans;
	}
	
	@Override
	public int getCount() {
		// Both branches give the list size; a null list throws.
		return recharageHistoryBeans.size()==0?0:recharageHistoryBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return recharageHistoryBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lv_recharage_history_item, null);
		}
		TextView tv_recharage_history_content = ViewHolder.get(convertView, R.id.tv_recharage_history_content);
		TextView tv_recharage_history_statue = ViewHolder.get(convertView, R.id.tv_recharage_history_statue);
		RecharageHistoryBean recharageHistoryBean = recharageHistoryBeans.get(position);
		tv_recharage_history_content.setText(recharageHistoryBean.content);
		// Type "0" shows a success or failure label; other types hide it. A null type or status
		// throws.
		if (recharageHistoryBean.type.equals("0")) {
			tv_recharage_history_statue.setVisibility(View.VISIBLE);
			// Only status "1" counts as success; every other value shows the failure text.
			if (recharageHistoryBean.status.equals("1")) {
				tv_recharage_history_statue.setText("交易成功");
			}else {
				tv_recharage_history_statue.setText("交易失败");
			}
		}else {
			// INVISIBLE rather than GONE, so the label keeps its space and rows keep the same
			// layout.
			tv_recharage_history_statue.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
