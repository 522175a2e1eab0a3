/*
 * Application subclass that sets up the process at launch. onCreate installs the crash handler and
 * starts location. init then runs the setup chain in order: G.init, publishing the singleton,
 * AppConfig.init for storage paths, the image loader that depends on those paths, and the
 * headset-plug receiver. getRequestQueue shares one lazily built Volley queue with all callers.
 */
package com.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.app.baidu.location.mylocation;
import com.minedex.bbpos.ReceiverAudioBroadcast;
import com.minedex.bbpos.utils.BusinessUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApplicationCustom extends Application  {
	
	/**
	 * Set inside init rather than a constructor, so getInstance returns null until onCreate has
	 * run init.
	 */
	private static ApplicationCustom mApplication;// 单例模式

	private static String TAG = ApplicationCustom.class.getSimpleName();
	/**
	 * Static and created on first use with an HurlStack, so every caller gets the same queue.
	 */
	private static RequestQueue mRequestQueue;

	public mylocation loc;

	private ReceiverAudioBroadcast audioReceiver;

	public static synchronized ApplicationCustom getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		// Installed before any other startup step, so failures during location or init setup are
		// caught too.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		initLoc();
		init();
	}

	public RequestQueue getRequestQueue() {
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue
		            (getApplicationContext(), new HurlStack());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req){
		getRequestQueue().add(req);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
		}
	}

	public void init()
	{

		String  tmpDir = getCacheDir().toString();
		Map<String,Object> params  = new HashMap<String,Object>();
		params.put("DEBUG", BusinessUtils.DEBUG);
		G.init(this, params);
		mApplication = this;

		try {
			// Must come before initImageLoader, whose disc cache is rooted at PIC_TEMP_SAVE_PATH.
			// An IOException here is only printed and startup continues.
			AppConfig.init(mApplication);
		} catch (IOException e) {
			e.printStackTrace();
		}
		initKey();
		initString();
		initData();

		initImageLoader(getApplicationContext());
		audioReceiver = new ReceiverAudioBroadcast();
		IntentFilter audioFilter = new IntentFilter();
		audioFilter.addAction("android.intent.action.HEADSET_PLUG");
		// Listens for headset plug and unplug broadcasts; onTerminate unregisters the receiver.
		registerReceiver(audioReceiver, audioFilter);
	}
	private void initLoc() {
		loc = new mylocation(getApplicationContext());
		loc.start();
	}

	private void initKey()
	{
	}

	private void initString()
	{
	}

	private void initSqlDb()
	{
	}

	private void initData()
	{
	}

	/**
	 * 初始化ImageLoader
	 */
	public static void initImageLoader(Context context) {

		String cacheStr = StorageUtils.getOwnCacheDirectory(context, "cache").getPath();
		Log.d("cacheDir",cacheStr);

		File cacheDir = new File(AppConfig.PIC_TEMP_SAVE_PATH);

		// Five loader threads run at lowered priority. LIFO means the most recently requested
		// image loads first, and the weak memory cache lets bitmaps be reclaimed under memory
		// pressure. Only one size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir, new FileNameGenerator() {
					@Override
					public String generate(String imageUri) {
						// The disc cache file name is the MD5 of the image URI, a name any file system takes.
						return new Md5FileNameGenerator().generate(imageUri);
					}
				}))
				.writeDebugLogs()
				.build();
// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
	}

	/**
	 * Never returns null: a failed lookup gives an empty PackageInfo, whose versionName is then
	 * null.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			PackageManager pm = getPackageManager();
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (pi == null) {
			pi = new PackageInfo();
		}

		return pi;
	}



}
