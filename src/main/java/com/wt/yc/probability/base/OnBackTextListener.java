/*
 * Callback through which WXEntryActivity hands the outcome of a WeChat sign-in to the screen that
 * started it.
 */
package com.wt.yc.probability.base;

/**
 * The WeChat login result, from WXEntryActivity: code is the SDK's errCode (0 = signed in); on any other code the
 * strings are "".
 */
public interface OnBackTextListener {

    void get(int code, String openid, String unionid, String accessToken, String nickName, String headUrl);
}
