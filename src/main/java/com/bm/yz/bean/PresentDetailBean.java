/*
 * Wraps a gift's description, which is HTML text.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 礼品详情：介绍（HTML）
 */
public class PresentDetailBean implements Serializable {

	public String gift_desc;
}
