/*
 * Holds app-wide static settings: fixed app and update-file constants, mutable login and cookie
 * state shared across the app, and request paths. Most URL fields are built at class load by
 * concatenating getKMDomainName(), so a change to what that method returns reaches them only the
 * next time the class loads.
 */
package ralberio.httporhttps;

import android.webkit.WebView;

public class CONFIG {
	public static final int AppFlag = 1;
	public static final String projectName="示例应用";
	public static final String saveFileName = "/sdcard/updateKMApk/km_AppUpdate.apk";
	public static final String savePath = "/sdcard/updateKMApk/";
	public static final  String URL_update = "";

	public static WebView mWebView;
	/*http或https标志*/
	public static String NetFlag="http";
	public static String userName = "";
	public static String userPsd = "";
	public static boolean savePsd = false;
	public static int num = 1;
	public static String cookie="";
	public static String roleFlag[] = new String[]{"km","moneymgr","analystmgr"};
	public static String analystmgrFlag = "";
	
	//截取Cookie
	public static String CookieStr = "";
	
	/**
	 * Only URL_InorOut adds an https scheme and only URL_main a leading double slash; the other
	 * domain-based fields have no scheme.
	 */
	public static String URL_InorOut = "https://"+getKMDomainName();
	public static String URL_Login =getKMDomainName()+"/cas/login?";
	/**
	 * The query ends with an empty begin parameter, leaving its value to be appended.
	 */
	public static String URL_main = "//"+getKMDomainName()+"/kmv2_prframe.pr_frame.pr_frame_kmtask_json_search.do?PageCond/length=400&PageCond/begin=";
	public static String URL_KeFu = ""+getKMDomainName()+"/crmchannelmgr.pr_contactor.pr_contactor_moneymgr_phoneno_query.do";
	public static String URL_XiaoShou = ""+getKMDomainName()+"/kmstevaluatemgt.pr_outeranalyst.pr_outeranalyst_phoneno_query.do";

	public static String URL_AllUp = ""+getKMDomainName()+"/kminterface.pr.pr_eosbizlogic_json_call.do";
	/**
	 * These two fields hold dotted names, not paths.
	 */
	public static String URL_JiShuService = "kmv2_abframe.biz_funcmgr.biz_funcmgr_busifunc_config_query";
	public static String URL_Getbackpsd = "kmv2_abframe.biz_orgmgr.biz_orgmgr_extoperator_password_send_commit";
	/**
	 * These paths start with a slash and carry no domain.
	 */
	public static String URL_PersonMsg ="/kmstevaluatemgt.pr_outeranalyst.pr_outeranalyst_infomgr_diy_edit.do";
	public static String URL_YeJi ="/kmstevaluatemgt.pr_outeranalyst.pr_outeranalyst_performance_search.do";

	public static String URL_TuiJian ="/kmstevaluatemgt.pr_outeranalyst.pr_outeranalyst_stockrecommend_industry_write.do";


	public static String getDownLoadServiceURL() {
		return "/download/kmobile/index.jsp";

	} 
	public static String getKMDomainName() {
		return "192.168.40.18";
	}


	public static String getURL(final int intMenuID) {
		return null;
	}


	
}
