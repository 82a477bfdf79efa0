/*
 * Lists CommunicateGroupInfo groups, one row each with name, type name and id shown as a group
 * number. The group head image is loaded through YzApplication only when its URL is non-empty.
 * Rows are reused through ViewHolder lookups on the recycled view.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

public class HotQunAdapter extends BaseAdapter{
	private Context context;
	private List<CommunicateGroupInfo> list;
	
	public HotQunAdapter(Context context, List<CommunicateGroupInfo> list) {
		super();
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null==convertView){
			convertView=View.inflate(context, R.layout.hot_qun_item, null);
		}
		ImageView iv_qun_icon=ViewHolder.get(convertView, R.id.iv_qun_icon);
		TextView tv_qun_name=ViewHolder.get(convertView, R.id.tv_qun_name);
		TextView tv_qun_type=ViewHolder.get(convertView, R.id.tv_qun_type);
		TextView tv_qun_num=ViewHolder.get(convertView, R.id.tv_qun_num);
		
		tv_qun_name.setText(list.get(position).name);
		tv_qun_type.setText(list.get(position).groupTypeName);
		// The id is prefixed with a fixed label before display.
		tv_qun_num.setText("群号"+list.get(position).id);
		// With an empty head URL the image view is left untouched, so a recycled row keeps the
		// previous image.
		if(!TextUtils.isEmpty(list.get(position).head)){
			YzApplication.getInstance().setDelfaltNetworkImage(list.get(position).head, iv_qun_icon);
		}
		return convertView;
	}

}
