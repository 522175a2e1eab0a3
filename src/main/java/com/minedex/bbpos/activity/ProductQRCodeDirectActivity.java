/*
 * Turns an entered amount into a payment QR code. The generate button checks the price, then a
 * background task posts an order form to the pay server and sends the returned HTML to the handler
 * as message 0, which loads it into a hidden WebView. Injected script reads the page's first
 * canvas as a data URL and passes it to the bridge registered as android_interface, which is built
 * with the same handler. Messages other than 0 are read as image bytes under "content". The first
 * such delivery opens ProductQRCodeDirectShowActivity, and bPageInjected is the flag shared by the
 * handler and the timer that keeps re-injecting the script.
 */
package com.minedex.bbpos.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.dialog.DialogLoading_weixin;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.app.util.Utils_Log;
import com.minedex.Interface.WebAppInterface;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.TradeNo;
import com.minedex.bbpos.utils.BusinessUtils;

import java.util.Timer;
import java.util.TimerTask;

import ralberio.httporhttps.HttpClienttttt;

public class ProductQRCodeDirectActivity extends BaseActivity {

    private static String TAG = "ProductQRCodeDirectActivity";

    /**
     * Held so the anonymous listeners, tasks and the handler can reach the activity without
     * qualifying this.
     */
    ProductQRCodeDirectActivity activity = this;
    LinearLayout layout_all;
    WebView mWebView;
    Button btn_gen;
    Button btn_left;
    TextView tv_title;
    ImageView iv_qrcode;
    EditText et_product_name;
    EditText et_product_price;
    private Button btn_save;
    /**
     * Created in InitProcess and cancelled in onDestroy, so its task stops posting into the
     * WebView once the activity is gone.
     */
    private Timer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public int InitLayout() {
        return R.layout.activity_product_qr_code_direct;
    }

