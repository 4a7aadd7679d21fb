/*
 * Hosts an NWWebview and connects it to native features: push registration at creation, file
 * uploads with a prompt on mobile data, popup and barcode results, a two-press back exit, and
 * receivers for minute ticks and connectivity changes. Subclasses call drawNWWebview first,
 * because it sets the shared wv_body field that most other methods use without checking. Results
 * reach the page as javascript: URLs or through evaluateJavascript, with callback names taken from
 * intents or maps. Idle logout pairs setTimeTickNow, which stores the current time in preferences,
 * with checkTimeTickAndLogout, which reads that time back.
 */
package com.dorravan.sokbo.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dorravan.sokbo.PopActivity;
import com.dorravan.sokbo.R;
import com.dorravan.sokbo.gcm.RegistrationIntentService;
import com.jalvetor.nwaar.module.async.AsyncMultiFileUploader;
import com.jalvetor.nwaar.module.conf.NWConf;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.custom.webview.NWWebview;
import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.module.zxing.InitZxing;
import com.jalvetor.nwaar.module.receiver.NWTimeTickReceiver;
import com.jalvetor.nwaar.module.receiver.NetworkChangeReceiver;
import com.jalvetor.nwaar.module.util.NWFileUtil;
import com.jalvetor.nwaar.module.util.NWTelephonyMgr;

