package com.minedex.bbpos.activity;

import android.os.Bundle;

import com.minedex.bbpos.utils.BusinessUtils;

/**
 * The limit-raise payment with the audio-jack reader: a payment routed to the chosen channel merchant.
 */
public class BankCardSwipeImpActivity extends BankCardSwipeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trade.rtegrp = BusinessUtils.order.getMerchantId();
	}
}
