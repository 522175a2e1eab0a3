/*
 * Exercises the login screen against the stub server. A correct login reaches the three-tab main
 * screen and shows the unread announcement once, recording its id on the merchant. Wrong or empty
 * credentials keep the login screen with a dialog or toast. The left title button opens the
 * announcement text, and pressing back twice on the main screen closes the app. The login helper
 * only fills both fields and taps the button, and leaves any dialog for the test to handle.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minedex.bbpos.activity.LoginActivity;
import com.minedex.bbpos.activity.MainActivity;
import com.minedex.bbpos.activity.TitleMsgActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** Start, login, announcement, logout and leaving, through the real screens and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    final Start app = new Start();

    @Before
    public void open() throws Exception {
        app.open();
    }

    void login(String mobile, String password) throws Exception {
        app.command("type et_username " + mobile);
        app.command("type et_password " + password);
        app.command("tap btn_login");
    }

    @Test
    public void loginShowsMainTabsAndTheUnreadAnnouncementOnce() throws Exception {
        assertEquals(LoginActivity.class, app.current().getClass());
        login("13800000001", "123456");
        assertEquals(MainActivity.class, app.current().getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("btn_0 [Button] \"首页\"") && screen.contains("btn_1 [Button]")
                && screen.contains("btn_2 [Button]"));
        assertTrue(screen, screen.contains("刷卡费率调整为0.6%"));
        // The server stores the id of the last announcement shown, here 2, and that id keeps it
        // from being shown again.
        assertEquals("2", Start.server.findMerchant("13800000001").get("lastMessageId").getAsString());

        // OK closes the announcement; the right title button and its confirmation then log out.
        app.command("tap \"确定\"");
        app.command("tap main_btn_right");
        app.command("tap \"确认\"");
        assertEquals(LoginActivity.class, app.current().getClass());
        login("13800000001", "123456");
        assertEquals(MainActivity.class, app.current().getClass());
        // dialog() gives null when no dialog is open, so the second login, with the id already
        // stored, must show nothing.
        assertNull("the announcement shows once", app.dialog());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsStayOnLogin() throws Exception {
        login("13800000001", "wrong");
        assertEquals(LoginActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("手机号或密码错误"));
        // The error dialog has to be dismissed before the form can be used again.
        app.command("tap \"确定\"");

        login("13800000001", "");
        assertEquals(LoginActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("toast: 请输入密码"));
        // With the mobile field blanked, the toast asks for the mobile number instead.
        app.command("type et_username  ");
        app.command("tap btn_login");
        assertTrue(app.screen(), app.screen().contains("toast: 请输入手机号"));
    }

    @Test
    public void announcementButtonOpensTheText() throws Exception {
        login("13800000001", "123456");
        app.command("tap \"确定\"");
        app.command("tap main_btn_left");
        assertEquals(TitleMsgActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("tv_title_content [TextView] \"自12月15日起，刷卡费率调整为0.6%。"));
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        login("13800000001", "123456");
        app.command("tap \"确定\"");
        // The first back only warns with a toast; the second, right after it, leaves no current
        // activity.
        app.command("back");
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("toast: 再按一次退出程序"));
        app.command("back");
        assertNull(app.current());
    }
}
