/*
 * String names of the supported analytics services, kept as source-only annotation constants that
 * compile into plain string literals.
 */
package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 支持的分析广告
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AnalyticsType {
    String AppsFlyer = "AppsFlyer";
    String Firebase = "Firebase";
    String ThinkingData = "ThinkingData";
    String HuaWei = "HuaWei";
}
