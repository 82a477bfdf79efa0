package com.bm.yz;

/**
 * 标签类型（帖子类型）
 */
public class Label {

	/** 校园 **/
	public static final int XUEXIAO = 1;
	/** 省份 **/
	public static final int SHENGF = 2;
	/** 城市 **/
	public static final int CHENGS = 3;
	/** 兴趣 **/
	public static final int XINGQ = 4;
	/** 行业 **/
	public static final int HANGYE = 5;
	/** 话题 **/
	public static final int HUATI = 6;
	/** 相机 **/
	public static final int XIANGJI = 1001;
	/** 相册 **/
	public static final int XIANGCE = 1002;
}
