package com.minedex.bbpos;

/**
 * Watches the SMS inbox for the code; the screens read codes through RecevicerSms instead.
 */
public class SmsObserver {
}
