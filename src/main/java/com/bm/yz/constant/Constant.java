/*
 * Holds the app-wide constants: icon tables indexed by status and task-type codes, the sex labels,
 * the chat message attribute keys, the storage paths, the preferences name, the page size and the
 * codes for where to go after login.
 */
package com.bm.yz.constant;

import com.bm.yz.R;

/**
 * 常量表
 */
public class Constant {

    /**
     * Indexed by a status code from 0 to 5. Index 3 holds 0 rather than an icon, and indices 4 and
     * 5 share one icon. A code outside 0–5 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] types = {
            R.mipmap.icon_wait, //待审核
            R.mipmap.ic_received,  //已采纳
            R.mipmap.ic_need_review,  //待评价
            0,
            R.mipmap.ic_failure,  //被拒绝
            R.mipmap.ic_failure,  //失败
    };

    //性别 0	不限，1	男,2	女
    public static final String[] SEX = {
            "不限", "男", "女"
    };
    //任务类型 0授课1活动2租赁3出售4合并5运送6相约7切磋
    public static final int[] TASKTYPE = {
            R.mipmap.ic_type1, //授课
            R.mipmap.ic_type2, //活动
            R.mipmap.ic_type3,  //租赁
            R.mipmap.ic_type4,  //出售
            R.mipmap.ic_type5,  //合并
            R.mipmap.ic_type6,  //运送
            R.mipmap.ic_type7,  //相约
            R.mipmap.ic_type8,  //切磋
    };
    /**
     * Keys for flags on a chat message that mark it as a voice call or a video call.
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";


    /**
     * Each path starts with "/". CACHE_IMAGE_PATH alone has no trailing slash, so a file name
     * appended to it needs a separator.
     */
    public static final String CRASH_ERROR_FILE_PATH = "/yz/crash/";
    public static final String CACHE_IMAGE_PATH = "/yz/cache";
    public static final String CACHE_JSON_DATA_PATH = "/yz/json/";
    /**
     * Unlike its neighbours this field is not final, so code can reassign the preferences name at
     * runtime.
     */
    public static String USER_SP = "userinfo";
    public static final String ACCOUNT_REMOVED = "account_removed";
    /**
     * contact list set page info
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";

    //每页条数
    public static final String PAGE_SIZE = "10";


    //登录完成后的跳转目标
    public static final int LOGIN_FINISHED_TO_COMMENT = 1;
    /**
     * Distinct codes for where to go after login. A target is compared against these ints, so the
     * values must stay unique.
     */
    public static final int LOGIN_FINISHED_TO_TOUZI = 2;
    public static final int LOGIN_FINISHED_TO_COLLECT = 3;
    public static final int LOGIN_FINISHED_TO_MY_APPLY = 4;
    public static final int LOGIN_FINISHED_TO_PERSONAL_CENTER = 5;

}
