package com.sf.sdk.util;

import android.text.TextUtils;

import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.common.constants.ErrorCode;

/**
 * Text for an error code (ErrorCode) to show the user.
 */
public class ErrorUtil {

    /**
     * The given message when it is not empty; otherwise the localized text for the code. Codes
     * without a text of their own get the generic data error text followed by " (code)".
     */
    public static String format(int code, String message) {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        String resName;
        switch (code) {
            case ErrorCode.NETWORK_ERROR:
            case ErrorCode.GOOGLE_BILLING_NETWORK_ERROR:
                resName = "R.string.sf_error_network_error";
                break;
            case ErrorCode.INVALID:
                resName = "R.string.sf_error_params_invalid";
                break;
            case ErrorCode.PLATFORM_LOGIN_FAILED:
                resName = "R.string.sf_error_login_failed";
                break;
            case ErrorCode.PLATFORM_LOGIN_CANCELED:
                resName = "R.string.sf_error_login_canceled";
                break;
            default:
                return ResourceUtil.getString(AppInitializer.getApplication(), "R.string.sf_error_data_exception")
                        + " (" + code + ")";
        }
        return ResourceUtil.getString(AppInitializer.getApplication(), resName);
    }

    /**
     * The same as format(int, String).
     */
    public static String getErrorMessage(int code, String message) {
        return format(code, message);
    }
}
