package com.dorravan.sokbo.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.custom.webview.NWNativeInterface;
import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.util.NWFileUtil;
import com.jalvetor.nwaar.module.util.NWUtil;

import java.io.File;

// 자바와 자바스크립트 간 공유되는 객체의 정의
// NWNativeInterface 클래스를 상속받으면 @JavascriptInterface를 여기에 선언할 수 있다.
public class Js_NativeInterface extends NWNativeInterface {

    public Js_NativeInterface(Activity activity) {
        super(activity);
    }

    /**********************************************************************************************
     * @Method Name	: NWFileUploader
     * @동작 기능 설명  : 파일 업로드 호출 함수
     * @param type : 업로드 유형
     * @param cnt : 업로드 최대 개수
     * @param mainCallbk : 업로드 후 호출되는 업로드결과 콜백함수명
     * @param callbk : 웹뷰에서 호출하여 업로드결과를 받는 콜백함수
     **********************************************************************************************/
    @JavascriptInterface
    public void NWFileUploader(String type, int cnt, String mainCallbk, String callbk) {
        Intent intent = new Intent(mActivity, NWUploader2.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("CNT", cnt);
        intent.putExtra("MAINCALLBK", mainCallbk);
        intent.putExtra("CALLBK", callbk);
        intent.putExtra("CAMERA_SAVE_NAME", myApplication.getMyPreferences().getString("CAMERA_SAVE_NAME", "X"));
        Log.d("uploader", "JS_Native : callbk:" +  callbk + " / " + type);
        mActivity.startActivityForResult(intent, 10000);
    }

    /**********************************************************************************************
     * @Method Name	: NWToastShow
     * @동작 기능 설명  : 네이티브 Toast 표시 js 함수
     * @param msg : Toast 메세지
     **********************************************************************************************/
    @JavascriptInterface
    public void NWToastShow(final String msg) {
        mHandler.postAtFrontOfQueue(new Runnable() {
            public void run() {
                NWUtil.showToast(mActivity, msg, Toast.LENGTH_SHORT);
            }
        });
     }

    /**********************************************************************************************
     * @Method Name : NWSetBadgeCount
     * @동작 기능 설명  : 홈버튼 뱃지 수 반영
     * @param cnt : 홈버튼 뱃지 수
     **********************************************************************************************/
    @JavascriptInterface
    public void NWSetBadgeCount(final int cnt) {
        mHandler.postAtFrontOfQueue(new Runnable() {
            public void run() {
                myApplication.setBadgeCount(cnt);
                myApplication.updateIconBadgeCount(cnt);
            }
        });
    }

    /**********************************************************************************************
     * @Method Name : NWPrefClear
     * @동작 기능 설명  : 캐시 파일과 쉐어드 값들을 모두 비워주기 위한 함수
     **********************************************************************************************/
    @JavascriptInterface
    public void NWPrefClear() {
        try {
            clearCache();
            myApplication.getMyPreferences().edit().clear().commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    private void clearCache(){
        final File dir = mActivity.getCacheDir();
        if (dir != null && dir.isDirectory()) {
            clearSubCacheFiles(dir);
        }
    }

    @JavascriptInterface
    private void clearSubCacheFiles(File dir) {
        if (null == dir || dir.isFile()) {
            return;
        }

        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                if(file.exists()) {
                    file.delete();
                }
            } else {
                clearSubCacheFiles(file);
            }
        }
    }

    /**********************************************************************************************
     * @Method Name : callBrowser
     * @동작 기능 설명  : 기본 브라우즈를 띄운다.
     **********************************************************************************************/
    @JavascriptInterface
    public void callBrowser(String _url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************************************************************
     * @Method Name : NWAppUpgrade2
     * @동작 기능 설명  : 신규 버전 APK를 내려받아 설치 화면을 띄운다.
     **********************************************************************************************/
    @JavascriptInterface
    public void NWAppUpgrade2() {
        AsyncUpgradeApkLoader2 upgradeApkLoader2 = new AsyncUpgradeApkLoader2(this.mActivity);
        upgradeApkLoader2.execute(NWProperty.Server.URL_APK, NWProperty.Storage.LOCAL_BASE, NWProperty.Storage.FILE_APK);
    }

    @JavascriptInterface
    public void NWDorravanImageDel() {
        String strpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Dorravan" + File.separator + "img" + File.separator;
        File del = new File(strpath);
        if (del.exists()){
            File[] delFile = del.listFiles();
            for (int i=0; i < delFile.length; i++){
                delFile[i].delete();
            }
        }
    }

    @JavascriptInterface
    public void NWDownMgr2(String fileURL, String newFileNm) {
        String saveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                File.separator + "Dorravan";

        NWFileUtil.makeDirectory(saveFilePath);

        NWLog.d("downfile", "fileURL : " + fileURL);
        NWLog.d("downfile", "newFileNm : " + newFileNm);

        AsyncHttpFileDownload fileDownload = new AsyncHttpFileDownload(mActivity);
        fileDownload.execute(fileURL, saveFilePath, newFileNm);
    }
}
