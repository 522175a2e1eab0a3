/*
 * Reuses the social library's callback activity unchanged, adding no behavior.
 */
package com.minedex.bbpos.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
