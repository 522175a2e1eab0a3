package com.minedex.bbpos.activity;

import android.os.Bundle;

import com.minedex.bbpos.utils.BusinessUtils;

/**
 * The limit-raise payment with the "BBPos" Bluetooth reader: a payment routed to the chosen channel
 * merchant.
 */
public class BankCardBluetoothImpActivity extends BankCardBluetoothActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trade.rtegrp = BusinessUtils.order.getMerchantId();
	}
}
