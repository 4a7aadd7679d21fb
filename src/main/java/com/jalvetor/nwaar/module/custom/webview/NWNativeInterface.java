/*
 * Exposes native Android features to page JavaScript through methods annotated with
 * @JavascriptInterface, each a thin bridge from string or number arguments to an Android API or a
 * helper in this module. The constructor takes the application object and whichever listener
 * interfaces the hosting activity implements. Navigation, tab, date-time and slide-menu requests
 * are forwarded to those listeners. Property and preference calls read and write the application's
 * property map and SharedPreferences. Loading-dialog and HTTP requests are posted to mHandler,
 * because bridge calls arrive on a WebView background thread. Activities opened here return data
 * through NWCloseAndCallback with the same POPUP_ACT_RESULT code.
 */
package com.jalvetor.nwaar.module.custom.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dorravan.sokbo.base.AsyncHttpFileDownload;
import com.jalvetor.nwaar.module.async.AsyncUpgradeApkLoader;
import com.jalvetor.nwaar.module.conf.NWConf;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.custom.application.NWDexApplication;
import com.jalvetor.nwaar.module.custom.imageviewer.ViewPagerActivity;
import com.jalvetor.nwaar.module.db.DBAdapter;
import com.jalvetor.nwaar.module.listener.NWDateTimeListener;
import com.jalvetor.nwaar.module.listener.NWListener;
import com.jalvetor.nwaar.module.listener.NWSlideMenuListener;
import com.jalvetor.nwaar.module.listener.NWTabListener;
import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.module.zxing.InitZxing;
import com.jalvetor.nwaar.module.parser.json.NWJsonParser;
import com.jalvetor.nwaar.module.util.NWCheckUtil;
import com.jalvetor.nwaar.module.util.NWFileUtil;
import com.jalvetor.nwaar.module.util.NWLoading;
import com.jalvetor.nwaar.module.volley.NWVolley;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class NWNativeInterface {

	protected Activity mActivity;
	protected NWDexApplication myApplication = null;
	protected NWListener wvListener;
	protected NWTabListener tabListener;
	protected NWDateTimeListener datetimeListener;
	protected NWSlideMenuListener slideMenuListener;

	/**
	 * Bound to the Looper of the thread that constructs this object; runnables posted here run on
	 * that thread rather than the WebView bridge thread.
	 */
	protected Handler mHandler = new Handler();
	protected NWVolley mVolley = null;

	public NWNativeInterface(Activity activity) {
		this.mActivity = activity;
		this.myApplication = (NWDexApplication) this.mActivity.getApplicationContext();
		// Unlike the optional listeners below, the activity must implement NWListener, or this
		// cast throws ClassCastException out of the constructor.
		this.wvListener = (NWListener) activity;
		
		// Each optional listener is cast inside its own try, so a ClassCastException just leaves
		// that field null. The tab and date-time methods then require the activity to implement
		// the interface; only the slide-menu methods check for null.
		if(activity != null) {
			try {
				this.tabListener = (NWTabListener) activity;
			} catch (Exception e) {
			}			
		}
		
		if(activity != null) {
			try {
				this.datetimeListener = (NWDateTimeListener) activity;
			} catch (Exception e) {
			}			
		}
		
		if(activity != null) {
			try {
				this.slideMenuListener = (NWSlideMenuListener) activity;
			} catch (Exception e) {
			}			
		}
		
		this.mVolley = new NWVolley(this.mActivity);
	}

	@JavascriptInterface
	public void NWPageTitle(String title) {
		this.wvListener.NWPageTitle(title);
	};

	@JavascriptInterface
	public String NWGetProperty() {
		String rlt = "";
		NWJsonParser parser = null;
		try {
			parser = new NWJsonParser();
			// Serializes the whole application property map with the "GET" marker. On any failure
			// the empty string is returned instead.
			rlt = parser.mapToJsonStringer("GET", this.myApplication.getMyProperty());
			Log.d("prop", "property loaded");
		} catch (Exception e) {
			NWLog.e("error", e);
			e.printStackTrace();
		}
		return rlt;
	}

	/**
	 * 액티비티 오픈
	 * NWActivityOpen("ActivityNmae", url);
	 */
	@JavascriptInterface
	public void NWActivityOpen(String activityName, String url) {
		try {
			// Resolves the class relative to the app package, so "sub.Detail" becomes
			// "<package>.sub.Detail". An unknown name throws ClassNotFoundException, which is only
			// logged.
			Class<?> cls_class = Class.forName(this.mActivity.getPackageName() + "." + activityName);// 현재 패키지명 + 서브패키지명(만들 개체의 패키지)
			Intent intent = new Intent(this.mActivity, cls_class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("URL", url);
			intent.putExtra("ISNEWTASK", "true");
			// Uses POPUP_ACT_RESULT as the request code so the caller can match the result that
			// NWCloseAndCallback sets with that same constant.
			this.mActivity.startActivityForResult(intent, NWConf.HandlerConfig.POPUP_ACT_RESULT); // 생성될 하위 엑티비티 시작
		} catch (Exception e) {
			NWLog.e("Js_WidgetInterface", e);
		}
	}
	
	@JavascriptInterface
	public void NWPopupOpen(String activityName, String url, float DISP_HEIGHT) {
		try {
			Class<?> cls_class = Class.forName(this.mActivity.getPackageName() + "." + activityName);// 현재 패키지명 + 서브패키지명(만들 개체의 패키지)
			Intent intent = new Intent(this.mActivity, cls_class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("URL", url);
			// The height is forwarded unchanged as a float extra; unlike NWActivityOpen, no
			// ISNEWTASK extra is set.
			intent.putExtra("DISP_HEIGHT", DISP_HEIGHT);
			this.mActivity.startActivityForResult(intent, NWConf.HandlerConfig.POPUP_ACT_RESULT); // 생성될 하위 엑티비티 시작
		} catch (Exception e) {
			NWLog.e("Js_WidgetInterface", e);
		}
	}

	/**
	 * 액티비티 종료
	 */
	@JavascriptInterface
	public void NWActivityClose() {
		this.mActivity.finish();
	}

	// 현재 엑티비티 종료 및 호출자 코드로 전송 한다
	@JavascriptInterface
	public void NWCloseAndCallback(String mCallback, String resultGbn, String resultData) {
		Intent intent = new Intent();

		Log.d("clkback", "mCallback:" + mCallback);
		Log.d("clkback", "gbn:" + resultGbn);
		Log.d("clkback", "data:" + resultData);
		intent.putExtra("CALLBACK_FUNC", mCallback);
		intent.putExtra("CALLBACK_GBN", resultGbn);
		intent.putExtra("CALLBACK_DATA", resultData);

		// The result code is POPUP_ACT_RESULT rather than RESULT_OK, so the receiving activity
		// must compare against that constant. The three extras carry the callback name and its two
		// arguments.
		this.mActivity.setResult(NWConf.HandlerConfig.POPUP_ACT_RESULT, intent);
		this.mActivity.finish();
	}
	
	/**
	 * 외부 브라우저 URL 호출
	 * @param url
	 */
	@JavascriptInterface
	public void NWBrowserOpen(String url) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		this.mActivity.startActivity(it);
	}
	
	/**
	 * 외부 브라우저 URL POST 호출
	 * @param url
	 * @param params JSONObject().toString();
	 */
	@JavascriptInterface
	public void NWBrowserOpenPost(String url, String params) {
		// Builds a javascript: URI that creates a form, adds one text input per key of params,
		// submits it by POST to url and then removes it. params is inserted verbatim as an object
		// literal, so it must be JSON object text. For example, {"id":"7","mode":"view"} yields
		// two inputs named id and mode.
		String postURL = "javascript:var to = '" + url + "';" 
	      + "var p = " + params + ";"
	      + "var myForm = document.createElement('form');" 
	      + "myForm.method='post' ;"
	      + "myForm.action = to;" 
	      + "for (var k in p) {" 
		      + "var myInput = document.createElement('input') ;" 
		      + "myInput.setAttribute('type', 'text');"
		      + "myInput.setAttribute('name', k) ;" 
		      + "myInput.setAttribute('value', p[k]);"
		      + "myForm.appendChild(myInput) ;" 
	      + "}" 
	      + "document.body.appendChild(myForm) ;" 
	      + "myForm.submit() ;" 
	      + "document.body.removeChild(myForm) ;";

		// The script URI is handed to whatever activity handles ACTION_VIEW for it.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(postURL));
		this.mActivity.startActivity(it);
	}

	@JavascriptInterface
	public void NWHttpPost(String mServerUrl, String mCallBackFunction) throws Exception {
		Log.d("networkCheck", "networkCheck >>>" + NWCheckUtil.networkCheck(this.mActivity));
		// Posted at the front of the handler queue so the request goes out ahead of already
		// pending messages. Pager position 0 is passed for single-page callers.
		this.mHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				NWLog.d("sync", "Http [1] NWHttpPost 호출 >>>" + mServerUrl);
				mVolley.post(mActivity, mServerUrl, mCallBackFunction, 0);
			}
		});
	}
	
	@JavascriptInterface
	public void NWHttpPostMulti(final String mServerUrl, final String mCallBackFunction, final int mPagerPosition) throws Exception {
		this.mHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				NWLog.d("sync", "Http [1] NWHttpPost 호출 >>>" + mServerUrl);
				// Connectivity is checked when the runnable runs. Without it the user sees a toast
				// and no request is made.
				if(myApplication.isConnectivity()) {
					mVolley.post(mServerUrl, mCallBackFunction, mPagerPosition);
				}else {
					Toast.makeText(mActivity, "네트워크 연결상태를 확인하세요..", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void NWLogout() {
		// Clears the stored password and turns off auto-login in the property map, then finishes
		// the activity and kills the process.
		myApplication.getMyProperty().remove("USER_PWD");
		myApplication.getMyProperty().put("AUTO_LOGIN", "N");
		this.mActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 서명 이미지(base64, "data:image/...;base64," 머리 포함 가능)를 PATH_SIGN 폴더에 imgName으로 저장
	 */
	@JavascriptInterface
	public void NWSign(String imgName, String data) {
		// Drops everything up to the first comma, so "data:image/png;base64,XXXX" decodes "XXXX".
		// With no comma, indexOf returns -1 and the whole string is decoded.
		byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
		NWFileUtil.makeDirectory(NWProperty.Storage.PATH_SIGN);
		// The target path is PATH_SIGN followed directly by imgName, with no separator added.
		NWFileUtil.SaveBitmapToFileCache(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), NWProperty.Storage.PATH_SIGN + imgName);
	}
	
	@JavascriptInterface
	public void NWDownloadMgr(String fileURL, String newFileNm) {
		Log.d("nwdown", fileURL + " / " + newFileNm);
		Uri Download_Uri = Uri.parse(fileURL);
		
		List<String> segments = Download_Uri.getPathSegments();
		// The saved file takes the URL's last path segment, so a path ending in /files/report.pdf
		// saves as report.pdf. newFileNm names the file only when the path is empty, but it always
		// becomes the notification title.
		String file_nm = segments.isEmpty() ? newFileNm : segments.get(segments.size()-1);
		DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

		request.setDescription("첨부파일 다운로드");
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file_nm);
		// Creates the public Downloads directory if it is absent before the request is enqueued.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setTitle(newFileNm);
		
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		// get download service and enqueue file
		DownloadManager manager = (DownloadManager) this.mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		// DownloadManager runs the download asynchronously; the returned download id is not kept.
		manager.enqueue(request);
	}
	
	@JavascriptInterface
	public String NWExecuteQuery(String query) {
		DBAdapter db = DBAdapter.getInstance(this.mActivity);
		// Runs the query text as given on the shared DBAdapter instance and returns the selected
		// rows as JSON text.
		return db.open().selectCursorToJSON(query).toString();
	} 
	
	@JavascriptInterface
	public boolean NWExecuteUpdate(String query) throws Exception {
		DBAdapter db = DBAdapter.getInstance(this.mActivity);
		// Returns the adapter's execute result; any exception propagates to the bridge call.
		return db.open().execute(query);
	}
	
	@JavascriptInterface
	public boolean NWDropDatabase() {
		NWFileUtil.removeFile(NWProperty.Storage.PATH_DB + NWProperty.Storage.FILE_DB);
		// Returns true whatever removeFile does, so the caller cannot tell whether a file was
		// deleted.
		return true;
	}
	
	@JavascriptInterface
	public void NWZxingScan(String CallbackFunc) {
		// When the scanner is not installed the call does nothing and CallbackFunc is never
		// invoked.
		if(InitZxing.getInstance(this.mActivity).isInstall()) {
			InitZxing.getInstance(this.mActivity).open(CallbackFunc);
		}
	}

	@JavascriptInterface
	public void NWToast(String msg) {
		Toast.makeText(this.mActivity, msg, Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public void NWAppFinish() {
		// Sends the task to the back, finishes the activity, then kills the process, so nothing
		// after this line runs.
		this.mActivity.moveTaskToBack(true);
		this.mActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());	
	}
	
	@JavascriptInterface
	public boolean NWSetPropertyOne(String key, String value) {
		// Keys are upper-cased on write and on read, so "userId" and "USERID" address the same
		// entry. This writes only the property map, not SharedPreferences.
		this.myApplication.getMyProperty().put(key.toUpperCase(), value);	
		return true;
	}
	
	@JavascriptInterface
	public String NWGetPropertyOne(String key) {
		Object value = this.myApplication.getMyProperty().get(key.toUpperCase());
		// A missing key yields "" rather than null.
		return value == null ? "" : value.toString();
	}
			
	@JavascriptInterface
	public boolean NWSetProperty(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			SharedPreferences pre = this.myApplication.getMyPreferences();			
			SharedPreferences.Editor editor = pre.edit();
			
			// Each key is upper-cased and written to both the property map and SharedPreferences,
			// committing after every key. If reading a value fails partway, the earlier keys stay
			// written and false is returned. An empty object writes nothing and returns true.
			for (int i=0; i<json.length(); i++){
				this.myApplication.getMyProperty().put(json.names().getString(i).toUpperCase(), json.getString(json.names().getString(i)));
				
				editor.putString(json.names().getString(i).toUpperCase(), json.getString(json.names().getString(i)));
				editor.commit();
			}
			NWLog.d("user", "propertyInfo updated");
		} catch (Exception e) {
			NWLog.e("error", e);
			e.printStackTrace();
			return false;
		}			
		
		return true;		
	}
	
	@JavascriptInterface
	public boolean NWSetPreference(String key, String value) {
		SharedPreferences pre = this.myApplication.getMyPreferences();			
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(key.toUpperCase(), value);
		editor.commit();
		return true;
	}
	
	@JavascriptInterface
	public String NWGetPreference(String key) {
		SharedPreferences pre = this.myApplication.getMyPreferences();		
		// A missing key yields "".
		return pre.getString(key.toUpperCase(), "");
	}
	
	@JavascriptInterface
	public void NWGoPage(String url) {
		this.wvListener.NWGoPage(url);
	}
	
	@JavascriptInterface
	public void NWShowSlideMenu() {
		try {
			// A null listener, left by an activity without NWSlideMenuListener, makes this a
			// no-op.
			if(this.slideMenuListener != null) {
				this.slideMenuListener.NWShowSlideMenu();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void NWReloadSlideMenu() {
		try {
			if(this.slideMenuListener != null) {
				this.slideMenuListener.NWReloadSlideMenu();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public String NWAppVersion(String val) {
		String version = "";
		
		try {
			PackageManager pm = this.mActivity.getPackageManager();
			String packageName = this.mActivity.getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			int code = packageInfo.versionCode;
			String name = packageInfo.versionName;
			
			// "code" returns versionCode as decimal text, so 12 becomes "12". Any other value,
			// null included, returns versionName. If the package lookup fails, the result stays
			// "".
			if("code".equals(val)) {
				version = Integer.toString(code);
			}else {
				version = name;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	@JavascriptInterface
	public void NWAppUpgrade() {
		// Passes the APK URL, local base directory and file name, in that order, to the async
		// loader.
		new AsyncUpgradeApkLoader(this.mActivity).execute(NWProperty.Server.URL_APK, NWProperty.Storage.LOCAL_BASE, NWProperty.Storage.FILE_APK);
	}
	
	@JavascriptInterface
	public void NWTabTitleChange(String title, int tabIdx) {
		// Requires the activity to implement NWTabListener; otherwise tabListener is null.
		this.tabListener.NWTabTitleChange(title, tabIdx);
	}		
	
	@JavascriptInterface
	public void NWTabSelection(int position, boolean isReload) {
		this.tabListener.NWTabSelection(position, isReload);
	}
	
	@JavascriptInterface
	public void NWTabBtnSetting(String json) {
		this.tabListener.NWTabBtnSetting(json);
	}

	@JavascriptInterface
	public void NWLoadingShow() {		
		// Posted to mHandler so the dialog is shown on the handler's Looper instead of the bridge
		// thread.
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				NWLoading.getInstance(mActivity).show("로딩중..");
			}
		});
	}
	
	@JavascriptInterface
	public void NWLoadingHide() {		
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				NWLoading.getInstance(mActivity).close();
			}
		});
	}
	
	@JavascriptInterface
	public void NWDatePickerShow(String datePickerID) {
		// Requires the activity to implement NWDateTimeListener; otherwise datetimeListener is
		// null.
		this.datetimeListener.NWDatePickerShow(datePickerID);
	}
	
	@JavascriptInterface
	public void NWTimePickerShow(String timePickerID) {
		this.datetimeListener.NWTimePickerShow(timePickerID);
	}
	
	@JavascriptInterface
	public void NWMapShow(String loc) {
		// loc is appended unencoded as the geo query, and the 0,0 coordinates leave the query text
		// to pick the place. setPackage restricts the intent to that single maps package.
		Uri gmmIntentUri = Uri.parse("geo:0,0?q="+loc);
		
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		this.mActivity.startActivity(mapIntent);
	}
	
	// imgUrls is a comma-separated list of image URLs
	@JavascriptInterface
	public void NWImageViewer(String title, String imgUrls, int picIdx) {
    	Intent intent = new Intent(this.mActivity, ViewPagerActivity.class);

    	// "a.jpg,b.jpg" gives two URLs. An empty string gives one empty entry, and trailing commas
    	// are dropped by split.
    	String[] picURLArr =  imgUrls.split("\\,");
    	intent.putExtra("PIC_TITLE", title);
    	intent.putExtra("PIC_URL_ARR", picURLArr);
    	intent.putExtra("PIC_SEL_IDX", picIdx);
    	this.mActivity.startActivity(intent);
    }
	
	@JavascriptInterface
	public void NWDownMgr(String fileURL, String newFileNm) {
		// The download task receives a three-element array: the URL, a download folder under the
		// external storage root, and the file name.
		String[] file_info = new String[] { fileURL, Environment.getExternalStorageDirectory() + File.separator + "download", newFileNm };
		NWLog.d("downfile", "fileURL : " + fileURL);
		NWLog.d("downfile", "newFileNm : " + newFileNm);
		
		AsyncHttpFileDownload asyncHttpFileDownload = new AsyncHttpFileDownload(this.mActivity);
		asyncHttpFileDownload.execute(file_info);
	}
}
