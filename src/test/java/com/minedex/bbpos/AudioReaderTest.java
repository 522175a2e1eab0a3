/*
 * Drives the app under Robolectric through the Start harness, which takes text commands (type,
 * tap, broadcast, wait) and gives back the current screen as text for the assertions to search.
 * Each test first logs in as the seed merchant and dismisses the announcement. It then sends a
 * headset-plug broadcast to plug in an audio-jack reader and checks the binding prompt, the toast
 * and the device list kept by the stub server.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Start;

/** The audio-jack reader: plugged in, read, its key and binding asked for. */
@RunWith(RobolectricTestRunner.class)
public class AudioReaderTest {

    /**
     * A fresh harness per test, since JUnit builds a new instance of the class for every test
     * method.
     */
    final Start app = new Start();

    @Before
    public void open() throws Exception {
        app.open();
        run("type et_username 13800000001", "type et_password 123456", "tap btn_login", "tap \"确定\"");
    }

    void run(String... commands) throws Exception {
        for (String c : commands) app.command(c);
    }

    /**
     * Finds the merchant's device entry with that serial in the stub server's store and returns
     * null when none matches, so a test can assert that a binding reached the server.
     */
    JsonElement device(String sn) {
        for (JsonElement d : Start.server.findMerchant("13800000001").getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("sn").getAsString().equals(sn)) return d;
        }
        return null;
    }

    @Test
    public void unboundReaderIsOfferedAndBound() throws Exception {
        // The one-second wait gives the reader time to answer before the screen is read.
        run("broadcast android.intent.action.HEADSET_PLUG state=1", "wait 1");
        assertTrue(app.screen(), app.screen().contains("当前设备未绑定，将被绑定！"));
        run("tap \"确认\"");
        assertTrue(app.screen(), app.screen().contains("toast: 设备绑定成功"));
        assertNotNull(device("M368005566778899"));
    }

    @Test
    public void readerPluggedBeforeLoggingInIsRead() throws Exception {
        run("tap main_btn_right", "tap \"确认\"", "broadcast android.intent.action.HEADSET_PLUG state=1", "wait 1",
                "type et_username 13800000001", "type et_password 123456", "tap btn_login", "wait 1");
        assertTrue(app.screen(), app.screen().contains("当前设备未绑定，将被绑定！"));
    }

    @Test
    public void readerBoundToAnotherMerchantIsReported() throws Exception {
        // The name extra picks a reader that the stub server holds as bound to another merchant,
        // so the app must report this and must not offer to bind it.
        run("broadcast android.intent.action.HEADSET_PLUG state=1 name=M368-3", "wait 1");
        assertTrue(app.screen(), app.screen().contains("toast: 设备已被其他商户绑定"));
        assertFalse(app.screen(), app.screen().contains("将被绑定"));
    }

    @Test
    public void unpluggingStopsTheReading() throws Exception {
        run("broadcast android.intent.action.HEADSET_PLUG state=1");
        // unplugged at once, before the reader has answered
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // settle lets the harness process the unplug before the clock moves on; the reading must
        // then end with no dialog and no device id kept.
        app.settle();
        run("wait 1");
        assertFalse(app.screen(), app.screen().contains("dialog:"));
        assertEquals("", com.minedex.bbpos.utils.BusinessUtils.id_device);
    }
}
