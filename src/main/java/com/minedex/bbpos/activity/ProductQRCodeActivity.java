/*
 * Generates a payment page for an entered price and shows it in an embedded WebView. Tapping the
 * generate button reads a JSON request template from the app assets. rewrite parses it into Bean,
 * replaces the first SKU's price with the entered text and serialises it again, and the result is
 * posted as the WIDbiz_data form field to the pay host on a worker thread. That thread cuts the
 * https link out of the HTML reply and passes it through handler, which loads it on the main
 * thread, while handler_dialog then closes the loading dialog and hides the keyboard. doPost is a
 * separate blocking POST helper returning the response body as one string.
 */
package com.minedex.bbpos.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.bean.EXT_INFO;
import com.bean.GOODS_INFO;
import com.bean.SKU;
import com.minedex.bbpos.GsonParse;
import com.minedex.bbpos.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import ralberio.httporhttps.HttpClienttttt;

public class ProductQRCodeActivity extends BaseActivity {


    Button btn_gen, btn_left;
    EditText et_product_name, et_product_price;
    LinearLayout layout_all;
    WebView mWebView;
    TextView tv_title;
    ProductQRCodeActivity activity = this;


    /**
     * Mirrors the template's top-level JSON keys for Gson: field names must match the keys
     * exactly, and keys without a field here are lost when rewrite serialises the bean again.
     */
    class Bean {
        /**
         * @return 备注
         */
        public String getMemo() {
            return memo;
        }

        /**
         * 备注
         */
        public void setMemo(String memo) {
            this.memo = memo;
        }

        public EXT_INFO getExt_info() {
            return ext_info;
        }

        public void setExt_info(EXT_INFO ext_info) {
            this.ext_info = ext_info;
        }

        /**
         * @return 商品信息
         */
        public GOODS_INFO getGoods_info() {
            return goods_info;
        }

        /**
         * 商品信息
         */
        public void setGoods_info(GOODS_INFO goods_info) {
            this.goods_info = goods_info;
        }

        /**
         * @return 是否需要填写收货地址
         */
        public String getNeed_address() {
            return need_address;
        }

        /**
         * 是否需要填写收货地址
         */
        public void setNeed_address(String need_address) {
            this.need_address = need_address;
        }

        /**
         * @return 交易类型
         */
        public String getTrade_type() {
            return trade_type;
        }

        /**
         * 交易类型
         */
        public void setTrade_type(String trade_type) {
            this.trade_type = trade_type;
        }

        /**
         * @return 付完款跳转URL
         */
        public String getReturn_url() {
            return return_url;
        }

        /**
         * 付完款跳转URL
         */
        public void setReturn_url(String return_url) {
            this.return_url = return_url;
        }

        /**
         * @return 异步返回结果URL
         */
        public String getNotify_url() {
            return notify_url;
        }

        /**
         * 异步返回结果URL
         */
        public void setNotify_url(String notify_url) {
            this.notify_url = notify_url;
        }

        /**
         * @return 查询URL
         */
        public String getQuery_url() {
            return query_url;
        }

        /**
         * 查询URL
         */
        public void setQuery_url(String query_url) {
            this.query_url = query_url;
        }

        //备注
        private String memo;
        private EXT_INFO ext_info;
        //商品信息
        private GOODS_INFO goods_info;
        //是否需要填写收货地址
        private String need_address;
        //交易类型
        private String trade_type;
        //付完款跳转URL
        private String return_url;
        //异步返回结果URL
        private String notify_url;
        //查询URL
        private String query_url;

    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch the WebView; the worker passes the link under the key url.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String url_content = b.getString("url");

