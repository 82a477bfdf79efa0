/*
 * A picture reference that holds only its url string.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 图片
 */
public class PicBean implements Serializable {

	public String url;
}
