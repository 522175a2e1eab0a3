/*
 * Handles crashes app-wide; ApplicationCustom installs an instance as the default uncaught
 * exception handler. On a crash it takes the top activity from AppManager, builds a text report,
 * writes the stack trace to a log file and shows a dialog on a new looper thread. Confirming the
 * dialog posts the report and process memory info to the pay server, and that request's success
 * and error thread callbacks both relaunch the login screen and kill the process. When no activity
 * is current or bSendError is false, the crash goes to the handler that was installed before.
 */
package com.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.app.net.NetHelper;
import com.app.util.Utils;
import com.minedex.bbpos.activity.LoginActivity;
import com.minedex.bbpos.utils.UserServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class AppException extends Exception implements Thread.UncaughtExceptionHandler {
	private String TAG = AppException.class.getSimpleName();
	/**
	 * Captured at construction, so it holds whatever default handler existed before
	 * ApplicationCustom replaced it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	Context context;
	Activity activity;
	Throwable ex;
	Thread thread;

	private AppException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
	}

	/**
	 * 获取CrashHandler实例
	 * 
	 * @return getAppExceptionHandler
	 */
	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		this.thread = thread;
		this.ex = ex;
		Log.d(TAG, "======================================app catch exception");
		// Passes the crash to the earlier default handler only when handleException returned
		// false, that is, when nothing was shown or sent.
		if (!handleException(ex) && mDefaultHandler != null)// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
	}

	 private boolean handleException(Throwable ex) {
		 boolean bRet = false;
		 // context and activity are set here and read by every later step: the dialog, the report
		 // request, the restart and the log file fallback.
		 activity = AppManager.getAppManager().currentActivity();
		 System.out.println("cur_activity: "+activity);
		 if(activity == null)
		 {
		 }
		 else
		 {
		 context = activity;
		 String crash_content = getCrashReport(context, ex);
			 // The log is written before the dialog appears, so a trace is on disk even if the
			 // report is never sent.
			 String CarshFile = saveErrorLog(ex);
			 Log.e(TAG, "crash_content: " + crash_content);
			 if (AppConfig.bSendError) {

				 new Thread() {
			 
					 public void run() {
						 // A plain thread has no Looper. prepare() gives it one so the dialog can
						 // be built here, and loop() keeps the thread alive to dispatch the button
						 // click.
						 Looper.prepare();
				 
						 String title = AppConfig.PACK_NAME + " - 错误报告";
						 AlertDialog(crash_content);
						 Looper.loop();
				 
					 }
				 
				 }.start();
		 
				 // In this case the restart runs at once from the crashing thread, without waiting
				 // for the dialog or the report.
				 if (ex.getMessage() != null && ex.getMessage().contains("NullPointerException")) {
					 restartApp();
				 }

				 System.out.println("CarshFile: "+CarshFile);

				 bRet = true;
			 }
		 }
		 return bRet;
	 }
	 
	 /**
	  * Closes every tracked activity, asks the system to open LoginActivity in a new task, then
	  * kills this process. startActivity comes before killProcess so the launch is requested
	  * before the process ends.
	  */
	 public void restartApp()
	 {
		 AppManager.getAppManager().finishAllActivity();
		 Intent i = new Intent(context, LoginActivity.class);
		 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(i);
		 Process.killProcess(Process.myPid());
	 }

	void AlertDialog(final String content)
	{
		try
		{
			 // The dialog can't be cancelled, so the crash report goes out only through the
			 // confirm button.
			 Dialog dialog = new AlertDialog.Builder(context)
				.setMessage("出错了")
				.setCancelable(false)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestNetData_sendAppCrashReport(content);
					}

				})
				.create();
          dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("=============report Dialog exception");
			// If the dialog can't be built or shown, the report is sent straight away so it is not
			// lost.
			requestNetData_sendAppCrashReport(content);
		}
	}

	/**
	 * The anonymous NetHelper supplies the form fields and target URL through init.
	 * thread_onComplete and thread_onError both end in restartApp, so either outcome ends with a
	 * restart.
	 */
	private void requestNetData_sendAppCrashReport(final String content)
	{
		NetHelper s = new NetHelper(context) {
		 
			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
			 
				String processInfo = getRunningAppProcessInfo();
				map.add(new BasicNameValuePair("userId", ""));
				map.add(new BasicNameValuePair("userName", UserServer.getUserName(activity)));
				map.add(new BasicNameValuePair("content", content+"\n"+processInfo));
				String url = ApiConfig.SERVER_PAY_HOST+ApiConfig.SERVER_PAY_API.log_post;
	                return url;
			}
			 
			@Override
			public void thread_onComplete(String msgObject) throws JSONException {
				System.out.println("thread_onComplete");
				// Expects a JSON reply whose result is "0" on success; any other value is only
				// logged as a failure.
				JSONObject j = new JSONObject(msgObject);
				String result =  j.getString("result");
				if(result.equals("0"))
					System.out.println("错误报告发送成功");
				else
					System.out.println("错误报告发送失败");
				restartApp();
			}
			 
			@Override
			public void onComplete(String msg) throws JSONException {
				System.out.println("onComplete");
			}
			 
			@Override
			public void thread_onError(String StatusCode) {
				restartApp();
			}
		};
		s.start_POST();
	}

	/**
	 * Finds this app's entry among the running processes by matching the package name, then reads
	 * its private dirty Dalvik memory in kB. For process com.app using 2048 kB the result is
	 * processName=com.appmemorySize=2048kb, with no separator between the parts. The result stays
	 * empty if no process matches.
	 */
	private String getRunningAppProcessInfo() {
		String pkgNameString = "";
		//ActivityManager是个系统级别的服务类，通过Context的getSystemService(String name)方法取得实例；
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		//通过ActivityManager的getRunningAppProcesses()方法可以获得系统里正在运行的Process列表
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = mActivityManager.getRunningAppProcesses();
		//RunningAppProcessInfo：进程信息
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {
			// 进程ID号
			int pid = runningAppProcessInfo.pid;
			// 用户ID
			int uid = runningAppProcessInfo.uid;
			// 进程名
			String processName = runningAppProcessInfo.processName;
			if (processName.equals(context.getPackageName())) {
				//通过ActivityManager的getProcessMemoryInfo(int[] pids)方法可以获得进程占有内存
				int[] myMempid = new int[] { pid };
				// Debug.MemoryInfo：内存信息类
				Debug.MemoryInfo[] mMemoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
				int memorySize = mMemoryInfo[0].dalvikPrivateDirty;
				pkgNameString = "processName="+processName+"memorySize="+memorySize+"kb";
				break;
			}
		}
		return pkgNameString;
	}



	private String httpPostHelper(String uri, ArrayList<BasicNameValuePair> param)
	{
		String ret = "";
		try {
			HttpPost httpPost = new HttpPost(uri);
			// 超时设置
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 500);
			HttpConnectionParams.setSoTimeout(httpParams, 500);
			httpPost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParams);
			HttpClient httpClient = defaultHttpClient;
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ret = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
			System.out.println("提交异常返回: "+ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	void restart()
	{
	}

	/**
	 * handleException passes the current activity, which is non-null there, so a crash takes the
	 * first branch. The report is a timestamp banner, the version name and code, the Android
	 * release and model, the exception message, then one line per stack frame. A throwable with 3
	 * frames gives 7 lines.
	 */
	private String getCrashReport(Context context, Throwable ex) {
		String ret = "";
		if (context != null) {
			ApplicationCustom ca = (ApplicationCustom) (context
					.getApplicationContext());
			// getPackageInfo never returns null; it falls back to an empty PackageInfo when the
			// lookup fails.
			PackageInfo pinfo = ca.getPackageInfo();
			StringBuffer exceptionStr = new StringBuffer();
			exceptionStr.append("*************" + Utils.getNowTime1()
					+ "*************\n");
			exceptionStr.append("Version: " + pinfo.versionName + "("
					+ pinfo.versionCode + ")\n");
			exceptionStr.append("Android: " + android.os.Build.VERSION.RELEASE
					+ "(" + android.os.Build.MODEL + ")\n");
			exceptionStr.append("Exception: " + ex.getMessage() + "\n");
			StackTraceElement[] elements = ex.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				exceptionStr.append(elements[i].toString() + "\n");
			}

			ret = exceptionStr.toString();

		}
		else
		{
			StringBuffer exceptionStr = new StringBuffer();
			exceptionStr.append("--------------------" + Utils.getNowTime1()
						+"--------------------\n");
			exceptionStr.append( "Android: "+ android.os.Build.VERSION.RELEASE
						+ "(" + android.os.Build.MODEL + ")\n");
				exceptionStr.append("Exception: " + ex.getMessage()
						+ "\n");
				StackTraceElement[] elements = ex.getStackTrace();
				for (int i = 0; i < elements.length; i++) {
					exceptionStr.append(elements[i].toString()	+ "\n");
				}
			System.exit(0);
			ret = exceptionStr.toString();
		}

		return ret;

	}

	/**
	 * 保存错误日志
	 * 
	 * @param excp
	 */
	public String saveErrorLog(Throwable excp) {
		// Overwrites errorLog.txt under <external>/PACK_NAME on each crash, so only the latest
		// trace is kept. The chosen path is returned even if writing failed, because exceptions
		// are caught and printed.
		String logPath = "errorLog.txt";
		String logFilePath = "";
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			// 判断SD卡是否存在
			boolean isSDCardExist = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
			if (isSDCardExist) {
				String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				savePath = savePath + "/" + AppConfig.PACK_NAME + "/";
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				logFilePath = savePath + logPath;
			}

			if (logFilePath == "") {
				logFilePath = activity.getFilesDir() + AppConfig.PACK_NAME + "/";
			}

			File logFile = new File(logFilePath);

			if (!logFile.exists()) {
				logFile.createNewFile();
			}

			fw = new FileWriter(logFile, false);
			pw = new PrintWriter(fw);
			pw.println("--------------------"
					+ (new Date().toLocaleString()) + "---------------------");
			excp.printStackTrace(pw);
			pw.close();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing again here covers the case where an exception skipped the closes above; a
			// second close on an already closed writer has no effect.
			if (pw != null) {
				pw.close();
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}

		}

		return logFilePath;
	}

}
