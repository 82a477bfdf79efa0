/*
 * A gift with its id, name, picture, coin price and exchange count. isExchange flags whether it is
 * affordable.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 礼品
 */
public class PresentBean implements Serializable {

	public String gift_id;
	public String gift_name;
	public String gift_pic;
	public int gift_coin;
	public int gift_exchange_nums;
	/** "0" 爱佑币足够兑换 */
	public String isExchange;
}
