package com.huawei.it.w3m.core.exception;

/**
 * 自定义的异常码。
 *
 * <p> Description：
 * 不可以更改定义好的ERROR_CODE。</p>
 */
public class ExceptionCode {

    /**
     * LOGIN_ERROR 头 100xx。
     */
    public static final int LOGIN_ERROR = 10001;

    /**
     * 此用户已登出，当前登录用户为 {1}。
     */
    public static final int LOGIN_ERROR_AUTO_USER_CHANGED = 10002;

    /**
     * 已有登录请求发出。
     */
    public static final int LOGIN_ERROR_EXIST_REQUEST = 10003;

    /**
     * 用户名或密码为空。
     */
    public static final int LOGIN_ERROR_USERNAME_PASSWORD_IS_NULL = 10004;

    /**
     * 触发二次认证。
     */
    public static final int LOGIN_ERROR_SECOND_FACTOR = 10005;

    /**
     * 手机端不支持二次认证功能。
     */
    public static final int LOGIN_ERROR_SECOND_FACTOR_UNSUPPORT = 10006;

    /**
     * MDM登录账号为空。
     */
    public static final int LOGIN_ERROR_MDM_ACCOUNT_IS_EMPTY = 10007;

    /**
     * MDM登录密码为空。
     */
    public static final int LOGIN_ERROR_MDM_PWD_IS_EMPTY = 10008;

    /**
     * DOWNLOAD_ERROR 头 101xx。
     */

    /**
     * 文档校验失败。
     */
    public static final int DOWNLOAD_ERROR_CHECK = 10101;

    /**
     * 文档大小超出限制。
     */
    public static final int DOWNLOAD_ERROR_FILE_SIZE = 10102;

    /**
     * 文档下载路径错误。
     */
    public static final int DOWNLOAD_ERROR_SAVEPATH_IS_NULL = 10103;

    /**
     * 存储空间不足。
     */
    public static final int DOWNLOAD_ERROR_USEABLE_SPACE_NOT_ENOUGH = 10104;

    /**
     * 文档名称为空。
     */
    public static final int DOWNLOAD_ERROR_NO_FILENAME = 10105;

    /**
     * 下载请求无文件。
     */
    public static final int DOWNLOAD_ERROR_NO_FILE = 10106;

    /**
     * 下载已存在。
     */
    public static final int DOWNLOAD_ERROR_EXIST_DOWNLOAD = 10107;

    /**
     * 获取EDM token失败。
     */
    public static final int DOWNLOAD_ERROR_GET_EDM_TOKEN = 10108;

    /**
     * COMMON_ERROR 头 102xx。
     */

    /**
     * json转换错误。
     */
    public static final int COMMON_ERROR_JSON_FORMAT = 10201;

    /**
     * 字符转换错误。
     */
    public static final int COMMON_ERROR_UNSUPPORT_ENCODING = 10202;

    /**
     * AES加密错误。
     */
    public static final int COMMON_ERROR_AES_ENCRYPT = 10203;

    /**
     * AES解密错误。
     */
    public static final int COMMON_ERROR_AES_DECRYPTE = 10204;

    /**
     * RSA加密错误。
     */
    public static final int COMMON_ERROR_RSA_ENCRYPT = 10205;

    /**
     * MD5加密错误。
     */
    public static final int COMMON_ERROR_MD5_ENCRYPTE = 10206;

    /**
     * IO异常。
     */
    public static final int COMMON_ERROR_IOEXCEPTION = 10207;

    /**
     * 数字格式转化异常。
     */
    public static final int COMMON_ERROR_NUMBER_FORMAT = 10208;

    /**
     * URI语法异常。
     */
    public static final int COMMON_ERROR_URI_SYNTAX = 10209;

    /**
     * 网络异常。
     */
    public static final int COMMON_ERROR_UNKNOWN_HOST = 10210;

    /**
     * HTTP_ERROR 头 103xx。
     */

    /**
     * 无网络。
     */
    public static final int HTTP_ERROR_NO_NETWORK = 10301;

    /**
     * 请求超时。
     */
    public static final int HTTP_ERROR_SOCKET_TIMEOUT = 10302;

    /**
     * 网络请求错误。
     */
    public static final int HTTP_ERROR_UNKNOW = 10303;

