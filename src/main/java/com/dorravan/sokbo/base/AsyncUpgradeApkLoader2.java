/*
 * Downloads an APK over HTTP GET on a background thread and, once it is saved, starts
 * InstallApkSessionApi to install it. Callers execute with URL, directory and file name; these are
 * kept in fields and the body is written to directory plus name. doInBackground returns true only
 * after a 200 reply has been copied and both streams closed without an exception. onPreExecute
 * shows a loading indicator that onPostExecute dismisses before either launching the installer
 * activity or showing an error dialog whose button finishes the activity.
 */
package com.dorravan.sokbo.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.util.NWFileUtil;
import com.jalvetor.nwaar.module.util.NWLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncUpgradeApkLoader2 extends AsyncTask<String, String, Boolean> {

    /**
     * Must be an Activity, since the error dialog needs one and its button calls finish.
     */
    private Activity act;
    private String mApkDownloadUrl = "";
    private String mSaveDirPath = "";
    private String mSaveApkFile = "";
    /**
     * Points first at the directory and is then reused for the target file.
     */
    private File apkFile = null;

    public AsyncUpgradeApkLoader2(Activity activity) {
        act = activity;
    }

    @Override
    protected void onPreExecute() {
        Log.d("version", "업그레이드 시작====================== : " );
        super.onPreExecute();
        NWLoading.getInstance(act).show("신규 버전 다운로드중...");
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Boolean result = false;
        HttpURLConnection urlConnection = null;
        InputStream objInput = null;
        FileOutputStream objOutput = null;

        try {
            // With null params nothing is downloaded and result stays false, so the error dialog
            // is shown.
            if (params != null) {

                mApkDownloadUrl = params[0];
                mSaveDirPath = params[1];
                mSaveApkFile = params[2];

                NWLog.d("version", "APK 다운로드 시작..." + mApkDownloadUrl);
                NWLog.d("version", "mSaveDirPath..." + mSaveDirPath);
                NWLog.d("version", "mSaveApkFile..." + mSaveApkFile);

                //－ＵＲＬ接続オブジェクト生成
                URL url = new URL(mApkDownloadUrl);
                urlConnection = (HttpURLConnection) url.openConnection();

                //－接続方法設定（ＧＥＴ・ＰＯＳＴ）
                urlConnection.setRequestMethod("GET");

                //－ＨＴＴＰ接続開始（転送開始）
                urlConnection.connect();

                //－ダウンロードスタート
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //－ストリーム生成
                    // sdcard 디렉토리가 없으면 생성 처리
                    apkFile = new File(mSaveDirPath);
                    // mkdir creates only the last path component; if a parent is missing,
                    // FileOutputStream later throws, which the catch turns into false.
                    if (!apkFile.isDirectory()) {
                        apkFile.mkdir();
                    }

                    // Plain concatenation, so the directory string must end with a separator, e.g.
                    // "/sdcard/app/" + "new.apk" gives "/sdcard/app/new.apk".
                    apkFile = new File(mSaveDirPath + mSaveApkFile);

                    objOutput = new FileOutputStream(apkFile);
                    objInput = urlConnection.getInputStream();

                    //－バイナリー読み込み＆保存処理
                    //－ＳＤカード保存
                    int size = urlConnection.getContentLength();
                    byte[] buffer = new byte[1024];

                    int progress = 0;
                    // getContentLength returns -1 when the header is absent or too large for an
                    // int.
                    if (size > -1) {                    //－転送サイズがＨｅａｄｅｒから取得できる場合
                        // Copies until the declared length is reached, e.g. size 2500 with the
                        // 1024-byte buffer reads 1024, 1024 and 452, ending with progress 2500.
                        while (size > progress) {
                            int nRead = objInput.read(buffer);
                            progress += nRead;

                            objOutput.write(buffer, 0, nRead);
                        }
                    } else if (size == -1) {            //－転送サイズがＨｅａｄｅｒから取得できない場合
                        int nRead = 0;
                        // Without a length, copying runs until read reports end of stream.
                        while ((nRead = objInput.read(buffer)) != -1) {
                            objOutput.write(buffer, 0, nRead);
                        }
                    }

                    // stream 닫기
                    objOutput.close();

                    if (objInput != null) {
                        objInput.close();
                    }

                    NWLog.d("[-PATH-]", apkFile.toString());
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NWLog.d("version", "다운로드 오류!!");
            result = false;
        } finally {
            // Runs on every path, also after the streams were already closed on success.
            NWFileUtil.close(objOutput, objInput);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        try {
            // The catch keeps a failure while dismissing from stopping the result handling below.
            if (NWLoading.getInstance(act) != null) {
                if (NWLoading.getInstance(act).isShowing()) {
                    NWLoading.getInstance(act).dismiss();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        NWLog.d("version", "버전체크 완료:" + result);
        if (result) {
            // The installer activity reads LOCAL_BASE + FILE_APK itself and gets no extras, so
            // this works only when the task was executed with those two values, as NWAppUpgrade2
            // does.
            Intent intent = new Intent(act, InstallApkSessionApi.class);
            act.startActivity(intent);
        } else {
            showAlertDlg_UpgradeError();
        }
    }

    private void showAlertDlg_UpgradeError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("업그레이드 알림");
        builder.setPositiveButton("종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's only button finishes the calling activity.
                act.finish();
            }
        });

        builder.setMessage("업그레이드 실패! 잠시후 다시 이용해주세요!");

        builder.show();
    }
}
