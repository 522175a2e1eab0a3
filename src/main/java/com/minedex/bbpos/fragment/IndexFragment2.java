package com.minedex.bbpos.fragment;

import com.minedex.bbpos.activity.BankCardBalanceActivity;
import com.minedex.bbpos.activity.BankCardImpActivity;
import com.minedex.bbpos.activity.BankCardPayOrderActivity;

/**
 * The main screen's tab "首页".
 */
public class IndexFragment2 extends EntriesFragment {

    @Override
    protected String[] entryNames() {
        return new String[] {"刷卡收款", "余额查询", "提额收款"};
    }

    @Override
    protected Class<?>[] entryScreens() {
        return new Class<?>[] {BankCardPayOrderActivity.class, BankCardBalanceActivity.class, BankCardImpActivity.class};
    }
}
