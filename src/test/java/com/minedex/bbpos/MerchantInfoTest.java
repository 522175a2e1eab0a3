/*
 * Logs in as a seed merchant, opens the security centre from the account tab and works through the
 * merchant-information form and the real-name photo flow. Each step is checked both on screen and
 * in what the stub server stores under merInfo. An unverified merchant gets the editable two-page
 * form with a bank sub-branch search, and a verified one gets a read-only view. Two tests change
 * the server's stored token or the API host for a while to make a submit or an upload fail, then
 * put the value back before going on.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.minedex.bbpos.activity.ImportMerchant2Activity;
import com.minedex.bbpos.activity.ImportMerchantActivity;
import com.minedex.bbpos.activity.MainActivity;
import com.minedex.bbpos.activity.SecureCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** Security centre, merchant information with its bank sub-branch, and real-name photos. */
@RunWith(RobolectricTestRunner.class)
public class MerchantInfoTest {

    final Start app = new Start();

    @Before
    public void open() throws Exception {
        app.open();
    }

    void run(String... commands) throws Exception {
        for (String c : commands) app.command(c);
    }

    /**
     * Returns the merInfo object the stub server keeps for that merchant, looked up again on each
     * call so that it follows the latest submit.
     */
    JsonObject merInfo(String mobile) {
        return Start.server.findMerchant(mobile).getAsJsonObject("merInfo");
    }

    /** Logs in as the not yet verified seed merchant and opens the security centre. */
    void openSecureCentre(String mobile) throws Exception {
        run("type et_username " + mobile, "type et_password 123456", "tap btn_login");
        // A login may or may not raise the announcement dialog, so the dialog is dismissed only
        // when present.
        if (app.screen().contains("dialog:")) run("tap \"确定\"");
        run("tap btn_1", "tap \"安全中心\"");
        assertEquals(SecureCenterActivity.class, app.current().getClass());
    }

    /** Page 2 of the merchant information with bank and both account numbers filled in. */
    void fillBankPage(String verifyAccount) throws Exception {
        // The first account number is fixed, so passing a different verifyAccount makes the two
        // fields disagree.
        run("tap layout_improve_account_info", "type et_merchant_name 测试商户", "tap btn_next",
                "type et_bank_account 6222020200119999888", "type et_verify_bank_account " + verifyAccount,
                "tap layout_bank_select", "tap \"中国工商银行\"");
    }

    @Test
    public void securityCentreShowsRealNameStatus() throws Exception {
        openSecureCentre("13800000001");
        assertTrue(app.screen(), app.screen().contains("tv_real_auth_flag [TextView] \"未认证\""));
    }

    @Test
    public void completeMerchantInformation() throws Exception {
        openSecureCentre("13800000001");
        fillBankPage("6222020200119999888");
        // Province and city are picked in turn, then the keyword narrows the branch list; the two
        // backs lead from the search back to the form.
        run("tap layout_bank_subbranch", "tap \"上海市\"", "tap \"上海市\"", "type et_select_bank 张江", "tap btn_select",
                "tap \"中国工商银行上海张江支行\"", "back", "back");
        assertEquals(ImportMerchantActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("tv_bank_subbranch [TextView] \"中国工商银行上海张江支行\""));
        // a refused submit, as after a login elsewhere, keeps the screen for another try
        String token = Start.server.findMerchant("13800000001").get("token").getAsString();
        Start.server.findMerchant("13800000001").addProperty("token", "logged in elsewhere");
        // Confirming the dialog sends the form; with the token replaced, the server refuses it as
        // an invalid signature.
        run("tap btn_submit", "tap \"确定\"");
        assertTrue(app.screen(), app.screen().contains("toast: 录入失败，签名无效"));
        assertEquals(ImportMerchantActivity.class, app.current().getClass());
        Start.server.findMerchant("13800000001").addProperty("token", token);
        // With the token restored, the same form is accepted and the app returns to the security
        // centre.
        run("tap btn_submit", "tap \"确定\"");
        assertEquals(SecureCenterActivity.class, app.current().getClass());
        assertEquals("测试商户", merInfo("13800000001").get("merName").getAsString());
        assertEquals("6222020200119999888", merInfo("13800000001").get("acctCode").getAsString());
        // The bank number comes from the sub-branch chosen in the search; the user never types it.
        assertEquals("102290012345", merInfo("13800000001").get("bankNumber").getAsString());
    }