    @Override
    public void InitView() {
        layout_all = (LinearLayout) findViewById(R.id.layout_all);
        mWebView = (WebView) findViewById(R.id.webview);
        btn_gen = (Button) findViewById(R.id.btn_gen);
        btn_left = (Button) findViewById(R.id.btn_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_product_name = (EditText) findViewById(R.id.et_product_name);
        et_product_price = (EditText) findViewById(R.id.et_product_price);
        btn_save = (Button) findViewById(R.id.btn_save);
        tv_title.setText("生成付款码");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductQRCodeDirectActivity.this.finish();
            }
        });
        // The WebView only renders the server page so its canvas can be read; the code is shown
        // through iv_qrcode.
        mWebView.setVisibility(View.GONE);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        // The save button is wired only when BusinessUtils.DEBUG is set; it reads the canvas once
        // after one second and closes the loading dialog.
        if (BusinessUtils.DEBUG) {
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            System.out.println("点击时url：" + mWebView.getUrl());
                            // The function must be defined by the first loadUrl before the second
                            // call invokes it. It takes canvas 0, converts it with toDataURL and
                            // hands the string to the bridge's showToast.
                            String js = "javascript:function android_fuc(){var t = document.getElementsByTagName('canvas'); var can_str = t[0].toDataURL(); android_interface.showToast(can_str);  }  ";
                            mWebView.loadUrl(js);
                            String js_invoke = "javascript:android_fuc();";
                            mWebView.loadUrl(js_invoke);

                            Utils_Log.d(TAG, "----------");

                            DialogLoading_weixin.DismissProgressDialog();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Becomes true on the first non-null image delivery; it stops the timer task and ensures the
     * show screen is opened once.
     */
    boolean bPageInjected = false;
    /**
     * Created with the no-argument constructor during construction, so it uses the main looper;
     * the timer, AsyncTask and bridge all route UI work through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after finish() are dropped, so a late server reply or image does
            // not touch a closing screen.
            if (activity.isFinishing()) {
                return;
            }
            Utils_Log.d(TAG, "========更新二维码");
            if (msg.what == 0) {
                DialogLoading_weixin.ShowTitleDialog(activity, "生成中");
                String url_content = msg.getData().getString("content");
                // The HTML is loaded with a null base URL; any navigation it triggers goes through
                // shouldOverrideUrlLoading below.
                mWebView.loadDataWithBaseURL(null, url_content, "text/html",
                        "utf-8", null);
            } else {
                byte[] content = msg.getData().getByteArray("content");

                if (content != null) {
                    // first is read before the flag is set, so only the first delivery starts the
                    // show screen; later ones only refresh iv_qrcode.
                    boolean first = !bPageInjected;
                    bPageInjected = true;
                    // The price is read from the field at delivery time, not from the value used
                    // when the request was sent.
                    String price = et_product_price.getText().toString();
                    if (first) startActivity(new Intent(activity, ProductQRCodeDirectShowActivity.class).putExtra("content", content).putExtra("price", price));
                    Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0,
                            content.length);
                    if (bitmap != null) {
                        iv_qrcode.setImageBitmap(bitmap);
                    }
                    // Each delivery schedules another canvas read one second later, so images keep
                    // arriving for as long as the page has a canvas.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            String js_invoke = "javascript:android_fuc();";
                            mWebView.loadUrl(js_invoke);
                        }
                    }, 1000);
                }
            }
        }
    };

    @SuppressLint("JavascriptInterface")
    @Override
    public void InitListener() {

        // The name must match android_interface used in the injected script, or the canvas data
        // never reaches the handler.
        mWebView.addJavascriptInterface(new WebAppInterface(activity, handler),
                "android_interface");


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils_Log.d(TAG, "url:" + url);

                // Only on the payment page is the canvas read. The three-second delay gives it
                // time to draw before the script runs and the dialog opened for message 0 is
                // dismissed.
                if (url.indexOf("https://tradeexprod.alipay.com/fastpay/createDirectPayByBuyer.htm") != -1) {
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            String js = "javascript:function android_fuc(){var t = document.getElementsByTagName('canvas'); var can_str = t[0].toDataURL(); android_interface.showToast(can_str);  }  ";
                            mWebView.loadUrl(js);
                            String js_invoke = "javascript:android_fuc();";
                            mWebView.loadUrl(js_invoke);

                            DialogLoading_weixin.DismissProgressDialog();
                        }
                    }, 3000);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("---shouldOverrideUrlLoading url: " + url);
                // Every navigation is kept inside this WebView so onPageFinished can still see the
                // payment page.
                view.loadUrl(url);
                return true;
            }

        });
    }

    @Override
    public void InitProcess() {


        btn_gen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String money = et_product_price.getText().toString();
                // Input that is empty or has no digit gets a tip. Otherwise it is parsed, so "0"
                // gives the invalid-amount tip while "12.5" sends a request. The original string,
                // not the float, is sent.
                if (money.isEmpty() || !money.matches(".*\\d.*")) {
                    Utils_Dialog.ShowTips(activity, "请输入金额");
                } else {
                    float money_f = Float.valueOf(money);

                    Utils_Log.e(TAG, "money_f: " + money_f);
                    if (money_f > 0) {
                        requestNetDate_qrcode_direct(money);
                    } else {
                        Utils_Dialog.ShowTips(activity, "输入金额无效");
                    }
                }
            }
        });
        WebSettings websettings = mWebView.getSettings();
        // JavaScript must be on for both the page's own scripts and the injected canvas reader.
        websettings.setJavaScriptEnabled(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setSupportZoom(true);

        // Keep injecting the canvas-reading script until the QR code image has been received
        timer = new Timer();
        // The first run is one second after InitProcess, then every second. WebView calls are
        // posted to the handler because the task runs on the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!bPageInjected) {
                    handler.post(new Runnable() {
                        public void run() {

                            String js = "javascript:function android_fuc(){var t = document.getElementsByTagName('canvas'); var can_str = t[0].toDataURL(); android_interface.showToast(can_str);  }  ";
                            mWebView.loadUrl(js);
                            String js_invoke = "javascript:android_fuc();";
                            mWebView.loadUrl(js_invoke);
                        }
                    });
                } else {
                    // Cancels this task once an image has arrived, so no further scripts are
                    // injected from the timer.
                    cancel();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Shows a loading dialog, then posts the order form off the main thread. onPostExecute closes
     * the dialog and hides the keyboard whatever the outcome.
     */
    void requestNetDate_qrcode_direct(final String money) {

        Utils.showLoadingDialog(activity, "加载中,请稍后..");

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
            }

            protected void onPostExecute(String result) {
                Utils.dismissLoadingDialog();
                Utils.hideKeybord(activity);

            }

            @Override
            protected String doInBackground(Void... params) {
                String ContentResult = "";
                // The body is form-encoded by hand with a new trade number, a fixed subject, the
                // amount as typed, and empty body and show URL fields.
                ContentResult += "WIDout_trade_no=" + TradeNo.getTN("");
                ContentResult += "&WIDsubject=订单名称";
                ContentResult += "&WIDtotal_fee=" + money;
                ContentResult += "&WIDbody=";
                ContentResult += "&WIDshow_url=";

                Utils_Log.d(TAG, ContentResult);

                // getBytes() with no argument uses the platform default charset.
                byte[] strContentResult = ContentResult.getBytes();
                try {
                    String url = ApiConfig.SERVER_PAY_HOST
                            + "direct_pay/alipayapi.php";
                    System.out.println("url: " + url);

                    // The response body is passed on as HTML in a message with what = 0.
                    String url_content = HttpClienttttt
                            .sendPOSTRequestForInputStream(url,
                                    strContentResult);
                    System.out.println("url_content: " + url_content);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    msg.what = 0;
                    data.putString("content", url_content);
                    msg.setData(data);

                    if (!activity.isFinishing()) {
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils_Dialog.ShowTips(activity, "生成失败");
                }

                return "";

            }
        }.execute();

    }
}
