/*
 * Gets all of its behaviour as this app's WeChat entry activity by inheriting XSWXEntryActivity.
 */
package com.evvirex.android.yyjn.wxapi;

import com.valrera.android.sdk.XSWXEntryActivity;

public class WXEntryActivity extends XSWXEntryActivity {

}
