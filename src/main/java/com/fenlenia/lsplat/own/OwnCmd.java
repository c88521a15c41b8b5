/*
 * Defines the integer command codes for account, device, group, cloud-service, payment and login
 * actions, numbered one by one from 20001 to 20072 with no gaps or repeats, plus a static test-API
 * switch that starts false. Codes 20060 to 20071 form a separate Aliluya block, and LOG_OUT comes
 * after it.
 */
package com.fenlenia.lsplat.own;

/**
 * Public and final, unlike the package-private helpers beside it, so code outside the package can
 * use these values.
 */
public final class OwnCmd {

    //是否测试API
    public static boolean TEST_API_ENABLE = false;
    /**
     * 命令code
     */
    public static final int LOGIN_WEB = 20001;  //web登录
    /**
     * Compile-time constants are copied into the code that uses them, so renumbering one needs
     * every user rebuilt.
     */
    public static final int LOGIN_BY_THIRD = 20002; //三方登录登录
    /**
     * Values must stay distinct: two equal constants would be rejected as duplicate case labels in
     * a switch and would make two actions indistinguishable.
     */
    public static final int HTTP_REQUEST = 20003; //通用Http Post请求
    public static final int REQUEST_SERVICE_IP_PORT = 20004;  //获取服务器IP，PORT
    public static final int REQUEST_USER_INFO = 20005;  //获取用户信息
    /**
     * Four separate list codes follow, one per device-list kind; they are consecutive numbers, not
     * bit flags, and cannot be combined.
     */
    public static final int REQUEST_ALL_DEVICE_LIST = 20006;  //获取所有设备
    public static final int REQUEST_VR_DEVICE_LIST = 20007; //获取VR设备设备列表
    public static final int REQUEST_NO_VR_DEVICE_LIST = 20008;  //获取非VR设备列表
    public static final int REQUEST_SMART_DEVICE_LIST = 20009; //获取智能设备列表
    public static final int REQUEST_GROUP_LIST = 20010;  //获取分组列表
    public static final int REQUEST_CHANGE_GROUP_NAME = 20011;  //修改分组名
    public static final int REQUEST_DELETE_GROUP = 20012;  //删除组
    public static final int REQUEST_CREATE_GROUP = 20013;  //创建分组
    public static final int REQUEST_REGISTER = 20014; //注册
    public static final int REQUEST_SEND_REGISTER_EMAIL_CODE = 20015; //注册邮箱验证码发送
    public static final int REQUEST_SEND_RESET_EMAIL_CODE = 20016; //设置新密码邮箱验证码发送
    public static final int REQUEST_RESET_PASSWORD = 20017;  //重设密码
    public static final int REQUEST_SET_NICK_NAME = 20018;  //设置昵称
    public static final int REQUEST_SET_REAL_NAME = 20019;  //设置真实姓名
    public static final int REQUEST_CHANGE_PASSWORD = 20020;  //修改密码
    public static final int REQUEST_UPLOAD_USER_ICON = 20021;  //上传用户图标
    public static final int REQUEST_SET_DEVICE_NAME = 20022;  //设置设备名称
    public static final int REQUEST_UNBIND = 20023;  //解绑
    public static final int REQUEST_CHANGE_DEVICE_GROUP = 20024;  //修改设备分组
    public static final int REQUEST_GET_ALL_SHARE_USER_LIST = 20025;  //获取所有分享用户列表
    /**
     * Several general actions reappear in the Aliluya block under new codes, e.g. binding is 20026
     * here and 20061 there, so one action can have two codes.
     */
    public static final int REQUEST_BIND_DEVICE = 20026; //绑定添加账号设备
    public static final int REQUEST_CHANGE_DEVICE_ACCOUNT_PASSWORD = 20027; //修改设备用户名密码
    public static final int REQUEST_GET_DEVICE_SHARE_TOKEN = 20028;  //获取设备共享Token
    public static final int REQUEST_BIND_SHARE_DEVICE_BY_TOKEN = 20029;  //通过TOKEN 绑定分享设备
    public static final int REQUEST_UNBIND_SHARE_DEVICE_BY_OWN = 20030;  //解绑自己的分享设备
    public static final int REQUEST_GET_DEVICE_INFO_BY_SN = 20031;  //通过SN 获取设备信息
    public static final int REQUEST_GET_DEMO_DEVICE_LIST = 20032;  //获取DEMO设备列表
    public static final int REQUEST_GET_DEMO_DEVICE_PLAY_URL = 20033;  //获取DEMO设备播放链接
    public static final int REQUEST_ADD_DEMO_DEVICE_PLAY_COUNT = 20034;  //增加播放次数
    /**
     * The ordering codes for groups, devices and channels are consecutive, 20035 to 20037.
     */
    public static final int REQUEST_CHANGE_GROUP_ORDER = 20035;  //设备分组排序
    public static final int REQUEST_CHANGE_DEVICE_ORDER = 20036;  //设备排序
    public static final int REQUEST_CHANGE_CHANNEL_ORDER = 20037;  //通道排序
    public static final int REQUEST_CHANGE_CHANNEL_NAME = 20038;  //修改通道名称
    public static final int REQUEST_COMMIT_SUGGEST = 20039;  //提交意见反馈
    public static final int REQUEST_CHECK_DEVICE_VERIFICATION_CODE = 20040;  //验证设备验证码
    public static final int REQUEST_GET_ALARM_DEVICE_LIST = 20041;  //获取告警设备列表
    public static final int REQUEST_GET_ALARM_EVENT_LIST = 20042;  //获取设备告警事件
    public static final int REQUEST_GET_EVENT_INFO_BY_ID = 20043;  //根据设备告警事件ID进行查询
    public static final int REQUEST_GET_ALL_CLOUD_DEVICE_LIST = 20044;  //获取所有云服务设备列表
    public static final int REQUEST_GET_DEVICE_CLOUD_VIDEO_LIST = 20045;  //获取设备云服务视频列表
    public static final int REQUEST_QUERY_DEVICE_CLOUD_VIDEO_LIST = 20046;  //设备云服务视频查询
    public static final int REQUEST_GET_CLOUD_ORDER_LIST = 20047;  //查询用户签约云服务订单
    /**
     * Free cloud use 20048, WeChat order 20050 and pay check 20051 have described counterparts
     * 20065, 20066 and 20067 in the Aliluya block.
     */
    public static final int REQUEST_FREE_USE_CLOUD_SERVICE = 20048;  //免费使用云存服务
    public static final int REQUEST_DELETE_ALARM_EVENT_MSG = 20049;  //删除设备告警信息
    public static final int REQUEST_PLACE_AN_ORDER_BY_WECHAT = 20050;  //微信下单
    public static final int REQUEST_CHECK_WECHAT_PAY_RESULT = 20051;  //微信支付结果查询
    public static final int REQUEST_APPLY_UNBIND = 20052;  //申请解绑
    public static final int REQUEST_CHANGE_PLAY_BACK_STREAM_TYPE = 20053;  //修改设备视频回放码流
    public static final int REQUEST_CHANGE_PLAY_BACK_VIDEO_TYPE = 20054;  //修改设备视频回放类型
    public static final int REQUEST_GET_ACCOUNT_INFO = 20055;  //获取账号信息
    public static final int REQUEST_GET_PRIVACY_POLICY = 20056;  //获取隐私协议
    public static final int REQUEST_GET_SERVICE_AGREEMENT = 20057;  //获取服务协议
    public static final int REQUEST_GET_CLOUD_SERVICE_AGREEMENT = 20058;  //获取云服务协议
    /**
     * Last general code before the Aliluya block; 20060 checks the same kind of account by device
     * serial number.
     */
    public static final int REQUEST_CHECK_DEVICE_LOCAL_ACCOUNT = 20059;  //检查设备本地账号

