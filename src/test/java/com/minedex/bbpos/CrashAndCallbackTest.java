/*
 * Checks two app-wide behaviours after login. An invalid amount on the limit-raise screen makes
 * that screen crash; the app shows an error dialog, returns to login and sends the stub server a
 * crash report naming the user and the screen. The exported callback screen WXEntryActivity
 * finishes itself at once and leaves the main screen current.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import com.google.gson.JsonObject;
import com.minedex.bbpos.activity.LoginActivity;
import com.minedex.bbpos.activity.MainActivity;
import com.minedex.bbpos.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Start;

/** A crash in a screen is reported and the app starts again; WeChat's callback screen. */
@RunWith(RobolectricTestRunner.class)
public class CrashAndCallbackTest {

    final Start app = new Start();

    @Before
    public void open() throws Exception {
        app.open();
        run("type et_username 13800000001", "type et_password 123456", "tap btn_login", "tap \"确定\"");
    }

    void run(String... commands) throws Exception {
        for (String c : commands) app.command(c);
    }

    @Test
    public void crashIsReportedAndTheAppStartsAgainAtLogin() throws Exception {
        // 1.2.3 has two decimal points, so it cannot be read as an amount and the screen crashes
        // on submit.
        run("tap \"提额收款\"", "type et_money_imp 1.2.3", "tap btn_submit_imp");
        assertTrue(app.screen(), app.screen().contains("出错了"));
        run("tap \"确定\"");
        assertEquals(LoginActivity.class, app.current().getClass());
        JsonObject report = Start.server.store().getAsJsonArray("crashReports").get(0).getAsJsonObject();
        assertEquals("13800000001", report.get("userName").getAsString());
        assertTrue(report.get("content").getAsString(), report.get("content").getAsString().contains("BankCardImpActivity"));
    }

    @Test
    public void wechatCallbackScreenOpensAndCloses() throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class), 0);
        // The screen must be exported so that another app can deliver its callback to it.
        assertTrue(info.exported);
        run("open com.minedex.bbpos.wxapi.WXEntryActivity");
        assertEquals(MainActivity.class, app.current().getClass());
        // When built directly with Robolectric the activity is already finishing right after
        // creation, which is why opening it left MainActivity on top.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
    }
}
