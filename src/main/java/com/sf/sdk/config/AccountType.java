package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SdkSettings.isSocialLoginOpen compares these values as decimal strings, for example Google 3
 * becomes "3". 5 is not used.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AccountType {
    /*注册类型，游客，邮箱，谷歌，脸书，华为*/
    int Visitor = 1;
    int Email = 2;
    int Google = 3;
    int Facebook = 4;
    int HuaWei = 6;
}
