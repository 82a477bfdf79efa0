/*
 * Provides a 16-key on-screen keypad for typing a coin amount into a PasteEditText and sending it
 * as a gift to a friend or a group. Key presses append to a private text buffer that is copied
 * into the field. The last key checks the amount against the coin balance and calls giveIt. setIt
 * must run before that key is tapped, since its handler toggles the `more` and `send` views that
 * setIt stores. giveIt builds the POST parameters from num and the id, and the success listener
 * rewrites the field with a message.
 */
package com.bm.yz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.bean.CommunicateUserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.CommonUtils;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.view.PasteEditText;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends BaseAdapter{
	private List<String> list=new ArrayList<String>();
	private Context context;
	private PasteEditText et;
	private View send;
	private Button more;
	/**
	 * Buffer of typed keys; it, not the field's current content, is what the next key press writes
	 * back.
	 */
	private String text="";
	private String id;
	/**
	 * In giveIt, 1 selects a friend gift and 0 a group gift.
	 */
	private int num;
	private LinearLayout love;
	/**
	 * Balance string, parsed only when the last key is tapped.
	 */
	private String coin;
	public GridViewAdapter(Context co,PasteEditText pet,String id,LinearLayout love,int num,String sCoin){
		context=co;
		et=pet;
		this.id=id;
		this.love=love;
		this.num=num;
		coin=sCoin;
		// keys is already filled here because field initializers run before the constructor body.
		for(int i=0;i<keys.length;i++){
			list.add(keys[i]);
		}
		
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
	/**
	 * Positions 3, 7, 12 and 14 only get black text and no handler of their own; 11 acts as
	 * backspace; 15 confirms.
	 */
	private String []keys={"1","2","3","-","4","5","6","|","7","8","9","×",",","0",".","完成"};
	@SuppressLint("NewApi")
	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {		
		if(null==convertView){
			convertView=View.inflate(context,R.layout.chat_linetv, null);
		}
		TextView tv=ViewHolder.get(convertView, R.id.uc_tv);
		ViewGroup.LayoutParams p =tv.getLayoutParams();
		p.width=CommonUtils.dip2px(context, 89);
		tv.setLayoutParams(p);
		tv.setText(list.get(position));
		if (position==3||position==7||position==12||position==14) {
			tv.setTextColor(Color.BLACK);
		}else if (position==15) {
			tv.setOnClickListener(new TextView.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						// A non-numeric balance or field, including an empty field, throws and
						// lands in the catch that shows an error toast.
						int left=Integer.parseInt(coin);
						int amount=Integer.parseInt(et.getText().toString());
						// Example: balance "50", field "20" swaps the views and sends 20; field
						// "80" shows the too-many-coins toast instead.
						if(left>=amount){
							more.setVisibility(View.GONE);
							send.setVisibility(View.VISIBLE);
							if(amount>0){
								giveIt(num);
							}else{
								Toast.makeText(context, "爱佑币要大于0", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(context, "您奉献的爱佑币数值大于剩余爱佑币，请重新输入", Toast.LENGTH_LONG).show();
						}
						// The love panel is hidden after any input that parses, whether or not a
						// gift was sent.
						love.setVisibility(View.GONE);
					} catch (Exception e) {
						Toast.makeText(context, "输入不合法", Toast.LENGTH_SHORT).show();
					}					
				}
			});
		}else {
			tv.setOnClickListener(new TextView.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Backspace drops the last character, so "123" becomes "12"; an empty buffer
					// stays empty.
					if (position==11) {
						if (text.length()>=1) {
							text=text.substring(0, text.length()-1);
						}else {
							text="";
						}					
					}else {
						text=text+list.get(position);
					}
					et.setText(text);
					et.setSelection(text.length());
				}
			});
		}
		return convertView;
	}
	public void giveIt(int num){
		String url="";
		HashMap<String, String> param = new HashMap<String, String>();
		Class<?> cls = 	null;
		// Strips the "easemob_" prefix and stores the result back in id.
		id = id.replace("easemob_", "");
		// Any num other than 1 or 0 leaves url empty and cls null.
		switch (num) {
		case 1:
			param.put("friendId", id);
			url=Urls.GIVE_FRIEND;			
			cls = CommunicateUserInfo.class;		
			break;
		case 0:	
			param.put("groupId", id);
			url=Urls.GIVE_GROUP;
			cls = CommunicateGroupInfo.class;					
			break;

		default:
			break;
		}
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		String myCoin;
		// An empty field is sent as coin "0".
		if(et.getText().toString().equals("")){
			myCoin = "0";
		}else{
			myCoin=et.getText().toString();
		}
		param.put("coin", myCoin);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				context);
		request.HttpVolleyRequestPost(url, param,
				BaseData.class, cls,
				successListener(et), null);
	}
	private Response.Listener<BaseData> successListener(final PasteEditText et) {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				Toast.makeText(context, "奉献成功", Toast.LENGTH_SHORT).show();
				try {
					String num=et.getText().toString();
					// On success the field is replaced with the user's nickname followed by a
					// message containing the amount.
					et.setText(SharedPreferencesUtils.getInstance().getNick()+"奉献出"+num+"爱佑币");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
public void setIt(View but,Button bt){
	more=bt;
	send=but;
	more.setVisibility(View.VISIBLE);
	send.setVisibility(View.GONE);
}
}
