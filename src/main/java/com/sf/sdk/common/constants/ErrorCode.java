/*
 * Defines the integer codes the SDK uses for results: 0 to 3 for general server outcomes, negative
 * values for failures detected locally, 1001 to 1023 for server business errors, 2000 to 2013 for
 * Google billing results, and 3001 to 3068 for Huawei sign-in and order results. The annotation
 * has source retention, so it is not kept in class files. The fields are compile-time constants
 * copied into the code that uses them, so changing a value needs those callers recompiled.
 */
package com.sf.sdk.common.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 业务定义的错误代码
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCode {
    /**
     * Every code in this type is distinct; a new code must not reuse a value, or two names would
     * compare equal as ints.
     */
    int SUCCESS = 0;                        // 成功
    int SERVER_ERROR = 1;                   // 服务器错误
    int INVALID = 2;                        // 参数错误
    int NO_PERMISSION = 3;                  // 没有权限。


    // ------------------------
    //      本地错误
    // ------------------------

    int FAILED = -1;                                    // 失败
    /**
     * Local codes occupy -1 to -5, below zero, so they cannot clash with any server code here.
     */
    int DATA_ERROR = -2;                                // 数据错误
    int NETWORK_ERROR = -3;                             // 网络连接错误
    int PARSE_ERROR = -4;                               // 解析错误
    int CANCELED = -5;                                  // 用户取消


    // ------------------------
    //      服务器错误码
    // ------------------------
    int GAME_NOT_EXISTS = 1001;                                 // 游戏未建立
    int ACCOUNT_PASSWORD_WRONG = 1002;                          // 用户名或密码错误
    int USER_FORBID = 1003;                                     // 账号被禁用
    int VISITOR_CLOSED = 1004;                                  // 游客没开通
    int VISITOR_MAXIMUM = 1005;
    int PLATFORM_LOGIN_FAILED = 1006;                           // 用户第三方平台的认证失败
    int EMAIL_NOT_EXISTS = 1007;                                // 邮箱不存在
    int EMAIL_ALREADY_USED = 1008;                              // 邮箱已经用于注册
    /**
     * Values follow numbers, not declaration order: 1010 is declared before 1009, and no code
     * takes 1019 to 1022.
     */
    int EMAIL_BIND_FAILED = 1010;
    int VERIFY_CODE_ERROR = 1009;                               // 验证码错误
    int ACCOUNT_ALREADY_USED = 1011;                            // 第三方账号已经注册
    int ACCOUNT_BIND_FAILED = 1012;
    int GAME_PAYMENT_CLOSED = 1013;
    int GAME_PRODUCT_NOT_EXISTS = 1014;                         // 商品不存在
    int GAME_PRODUCT_PRICE_INVALID = 1015;                      // 商品价格不符合
    int GAME_ORDER_NOT_EXISTS = 1016;                           // 游戏订单不存在
    int GAME_ORDER_CHECK_FAILED = 1017;                         // 游戏订单校验失败
    int PLATFORM_LOGIN_CANCELED = 1018;                         // 第三方登录取消

    int ACCOUNT_REFUND_FORBID = 1023;                            // 账户禁止退款

    // ------------------------
    //      Google 支付的错误码
    // ------------------------
    int GOOGLE_BILLING_OK = 2000;
    /**
     * The Google block starts at 2000 for its OK value, which differs from SUCCESS 0, so a check
     * against SUCCESS does not match it; failures run from 2001 to 2013.
     */
    int GOOGLE_BILLING_FAILED = 2001;                       // 支付失败
    int GOOGLE_BILLING_SERVICE_TIMEOUT = 2002;              // 支付请求超时
    int GOOGLE_BILLING_FEATURE_NOT_SUPPORTED = 2003;        // API未支持
    int GOOGLE_BILLING_SERVICE_DISCONNECTED = 2004;         // 服务端没有连接
    int GOOGLE_BILLING_USER_CANCELED = 2005;                // 用户取消
    int GOOGLE_BILLING_SERVICE_UNAVAILABLE = 2006;
    int GOOGLE_BILLING_BILLING_UNAVAILABLE = 2007;          // 此用户不支持谷歌支付
    int GOOGLE_BILLING_ITEM_UNAVAILABLE = 2008;
    int GOOGLE_BILLING_DEVELOPER_ERROR = 2009;
    int GOOGLE_BILLING_ERROR = 2010;
    int GOOGLE_BILLING_ITEM_ALREADY_OWNED = 2011;
    int GOOGLE_BILLING_ITEM_NOT_OWNED = 2012;
    int GOOGLE_BILLING_NETWORK_ERROR = 2013;

    // ------------------------
    //      Huawei 错误码
    // ------------------------
    int HUAWEI_SIGN_IN_AUTH = 3001;
    /**
     * The Huawei sign-in codes leave gaps: none take 3009 to 3019, 3027 to 3029 or 3039 to 3049.
     */
    int HUAWEI_INTERFACE_PARAMS_ERROR = 3002;
    int HUAWEI_SIGN_IN_NETWORK_ERROR = 3003;                // 网络异常
    int HUAWEI_INVALID_AT_ERROR = 3004;
    int HUAWEI_SIGN_IN_AUTH_SERVER_FAILED = 3005;
    int HUAWEI_SIGN_IN_CANCELLED = 3006;                    // 用户取消了登录授权
    int HUAWEI_SIGN_IN_EXECUTING = 3007;                    // 一个登录过程正在执行中
    int HUAWEI_INDEPENDENT_AUTH_NOT_ALLOW = 3008;
    int HUAWEI_ARGUMENTS_INVALID = 3020;                    // 参数异常或错误
    int HUAWEI_INTERNAL_ERROR = 3021;                       // 框架内部异常
    int HUAWEI_NAMING_INVALID = 3022;
    int HUAWEI_CLIENT_API_INVALID = 3023;
    int HUAWEI_EXECUTE_TIMEOUT = 3024;
    int HUAWEI_NOT_IN_SERVICE = 3025;
    int HUAWEI_SESSION_INVALID = 3026;
    int HUAWEI_GET_SCOPE_ERROR = 3030;
    int HUAWEI_SCOPE_LIST_EMPTY = 3031;
    /**
     * 3033 is declared before 3032 and 3036 before 3035, so declaration order does not follow
     * value.
     */
    int HUAWEI_PERMISSION_LIST_EMPTY = 3033;
    int HUAWEI_CERT_FINGERPRINT_EMPTY = 3032;
    int HUAWEI_AUTH_INFO_NOT_EXIST = 3034;
    int HUAWEI_PERMISSION_NOT_EXIST = 3036;
    int HUAWEI_CERT_FINGERPRINT_ERROR = 3035;
    int HUAWEI_PERMISSION_NOT_AUTHORIZED = 3037;
    int HUAWEI_PERMISSION_EXPIRED = 3038;

    /**
     * The Huawei order codes form one unbroken run from 3050 to 3068.
     */
    int HUAWEI_ORDER_COMMON_FAILED = 3050;
    int HUAWEI_ORDER_STATE_FAILED = 3051;
    int HUAWEI_ORDER_STATE_DEFAULT_CODE = 3052;
    int HUAWEI_ORDER_STATE_CANCEL = 3053;
    int HUAWEI_ORDER_STATE_PARAM_ERROR = 3054;
    int HUAWEI_ORDER_STATE_IAP_NOT_ACTIVATED = 3055;
    int HUAWEI_ORDER_STATE_PRODUCT_INVALID = 3056;
    int HUAWEI_ORDER_STATE_CALLS_FREQUENT = 3057;
    int HUAWEI_ORDER_STATE_NET_ERROR = 3058;
    int HUAWEI_ORDER_STATE_PMS_TYPE_NOT_MATCH = 3059;
    int HUAWEI_ORDER_STATE_PRODUCT_COUNTRY_NOT_SUPPORTED = 3060;
    int HUAWEI_ORDER_HWID_NOT_LOGIN = 3061;
    int HUAWEI_ORDER_PRODUCT_OWNED = 3062;
    int HUAWEI_ORDER_PRODUCT_NOT_OWNED = 3063;
    int HUAWEI_ORDER_PRODUCT_CONSUMED = 3064;
    int HUAWEI_ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 3065;
    int HUAWEI_ORDER_HIGH_RISK_OPERATIONS = 3066;
    int HUAWEI_ORDER_STATE_PENDING = 3067;
    int HUAWEI_ORDER_STATE_ENTRUSTED_PAYMENT_UNSUPPORTED = 3068;

}