    /**
     * 服务器返回Response为空。
     */
    public static final int HTTP_ERROR_RESPONSE_IS_NULL = 10304;

    /**
     * 服务端返回数据解析失败。
     */
    public static final int HTTP_ERROR_SERVER_DATA_FAILED = 10305;

    /**
     * 有请求锁定请求队列。
     */
    public static final int HTTP_ERROR_REQUEST_QUEUE_LOCKED = 10306;

    /**
     * EDM_ERROR 头 104xx。
     */

    /**
     * 获取EDM token失败。
     */
    public static final int EDM_ERROR_GET_TOKEN = 10401;

    /**
     * 获取EDM upload file地址失败。
     */
    public static final int EDM_ERROR_GET_TOKEN_URL_EMPTY = 10402;

    /**
     * 发送请求获取upload docID失败。
     */
    public static final int EDM_ERROR_GET_DOCID_EMPTY = 10403;

    /**
     * 需要上传的文件不存在。
     */
    public static final int EDM_ERROR_UPLOAD_FILE_NOT_EXIST = 10404;

    /**
     * 请求获取upload docID响应失败。
     */
    public static final int EDM_ERROR_UPLOAD_RESPONSE_CODE_ERROR = 10405;

    /**
     * 接口调用异常。
     */
    public static final int MAG_ERROR_SYS_SEND_MAIL_ERROR = 2000;

    /**
     * 无合法的用户信息。
     */
    public static final int MAG_ERROR_CURRENT_USER_NOT_EXIST = 1010;

    /**
     * 无帐号权限信息。
     */
    public static final int MAG_ERROR_NO_AUTH_USER = 1002;

    /**
     * 无绑定员工信息。
     */
    public static final int MAG_ERROR_NO_HW_AUTH = 1001;

    /**
     * 版本升级提示。
     */
    public static final int MAG_ERROR_FORCE_UPGRADE = 1003;

    /**
     * 手机号未变更。
     */
    public static final int MAG_ERROR_NOT_PO_NO = 1009;

    /**
     * 会话过期。
     */
    public static final int MAG_ERROR_SESSION_EXPIRED = 1000;

    /**
     * 设备限制。
     */
    public static final int MAG_ERROR_DEVICE_LIMIT = 1006;

    /**
     * 帐号更新及应用初始化预警。
     */
    public static final int MAG_ERROR_3001 = 3001;

    /**
     * 缓存信息已清空。
     */
    public static final int MAG_ERROR_CLEARED_ALL_CACHE = 3000;

    /**
     * 业务处理异常异常。
     */
    public static final int MAG_ERROR_BUSINESSS_SYS_ERROR = 3002;

    /**
     * 非本公司员工无权限访问。
     */
    public static final int MAG_ERROR_HW_EMPLOYEE_ONLY = 1011;

    /**
     * 用户无GDNS显示信息。
     */
    public static final int MAG_ERROR_NO_DISPLAY_INFO = 1008;

    /**
     * 用户国家、位置、版本不匹配。
     */
    public static final int MAG_ERROR_USER_NOT_EXIST = 1007;

    /**
     * 用户无访问权限。
     */
    public static final int MAG_ERROR_NO_PERMISSION = 1005;

    /**
     * 用户无访问客户端权限。
     */
    public static final int MAG_ERROR_NO_AUTH = 1004;

    /**
     * 客户端版本未注册。
     */
    public static final int MAG_ERROR_CLIENT_VERSION_UNREGISTER = 1012;

    /**
     * 客户端版本错误。
     */
    public static final int MAG_ERROR_CLIENT_VER_UNREGISTER = 1013;

    /**
     * 设备被禁用。
     */
    public static final int MAG_ERROR_DEVICE_DISABLE = 1014;

    /**
     * 客户端版本号不支持该功能。
     */
    public static final int MAG_ERROR_CLIENT_VER_UNSUPPORT_EF = 1015;

    /**
     * 设备帐号不存在。
     */
    public static final int MAG_ERROR_DEVICE_ACCOUNT_INCONFORMITY = 1016;

    /**
     * 设备限制。
     */
    public static final int MAG_ERROR_DEVICE_BINDING_LIMIT = 1017;

    /**
     * 请求数据标签不合法。
     */
    public static final int MAG_ERROR_REQUEST_SRC_NOT_EXIST = 1018;

