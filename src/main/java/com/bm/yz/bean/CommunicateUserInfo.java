package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 送好友爱佑币的返回结果（页面不读取其内容）
 */
public class CommunicateUserInfo implements Serializable {
}
