/*
 * One wallet entry: text, status and amount as strings, and a millisecond timestamp.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 钱包记录：内容、状态、数额、时间（毫秒）
 */
public class WalletRecord implements Serializable {

	public String content;
	public String status;
	public String result;
	public long createTime;
}
