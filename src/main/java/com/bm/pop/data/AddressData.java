package com.bm.pop.data;

/**
 * Address tables of the address wheels: PROVINCES[p], its cities CITIES[p][c] and their counties
 * COUNTIES[p][c][k].
 */
public class AddressData {

	public static final String[] PROVINCES = { "河北省", "广东省", "四川省", "江苏省" };

	public static final String[][] CITIES = {
			{ "石家庄市", "保定市" },
			{ "广州市", "深圳市", "珠海市" },
			{ "成都市", "绵阳市" },
			{ "南京市", "苏州市" } };

	/**
	 * Same order as CITIES: COUNTIES[p][c] lists the counties of CITIES[p][c], so the lengths must
	 * match.
	 */
	public static final String[][][] COUNTIES = {
			{ { "长安区", "桥西区", "新华区" }, { "竞秀区", "莲池区", "满城区" } },
			{ { "越秀区", "海珠区", "天河区" }, { "罗湖区", "福田区", "南山区" }, { "香洲区", "斗门区", "金湾区" } },
			{ { "锦江区", "青羊区", "武侯区" }, { "涪城区", "游仙区", "安州区" } },
			{ { "玄武区", "秦淮区", "鼓楼区" }, { "姑苏区", "虎丘区", "吴中区" } } };
}
