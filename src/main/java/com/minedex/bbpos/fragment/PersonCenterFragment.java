/*
 * Lists the account tab's four entries (security center, withdrawals, card readers, transaction
 * records), each opening the screen at the same index of entryScreens, so the two arrays must stay
 * aligned in order and length.
 */
package com.minedex.bbpos.fragment;

import com.minedex.bbpos.activity.ListTranslogsActivity;
import com.minedex.bbpos.activity.MyCardReaderActivity;
import com.minedex.bbpos.activity.MyWithDrawActivity;
import com.minedex.bbpos.activity.SecureCenterActivity;

/**
 * The main screen's tab "我的账户".
 */
public class PersonCenterFragment extends EntriesFragment {

    @Override
    protected String[] entryNames() {
        return new String[] {"安全中心", "我的提现", "我的刷卡器", "交易记录"};
    }

    @Override
    protected Class<?>[] entryScreens() {
        return new Class<?>[] {SecureCenterActivity.class, MyWithDrawActivity.class,
                MyCardReaderActivity.class, ListTranslogsActivity.class};
    }
}