    /**
     * 客户端版本过旧，未支持待办功能。
     */
    public static final int MAG_ERROR_CLIENT_VER_UNSUPPORT_TODO = 1019;

    /**
     * 设备被禁用。
     */
    public static final int MAG_ERROR_CUR_DEVICE_DISABLE = 1020;

    /**
     * 登录失效。
     */
    public static final int MAG_ERROR_LOGIN_EXPIRE = 1021;

    /**
     * 双因子认证接口异常。
     */
    public static final int MAG_ERROR_DOUBLE_FACTOR_INTERFACE_ERROR = 1023;

    /**
     * 已到有效期未动态登出。
     */
    public static final int MAG_ERROR_AUTH_CODE_TIMEOUT = 1024;

    /**
     * 动态码输入错误。
     */
    public static final int MAG_ERROR_AUTH_CODE_ERROR = 1025;

    /**
     * 当天无静态码。
     */
    public static final int MAG_ERROR_ACCOUNT_NOT_SET_STATIC_CODE = 1026;

    /**
     * 没有短信服务。
     */
    public static final int MAG_ERROR_SMS_DISABLE = 1027;

    /**
     * 无邮件账号。
     */
    public static final int MAG_ERROR_MAIL_SERVICE_DISABLE = 1028;

    /**
     * 用户未开通APP权限。
     */
    public static final int MAG_ERROR_ACCOUNT_NOT_ACCESS_AUTH = 1080;

    /**
     * 帐号或密码错误。
     */
    public static final int MAG_ERROR_ACCOUNT_OR_PASSWORD_INVALID = 1090;

    /**
     * SSO登录密码已过期。
     */
    public static final int MAG_ERROR_PASSWORD_EXPIRED = 1091;

    /**
     * SSO登录密码快过期。
     */
    public static final int MAG_ERROR_PASSWORD_EXPIRING = 1092;

    /**
     * 尝试登录第五次。
     */
    public static final int MAG_ERROR_TRY_LOGIN_FIFTH = 1093;

    /**
     * 帐号已锁定或被禁用。
     */
    public static final int MAG_ERROR_ACCOUNT_DISABLE = 1094;

    /**
     * SSO帐号过期。
     */
    public static final int MAG_ERROR_ACCOUNT_EXPIRE = 1095;

    /**
     * SSO登录解密失败。
     */
    public static final int MAG_ERROR_DECODE_LOGIN_DATA_ERROR = 1100;

    /**
     * 解密参数失败。
     */
    public static final int MAG_ERROR_DECODE_DATA_ERROR = 1101;

    /**
     * SSO验签失败。
     */
    public static final int MAG_ERROR_SSO_VERIFY_ERROR = 1099;


    /**
     * 下载附件接口许可证错误。
     */
    public static final int MAG_ERROR_LDAPSERVICE_ERROR = 2010;

    /**
     * 数字身份服务异常。
     */
    public static final int MAG_ERROR_HRSERVICE_ERROR = 2020;

    /**
     * 服务器繁忙请稍后再试。
     */
    public static final int MAG_ERROR_SYS_BUSY = 2030;

    /**
     * 不支持的请求数据。
     */
    public static final int MAG_ERROR_REQUEST_DATA_ERROR = 2040;

    /**
     * 网关服务地址不存在。
     */
    public static final int MAG_ERROR_SERVICE_URL_NOT_EXIST = 2050;

    /**
     * 消息推送接口异常。
     */
    public static final int MAG_ERROR_TASK_INFO_NOT_EXIST = 2060;

    /**
     * 下载附件异常。
     */
    public static final int MAG_ERROR_DOC_DOWNLOAD_ERROR = 2070;

    /**
     * 最大保存信息已达上限。
     */
    public static final int MAG_ERROR_SAVE_INFO_LIMIT = 2080;

    /**
     * 非法的设备号。
     */
    public static final int MAG_ERROR_DEVICE_NO_ILLEGAL = 2090;

    /**
     * 业务模板不存在。
     */
    public static final int MAG_ERROR_RICHTEXT_TEMPLATE_NOT_EXIST = 2110;

    /**
     * 时间格式不合法。
     */
    public static final int MAG_ERROR_TIME_FORMAT_ILLEGAL = 2100;

}
