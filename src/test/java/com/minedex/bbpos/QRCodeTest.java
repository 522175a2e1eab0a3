/*
 * Drives the app through the Start harness with text commands and checks the QR collection and
 * Alipay screens against the orders that the harness's server keeps in its store. Every test
 * starts logged in, because the @Before step types the credentials, taps login and then taps 确定.
 * Helper orders reads a named order array from the server store. Helper decode reads a shown QR
 * image back through ZXing, so the drawn code can be compared with the order's stored qrCode text.
 * The last two tests cover the web page screens: one checks the order link the WebView loads, and
 * one calls the JavaScript bridge by hand to reach the show screen.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minedex.Interface.WebAppInterface;
import com.minedex.bbpos.activity.ProductQRCodeDirectShowActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** Alipay and WeChat collection by QR code, the Alipay QR pages and Alipay pay. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    final Start app = new Start();

    @Before
    public void open() throws Exception {
        app.open();
        // The order matters: both fields are filled before login is tapped, and the 确定 tap comes
        // only after the login tap.
        run("type et_username 13800000001", "type et_password 123456", "tap btn_login", "tap \"确定\"");
    }

    void run(String... commands) throws Exception {
        // Commands run in the given order, and the first one that throws stops the rest.
        for (String c : commands) app.command(c);
    }

    JsonArray orders(String name) {
        // Gson's getAsJsonArray gives null for a missing key, so a store that never got an order
        // yields a fresh empty array and size() checks read 0. That array is not added to the
        // store.
        return Start.server.store().has(name) ? Start.server.store().getAsJsonArray(name) : new JsonArray();
    }

    /** The text of the QR code an image view shows. */
    String decode(android.widget.ImageView view) throws Exception {
        // The image view must hold a BitmapDrawable, or this cast throws and the test fails.
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells ZXing that the image holds only the code, so it skips searching for
        // one. An image with no readable code throws and fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void alipayAndWechatCollectionShowTheOrdersQrCodeAndItsStatus() throws Exception {
        // Each row holds a button label, the expected qrCode prefix, the keypad keys and the
        // expected stored amount. The keys spell 12.5 and 8.03, and the stored amounts are 1250
        // and 803, so the amount is kept in hundredths.
        String[][] kinds = {{"支付宝收款", "https://qr.example.com/alipay/", "btn_one btn_two btn_point btn_five", "1250"},
                {"微信收款", "weixin://wxpay/bizpayurl?pr=", "btn_eight btn_point btn_zero btn_three", "803"}};
        for (int i = 0; i < kinds.length; i++) {
            run("tap \"" + kinds[i][0] + "\"");
            for (String key : kinds[i][2].split(" ")) run("tap " + key);
            run("tap btn_build");
            // Index i expects qrOrders to start empty and to gain one order per pass, in loop
            // order.
            JsonObject order = orders("qrOrders").get(i).getAsJsonObject();
            assertEquals(kinds[i][3], order.get("amount").getAsString());
            assertEquals(order.get("qrCode").getAsString(), decode((android.widget.ImageView) app.view("iv_qrcode")));
            assertTrue(order.get("qrCode").getAsString().startsWith(kinds[i][1]));
            run("tap btn_check");
            assertTrue(app.screen(), app.screen().contains("订单已生成、未支付") && app.screen().contains(order.get("batOrderId").getAsString()));
            // Dismisses the status dialog and goes back, so the next pass can find its collection
            // button.
            run("tap \"确定\"", "back");
        }
    }

    @Test
    public void buildingWithNoAmountIsRefused() throws Exception {
        run("tap \"支付宝收款\"", "tap btn_build");
        // The screen dump lists toasts with a "toast: " prefix.
        assertTrue(app.screen(), app.screen().contains("toast: 请输入正确的金额"));
        assertEquals(0, orders("qrOrders").size());
    }

    @Test
    public void alipayQrPageLoadsTheOrdersLinkAndAnEmptyPriceIsRefused() throws Exception {
        // Tapping generate while the price field is empty must store no order.
        run("tap \"支付宝二维码\"", "tap btn_gen");
        assertEquals(0, orders("payOrders").size());
        run("type et_product_price 9.9", "tap btn_gen");
        JsonObject order = orders("payOrders").get(0).getAsJsonObject();
        // The typed price is stored as the text 9.9, under bizData, goods_info, sku[0], sku_price.
        assertEquals("9.9", order.getAsJsonObject("bizData").getAsJsonObject("goods_info").getAsJsonArray("sku")
                .get(0).getAsJsonObject().get("sku_price").getAsString());
        assertEquals("https://qr.example.com/alipay/" + order.get("id").getAsString(), ((WebView) app.view("webview")).getUrl());
    }

    @Test
    public void alipayDirectPayQrIsHandedToTheShowScreen() throws Exception {
        run("tap \"支付宝直付二维码\"", "type et_product_price .", "tap btn_gen");
        assertTrue(app.screen(), app.screen().contains("请输入金额"));
        run("tap \"确定\"", "type et_product_price 15", "tap btn_gen");
        assertEquals("15", orders("payOrders").get(0).getAsJsonObject().get("WIDtotal_fee").getAsString());
        WebView page = (WebView) app.current().findViewById(R.id.webview);
        // Robolectric's shadow records the last loadDataWithBaseURL call, so the test can read the
        // page HTML the screen loaded.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<canvas"));
        // what the page's script hands the bridge: the canvas as a PNG data URL
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 20×20 bitmap is enough here, since only a PNG data URL is needed, not a real QR
        // code.
        android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        WebAppInterface bridge = (WebAppInterface) shadowOf(page).getJavascriptInterface("android_interface");
        // on the phone the page's script reaches only the bridge's @JavascriptInterface methods
        assertTrue(bridge.getClass().getMethod("showToast", String.class).isAnnotationPresent(android.webkit.JavascriptInterface.class));
        // The bridge is called twice. The single back at the end then fails if the repeated call
        // left a second show screen on the stack.
        bridge.showToast("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        bridge.showToast("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        app.settle();
        assertEquals(ProductQRCodeDirectShowActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("tv_money [TextView] \"15\""));
        run("back");
        assertFalse(app.current() instanceof ProductQRCodeDirectShowActivity);
    }

    @Test
    public void alipayPayAnswersUnpaidAndZeroIsRefused() throws Exception {
        run("tap \"支付宝付款\"", "type et_input 0", "tap checkCardButton");
        assertTrue(app.screen(), app.screen().contains("输入金额无效"));
        run("tap \"确定\"", "type et_input 12.5", "tap checkCardButton");
        // The PayTask stub always answers resultStatus 6001 with this memo, so the unpaid message
        // is the only outcome here.
        assertTrue(app.screen(), app.screen().contains("支付未完成"));
    }
}
