/*
 * Runs HTTP GET and POST requests off the UI thread and delivers their results through an Android
 * Handler. A subclass's init fills the shared parameter list and returns the base URL, and an
 * empty URL cancels the request. Worker code first calls thread_onComplete or thread_onError. It
 * then posts a message whose what is 0 for success or -1 for failure, and the handler runs
 * onComplete, OnError and onCompleteRaw on its own thread. A pagination code of 2 or 4 in a reply
 * logs the user out and relaunches the login screen. GET goes through Volley when no Context was
 * given and through HttpURLConnection otherwise.
 */
package com.minedex.bbpos.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.app.AppManager;
import com.app.ApplicationCustom;
import com.app.util.Utils_Dialog;
import com.app.util.Utils_Log;
import com.minedex.bbpos.activity.LoginActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import ralberio.httporhttps.HttpClienttttt;

/*
 * Base helper for HTTP requests; responses are handed to the UI through a Handler,
 * and a session timeout reported by the server sends the user back to the login screen.
 */

public abstract class NetHelperNormal{
	static final String TAG = "NetHelperNormal";
	/**
	 * Tag set on each Volley request built here, so they can all be cancelled together by this one
	 * tag.
	 */
	public static final String TAG_URL = "remark url for cancel.";
	private Context context;
	private RequestQueue requestQueue;

	final int SOCKET_TIMEOUT = 1000;

	static boolean DEBUG = true;

	/**
	 * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
	 * this object; instances must be built on a Looper thread such as the main thread. what == -1
	 * marks a failure, and any other value carries a response body.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	if(msg.what==-1){
        		if(context!=null){
        			try{
        				Utils_Dialog.ShowTips(context, "服务器连接异常！");
        			}catch(Exception e){		}
        		}
        		
        		// On this path msg.obj is the HTTP status code as a string, or an empty string
        		// when no status was available.
        		String StatusCode = (String) msg.obj;
            	Utils_Log.e(TAG,"sorry,Error: "+StatusCode+"---->"+url);
            	
            	OnError(StatusCode);
            	
        		return;
        	}
        	String str = (String) msg.obj;
        	System.out.println("Result: "+str);
        	try {
				JSONObject json_obj = new JSONObject(str);
				// 输出json结果
				Utils_Log.e(TAG,url+"---->"+json_obj.toString());
				
				// Every reply must carry a pagination object with an integer code; if either is
				// missing, getJSONObject or getInt throws and the catch below treats the reply as
				// a server error.
				int code = new JSONObject(str).getJSONObject("pagination").getInt("code");
				// Codes 4 and 2 end the session: the user is logged out, every tracked activity is
				// finished, the login screen starts in a new task and the process is killed;
				// exceptions in these steps are only printed.
				if(code == 4 || code==2 ){
					Utils_Log.e(TAG,"超时，启动登录界面");
					UserServer.exit();
					try{
					AppManager.getAppManager().finishAllActivity();
		    		Intent intent = new Intent(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// Reached for any other code; a JSONException thrown by onComplete also falls into
				// the catch below.
				onComplete(str);
			}catch (JSONException e) {
				if(context!=null){
	        			try{
	        				Utils_Dialog.ShowTips(context, "服务器异常！");
	        			}catch(Exception ex){		}
	        	}
				// Here msg.obj is the raw reply body, so OnError receives the body text rather
				// than a status code.
				String StatusCode = (String) msg.obj;
				OnError(StatusCode);
				
				System.out.println("JSONException: "+e.toString());
    			Utils_Log.e(TAG,url+"---JSONException--->"+str);
			}finally{
				// Runs after both success and JSON failure, always with the raw body.
				onCompleteRaw(str);
			}
		}
	};

	/**
	 * Last URL built by a start call; the handler's logs read it, so it is shared between the
	 * worker thread and the handler.
	 */
	String url = "";
	/**
	 * One list reused by every request on this instance; no method in this class clears it.
	 */
	ArrayList<BasicNameValuePair> map = new ArrayList<BasicNameValuePair>();

	/**
	 * With a Context, GET uses HttpURLConnection and failures show a dialog tip.
	 */
	public NetHelperNormal(Context context) {
		this.context = context;	
		
	}
	/**
	 * Without a Context, GET goes through this queue via Volley and the dialog tips are skipped.
	 */
	public NetHelperNormal(RequestQueue requestQueue){
		this.requestQueue = requestQueue;	
	}
	
	/**
	 * Must add request parameters to the given list and return the base URL; returning an empty
	 * string stops the request before anything is sent.
	 */
	public abstract String init(ArrayList<BasicNameValuePair> map);
	public abstract void onComplete(String message) throws JSONException;
	public void thread_onComplete(String message) throws JSONException{};		// called before the result is posted to the handler
	public void onCompleteRaw(String message){};			//!!!only for UI handler
	
