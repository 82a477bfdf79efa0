/*
 * Wraps a single signature string as sent by the server.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 个人签名
 */
public class Word implements Serializable {

	public String word;
}
