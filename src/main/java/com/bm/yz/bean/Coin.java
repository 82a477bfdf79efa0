/*
 * Holds the coin balance as text, as the server sends it.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 爱佑币余额
 */
public class Coin implements Serializable {

	public String coin;
}
