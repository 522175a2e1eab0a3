/*
 * Lets the merchant type an amount on a keypad, has the server create an order for it in fen, and
 * shows the returned payment string as a QR bitmap. It also lets the merchant ask the server for
 * that order's status. The three pages are inflated into `views` and shown through `Adapter` in a
 * `CustomViewPager`: page 0 is the keypad, page 1 the QR code and page 2 a web view. `payType` "0"
 * selects the "ali" request methods, and any other value selects "wx". State shared between the
 * calls is the typed `amount` string, the converted `money_i`, and the two order ids saved from
 * the create-order reply and sent back by the status query.
 */
package com.minedex.bbpos.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.app.view.CustomViewPager;
import com.bean.EXT_INFO;
import com.bean.GOODS_INFO;
import com.bean.SKU;
import com.minedex.bbpos.GsonParse;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ralberio.httporhttps.HttpClienttttt;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeAmountActivity extends BaseActivity {
	/**
	 * Kept as a named reference so the anonymous listeners and request callbacks below can pass
	 * the activity as a context, where `this` would mean the inner object.
	 */
	QRCodeAmountActivity activity = this;
	@Override
	public int InitLayout() { return R.layout.activity_qrcode; }
	@Override
	public void InitView() {
		// The intent must carry a "payType" extra, since `equals` is called on it directly here
		// and in the sub-page and request code.
		payType = activity.getIntent().getStringExtra("payType");
		mViewPager =  (com.app.view.CustomViewPager) findViewById(R.id.viewpager);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if(payType.equals("0"))
			tv_title.setText("支付宝支付");
		else
			tv_title.setText("微信支付");
		btn_left = (Button) findViewById(R.id.btn_left);
		initSubPageView1();
		initSubPageView2();
		initSubPageView3();
	}
	@Override
	public void InitListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// `isfirstpage` is set false only when the build button moves to the QR page, so
				// back returns to the keypad once and finishes on the next press.
				if(isfirstpage)
					finish();
				else{
			        mViewPager.setCurrentItem(0);
			        isfirstpage = true;
				}
			}
		});
	}
	@Override
	public void InitProcess() { mViewPager.setAdapter(adapter); }
	private TextView tv_title;
	private Button btn_left;private WebView webview;private String payType;
	private CustomViewPager mViewPager;private ArrayList<View> views = new ArrayList<View>();
	private Adapter adapter = new Adapter();private Boolean isfirstpage = true;
	
	/**
	 * Both ids stay null until a create-order reply with code 0 arrives; the status query sends
	 * whatever they hold at that moment.
	 */
	private String nativeOrderId,batOrderId;
	
	//--------------------------------------------------------------------------页面1
	private TextView tv_amount;private ImageView iv_payType;
	private Button  btn_zero, btn_one, btn_two, btn_three, btn_four, btn_five	, btn_six, btn_seven, btn_eight, btn_nine, btn_point	, btn_build;
	private RelativeLayout rl_backspace;
	/**
	 * Digits typed so far in yuan, without the "¥" sign; every handler rewrites the display as "¥"
	 * + amount after changing it.
	 */
	private String amount = "";
	void initSubPageView1(){
		View view = getLayoutInflater().inflate(R.layout.activity_qrcode_amount, null);
		tv_amount = (TextView) view.findViewById(R.id.tv_amount);		iv_payType = (ImageView) view.findViewById(R.id.iv_payType);	
		btn_zero = (Button) view.findViewById(R.id.btn_zero);				btn_one = (Button) view.findViewById(R.id.btn_one);	
		btn_two = (Button) view.findViewById(R.id.btn_two);					btn_three = (Button) view.findViewById(R.id.btn_three);	
		btn_four = (Button) view.findViewById(R.id.btn_four);				btn_five = (Button) view.findViewById(R.id.btn_five);	
		btn_six = (Button) view.findViewById(R.id.btn_six);					btn_seven = (Button) view.findViewById(R.id.btn_seven);	
		btn_eight = (Button)view.findViewById(R.id.btn_eight);				btn_nine = (Button) view.findViewById(R.id.btn_nine);	
		btn_point = (Button)view.findViewById(R.id.btn_point);                  
		btn_build = (Button) view.findViewById(R.id.btn_build);
		rl_backspace = (RelativeLayout) view.findViewById(R.id.rl_backspace);
		
		if(payType.equals("0"))
			iv_payType.setImageDrawable(getResources().getDrawable(R.drawable.icon_zhifubaozhifu));
		else
			iv_payType.setImageDrawable(getResources().getDrawable(R.drawable.icon_weixinzhifu));
		
		tv_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Works only on the displayed text, which always starts with "¥", so `amount`
				// itself is never shortened here.
				int after_dot_valid_no = 2;
				int index_dot;
				index_dot = s.toString().indexOf(".");
				if (s.toString().length() == 1 && s.toString().equals(".")) {
					s.delete(0, 1);
				} else if (s.toString().length() == 2 && s.toString().equals("-.")) {
					s.delete(1, 2);
				}
				// Keeps at most two digits after the point: for "¥1.234" the dot is at 2 and 2+3=5
				// < 6, so index 5 onward is deleted, leaving "¥1.23".
				if (index_dot != -1 && (index_dot + after_dot_valid_no + 1) < s.length())
					s.delete(index_dot + after_dot_valid_no + 1, s.length());
			}
		});
		btn_zero.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input becomes "0". A bare "0" without a point takes no second zero. With a
				// point, a zero is added only while at most one decimal follows it: "1.5" becomes
				// "1.50", but "1.50" is left as it is.
				if (amount.equals("")) {
					amount = "0";
					tv_amount.setText("¥" + amount);
				} else if (!(Float.valueOf(amount) == 0 && amount.indexOf(".") == -1)
						&& (amount.indexOf(".") == -1 || amount.length() <= amount.indexOf(".") + 2)) {
					// no leading zeros, at most two decimal places
					amount = amount + "0";
					tv_amount.setText("¥" + amount);
				}
			}
		});
		btn_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Digits one to nine append without any check; only the zero button enforces the
				// decimal limit on `amount`.
				amount = amount + "1";
				tv_amount.setText("¥" + amount);
			}
		});
		btn_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amount = amount + "2";
				tv_amount.setText("¥" + amount);
			}
		});
		btn_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amount = amount + "3";
				tv_amount.setText("¥" + amount);
			}
		});
		btn_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amount = amount + "4";
				tv_amount.setText("¥" + amount);
			}
		});
		btn_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amount = amount + "5";
				tv_amount.setText("¥" + amount);
			}
		});
		btn_six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amount = amount + "6";
				tv_amount.setText("¥" + amount);
			}
		});
		btn_seven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amount = amount + "7";
				tv_amount.setText("¥" + amount);
			}
		});
		btn_eight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amount = amount + "8";
				tv_amount.setText("¥" + amount);
			}
		});
		btn_nine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amount = amount + "9";
				tv_amount.setText("¥" + amount);
			}
		});
		btn_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A point on empty input becomes "0.", and a second point is ignored once `amount`
				// already contains one.
				if (amount.equals("")) {
					amount = amount + "0.";
					tv_amount.setText("¥" + amount);
				} else if (amount.indexOf(".") == -1) {
					amount = amount + ".";
					tv_amount.setText("¥" + amount);
				}
			}
		});
		rl_backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "0." is cleared in one step because the point button inserted both characters
				// together; otherwise one character is dropped, and an empty amount is left alone.
				if (amount.equals("0.")) {
					amount = "";
					tv_amount.setText("¥" + amount);
				} else if (amount.length() > 0) {
					amount = amount.substring(0, amount.length() - 1);
					tv_amount.setText("¥" + amount);
				}
			}
		});
		btn_build.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects empty input and any value that parses to zero, such as "0", "0." or
				// "0.00".
				if (amount.equals("") || Float.valueOf(amount)==0) {
					ShowToast("请输入正确的金额");
				} else {
					// Both branches do the same work; the pay type only changes the method name
					// inside `requestNetDate_CreateOrder`. The pager moves to the QR page before
					// the server answers.
					if(payType.equals("0")){
						mViewPager.setCurrentItem(1);
						isfirstpage = false;
						
						float money = Float.valueOf(amount);
						// Converts yuan to fen by rounding to thousandths and then integer-dividing
						// by 10, e.g. "12.5" gives 12500 and then 1250. The server receives this
						// integer as the amount.
						money_i = Math.round(money * 1000);
						money_i = money_i/10;
						requestNetDate_CreateOrder(String.valueOf(money_i));
					}else{
						mViewPager.setCurrentItem(1);
						isfirstpage = false;
						
						float money = Float.valueOf(amount);
						money_i = Math.round(money * 1000);
						money_i = money_i/10;
						requestNetDate_CreateOrder(String.valueOf(money_i));
					}
				}
			}
		});
		views.add(view);
	}
	//--------------------------------------------------------------------------页面2
	private Button btn_check;
	private ImageView iv_qrcode;
	void initSubPageView2(){
		View view = getLayoutInflater().inflate(R.layout.activity_qrcode_wx_pay, null);
		iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		btn_check = (Button) view.findViewById(R.id.btn_check);
		
		// Queries the order last created on this screen, using the ids saved by
		// `requestNetDate_CreateOrder`.
		btn_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNetDate_QueryPayStatus();
			}
		});
		
		views.add(view);
	}
	//--------------------------------------------------------------------------页面3
	void initSubPageView3(){
		View view = getLayoutInflater().inflate(R.layout.activity_qrcode_zfb_pay, null);
		webview = (WebView) view.findViewById(R.id.webview);
		WebSettings websettings = webview.getSettings();
		// JavaScript is enabled because the page loaded here is whatever URL the payment server
		// returns.
		websettings.setJavaScriptEnabled(true);
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every link inside this web view rather than handing it to another app.
				view.loadUrl(url);
				return true;// true;是通过webView打开,false是浏览器打开
			}
		});
		views.add(view);
	}
	//--------------------------------------------------------------------------自定义数据适配器
	class Adapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
	    	// `instantiateItem` returns the position as the page key, so the key's string form is
	    	// parsed back to an index to find its view.
	    	return arg0 == views.get(Integer.parseInt(arg1.toString()));
		}
		@Override
		public int getCount() { return views.size(); }
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { container.removeView(views.get(position)); }
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return position;
		}
    }
	//--------------------------------------------------------------------------支付宝接口
	class Bean{
        /**
         * Gson maps these fields by name to the JSON keys of the bundled request file, so renaming
         * a field changes the JSON that is read and written.
         */
        private String memo;
        private EXT_INFO ext_info;

        private GOODS_INFO goods_info;
        private String need_address;

        private String trade_type;
        private String return_url;

        private String notify_url;
        private String query_url;

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public EXT_INFO getExt_info() {
            return ext_info;
        }

        public void setExt_info(EXT_INFO ext_info) {
            this.ext_info = ext_info;
        }

        public GOODS_INFO getGoods_info() {
            return goods_info;
        }

        public void setGoods_info(GOODS_INFO goods_info) {
            this.goods_info = goods_info;
        }

        public String getNeed_address() {
            return need_address;
        }

        public void setNeed_address(String need_address) {
            this.need_address = need_address;
        }

        public String getTrade_type() {
            return trade_type;
        }

        public void setTrade_type(String trade_type) {
            this.trade_type = trade_type;
        }

        public String getReturn_url() {
            return return_url;
        }

        public void setReturn_url(String return_url) {
            this.return_url = return_url;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public void setNotify_url(String notify_url) {
            this.notify_url = notify_url;
        }

        public String getQuery_url() {
            return query_url;
        }

        public void setQuery_url(String query_url) {
            this.query_url = query_url;
        }
    }
    /**
     * Needs `goods_info` with at least one sku, or the getter chain throws. The first sku's price
     * is replaced with the typed yuan string, not the fen value.
     */
    String rewrite(String content){
    	Bean bean = (Bean) GsonParse.parse(content,Bean.class);
    	SKU sku = bean.getGoods_info().getSku().get(0);
    	sku.setSku_price(amount);
    	Gson gson=new Gson();  
	    String str = gson.toJson(bean);  
		return str;
    }
    void requestNetDate_qrcode(){
    	Utils.showLoadingDialog(activity, "加载中~");
    	try {
			// Reads the bundled request template and posts it as form data; the reply is expected
			// to embed the URL of the page to show in the web view.
			InputStream is = getAssets().open("generate_qrcode6.txt");//生成二维码
			byte[] bytes = new byte[4 * 1024 /* 读取字节为 4KB */];
			byte[] data = new byte[0];
			int length;
			// Each chunk of up to 4 KB is appended by copying into a new array one chunk larger,
			// and the loop stops when `read` returns -1 at the end of the stream.
			while ((length = is.read(bytes ,0, bytes.length)) > 0) {
				byte[] tmpdata = new byte[data.length + length];
				System.arraycopy(data, 0, tmpdata, 0, data.length);
				System.arraycopy(bytes, 0, tmpdata, data.length, length);
				data = tmpdata;
			}
			String strContent = new String(data , "utf-8");
			
			strContent = rewrite(strContent);
			// Sent as a single form field whose value is the rewritten JSON; `getBytes()` uses the
			// platform default charset.
			final String ContentResult = "WIDbiz_data=" + strContent;
			final byte[] strContentResult = ContentResult.getBytes();
			new Thread(){
			    public void run() {
			    	String url = ApiConfig.SERVER_PAY_HOST + "alipay/alipayapi.php";
			        try {
			            String url_content = HttpClienttttt.sendPOSTRequestForInputStream(url, strContentResult);
			            System.out.println("url_content: "+url_content);
			            Message msg = new Message();
			            Bundle data = new Bundle();
			            // Takes the text from the first "https" up to "</body>". If either marker
			            // is missing, an index of -1 makes `substring` throw, which lands in the
			            // catch below.
			            int index_pos_start = url_content.indexOf("https");
			            int index_pos_end = url_content.indexOf("</body>");
			            data.putString("url", url_content.substring(index_pos_start,index_pos_end));
			            msg.setData(data);
			            handler.sendMessage(msg);
			            Utils.dismissLoadingDialog();
			        } catch (Exception e) {
			            e.printStackTrace();
			            ShowToast("生成失败");
					}finally{
						// Runs on success and on failure, so the loading dialog is always closed
						// on the main thread through `handler_dialog`.
						handler_dialog.sendEmptyMessage(0);
					}
			    };
			}.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    /**
     * Created on the main thread with the activity, so `handleMessage` runs there and may touch
     * the web view.
     */
    Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		String url_content = msg.getData().getString("url");
    		webview.loadUrl(url_content);
    	};
    };
    /**
     * Lets the background request close the loading dialog and hide the keyboard from the main
     * thread.
     */
    Handler handler_dialog = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		Utils.dismissLoadingDialog();
    		Utils.hideKeybord(activity);
    	};
    };

    //--------------------------------------------------------------------------
    private int money_i;
    /**
     * `amount` here is the fen string built by the build button, and it hides the field of the
     * same name. The field `money_i` keeps that same value for the status dialog. The QR bitmap is
     * cleared first so a stale code is never shown while the new request runs.
     */
    void requestNetDate_CreateOrder(final String amount){
		Utils.showLoadingDialog(activity, "请稍后~");
		iv_qrcode.setImageBitmap(null);// 新订单到来之前不显示上一单的二维码
		new NetHelperNormal(this){
			@Override
			public void onComplete(String str) throws JSONException {
				// The dialog is closed before parsing, so an exception while reading the reply
				// still leaves it dismissed.
				OnFinish();
				JSONObject result = new JSONObject(str);
				JSONObject pagination = result.optJSONObject("pagination");
				int code = pagination.getInt("code");
				String message = pagination.optString("message");
				// Code 0 means success. For any other code, the server's message is shown and the
				// saved order ids stay as they were.
				if (code == 0) {
					JSONObject data = pagination.optJSONObject("data");
					String qrCode = data.optString("qrCode");
					batOrderId = data.optString("batOrderId");
					nativeOrderId = data.optString("nativeOrderId");
					try {				
						// On a `WriterException`, the image stays empty because it was cleared at
						// the start of the request.
						Bitmap bitmap=EncodingHandler.createQRCode(qrCode,400);
						iv_qrcode.setImageBitmap(bitmap);
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}  else {
					Utils_Dialog.ShowTips(activity, message);
				}
			}
			
			void OnFinish(){	Utils.dismissLoadingDialog();}
			
			@Override
			public void OnError(String StatusCode) {
				OnFinish();
			}
			@Override
			public String init(ArrayList<BasicNameValuePair> list) {
				// The signature is the upper-case MD5 of token + server time + user name +
				// institution code. The status query builds the same signature.
				String token = UserServer.getUser().getToken();
				String content = token+BusinessUtils.server_time;
				String sign = content+UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign+ BusinessUtils.insCd);
				sign = sign.toUpperCase();
				
				// Both pay types go to the same host; only the method name differs.
				if(payType.equals("0"))
					list.add(new BasicNameValuePair("method", "aliCreateOrder"));
				else
					list.add(new BasicNameValuePair("method", "wxCreateOrder"));
				list.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				list.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				list.add(new BasicNameValuePair("amount", amount));
				list.add(new BasicNameValuePair("sign", sign));
				
				return ApiConfig.SERVER_BAT_HOST;
			}
    	   
       }.volley_post();
    }
    
    /**
     * Shows the server's view of the saved order in a dialog with its id, the amount in yuan and a
     * status text.
     */
    void requestNetDate_QueryPayStatus(){
    	Utils.showLoadingDialog(activity, "请稍后~");
		new NetHelperNormal(this){
			@Override
			public void onComplete(String str) throws JSONException {
				JSONObject result = new JSONObject(str);
				JSONObject pagination = result.optJSONObject("pagination");
				int code = pagination.getInt("code");
				String message = pagination.optString("message");
				if (code == 0) {
					JSONObject data = pagination.optJSONObject("data");
					
					// These locals hide the fields of the same name, so reading the reply never
					// changes the saved order ids.
					String batOrderId = data.optString("batOrderId");
					String amount = data.optString("amount");
					int status = data.optInt("status");

					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.activity_qrcode_status, null);
					TextView tv_batOrderId = (TextView) layout.findViewById(R.id.tv_batOrderId);
					TextView tv_amount = (TextView) layout.findViewById(R.id.tv_amount);
					TextView tv_status = (TextView) layout.findViewById(R.id.tv_status);
					tv_batOrderId.setText(batOrderId);
					Double amount_i;
					// The server amount is in fen: "1250" shows as "12.5 元". An empty amount falls
					// back to `money_i` from the last order created here.
					if(!amount.equals("")){
						amount_i = Double.valueOf(amount) / 100;
					}else{
						amount_i = Double.valueOf(money_i)/100;
					}
						
					tv_amount.setText(amount_i + " 元");
					// Codes 0 to 3 mean created, scanned, paid and expired; any other code leaves
					// the status text as the layout defines it.
					switch (status) {
					case 0:
						tv_status.setText("订单已生成、未支付");
						break;
					case 1:
						tv_status.setText("订单已被扫描");
						break;
					case 2:
						tv_status.setText("订单已支付");
						break;
					case 3:
						tv_status.setText("订单已过期");
						break;
					default:
						break;
					}
					new AlertDialog.Builder(activity)
							.setTitle("订单详情")
							.setView(layout)
							.setPositiveButton("确定", null)
							.show();
				}  else {
					Utils_Dialog.ShowTips(activity, message);
				}
				// Here the dialog is dismissed only after the details dialog or the error tip has
				// been shown.
				OnFinish();
			}
			
			void OnFinish(){	Utils.dismissLoadingDialog();}
			
			@Override
			public void OnError(String StatusCode) {
				OnFinish();
			}
			@Override
			public String init(ArrayList<BasicNameValuePair> list) {
				String token = UserServer.getUser().getToken();
				String content = token+BusinessUtils.server_time;
				String sign = content+UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign+ BusinessUtils.insCd);
				sign = sign.toUpperCase();
				if(payType.equals("0"))
					list.add(new BasicNameValuePair("method", "aliQueryPayStatus"));
				else
					list.add(new BasicNameValuePair("method", "wxQueryPayStatus"));
				
				list.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				list.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				list.add(new BasicNameValuePair("batOrderId", batOrderId));
				list.add(new BasicNameValuePair("nativeOrderId", nativeOrderId));
				list.add(new BasicNameValuePair("sign", sign));
				
				return ApiConfig.SERVER_BAT_HOST;
			}
    	   
       }.volley_post();
    	
    	
    }
}
