/*
 * Logs in, opens my withdrawals and checks the list, its paging, tabs and detail screen. It also
 * checks making a new withdrawal with photos, refusing a submit with nothing to withdraw, and
 * finishing a withdrawal whose photos are missing. Every test starts on the list screen, as
 * @Before asserts. Results are checked on screen and in the merchant's withdrawals array on the
 * server. Helper photosAndConfirm drives the shared photo screen.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minedex.bbpos.activity.MyWithDrawActivity;
import com.minedex.bbpos.activity.MyWithDrawAddActivity;
import com.minedex.bbpos.activity.MyWithDrawDetailActivity;
import com.minedex.bbpos.activity.MyWithDrawRealNameAuthentication_AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** My withdrawals: the list, a new withdrawal with its ID photos, and one whose photos are missing. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    final Start app = new Start();

    @Before
    public void open() throws Exception {
        app.open();
        run("type et_username 13800000001", "type et_password 123456", "tap btn_login", "tap \"确定\"",
                "tap btn_1", "tap \"我的提现\"");
        // Every test relies on starting from the list screen.
        assertEquals(MyWithDrawActivity.class, app.current().getClass());
    }

    void run(String... commands) throws Exception {
        for (String c : commands) app.command(c);
    }

    JsonArray withdrawals() {
        return Start.server.findMerchant("13800000001").getAsJsonArray("withdrawals");
    }

    /** Takes the photos on the withdrawal photo screen, then confirms. */
    void photosAndConfirm() throws Exception {
        assertEquals(MyWithDrawRealNameAuthentication_AuthActivity.class, app.current().getClass());
        for (String slot : new String[] {"iv_id_card_and_body", "iv_id_card_front"}) {
            // For each slot, the photo command feeds the image file to the app, then 确定 accepts
            // it.
            run("tap " + slot, "photo src/main/res/drawable/authenexample1.png", "tap \"确定\"");
        }
        run("tap btn_submit");
    }

    @Test
    public void listTabsPagesAndDetail() throws Exception {
        // List rows read as index, date, amount and status, joined by bars.
        assertTrue(app.screen(), app.screen().contains("19: 2026-11-03 12:00:00 | ￥103.00元 | 审核通过"));
        run("tap btn_next");
        assertTrue(app.screen(), app.screen().contains("tv_no_page [TextView] \"第2页\""));
        assertTrue(app.screen(), app.screen().contains("1: 2026-11-01 12:00:00 | ￥101.00元"));
        // btn_pre goes back to page 1, where the 106.00 row is opened.
        run("tap btn_pre", "tap \"￥106.00元\"");
        assertEquals(MyWithDrawDetailActivity.class, app.current().getClass());
        String detail = app.screen();
        assertTrue(detail, detail.contains("tv_status [TextView] \"审核失败\"") && detail.contains("tv_remark [TextView] \"账户信息有误\""));
        run("back", "tap layout_b");
        assertTrue(app.screen(), app.screen().contains("￥88.00元 | 照片未传完"));
    }

    @Test
    public void newWithdrawalWithPhotosIsPendingAndItsTransactionNoLongerOffered() throws Exception {
        run("tap btn_right");
        assertTrue(app.screen(), app.screen().contains("tv_bank_account [TextView] \"622202*********3445\""));
        // Picks spinner entry 0 and transaction 1 on the chooser, then returns to the form, which
        // must show 560.00.
        run("item sp_t 0", "tap layout_choose", "tap btn_withdraw 1", "tap layout_choose", "back");
        assertTrue(app.screen(), app.screen().contains("￥560.00元"));
        run("tap btn_next", "tap \"确定\"");
        photosAndConfirm();
        assertEquals(MyWithDrawActivity.class, app.current().getClass());
        run("tap layout_b");
        // The seed holds 24 withdrawals, as the refusal test asserts, so the new one sits at index
        // 24.
        assertTrue(app.screen(), app.screen().contains("0: " + withdrawals().get(24).getAsJsonObject().get("withdrawDate").getAsString() + " | ￥560.00元 | 待审核"));
        assertEquals("200", withdrawals().get(24).getAsJsonObject().get("fee").getAsString());
        run("tap btn_right", "tap layout_choose");
        // A transaction that has been withdrawn must no longer appear in the chooser.
        assertFalse(app.screen(), app.screen().contains("￥560.00元"));
    }

    @Test
    public void submittingWithoutATransactionIsRefused() throws Exception {
        run("tap btn_right", "tap btn_next");
        assertEquals(MyWithDrawAddActivity.class, app.current().getClass());
        // The refusal keeps the add screen open and stores nothing, so the count stays at 24.
        assertTrue(app.screen(), app.screen().contains("没有可提现交易"));
        assertEquals(24, withdrawals().size());
    }

    @Test
    public void withdrawalWithMissingPhotosIsCompletedFromItsDetail() throws Exception {
        run("tap layout_b", "tap \"照片未传完\"", "tap layout_status");
        photosAndConfirm();
        // Index 23 is the last seeded withdrawal. After its photos are sent, its status must read
        // 0.
        JsonObject w = withdrawals().get(23).getAsJsonObject();
        assertEquals("0", w.get("status").getAsString());
        assertEquals(MyWithDrawActivity.class, app.current().getClass());
    }
}
