/*
 * Lists the home tab's eight payment entries, pairing names and screen classes by index, so both
 * arrays must keep the same order and length. Entries 3 and 4 open the same QR amount screen and
 * differ only in the payType extra that entryIntent adds.
 */
package com.minedex.bbpos.fragment;

import android.content.Intent;

import com.minedex.bbpos.activity.AlipayActivity;
import com.minedex.bbpos.activity.BankCardBalanceActivity;
import com.minedex.bbpos.activity.BankCardImpActivity;
import com.minedex.bbpos.activity.BankCardPayOrderActivity;
import com.minedex.bbpos.activity.ProductQRCodeActivity;
import com.minedex.bbpos.activity.ProductQRCodeDirectActivity;
import com.minedex.bbpos.activity.QRCodeAmountActivity;

/**
 * The main screen's tab "首页".
 */
public class IndexFragment2 extends EntriesFragment {

    @Override
    protected String[] entryNames() {
        return new String[] {"刷卡收款", "余额查询", "提额收款", "支付宝收款", "微信收款", "支付宝付款", "支付宝二维码", "支付宝直付二维码"};
    }

    @Override
    protected Class<?>[] entryScreens() {
        return new Class<?>[] {BankCardPayOrderActivity.class, BankCardBalanceActivity.class, BankCardImpActivity.class,
                QRCodeAmountActivity.class, QRCodeAmountActivity.class, AlipayActivity.class, ProductQRCodeActivity.class,
                ProductQRCodeDirectActivity.class};
    }

    /** The QR collection screen takes payType "0" (Alipay) or "1" (WeChat). */
    @Override
    protected Intent entryIntent(int position) {
        Intent intent = super.entryIntent(position);
        // Position 3 gives payType "0" and position 4 gives "1"; every other position gets no
        // extra.
        if (position == 3 || position == 4) intent.putExtra("payType", position == 3 ? "0" : "1");
        return intent;
    }
}