    @Test
    public void differentSecondAccountNumberIsRefused() throws Exception {
        openSecureCentre("13800000001");
        fillBankPage("6222020200119999887");
        run("tap btn_submit");
        assertTrue(app.screen(), app.screen().contains("确认收款银行账户号不相同"));
        // The stored merchant name is still the seed value, so the mismatch was caught before
        // anything was sent.
        assertEquals("便民小超市", merInfo("13800000001").get("merName").getAsString());
    }

    @Test
    public void branchSearchWithEmptyKeywordIsRefused() throws Exception {
        openSecureCentre("13800000001");
        fillBankPage("6222020200119999888");
        // The keyword is blank, so the search is refused and the list stays on its empty view.
        run("tap layout_bank_subbranch", "tap \"上海市\"", "tap \"上海市\"", "type et_select_bank  ", "tap btn_select");
        assertTrue(app.screen(), app.screen().contains("请输入内容"));
        assertTrue(app.screen(), app.screen().contains("layout_empty"));
    }

    @Test
    public void verifiedMerchantSeesItsInformationReadOnly() throws Exception {
        // The second seed merchant is already verified, so its information opens read-only in
        // ImportMerchant2Activity.
        openSecureCentre("13800000002");
        run("tap layout_improve_account_info");
        assertEquals(ImportMerchant2Activity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("t_card_bankold [TextView] \"中国建设银行杭州西湖支行\""));
    }

    @Test
    public void aPhotoThatFailedToUploadIsNotSentForTheNextSlot() throws Exception {
        openSecureCentre("13800000001");
        // The sample screen is paged to its second item before going on to the photo slots.
        run("tap layout_real_name_authentication", "tap btn_sample", "item viewpager 1", "tap btn_right");
        String host = com.app.ApiConfig.SERVER_MERCHANT_HOST;
        com.app.ApiConfig.SERVER_MERCHANT_HOST = "http://127.0.0.1:9/merchant/"; // nothing answers there
        // the first photo comes back as a thumbnail and the camera opens again for the full picture
        run("tap iv_id_card_and_body", "photo src/main/res/drawable/authenexample1.png", "tap \"确定\"",
                "photo src/main/res/drawable/authenexample1.png", "tap \"确定\"");
        // The host is restored before the next slot, so a resend of the failed photo would reach
        // the stub server and leave an images entry.
        com.app.ApiConfig.SERVER_MERCHANT_HOST = host;
        run("tap iv_id_card_front", "back");
        assertFalse(Start.server.findMerchant("13800000001").has("images"));
    }

    @Test
    public void realNamePhotosUploadAndStatusReadsPending() throws Exception {
        openSecureCentre("13800000001");
        run("tap layout_real_name_authentication", "tap btn_sample", "item viewpager 1", "tap btn_right");
        String[] slots = {"iv_id_card_and_body", "iv_id_card_front", "iv_id_card_background"};
        for (String slot : slots) {
            run("tap " + slot, "photo src/main/res/drawable/authenexample1.png");
            // A slot may end in a confirmation dialog; after the third slot the app is back on the
            // main screen.
            if (app.screen().contains("dialog:")) run("tap \"确认\"");
        }
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals("62", merInfo("13800000001").get("reviewStatus").getAsString());
        run("tap btn_1", "tap \"安全中心\"");
        assertTrue(app.screen(), app.screen().contains("tv_real_auth_flag [TextView] \"待审核\""));
    }
}