import org.json.JSONObject;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public abstract class ParentCompatActivity extends AppCompatActivity {
	protected MyApplication myApplication = null;
	/**
	 * Created while the activity is constructed on the main thread, so anything posted here runs
	 * on the UI thread; WebView calls and the back-press timeout go through it.
	 */
	protected Handler mHandler=new Handler();
	/**
	 * Is true only during the 2000 ms window after a first back press.
	 */
	protected boolean isBackFlag=false;

	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private  final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Assumes the application class is MyApplication; any other class makes this cast throw.
		myApplication = (MyApplication)(this.getApplicationContext());

		this.getWindow().setStatusBarColor(Color.parseColor("#3D8ADB"));	

	    //PUSH_ID가 없거나 유효하지 않을 때만 등록 서비스 실행
	    try{
			if(checkPlayServices()){
				// PUSH_ID counts as missing when it is null, empty, the literal "null" or
				// "undefined", or shorter than 10 characters; for example "abc" (length 3) starts
				// registration.
				if(myApplication.getMyProperty().get("PUSH_ID")==null || myApplication.getMyProperty().get("PUSH_ID").equals("") || myApplication.getMyProperty().get("PUSH_ID").equals("null")|| myApplication.getMyProperty().get("PUSH_ID").equals("undefined")  || (myApplication.getMyProperty().get("PUSH_ID").length()<10)){				
					startService(new Intent(this, RegistrationIntentService.class));
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public ParentCompatActivity(){
		
	}

    @Override
    public void onResume() {
        super.onResume();    // Always call the superclass method first
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		InitZxing.release(this);

	}

	/**
	 * Stays null until drawNWWebview runs; only some result branches check it.
	 */
	protected NWWebview wv_body =null;

	
	/**
	 * 모바일 데이터 사용 시 파일업로드할때 알람창 체크
	 * @param i 업로드할 파일 정보가 담긴 Intent
	 * @param wv 결과를 전달할 WebView
	 */
	public void alertFileCheck(final Intent i, final NWWebview wv) {		
		// The size limit applies only on LTE; on any other connection the upload starts at once.
		boolean isLTE = NWTelephonyMgr.isLTE(getApplicationContext());
		int fileSize=0;
		// The size is compared directly with UPLOAD_MAX_SIZE, and the prompt labels it MB. With a
		// limit of 20, a size of 30 shows the prompt and a size of 15 uploads straight away.
		fileSize = NWFileUtil.fileSizeCheck(i.getStringExtra("FILE_INFO"));

		if(isLTE){
			// Requires UPLOAD_MAX_SIZE to hold an integer string; this method does not catch a
			// parse failure.
			if(fileSize > Integer.parseInt(myApplication.getMyProperty().get("UPLOAD_MAX_SIZE").toString())){
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage( myApplication.getMyProperty().get("UPLOAD_MSG").toString()+"(선택 용량:"+fileSize+" MB)")
		               .setCancelable(false)
		               .setPositiveButton("확인", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   sendUpload(i, wv);
		                   }
		               })
		               .setNegativeButton("취소", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {}
		               });
		        AlertDialog alert = builder.create();
		        alert.show();
			} else {
				sendUpload(i, wv);
			}
		} else {
			sendUpload(i, wv);
		}
	}
	

	/**
	 * 파일업로드
	 * @param i 업로드할 파일 정보가 담긴 Intent
	 * @param wv 결과를 전달할 WebView
	 */
	protected void sendUpload(final Intent i, final NWWebview wv) {
		try {
			// The page gets the result as MAINCALLBK('CALLBK', path).
			final String mMainCallBackFunc = i.getStringExtra("MAINCALLBK");
			final String mCallBackFunc = i.getStringExtra("CALLBK");

			final String mType = i.getStringExtra("TYPE");
			final String mFileInfo = i.getStringExtra("FILE_INFO");

			Log.d("upload", "[sendUpload]-----------------------------------------------------");
			Log.d("upload", "pickFile mMainCallBackFunc:"+mMainCallBackFunc);
			Log.d("upload", "pickFile mCallBackFunc:"+mCallBackFunc);
			Log.d("upload", "pickFile mType:"+mType);
			Log.d("upload", "pickFile mFileInfo:"+mFileInfo);
			Log.d("upload", "[sendUpload]-----------------------------------------------------");

			final HashMap<String, Object> param = new HashMap<>();
			param.put("url", NWProperty.Server.URL+"/upload.do");
			param.put("file_path", mFileInfo);
			param.put("user_id", myApplication.getMyProperty().get("USER_ID").toString());
			// The file name is sent empty.
			param.put("file_name", "");
			param.put("upload_type", mType);

			// An empty FILE_INFO skips the upload, so no callback ever fires. A null FILE_INFO
			// throws here, and the outer catch swallows it.
			if(!mFileInfo.equals("")){
				NWLog.d("uploader", "UPLOAD [1] 업로드 시작>>>"+param.toString());
				// msg.obj is read as the uploaded file's path string.
				AsyncMultiFileUploader asyncUploader = new AsyncMultiFileUploader(this, new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);

						String path = (String)msg.obj;
						NWLog.d("uploader", "UPLOAD [5] 업로드 완료>>>"+path);
						// The callback names and the path are pasted into the script, the path
						// inside single quotes.
						wv.loadUrl("javascript:"+mMainCallBackFunc+"('"+mCallBackFunc+"', '"+path+"'); ");

						// For files from the app's image folder, everything in PATH_IMG is
						// deleted, not just the uploaded file.
						if(mFileInfo.contains("Dorravan/img/")){
							NWLog.d("uploader", "UPLOAD [6] 파일 삭제 시작 >>>");
							try{
								File pathTemp = new File(NWProperty.Storage.PATH_IMG);
								File fileList[] = pathTemp.listFiles();

								// If the folder is missing, listFiles returned null, but exists()
								// is false, so the loop is skipped.
								if(pathTemp.exists()){
									for(File file:fileList){
										NWLog.d("uploader", "UPLOAD [6-1] 파일 삭제 리스트: " + file);
										file.delete();
									}
								}
							} catch(Exception e){
								NWLog.d("uploader", "UPLOAD [6-2] 파일 삭제 실패:" + e.toString());
							}
							// Logged even when a deletion failed.
							NWLog.d("uploader", "UPLOAD [6-3] 파일 삭제 완료 >>>");
						}

					}
				});
				asyncUploader.execute(param);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onActivityResult 함수
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		try {
			Log.d("oar", "onActivityResult = requestCode:"+requestCode+" / resultCode:"+resultCode);

			// This result code is checked before any request code, so it closes the view whatever
			// was requested.
			if (resultCode == 99999999) {
				if(wv_body!=null){
					wv_body.loadUrl("javascript:$.fn.subCallFunc('VIEW_CLOSE', '')");
				}
			} else if(requestCode==10000 && resultCode==10000) {
				alertFileCheck(i, wv_body);
			} else if(requestCode==NWConf.HandlerConfig.POPUP_ACT_RESULT){
				if(wv_body!=null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(wv_body.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				popupCloseAndCallBack(i);
			} else if(requestCode==NWConf.BARCODE_SCAN_CODE && resultCode==RESULT_OK){
				// The scan result is handed to InitZxing along with the handler and the WebView.
				InitZxing.getInstance(this).put(mHandler, wv_body, i);
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("error", e.getMessage());
        }

	}

	/**
	 * [SUB팝업창] 별도로 호출한 팝업에서 돌아왔을 때
	 * @param intent
	 */
	protected void popupCloseAndCallBack(Intent intent){
		// Needs a non-empty CALLBACK_FUNC. CALLBACK_GBN and CALLBACK_DATA are quoted with
		// JSONObject.quote, so text such as a'b arrives as one JS string argument.
		if(intent!=null && intent.getStringExtra("CALLBACK_FUNC")!=null && !intent.getStringExtra("CALLBACK_FUNC").equals("")){
			String mCallBackFunc = intent.getStringExtra("CALLBACK_FUNC");
			String mCallBackGbn = intent.getStringExtra("CALLBACK_GBN");
			String mCallBackData = intent.getStringExtra("CALLBACK_DATA");

			Log.d("oar", "popupCloseAndCallBack: "+mCallBackFunc+" / "+mCallBackGbn+" / "+mCallBackData);
			// The script's return value is ignored.
			wv_body.evaluateJavascript(mCallBackFunc+"("+JSONObject.quote(mCallBackGbn)+", "+JSONObject.quote(mCallBackData)+"); ", null);
		}
	}

	/**
	 * WebView 그리는 함수
	 * @param act
	 * @param view WebView 리소스 ID
	 */
	protected void drawNWWebview(final Activity act, final int view){
		Intent intent = getIntent();
		String intent_url = "";
		String intent_isNewTask = "";
		String intent_ispost="";

		// A missing extra stays "", so a missing URL loads an empty URL.
		if(intent!=null && intent.getStringExtra("URL")!=null ) intent_url = intent.getStringExtra("URL");
		if(intent!=null && intent.getStringExtra("ISNEWTASK")!=null) intent_isNewTask = intent.getStringExtra("ISNEWTASK");
		if(intent!=null && intent.getStringExtra("IS_POST")!=null) intent_ispost = intent.getStringExtra("IS_POST");

		// Exact class match, so subclasses of PopActivity do not get popup sizing.
		if(act.getClass()== PopActivity.class){
			// DISP_HEIGHT is a fraction of the display height and defaults to 1. For example, 0.6
			// on a 2000 px display gives 1200 px.
			float size = intent.getFloatExtra("DISP_HEIGHT", 1);
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		    int displayHeight = wm.getDefaultDisplay().getHeight();
		    int height = (int) (displayHeight * size);
			this.getWindow().getAttributes().height=height;
			// Popups set their layout here; other activities must set theirs before calling, or
			// findViewById below finds nothing.
			setContentView(R.layout.activity_sub);            	
		}

		
		Log.d("goback", "intent_url:"+intent_url);
		Log.d("goback", "intent_isNewTask:"+intent_isNewTask);

		wv_body = findViewById(view);



		wv_body.setDefaultOption();
		
		// Page scripts reach Js_NativeInterface, built around act, under the name jsNative.
		wv_body.addJavascriptInterface(new Js_NativeInterface(act), "jsNative");	

		wv_body.loadUrl(intent_url);

	}
	
	/**
	 * 뒤로가기 기능
	 */
	protected boolean goBack(){
		Log.d("goback", "뒤로가기:"+wv_body.getOriginalUrl() + " / "+ isBackFlag + " / ");
		try{
			// Back handling happens only once the WebView has an original URL; otherwise nothing
			// happens.
			if(wv_body.getOriginalUrl()!=null){
				//두번누르면종료
				if(!isBackFlag){
			    	Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
					isBackFlag=true;
					// The second press counts only while the toast is up.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							isBackFlag=false;
						}
					}, 2000);
					return false;
				}
				// Reached only by a second press inside that window: the task goes to the back,
				// the activity finishes and the process is killed.
				moveTaskToBack(true);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		} catch(Exception e){
			e.printStackTrace();
		}
		
		// Returns false on every path.
		return false;
	}

	/**
	 * 메뉴 생성
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 메뉴 클릭시 처리
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	private void addToolbar(){
	}

	/**
	 * 웹뷰 콜백함수로 데이터 전달
	 * @param hm DATA, CALLBACKFNC 값을 담은 맵
	 */
	public void NWHttpPost(final HashMap<String, Object> hm){

		// Placed at the front of the UI queue, so it runs before other pending messages. This lets
		// callers on other threads drive the WebView. DATA and CALLBACKFNC must be present, or the
		// runnable throws.
		mHandler.postAtFrontOfQueue(new Runnable(){
			public void run(){
				String hmData = hm.get("DATA").toString();
				String hmCallBackFunc = hm.get("CALLBACKFNC").toString();

				// Removes single quotes and turns newlines into spaces so the data fits a
				// single-quoted JS string; for example it's + newline + ok becomes its ok.
				hmData = hmData.replaceAll("\\'", "").replaceAll("\n", " ");
				wv_body.loadUrl("javascript:"+hmCallBackFunc+"('"+hmData+"'); ");
			}
		});

	}

	/**
	 * 페이지 이동
	 * @param url
	 */
	public void NWGoPage(final String url){
		
		// Front of the queue, like NWHttpPost.
		mHandler.postAtFrontOfQueue(new Runnable(){
			public void run(){
				wv_body.loadUrl(url);
			}
		});

	}

	/**
	 * 화면 타이틀 변경
	 * @param title
	 */
	public void NWPageTitle(final String title){
		// Posted at the end of the queue, unlike the WebView calls above.
		mHandler.post(new Runnable(){
			public void run(){
				setTitle(title);
			}
		});
	}

	protected NWTimeTickReceiver mTimeTickReceiver = null;

	/**
	 * 매 분마다 호출을 위한 TIME_TICK 리시버 등록
	 */
	protected void startTimeTickReceiver(final int idletime, final NWWebview wv){
		Log.d("timetick", "startTimeTickReceiver");
		// Each time the receiver decides idletime has passed, startJob asks the page to log out.
		mTimeTickReceiver = new NWTimeTickReceiver(idletime){
			@Override
		    public void startJob(){
				Log.d("timetick", "startJob:");
		    	wv.loadUrl("javascript:$.fn.autoLogout();");
		    }
		};

		//이미 등록되어있지 않는지 검사(한번만 구동)
		Intent tickIntent = new Intent(getApplicationContext(), mTimeTickReceiver.getClass());
		// Registers only when no broadcast PendingIntent for this receiver class exists. The field
		// is replaced before this check either way.
		if(PendingIntent.getBroadcast(getApplicationContext(), 0, tickIntent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE)==null){
			IntentFilter filter = new IntentFilter();
			// TIME_TICK reaches dynamically registered receivers once a minute.
			filter.addAction("android.intent.action.TIME_TICK");
			try{
				registerReceiver(mTimeTickReceiver, filter);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	protected void stopTimeTickReceiver(){
		Log.d("timetick", "stopTimeTickReceiver");
		// Does nothing if startTimeTickReceiver was never called.
		if(mTimeTickReceiver==null) return;
		unregisterReceiver(mTimeTickReceiver);
	}

    protected NetworkChangeReceiver mNetworkChangeReceiver = null;

    /**
     * Is false after a disconnect has shown the error page, so that reconnecting navigates back
     * only once.
     */
    protected boolean isNetwork=true;

	/**
	 * 네트워크 연결 상태 변경을 받는 리시버 등록
	 */
	protected void startConnectReceiver(final WebView wv){
		Log.d("isconn", "startConnectReceiver:");
    	mNetworkChangeReceiver = new NetworkChangeReceiver(){
			@Override
		    public void onReceive(Context context, Intent intent){

				// A missing EXTRA_NO_CONNECTIVITY defaults to false, which counts as connected.
				myApplication.setConnectivity(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
				Log.d("isconn", "isConnectivity:"+myApplication.isConnectivity());

				if(!myApplication.isConnectivity()){
					isNetwork=false;
					if(wv!=null){
						wv.loadUrl("file:///android_asset/error/error_connect.html");
					}
				}else{
					// Goes back from the error page only if a disconnect was recorded and there is
					// history to return to.
					if(wv!=null && wv.canGoBack() && !isNetwork){
			            isNetwork=true;
						wv.goBack();
			        }
				}
			}
		};

		//이미 등록되어있지 않는지 검사(한번만 구동)
		Intent conIntent = new Intent(getApplicationContext(), mNetworkChangeReceiver.getClass());
		if(PendingIntent.getBroadcast(getApplicationContext(), 0, conIntent,  PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE)==null){
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			try{
				registerReceiver(mNetworkChangeReceiver, filter);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	protected void stopConnectReceiver(){
		Log.d("isconn", "stopConnectReceiver:");
		if(mNetworkChangeReceiver==null) return;
		try{
			unregisterReceiver(mNetworkChangeReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Clearing the field makes a second stop call return early.
		mNetworkChangeReceiver = null;
    }

    protected boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. A resolvable error shows the dialog on the
        // UI queue; otherwise the activity finishes.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
            	mHandler.postAtFrontOfQueue(new Runnable(){
                    public void run(){
                    	apiAvailability.getErrorDialog(ParentCompatActivity.this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    }
                });
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

	protected void checkTimeTickAndLogout(final int idletime, final NWWebview wv){
		long current_date = java.util.Calendar.getInstance().getTime().getTime();		
		// With no stored time, this defaults to now, which gives a difference of 0 and no logout.
		long before_date = myApplication.getMyPreferences().getLong("TICK_PREV_TIME", current_date);

		// Whole minutes, truncated: 125 seconds gives 2.
		long datediff = (current_date - before_date)/1000/60;
		NWLog.d("lifecycle", current_date+" - "+before_date+" = "+datediff+"분");

        //경과시간(분)이 넘어온 IDLETIME을 넘으면 자동 로그아웃 처리
		if(datediff>idletime && before_date>0){
			mHandler.postAtFrontOfQueue(new Runnable(){
				public void run(){
					// commit() writes synchronously before the page is told to log out.
					myApplication.getMyPreferences().edit().putString("AUTO_LOGOUT", "Y").commit();
					if(wv!=null){
						wv.loadUrl("javascript: $.fn.autoLogout();");
					}
				}
			});

		} else {
			// Otherwise the flag is reset to N.
			myApplication.getMyPreferences().edit().putString("AUTO_LOGOUT", "N").commit();
		}
	}

	protected void setTimeTickNow(){
    		//현재시간을 마지막 TimeTick으로 저장
		long current_date = java.util.Calendar.getInstance().getTime().getTime();
		NWLog.d("lifecycle", "setTickTime : "+current_date);
		// Stores milliseconds since the epoch, which checkTimeTickAndLogout reads back.
		myApplication.getMyPreferences().edit().putLong("TICK_PREV_TIME", current_date).commit();
    }
	
}
