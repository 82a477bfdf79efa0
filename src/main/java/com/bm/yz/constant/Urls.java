/*
 * Builds the URL of each server endpoint by joining the shared HOST prefix to a relative path.
 * Because HOST comes from a system property, none of these strings is a compile-time constant.
 * Each one is computed once, when Urls is first initialized, so the property must be set before
 * then for every URL to use it. Some pairs resolve to the same URL: USER_INFO and ALIPAY_INFO,
 * MY_SCHOOL and SCHOOL_INFO, SEARCH_FRIEND and COMMUNICATE_USER_LIST, and the two send-money
 * constants. HUODONGCODE is the one path without the HOST prefix.
 */
package com.bm.yz.constant;

/**
 * Only static final fields and no methods, so callers use the fields directly and never need an
 * instance.
 */
public class Urls {

    public static final String HOST = System.getProperty("yz.host", "http://203.0.113.10:8080/yuanzhu/");

    /**
     * 登录
     */
    public static final String LOGIN = HOST + "account/login";
    /**
     * 注册
     */
    public static final String REGIST = HOST + "account/regist";
    /**
     * 获取验证码
     */
    public static final String GET_CODE = HOST + "account/getCode";
    /**
     * 忘记密码
     */
    public static final String FORGET = HOST + "account/findPsw";

    /**
     * 获取用户信息
     */
    public static final String USER_INFO = HOST + "person/info";

    /**
     * 我的钱包
     */
    public static final String GET_MYWALLET = HOST + "person/wallet";
    /**
     * 更新用户信息
     */
    public static final String UPDATE_USERINFO = HOST + "person/saveInfo";

    /**
     * 更新头像
     */
    public static final String UPDATE_HEAD = HOST + "person/updateHead";

    /**
     * 退出登录
     */
    public static final String LOGOUT = HOST + "account/logout";

    /**
     * 学生认证
     */
    public static final String STUDENT_CHEACK = HOST + "person/cardAuth";

    /**
     * 他人认证
     */
    public static final String OTHER_CHEACK = HOST + "person/userAuth";

    /**
     * 用户头衔_城市列表
     */
    public static final String MY_CITY = HOST + "common/getCityList";
    /**
     * 用户头衔_省级列表
     */
    public static final String MY_PROVINCELIST = HOST + "common/getProvinceList";
    /**
     * 用户头衔_修改学校信息
     */
    public static final String MY_SCHOOL = HOST + "person/school";

    /**
     * [用户头衔_修改工作信息]
     */
    public static final String MY_JOB = HOST + "person/label";
    /**
     * 修改手机号
     */
    public static final String UPDATE_PHONE = HOST + "person/updateMobile";

    /**
     * [用户头衔_修改年份]
     */
    public static final String MY_DATE = HOST + "person/year";

    /**
     * [用户头衔_修改用户喜好]
     */
    public static final String MY_LOVE = HOST + "person/interest";
    /**
     * 获取任务列表
     */
    public static final String GETTASKLIST = HOST + "task/list";
    /**
     * 是否发布过任务
     */
    public static final String ISCREATETASK = HOST + "task/isOneReleaseTask";


    /**
     * 首页，轮播和附近并发同步
     */
    public static final String HOME_HELPOTHER = HOST + "task/index";

    /**
     * 首页——附近任务
     */
    public static final String NEARTASK = HOST + "task/near";


    /**
     * 获取任务详情
     */
    public static final String TASKDETAIL = HOST + "task/detailV3";

    /**
     * 采纳任务
     */
    public static final String ACCPTASK = HOST + "task/accept";
    /**
     * 提交反馈
     */
    public static final String FEEDBACK = HOST + "feedback/create";

    /**
     * 创建任务
     */
    public static final String CREATETASK = HOST + "task/release";
    /**
     * The release endpoint's "releaseV3" variant, kept alongside CREATETASK ("task/release"). Each
     * caller picks one of the two by constant name.
     */
    public static final String CREATETASK_6 = HOST + "task/releaseV3";
    /**
     * 获取互助币数量
     */
    public static final String MY_COIN = HOST + "person/coin";
    /**
     * 平台收账信息
     */
    public static final String ALIPAY_INFO = HOST + "person/info";

    /**
     * 网络请求充值
     */
    public static final String ADD_COIN = HOST + "person/coinOperate";

    /**
     * 获取充值记录列表
     */
    public static final String GET_RECHARAGE_HISTORY_LIST = HOST + "person/coinlist";

    /**
     * 公告列表
     */
    public static final String NOTEHOME = HOST + "placard/list";