	public void thread_onError(String StatusCode){};		// called before the error is posted to the handler
	public void OnError(String StatusCode){};				//!!!for UI handler

	// start get
	public void start_GET() {
		// Runs init and the request on a new background thread so the caller is not blocked.
		new Thread() {
			public void run() {

				url = init(map);
				if(url.length()==0)return;
				// 拼接url
				StringBuilder builder = new StringBuilder("");
				try {
					if (map != null) {
						builder.append("?");
						for (int i = 0; i < map.size(); i++) {
							BasicNameValuePair NameValue = map.get(i);
							builder.append(NameValue.getName());
							builder.append("=");
							builder.append(URLEncoder.encode(NameValue.getValue(), "UTF-8"));
							builder.append("&");
						}
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Utils_Log.e(TAG,"------------------------------------------------");
				Utils_Log.e(TAG, "url=" + url);
				Utils_Log.e(TAG, "params=" + builder);
				url = url + builder;
				Utils_Log.e(TAG, "result url=" + url);

				// The constructor that was used decides the transport.
				if (context==null){
					volley_get();
				} else {
					raw_get();	
				}
			}
		}.start();
	}

	/**
	 * Unlike the start methods, this runs init and enqueues the request on the calling thread.
	 */
	public void volley_post() {
		url = init(map);

		StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String strNetRespone) {
						try {
							// If this throws JSONException, the error path (what == -1) is posted instead.
							thread_onComplete(strNetRespone);
							
							Message msg = new Message();
							msg.obj = strNetRespone;
							msg.what = 0;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(-1, ""));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error: " + url);
						if (error instanceof NetworkError) {
							System.out.println("NetworkError");
						} else if (error instanceof ServerError) {
							System.out.println("ServerError");
						} else if (error instanceof AuthFailureError) {
							System.out.println("AuthFailureError");
						} else if (error instanceof ParseError) {
							System.out.println("ParseError");
						} else if (error instanceof NoConnectionError) {
							System.out.println("NoConnectionError");
						} else if (error instanceof TimeoutError) {
							System.out.println("TimeoutError");
						}

						String StatusCode = "";
						if (error != null) {
							String message = error.getMessage();
							if (message != null) {
								System.out.println(message);
							}
							NetworkResponse response = error.networkResponse;
							if (response != null) {
								StatusCode = "" + response.statusCode;
							}
						}
						
						// The subclass hook runs before the failure is posted; it receives an
						// empty string when Volley had no network response, as with a timeout or
						// no connection.
						thread_onError(StatusCode);
						
						Message msg = new Message();
						msg.obj = StatusCode;
						msg.what = -1;
						handler.sendMessage(msg);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = super.getHeaders();
				return headers;
			}

			@Override
			protected String getParamsEncoding() {
				return super.getParamsEncoding();
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				return super.getRetryPolicy();
			}

			// Turns the pair list into form fields; when a name repeats, only its last value is
			// kept.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				Map<String, String> temp_map = new HashMap<String, String>();
				for (int i = 0; i < map.size(); i++) {
					BasicNameValuePair pair = map.get(i);
					String name = pair.getName();
					String value = pair.getValue();

					temp_map.put(name, value);

					System.out.println(name + " " + value);
				}

				return temp_map;
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				 String parsed;
				 Response<String> result;
			        try {
			            // Decodes the body as UTF-8 whatever charset the response headers declare.
			            parsed = new String(response.data, "UTF-8");
			            result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			        } catch (UnsupportedEncodingException e) {
			            result = Response.error(new ParseError(e));
			        } catch (Exception je){
			    		result = Response.error(new ParseError(je));
			    	}
			        return result;
			}

		};
		MyStringRequest.setTag(TAG_URL);
        