    //阿里鲁雅平台对接
    public static final int ALILUYA_REQUEST_CHECK_DEVICE_LOCAL_ACCOUNT = 20060; //通过设备序列号，检查设备本地账号
    /**
     * The Aliluya block continues the same sequence, so a new general code has to go after LOG_OUT
     * rather than before 20060 unless later codes are renumbered.
     */
    public static final int ALILUYA_REQUEST_BIND_DEVICE = 20061; //绑定设备接口
    public static final int ALILUYA_REQUEST_UNBIND_DEVICE = 20062; //解绑
    public static final int ALILUYA_REQUEST_DEVICE_LIST = 20063; //获取所有设备列表
    public static final int ALILUYA_REQUEST_CLOUD_ORDER_LIST = 20064;  //获取云服务订单列表
    public static final int ALILUYA_REQUEST_USE_FREE_ORDER = 20065;  //免费使用云服务
    public static final int ALILUYA_REQUEST_PLACE_AN_ORDER_BY_WECHAT = 20066;  //微信支付下单
    public static final int ALILUYA_REQUEST_CHECK_WECHAT_PAY_RESULT = 20067;  //检查微信支付结果
    /**
     * Changing a device group is 20024 in the general range and 20068 here.
     */
    public static final int ALILUYA_REQUEST_CHANGE_DEVICE_GROUP = 20068;  //更改设备分组
    public static final int ALILUYA_REQUEST_SET_DEVICE_NICK_NAME = 20069;  //设置设备昵称
    public static final int ALILUYA_REQUEST_UPLOAD_BIND_INFO = 20070;  //上传绑定信息
    public static final int ALILUYA_REQUEST_CHECK_DEVICE_BIND_VERIFICATION = 20071;  //检查设备绑定验证
    /**
     * The next free code is 20073.
     */
    public static final int LOG_OUT = 20072; //退出登录

}
