/*
 * Covers registration, forgotten password and password change, each of which needs an SMS code.
 * The stub server keeps the codes it sends in smsCodes, keyed by mobile, and a test reads the code
 * from there and types it in. Setting smsRefusal makes the next send fail with that text. The
 * password helper reads the password the server has stored, and the wait command moves time past
 * or into the resend countdown that follows a send.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.minedex.bbpos.activity.ChangePasswordActivity;
import com.minedex.bbpos.activity.ChangePasswordSubmitActivity;
import com.minedex.bbpos.activity.ForgetPasswordSubmitActivity;
import com.minedex.bbpos.activity.LoginActivity;
import com.minedex.bbpos.activity.MainActivity;
import com.minedex.bbpos.activity.RegisterActivity;
import com.minedex.bbpos.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Start;

/** Register, forgotten password and change password, with the code the SMS host sends. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    final Start app = new Start();

    @Before
    public void open() throws Exception {
        app.open();
    }

    void run(String... commands) throws Exception {
        for (String c : commands) app.command(c);
    }

    /**
     * Reads the password as the stub server stores it, so a test can see that a reset or change
     * took effect without logging in.
     */
    String password(String mobile) {
        return Start.server.findMerchant(mobile).get("password").getAsString();
    }

    void login(String mobile, String password) throws Exception {
        run("type et_username " + mobile, "type et_password " + password, "tap btn_login");
    }

    @Test
    public void registerThenLogIn() throws Exception {
        // OK closes the dialog shown once the code has been sent.
        run("tap tv_register", "type et_username 13900000002", "tap btn_send_verfy", "tap \"确定\"");
        // The two password fields differ only in the last letter, so the first register tap must
        // stop with a mismatch toast.
        run("type et_verify_code " + Start.server.smsCodes.get("13900000002"), "type et_inscode 48270000",
                "type et_password abcdef", "type et_confirm_password abcdeg", "tap cb_lincess", "tap btn_register");
        assertTrue(app.screen(), app.screen().contains("toast: 密码输入不一致"));
        run("type et_confirm_password abcdef", "tap btn_register");
        assertEquals(LoginActivity.class, app.current().getClass());
        // After registering, the login screen is already filled with the new mobile, so only the
        // password is typed.
        assertTrue(app.screen(), app.screen().contains("et_username [EditText] \"13900000002\""));
        run("type et_password abcdef", "tap btn_login");
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void registeringARegisteredMobileIsRefused() throws Exception {
        run("tap tv_register", "type et_username 13800000001", "tap btn_send_verfy");
        assertTrue(app.screen(), app.screen().contains("手机号码已注册"));
        // A refused send must leave smsCodes empty, which shows that no code went out.
        assertTrue(Start.server.smsCodes.isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        run("tap tv_forget", "type et_mobile 13800000001", "tap btn_send_verfy", "tap \"确定\"");
        run("type et_verify_code " + Start.server.smsCodes.get("13800000001"), "tap btn_submit");
        assertEquals(ForgetPasswordSubmitActivity.class, app.current().getClass());
        run("type new_password newpass1", "type spify_password newpass1", "tap bt_send", "tap \"确定\"");
        assertEquals(LoginActivity.class, app.current().getClass());
        assertEquals("newpass1", password("13800000001"));
        login("13800000001", "newpass1");
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void forgottenPasswordCodeHoldsOnlyForItsMobileAndOutlivesAFailedResend() throws Exception {
        run("tap tv_forget", "type et_mobile 13800000001", "tap btn_send_verfy", "tap \"确定\"");
        // The code was sent for one mobile but is submitted with another, so the server rejects
        // it.
        run("type et_verify_code " + Start.server.smsCodes.get("13800000001"), "type et_mobile 13800000002",
                "tap btn_submit");
        assertTrue(app.screen(), app.screen().contains("无效验证码"));
        Start.server.smsRefusal = "短信余额不足";
        // wait 61 lets the countdown from the first send run out so the button can be tapped
        // again; the resend then fails with the refusal text.
        run("tap \"确定\"", "type et_mobile 13800000001", "wait 61", "tap btn_send_verfy");
        assertTrue(app.screen(), app.screen().contains("短信余额不足"));
        // The first code still works after the failed resend, so a refused send neither replaces
        // nor clears it.
        run("tap \"确定\"", "tap btn_submit");
        assertEquals(ForgetPasswordSubmitActivity.class, app.current().getClass());
    }

    @Test
    public void codeCountdownGoesOnAfterLeavingTheScreen() throws Exception {
        // Leaving the screen and returning five seconds later must not restart the countdown.
        run("tap tv_forget", "type et_mobile 13800000001", "tap btn_send_verfy", "tap \"确定\"", "back", "wait 5",
                "tap tv_forget", "wait 2");
        // Seven seconds in, the button still shows the remaining seconds and stays disabled.
        assertTrue(app.screen(), app.screen().contains("秒后重发\" (disabled)"));
        run("wait 60");
        // Sixty seconds later the countdown is over and the button offers a new code.
        assertTrue(app.screen(), app.screen().contains("btn_send_verfy [Button] \"重新获取\"\n"));
    }

    @Test
    public void forgottenPasswordOfAnUnregisteredMobileIsRefused() throws Exception {
        run("tap tv_forget", "type et_mobile 13700000009", "tap btn_send_verfy");
        assertTrue(app.screen(), app.screen().contains("手机号码未注册"));
    }

    void openChangePassword() throws Exception {
        login("13800000001", "123456");
        // The change screen is started from the application context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK; settle then lets it come up before commands reach it.
        RuntimeEnvironment.getApplication().startActivity(
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle();
        run("type et_mobile 13800000001", "tap btn_send_verfy", "tap \"确定\"");
        run("type et_verify_code " + Start.server.smsCodes.get("13800000001"), "tap btn_submit");
        // The screen text is the failure message, so a failure shows where the flow stopped.
        assertEquals(app.screen(), ChangePasswordSubmitActivity.class, app.current().getClass());
    }

    @Test
    public void changePasswordWhileLoggedIn() throws Exception {
        openChangePassword();
        run("type cur_password 123456", "type new_password changed1", "type spify_password changed1", "tap bt_send");
        // The new password is stored before the OK dialog is dismissed, and dismissing it returns
        // to the main screen.
        assertEquals("changed1", password("13800000001"));
        run("tap \"确定\"");
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void changePasswordWithAWrongOldPasswordIsRefused() throws Exception {
        openChangePassword();
        run("type cur_password 654321", "type new_password changed1", "type spify_password changed1", "tap bt_send");
        assertTrue(app.screen(), app.screen().contains("toast: 旧密码不符"));
        // The stored password keeps its seed value.
        assertEquals("123456", password("13800000001"));
    }

    @Test
    public void serviceAgreementOpensTheWebPage() throws Exception {
        run("tap tv_register", "tap tv_service");
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("tv_title [TextView] \"服务协议\""));
        // The stub server itself serves the agreement page under merchant/agreement.html.
        String page = Start.server.baseUrl() + "merchant/agreement.html";
        assertTrue(app.screen(), app.screen().contains("webview [WebView] \"" + page + "\""));
        // The page is also fetched over HTTP to check that the server actually serves the
        // agreement text.
        assertTrue(new String(new java.net.URL(page).openStream().readAllBytes(), "UTF-8").contains("服务协议"));
        run("back");
        assertEquals(RegisterActivity.class, app.current().getClass());
    }
}
