/*
 * One top-up record: display text plus type and status codes as strings.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 充值记录：type 0 为支付宝交易（status 1 成功），其它为爱佑币收支
 */
public class RecharageHistoryBean implements Serializable {

	public String content;
	public String type;
	public String status;
}
