/*
 * Lists the More tab's four entries, matched to screen classes by index, so 关于我们 opens
 * MoreGenQRCodeActivity, and reordering one array without the other would open the wrong screen.
 */
package com.minedex.bbpos.fragment;

import com.minedex.bbpos.activity.MessageActivity;
import com.minedex.bbpos.activity.MoreFeedBackActivity;
import com.minedex.bbpos.activity.MoreGenQRCodeActivity;
import com.minedex.bbpos.activity.MoreHelpActivtiy;

/**
 * The main screen's tab "更多".
 */
public class MoreFragment extends EntriesFragment {

    @Override
    protected String[] entryNames() {
        return new String[] {"系统公告", "帮助中心", "意见反馈", "关于我们"};
    }

    @Override
    protected Class<?>[] entryScreens() {
        return new Class<?>[] {MessageActivity.class, MoreHelpActivtiy.class, MoreFeedBackActivity.class,
                MoreGenQRCodeActivity.class};
    }
}