        //first para is a millisecond; the second is the number of retries.; the third is a backoff multiplier
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
		// Uses the application-wide queue, not the one passed to the constructor.
		ApplicationCustom.getInstance().addToRequestQueue(MyStringRequest);
	}

	/**
	 * Only reached from start_GET when context is null, which means the RequestQueue constructor
	 * set requestQueue.
	 */
	private void volley_get() {
		StringRequest MyStringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String strNetRespone) {
						try {
							thread_onComplete(strNetRespone);
							
							Message msg = new Message();
							msg.obj = strNetRespone;
							msg.what = 0;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							// Only printed: no message is posted, so neither onComplete nor
							// OnError runs for this response.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error: " + url);
						if (error instanceof NetworkError) {
							System.out.println("NetworkError");
						} else if (error instanceof ServerError) {
							System.out.println("ServerError");
						} else if (error instanceof AuthFailureError) {
							System.out.println("AuthFailureError");
						} else if (error instanceof ParseError) {
							System.out.println("ParseError");
						} else if (error instanceof NoConnectionError) {
							System.out.println("NoConnectionError");
						} else if (error instanceof TimeoutError) {
							System.out.println("TimeoutError");
						}

						String StatusCode = "";
						if (error != null) {
							String message = error.getMessage();
							if (message != null) {
								System.out.println(message);
							}
							NetworkResponse response = error.networkResponse;
							if (response != null) {
								StatusCode = "" + response.statusCode;
							}
						}
						
						Message msg = new Message();
						msg.obj = StatusCode;
						msg.what = -1;
						handler.sendMessage(msg);
					}
				}) {
			
			@Override
			public RetryPolicy getRetryPolicy() {
				// Each attempt waits 1000 ms, with one retry and a backoff multiplier of 1.0.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(1000, 1, 1.0f);
				return retryPolicy;
			}
		};
		
		
		
		// Only prints the request's headers and body content type; the request itself is not
		// changed.
		try {
			String Headers = MyStringRequest.getHeaders().toString();
			String body_content_type = MyStringRequest.getBodyContentType();
			System.out.println("headers: " + Headers);
			System.out.println("body content type: " + body_content_type);
		} catch (AuthFailureError e) {
			
			e.printStackTrace();
		}
		
		
		MyStringRequest.setTag(TAG_URL);
		
		requestQueue.add(MyStringRequest);
	}

	/**
	 * Runs on the start_GET worker thread; any exception, including the IOException getInputStream
	 * throws for an HTTP error status, posts what -1 with an empty string.
	 */
	private void raw_get() {
		try {
			URL u = new URL(url);
			
		    HttpURLConnection urlConn = (HttpURLConnection) u .openConnection();
		    // Ten-second connect timeout.
		    urlConn.setConnectTimeout(1000 * 10);
		    urlConn.setDoInput(true);
		    urlConn.setUseCaches(false);
		    urlConn.setRequestProperty("Charset", "UTF-8");
		    urlConn.setRequestProperty("Content-Type","application/json");
		    urlConn.connect();
		    InputStream inputStream = urlConn.getInputStream();
		    int size = 0;
		    byte[] buffer = new byte[1024 * 4];
		    byte[] data = new byte[0];
		    byte[] tmpdata;
		    // Grows data by copying it into a new array for each chunk; a 5000-byte body read as
		    // 4096 and then 904 bytes ends as a 5000-byte array.
		    while ((size = inputStream.read(buffer, 0, 1024 * 4)) > 0) {
		      tmpdata = new byte[data.length + size];
		      System.arraycopy(data, 0, tmpdata, 0, data.length);
		      System.arraycopy(buffer, 0, tmpdata, data.length, size);
		      data = tmpdata;
		    }
		    String strNetRespone = new String(data, "utf-8");
		    
		    System.out.println(strNetRespone);
		    
		    urlConn.disconnect();
			
			thread_onComplete(strNetRespone);
			
			Message msg = new Message();
			msg.obj = strNetRespone;
			msg.what = 0;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			
			Message msg = new Message();
			msg.obj = "";
			msg.what = -1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Adds an insCode parameter from BusinessUtils after init and sends every pair through
	 * HttpClienttttt; thread_onComplete is not called on this path, and the result goes straight
	 * to the handler.
	 */
	public void start_POST() {
		new Thread() {
			public void run() {

				url = init(map);
				if(url.length()==0)return;
				
				map.add(new BasicNameValuePair("insCode",BusinessUtils.insCd));
				
				Utils_Log.e(TAG,"------------------------------------------------");
				Utils_Log.e(TAG, "url=" + url);
				Utils_Log.e(TAG, "parameters=" + map.toString());

				try {
					String strNetRespone = HttpClienttttt.sendPOSTRequestForInputStream(url, map);

					Message msg = new Message();
					msg.obj = strNetRespone;
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					
					Message msg = new Message();
					msg.obj = "";
					msg.what = -1;
					handler.sendMessage(msg);
				}
				
				
			}
		}.start();
	}
	
	/**
	 * Sends the value of the first pair as a JSON body; with an empty list map.get(0) throws
	 * inside the try, which is reported as a failure with an empty string.
	 */
	private void raw_post() {
		try{
            HttpPost request = new HttpPost(url);
            
            String str_request = map.get(0).getValue();
            
            StringEntity se = new StringEntity(str_request,"UTF-8");   
            request.setEntity(se);
            request.addHeader("Content-Type", "application/json");  
            HttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(request);
            	String strNetRespone = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				
    			thread_onComplete(strNetRespone);
    			
    			Message msg = new Message();
    			msg.obj = strNetRespone;
    			msg.what = 0;
    			handler.sendMessage(msg);
        } catch (Exception e) {  
        	e.printStackTrace();  
			
			Message msg = new Message();
			msg.obj = "";
			msg.what = -1;
			handler.sendMessage(msg);
        }  
	}

}
