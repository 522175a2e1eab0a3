/*
 * Runs card payments, balance inquiries and limit-raise payments against the stub server with each
 * Bluetooth reader and the audio-jack reader. Each test checks the card balance, the stored
 * transaction log or the receipt. Amounts are kept in fen, so a 100.50 payment takes 10050 from
 * the default card's balance of 500000. card points the card system property at a properties file
 * so that another card is presented. afternoon shifts the default time zone so that the stored
 * transaction time starts at hour 15. The @After method undoes both changes, so each test starts
 * with the default card and the real zone.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minedex.bbpos.activity.BankCardPayOrderPaySignActivity;
import com.minedex.bbpos.activity.MainActivity;
import com.minedex.bbpos.activity.MyWithDrawAddActivity;

import java.io.File;
import java.io.FileWriter;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** Card payment, balance inquiry and limit-raise payment with each reader; the signed receipt; the records. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    final Start app = new Start();

    @Before
    public void open() throws Exception {
        app.open();
    }

    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void cardBack() {
        System.clearProperty("card");
        TimeZone.setDefault(zone);
    }

    /** Puts the phone in a zone where it is now 15 o'clock. */
    void afternoon() {
        // Picks the whole-hour offset in -12..11 that makes local time 15 o'clock. At 20 UTC,
        // floorMod(15-20+12, 24) - 12 = 7 - 12 = -5. At 2 UTC, floorMod(25, 24) - 12 = -11, which
        // gives 15 o'clock on the day before.
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    void run(String... commands) throws Exception {
        for (String c : commands) app.command(c);
    }

    void login(String mobile) throws Exception {
        run("type et_username " + mobile, "type et_password 123456", "tap btn_login");
        // Only a login that raises the announcement needs the OK.
        if (app.screen().contains("dialog:")) run("tap \"确定\"");
    }

    /** A card payment of that amount and type, up to the choice of a Bluetooth reader. */
    void payWith(String amount, int type, String reader) throws Exception {
        // type is the index chosen in the use-type spinner; two rounds of submit and confirm lead
        // to the reader list, where reader names the entry to tap.
        run("tap \"刷卡收款\"", "type et_money " + amount, "item sp_use_type " + type, "tap btn_submit", "tap \"确定\"",
                "tap btn_submit", "tap \"确定\"", "tap \"" + reader + "\"");
    }

    long balance(String pan) {
        return Start.server.findCard(pan).get("balance").getAsLong();
    }

    JsonObject lastPayment(String mobile) {
        com.google.gson.JsonArray all = Start.server.findMerchant(mobile).getAsJsonArray("translogs");
        // Takes the last entry of translogs and throws if the merchant has none.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** Presents another card of the server's cards to the readers. */
    void card(String pan, String track2, String pin) throws Exception {
        File f = File.createTempFile("card", ".properties");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        // Writes one card as properties: number, track 2, empty track 3, PIN, expiry and chip flag
        // false.
        w.write("pan=" + pan + "\ntrack2=" + track2 + "\ntrack3=\npin=" + pin + "\nexpiry=2910\nchip=false\n");
        w.close();
        // The property holds the file's path, and cardBack clears it after the test.
        System.setProperty("card", f.getPath());
    }

    @Test
    public void paymentWithSuppaySignedReceiptAndWithdrawal() throws Exception {
        login("13800000002");
        payWith("100.50", 2, "Suppay(天谕)");
        run("tap \"Suppay-A01\"", "tap \"确定\"");
        assertTrue(app.screen(), app.screen().contains("支付成功"));
        // 100.50 is 10050 fen, so the default card's 500000 fen drop to 489950.
        assertEquals(500000 - 10050, balance("6225880123456789"));
        run("tap \"确定\"", "tap btn_right");
        assertTrue(app.screen(), app.screen().contains("请签名"));
        // Tapping the signature area and then btn_resume leaves no signature, so the receipt is
        // refused again.
        run("tap \"确定\"", "tap iv_content", "tap btn_resume", "tap btn_right");
        assertTrue(app.screen(), app.screen().contains("请签名"));
        run("tap \"确定\"", "tap iv_content", "tap btn_right");
        String receipt = app.screen();
        // The card number is masked to its first six and last four digits, and the reference
        // number must match the one in the newest stored payment.
        assertTrue(receipt, receipt.contains("tv_merchant [TextView] \"城东水果店\"") && receipt.contains("tv_term_id [TextView] \"TY20260000000001\"")
                && receipt.contains("tv_pay_account_no [TextView] \"622588******6789\"") && receipt.contains("tv_deal_money [TextView] \"￥100.50\"")
                && receipt.contains("tv_reference_no [TextView] \"" + lastPayment("13800000002").get("refNum").getAsString() + "\""));
        run("tap btn_right");
        // The server keeps the signed receipt as a Base64 PNG in the payment's signature field.
        byte[] png = java.util.Base64.getDecoder().decode(lastPayment("13800000002").get("signature").getAsString());
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        int drawn = 0; // the receipt's text and the signature, drawn dark on white
        for (int y = 0; y < picture.getHeight(); y += 2) {
            for (int x = 0; x < picture.getWidth(); x += 2) {
                int pixel = picture.getPixel(x, y);
                // Counts opaque pixels whose low byte, the blue channel, is below 128; stepping by
                // two in both directions samples a quarter of the image.
                if ((pixel >>> 24) == 255 && (pixel & 0xff) < 128) drawn++;
            }
        }
        // More than 100 such pixels shows that text and signature were drawn and the image is not
        // blank.
        assertTrue("dark pixels: " + drawn, drawn > 100);
        run("tap \"立即提现\"");
        assertEquals(MyWithDrawAddActivity.class, app.current().getClass());
        run("tap btn_next", "tap \"确定\"");
        // The withdrawal started from the receipt is stored first in withdrawals, with status 3.
        assertEquals("3", Start.server.findMerchant("13800000002").getAsJsonArray("withdrawals").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void suppayServesABalanceInquiryAfterAPayment() throws Exception {
        afternoon();
        login("13800000002");
        payWith("2.09", 2, "Suppay(天谕)");
        run("tap \"Suppay-A01\"", "tap \"确定\"", "tap \"确定\"", "back", "back", "back", "tap \"余额查询\"",
                "tap btn_balance_query", "tap \"确定\"", "tap \"Suppay(天谕)\"");
        // 5000.00 minus 2.09 leaves 4997.91, so the inquiry reports the balance after the payment.
        assertTrue(app.screen(), app.screen().contains("查询成功: 4997.91元"));
        // txnTime is six digits starting with 15, or with 16 if the hour rolled over during the
        // test.
        assertTrue(lastPayment("13800000002").get("txnTime").getAsString().matches("1[56]\\d{4}"));
    }

    @Test
    public void paymentWithQposChargesEveryFenAtTheTimeOfDay() throws Exception {
        afternoon();
        login("13800000001");
        payWith("2.09", 0, "QPOS");
        run("tap \"ZXB-QPOS01\"", "tap \"确定\"", "type et_pin 123456", "tap btn_ok");
        assertTrue(app.screen(), app.screen().contains("支付成功"));
        assertEquals(500000 - 209, balance("6225880123456789"));
        assertTrue(lastPayment("13800000001").toString(), lastPayment("13800000001").get("txnTime").getAsString().matches("1[56]\\d{4}"));
    }

    @Test
    public void limitRaiseAmountWithoutADigitIsRefused() throws Exception {
        login("13800000001");
        run("tap \"提额收款\"", "type et_money_imp .", "tap btn_submit_imp");
        assertTrue(app.screen(), app.screen().contains("toast: 请输入金额"));
    }

    @Test
    public void paymentWithQposRefusesAWrongPin() throws Exception {
        login("13800000001");
        payWith("20", 0, "QPOS");
        run("tap \"ZXB-QPOS01\"", "tap \"确定\"", "type et_pin 111111", "tap btn_ok");
        // With the wrong PIN the payment fails with code 55 and the balance stays at 500000.
        assertTrue(app.screen(), app.screen().contains("支付失败,错误代码：55"));
        assertEquals(500000, balance("6225880123456789"));
    }

    @Test
    public void paymentWithBbposRefusesACardWithoutEnoughMoney() throws Exception {
        // This card's track 2 carries its number and expiry, and its balance on the server is too
        // low for 20.00.
        card("6222600110012345678", "6222600110012345678=29101010000000000", "654321");
        login("13800000001");
        payWith("20", 0, "BBPos");
        run("tap \"WisePad-B01\"", "tap \"确定\"", "type et_pin 654321", "tap btn_ok");
        assertTrue(app.screen(), app.screen().contains("账户余额不足"));
    }

    @Test
    public void balanceInquiryWithTheAudioJackReader() throws Exception {
        // an empty trace number file, as an interrupted write leaves it, counts from 0 again
        new FileWriter(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "TraceNo.txt")).close();
        login("13800000001");
        run("broadcast android.intent.action.HEADSET_PLUG state=1 name=M368-1", "wait 1", "tap \"余额查询\"",
                "tap btn_balance_query", "type et_pin 123456", "tap btn_ok");
        assertTrue(app.screen(), app.screen().contains("查询成功: 5000.0元"));
    }

    @Test
    public void limitRaisePaymentGoesToTheChannelMerchant() throws Exception {
        login("13800000001");
        run("broadcast android.intent.action.HEADSET_PLUG state=1 name=M368-1", "wait 1", "tap \"提额收款\"",
                "type et_money_imp 50", "item sp_use_type_imp 1", "tap btn_submit_imp", "tap \"确定\"",
                "tap btn_submit_imp_confirm", "type et_pin 123456", "tap btn_ok", "tap \"确定\"");
        assertEquals(BankCardPayOrderPaySignActivity.class, app.current().getClass());
        // Spinner item 1 sends the payment to this channel merchant; the default item goes to the
        // one checked in the loop below.
        assertEquals("898310058120601", lastPayment("13800000001").get("channel").getAsString());
        assertEquals(500000 - 5000, balance("6225880123456789"));
    }

    @Test
    public void limitRaisePaymentThroughEachBluetoothReader() throws Exception {
        afternoon();
        login("13800000001");
        run("tap \"提额收款\"", "type et_money_imp 2.09", "tap btn_submit_imp", "tap \"确定\"");
        String[][] readers = {{"Suppay(天谕)", "Suppay-A01"}, {"QPOS", "ZXB-QPOS01"}, {"BBPos", "WisePad-B01"}};
        for (String[] reader : readers) {
            run("tap btn_submit_imp_confirm", "tap \"确定\"", "tap \"" + reader[0] + "\"", "tap \"" + reader[1] + "\"", "tap \"确定\"");
            // The PIN is typed only when its field is on screen, since only some readers ask for
            // it on the phone.
            if (app.screen().contains("et_pin")) run("type et_pin 123456", "tap btn_ok");
            assertTrue(reader[0] + app.screen(), app.screen().contains("支付成功"));
            assertEquals("898310058120501", lastPayment("13800000001").get("channel").getAsString());
            assertTrue(reader[0], lastPayment("13800000001").get("txnTime").getAsString().matches("1[56]\\d{4}"));
            run("tap \"确定\"", "back");
        }
        // Three payments of 209 fen each, 627 in all.
        assertEquals(500000 - 3 * 209, balance("6225880123456789"));
    }

    @Test
    public void recordsDetailAndSigningAgain() throws Exception {
        login("13800000001");
        run("tap btn_1", "tap \"交易记录\"", "tap layout_b_trans");
        // The second record tab is empty for this merchant.
        assertTrue(app.screen(), app.screen().contains("信息为空"));
        run("tap layout_a_trans", "tap \"￥560.00元\"");
        assertTrue(app.screen(), app.screen().contains("tv_bank_no [TextView] \"622588******6789\""));
        run("tap btn_checkreceipt");
        // The chosen record has no stored receipt, so the app offers to sign again.
        assertTrue(app.screen(), app.screen().contains("未查询到票据,请重新签购"));
        run("tap \"确定\"", "tap btn_reupdate", "tap iv_content", "tap btn_right", "tap btn_right");
        assertEquals(MainActivity.class, app.current().getClass());
        // After signing again, the second stored payment must carry a non-empty signature.
        JsonElement signed = Start.server.findMerchant("13800000001").getAsJsonArray("translogs").get(1).getAsJsonObject().get("signature");
        assertTrue(signed != null && !signed.getAsString().isEmpty());
    }
}