            mWebView.loadUrl(url_content);
        }
    };

    /**
     * Posted from the worker's finally block, so the dialog closes after both success and failure.
     */
    Handler handler_dialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.dismissLoadingDialog();
            Utils.hideKeybord(activity);
        }
    };

    @Override
    public int InitLayout() {
        return R.layout.activity_product_qr_code;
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

        tv_title.setText(("生成付款码"));
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void InitListener() {

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }
        });
    }



    @Override
    public void InitProcess() {
        btn_gen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only the price is required; an empty price stops here without any request.
                if (et_product_price.getText().toString().isEmpty()) {
                    ShowToast("");
                    return;
                }

                requestNetDate_qrcode();
            }
        });
        WebSettings websettings = mWebView.getSettings();
        // 支持JavaScript脚本执行
        websettings.setJavaScriptEnabled(true);
        // SINGLE_COLUMN reflows the loaded page into one column no wider than the view.
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }

    String rewrite(String content) {
        // The template must hold goods_info with at least one SKU, otherwise get(0) throws; the
        // price is stored as the raw typed text, so 12.5 stays the string 12.5.
        Bean bean = (Bean) GsonParse.parse(content, Bean.class);
        //商品信息
        SKU sku = (SKU) bean.getGoods_info().getSku().get(0);
        sku.setSku_price(et_product_price.getText().toString());

        Gson gson = new Gson();
        // Null fields are left out of the output, which is Gson's default.
        String str = gson.toJson(bean);
        return str;
    }

    void requestNetDate_qrcode() {
        Utils.showLoadingDialog(activity, "加载中~");

        try {
            InputStream is = getAssets().open(
                    "generate_qrcode6.txt");
            byte[] data;
            {
                byte[] bytes = new byte[4096];
                int length;
                data = new byte[0];
                // Reads up to 4096 bytes at a time, growing data by copying after each chunk; a
                // 10000-byte asset could arrive as 4096, 4096 and 1808 bytes. read returns -1 at
                // end of stream, ending the loop.
                while ((length = is.read(bytes, 0, bytes.length)) > 0) {
                    byte[] tmpdata = new byte[data.length + length];
                    System.arraycopy(data, 0, tmpdata, 0, data.length);
                    System.arraycopy(bytes, 0, tmpdata, data.length, length);
                    data = tmpdata;
                }
            }
            String strContent = new String(data, "utf-8");
            strContent = rewrite(strContent);
            // The body is a single form field, WIDbiz_data, whose value is the rewritten JSON.
            String ContentResult = "WIDbiz_data=" + strContent;

            // getBytes() uses the platform default charset, UTF-8 on Android, matching how the
            // template was decoded.
            final byte[] strContentResult   = ContentResult.getBytes();

            // The POST runs off the main thread because Android forbids network access there.
            new Thread() {
                @Override
                public void run() {
                    String url_content = "";
                    String url = ApiConfig.SERVER_PAY_HOST + "alipay/alipayapi.php";
                    try {
                        url_content = HttpClienttttt
                                .sendPOSTRequestForInputStream(url, strContentResult);
                        System.out.println("url_content: " + url_content);

                        Message msg = new Message();
                        Bundle data = new Bundle();
                        // Keeps the text from the first https up to, not including, </body>; if
                        // either marker is missing an index is -1, substring throws and the catch
                        // shows the failure toast.
                        int index_pos_start = url_content.indexOf("https");
                        int index_pos_end = url_content.indexOf("</body>");
                        data.putString("url",
                                url_content.substring(index_pos_start,
                                        index_pos_end));
                        msg.setData(data);
                        handler.sendMessage(msg);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        
                        ShowToast("生成失败");
                    }finally {
                        handler_dialog.sendEmptyMessage(0);
                    }

                }
            }.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts param as the body in charset code and returns the reply with line breaks removed, or
     * an empty string on any I/O error.
     */
    public static String doPost(String urlStr, String param, String code) {
        OutputStreamWriter out = null;
        URL url = null;
        URLConnection conn = null;
        BufferedReader br = null;
        String result = "";
        String line = null;
        System.out.println("urlStr:" + urlStr);
        System.out.println("params:" + param);
        try {
            url = new URL(urlStr);
            conn = url.openConnection();
            //发送POST请求必须设置如下两行  
            conn.setDoOutput(true);
            conn.setDoInput(true);
            out = new OutputStreamWriter(conn.getOutputStream(), code);
            out.write(param);
            out.flush();
            out.close();
            br = new BufferedReader(new InputStreamReader(conn.getInputStream(), code));
            while ((line = br.readLine()) != null) {
                result += line;
            }
            System.out.println(result);
        } catch (IOException e) {
            System.out.println("doPost:url{" + urlStr + "?" + param + "}"
                    + e.toString());
            return "";
        } finally {
            // Both readers are closed in finally whether or not the request finished.
            try {
                if (br != null) {
                    br.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