    /**
     * 公告详情
     */
    public static final String NOTEHOME_DETAILS = HOST + "placard/info";

    /**
     * 礼品信息详情
     */
    public static final String PRESENT_DETAIL = HOST + "gift/detail";
    /**
     * 支付宝支付信息
     */
    public static final String PAY_COIN = HOST + "alipay/getUUIDAndName";
    /**
     * 获取互助排行榜
     */
    public static final String GETLOVERANK = HOST + "rank/crank";
    /**
     * 完成任务
     */
    public static final String FINISHTASK = HOST + "task/finishV3";
    /**
     * 评价任务
     */
    public static final String REVIEWTASK = HOST + "task/evaluationV3";
    /**
     * 取消任务
     */
    public static final String CANCLETASK = HOST + "task/cancelV3";

    /**
     * 获取团队排行榜
     */
    public static final String GETGROUPRANK = HOST + "rank/grank";

    /**
     * 获取个人签名
     */
    public static final String MySIGN = HOST + "person/myWord";

    /**
     * 设置个人签名
     */

    public static final String SAVESIGN = HOST + "person/saveWord";
    /**
     * 个人消息汇总
     */
    public static final String GETMSGNUM = HOST + "person/index";

    /**
     * 好友备注
     */
    public static final String UPDATEFNOTE = HOST + "friend/updatefnote";

    /**
     * 获取活动列表信息
     */
    public static final String CAMPAIGN = HOST + "activity/list";

    /**
     * 获取活动分类id
     */
    public static final String CAMPAIGN_LIST_ID = HOST + "activity/acttype";

    /**
     * 创建活动
     */
    public static final String CAMPAIGN_COMMIT = HOST + "activity/add";

    /**
     * 返回信息活动详情信息
     */
    public static final String CAMPAIGNDETAILS = HOST + "activity/info";

    /**
     * 参加活动
     */
    public static final String CAMPAIGNDETAILS_JOIN = HOST + "activity/apply";

    /**
     * 活动报名列表
     */
    public static final String LIST_NO = HOST + "activity/applyList";

    /**
     * 活动报名用户
     */
    public static final String LIST_ORDER = HOST + "activity/applyUser";

    /**
     * 添加收藏
     */
    public static final String CAMPAIGNDETAILS_COLLECT = HOST + "activity/favorite";

    /**
     * 取消收藏
     */
    public static final String CAMPAIGNDETAILS_UNCOLLECT = HOST + "activity/unfavorite";

    /**
     * 发表评论
     */
    public static final String CAMPAIGNDETAILS_COMMENT = HOST + "activity/replay";
    /**
     * 评论回复
     */
    public static final String CONMENT_REPLY =  HOST + "activity/recomment";
    /**
     * 评论点赞
     */
    public static final String CAMPAIG_PRAISE =  HOST + "activity/praise";
    /**
     * 评论取消点赞
     */
    public static final String CAMPAIG_UNPRAISE =  HOST + "activity/unpraise";

    /**
     * 活动评论
     */
    public static final String CAMPAIGNDETAILS_COMMENT_LIST = HOST + "activity/replayList";

    /**
     * 二维码加好友
     */
    public static final String GET_MY_CODE = HOST + "person/qrcode";
    /**
     * 二维码加群
     */
    public static final String GET_QUN_CODE = HOST + "group/qrcode";
    /**
     * 二维码加活动
     */
    public static final String GET_CAM_CODE = HOST + "activity/qrcode";
    /**
     * 活动二维码路径
     */
    public static final String HUODONGCODE = "activity/qrcode";
    /**
     * 微聊我的群聊
     */
    public static final String COMMUNICATE_GROUP_LIST = HOST + "group/getList";
    /**
     * 微聊热门推荐
     */
    public static final String GET_HOTGROUP = HOST + "group/hotGroup";
    /**
     * 微聊签到
     */
    public static final String COMMUNICATE_SIGN = HOST + "group/sign";
    /**
     * 微聊我的好友
     */
    public static final String COMMUNICATE_FRIEND_LIST = HOST+"friend/getList";
    /**
     * 微聊我的群聊详情
     */
    public static final String COMMUNICATE_GROUP_DETAIL =HOST + "group/getDetail";

    /**
     * 群聊加好友
     */
    public static final String COMMUNICATE_FRIEND_ADD = HOST+"friend/add";

