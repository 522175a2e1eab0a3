/*
 * Before each test, logs in, dismisses the announcement and opens the more tab. The tests then
 * check announcement paging and detail, the help sections, feedback, the about screen, and the
 * card readers listed under the account tab. The paging test points the API host where no list can
 * load and asserts that a next-page tap is refused as the last page on each of three lists.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minedex.bbpos.activity.MainActivity;
import com.minedex.bbpos.activity.MessageDetailActivity;
import com.minedex.bbpos.activity.MoreGenQRCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** Announcements, help, feedback and about us from the more tab; my card readers from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    final Start app = new Start();

    @Before
    public void open() throws Exception {
        app.open();
        run("type et_username 13800000001", "type et_password 123456", "tap btn_login", "tap \"确定\"", "tap btn_2");
    }

    void run(String... commands) throws Exception {
        for (String c : commands) app.command(c);
    }

    @Test
    public void nextPageBeforeAnyListArrivedIsTheLastPage() throws Exception {
        com.app.ApiConfig.SERVER_MERCHANT_HOST = "http://127.0.0.1:9/merchant/"; // nothing answers there
        // The first OK dismisses the dialog left by the failed load.
        run("tap \"系统公告\"", "tap \"确定\"", "tap btn_next");
        assertTrue(app.screen(), app.screen().contains("已经是最后一页"));
        run("tap \"确定\"", "back", "tap btn_1", "tap \"我的提现\"", "tap \"确定\"", "tap btn_next");
        assertTrue(app.screen(), app.screen().contains("已经是最后一页"));
        run("tap \"确定\"", "back", "tap \"交易记录\"", "tap \"确定\"", "tap btn_next");
        assertTrue(app.screen(), app.screen().contains("已经是最后一页"));
    }

    @Test
    public void announcementsPageAndOpen() throws Exception {
        run("tap \"系统公告\"");
        // Rows read as index, title and time; the newest issue opens the first page and the oldest
        // shows on the next page.
        assertTrue(app.screen(), app.screen().contains("19: 第3期商户通讯 | 2026-09-05 09:00:00"));
        run("tap btn_next");
        assertTrue(app.screen(), app.screen().contains("1: 第1期商户通讯 | 2026-09-01 09:00:00"));
        run("tap btn_pre", "tap \"系统升级通知\"");
        assertEquals(MessageDetailActivity.class, app.current().getClass());
        String detail = app.screen();
        assertTrue(detail, detail.contains("tv_time [TextView] \"2026-11-20 09:00:00\"")
                && detail.contains("tv_content [TextView] \"本周六凌晨系统升级，暂停服务两小时。"));
    }

    @Test
    public void helpSectionsShowTheirText() throws Exception {
        run("tap \"帮助中心\"", "tap \"账单缴费说明\"", "tap \"常见问题\"");
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences; after opening both sections the shared text must appear exactly
        // twice.
        assertEquals(2, app.screen().split("提现前请先完善账户信息", -1).length - 1);
    }

    @Test
    public void feedbackSubmitClosesTheScreen() throws Exception {
        // Item 2 of the type spinner is chosen before typing, and submitting returns to the main
        // screen.
        run("tap \"意见反馈\"", "item sp_type 2", "type et_feedback 希望增加按月汇总", "tap btn_submit");
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void aboutUsOpens() throws Exception {
        run("tap \"关于我们\"");
        assertEquals(MoreGenQRCodeActivity.class, app.current().getClass());
    }

    @Test
    public void myCardReadersShowStateAndDate() throws Exception {
        run("tap btn_1", "tap \"我的刷卡器\"");
        // Each reader line reads index, serial, state and bind date, separated by bars.
        assertTrue(app.screen(), app.screen().contains("1: BB20260001 | 正常 | 2026-03-18"));
        assertTrue(app.screen(), app.screen().contains("2: TY00007788 | 禁用 | 2025-11-02"));
    }
}