    /**
     * 绑定支付宝
     */
    public static final  String BIND_ALIPAY = HOST+"person/bindAlipay";
    /**
     * 微聊创建群聊
     */
    public static final String COMMUNICATE_GROUP_CREATE = HOST+"group/create";
    /**
     * 项目列表
     */
    public static final String SHOWLIST = HOST +"activity/xiu/list";
    /**
     * 修学苑首页广告轮播
     */
    public static final String SHOWBANNER = HOST +"activity/xiu/banner";
    /**
     * 修学苑首页帖子列表
     */
    public static final String SHOWPOSTLIST = HOST +"activity/xiu/post/list";
    /**
     * 修学宛发帖子
     */
    public static final String SUBMITPOST = HOST +"activity/xiu/post/release";
    /**
     * 帖子详情
     */
    public static final String POSTDETAIL =  HOST +"activity/xiu/post/detail";
    /**
     * 帖子点赞
     */
    public static final String POSTPRAISE = HOST +"activity/xiu/post/favorite";
    /**
     * 帖子取消点赞
     */
    public static final String POSTNOPRAISE = HOST +"activity/xiu/post/unfavorite";
    /**
     * 帖子评论
     */
    public static final String POSTREVIEW = HOST +"activity/xiu/post/comment";
    /**
     * 帖子评论列表
     */
    public static final String POSTREVIEWLIST = HOST +"activity/xiu/post/comment/list";
    /**
     * 投诉举报
     */
    public static final String COMMUNICATE_REPORT= HOST +"report/create";

    /**
     * 删除好友
     */
    public static final String COMMUNICATE_FRIEND_DELETE = HOST +"friend/delete";
    /**
     * 开启和关闭屏蔽
     */
    public static final String COMMUNICATE_FILTER = HOST+"filtration/getFiltrationList";

    /*
    *获取当前粉币规模和提现数量规模
    * */
    public static final String COMMUNICATE_GROUP_SCALE = HOST +"group/queryGroupscale";
    /**
     * 获取微聊签到
     */
    public static final String COMMUNICATE_SIGN_TYPE = HOST+"group/signtype";
    /**
     * Adds members to a group. It pairs with the removal endpoint below, and both sit under the
     * same "group/" prefix as the other group operations.
     */
    public static final String COMMUNICATE_GROUP_ADD_MENMBER = HOST +"group/addMember";
    /**
     * The counterpart of the add-member URL above. It differs only in the final path segment,
     * "removeMember".
     */
    public static final String COMMUNICATE_GROUP_DELETE_MENMBER =HOST +"group/removeMember";
    /**
     * 发送Id和群的钱
     */
    public static final String COMMUNICATE_GROUP_SENDMONEY = HOST +"group/sendMoney";
    /**
     * Resolves to the same "group/sendMoney" URL as COMMUNICATE_GROUP_SENDMONEY, so the two
     * strings compare equal with equals(). Changing one path without the other would split callers
     * between two endpoints.
     */
    public static final String SEND_MONEY = HOST +"group/sendMoney";
    /**
     * 获取群成员
     */
    public static final String COMMUNICATE_GROUP_MEMBERS = HOST+"group/getMembers";

    /**
     * 删除群聊
     */
    public static final String COMMUNICATE_GROUP_DELETE= HOST+"group/delete";
    /**
     * 搜索好友
     */
    public static final String SEARCH_FRIEND = HOST+"user/getList";
    /**
     * 选择群的类别
     */
    public static final String GROUP_TYPE = HOST+"common/getGroupTypeList";
    /**
     * 用户列表
     */
    public static final String COMMUNICATE_USER_LIST = HOST+"user/getList";
    /**
     * 修改群成员信息
     */
    public static final String  UPDATA_GROUPSIGN =HOST+"group/editMessage";

    /**
     * 送好友币
     */
    public static final String GIVE_FRIEND = HOST+"person/sendCoinToFriend";

    /**
     *群送粉币
     */
    public static final String GIVE_GROUP = HOST+"group/sendCoinToGroup";
    /**
     * 接受任务 V3
     */
    public static final String ACCEPTTASK = HOST+"task/acceptV3";
    /**
     * 群公告
     */
    public static final String COMMUNICATE_GROUP_EDIT_NOTICE = HOST+"group/editNotice";

    /**
     * 支付结果
     */
    public static final String PAY_RESULT_COIN = HOST+"alipay/respResult";
    /**
     * 兑换礼品
     */
    public static final String PRESENT_EXCHANGE = HOST+"gift/exchange";
    /**
     * Lists the gifts. It shares the "gift/" prefix with PRESENT_DETAIL and PRESENT_EXCHANGE, so a
     * change to that prefix touches all three.
     */
    public static final String PRESENT_LIST = HOST+"gift/list";
    /**
     * 学校信息
     */
    public static final String SCHOOL_INFO = HOST+"person/school";

}
