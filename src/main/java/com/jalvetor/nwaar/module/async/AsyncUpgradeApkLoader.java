/*
 * Downloads an APK in the background and, on success, opens the system installer for it through a
 * FileProvider URI; on failure it shows a dialog whose button finishes the activity. execute takes
 * three strings: the URL, the save directory and the file name. The file path is the plain
 * concatenation of the last two, so the directory must end with a separator. apkFile, set in
 * doInBackground, is read in onPostExecute.
 */
package com.jalvetor.nwaar.module.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.util.NWFileUtil;
import com.jalvetor.nwaar.module.util.NWLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 신규 버전 apk 파일을 다운로드한 뒤 설치 화면을 띄운다.
 *
 */
public class AsyncUpgradeApkLoader extends AsyncTask<String, String, Boolean> {

	private Activity act;

	private String mApkDownloadUrl = "";
	private String mSaveDirPath = "";
	private String mSaveApkFile = "";
	/**
	 * Set only after a 200 response, which is the only case where onPostExecute uses it.
	 */
	private File apkFile = null;

	public AsyncUpgradeApkLoader(Activity act) {
		this.act = act;
	}

	@Override
	protected void onPreExecute() {
        Log.d(TAG, "업그레이드 시작====================== : ");
		super.onPreExecute();
		NWLoading.getInstance(act).show("신규 버전 다운로드중...");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection conn = null;
		FileOutputStream apkFos = null;
		InputStream is = null;

		try {
			// Fewer than three params throw inside the try, are caught, and give false.
			if (params != null) {
				mApkDownloadUrl = params[0];
				mSaveDirPath = params[1];
				mSaveApkFile = params[2];

				NWLog.d(TAG, "APK 다운로드 시작..." + mApkDownloadUrl);
				NWLog.d(TAG, "mSaveDirPath..." + mSaveDirPath);
				NWLog.d(TAG, "mSaveApkFile..." + mSaveApkFile);

				// 최신버전 apk 다운로드를 위한 커넥션 생성
				URL url = new URL(mApkDownloadUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();

				// Any other status, redirects included, returns false without creating a file.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					// 저장경로 없으면 생성
					File saveDir = new File(mSaveDirPath);
					if (!saveDir.isDirectory()) {
						// mkdir creates only the last directory level; if a parent is missing, the
						// FileOutputStream below throws and the result is false.
						saveDir.mkdir();
					}

					// file생성 .
					apkFile = new File(mSaveDirPath + mSaveApkFile);
					apkFos = new FileOutputStream(apkFile);

					// input
					is = conn.getInputStream();
					// getContentLength returns -1 when the server sends no length, and the second
					// loop then reads until end of stream.
					int totalSize = conn.getContentLength();
					int downloadedSize = 0;

					byte[] buffer = new byte[1024];
					int bufferLength = 0; // used to store a temporary size of
											// the buffer

					if (totalSize > -1) {
						// With a known length, reading stops once the byte count reaches it; 2500
						// bytes take reads of at most 1024 each, such as 1024, 1024 and 452.
						while (downloadedSize < totalSize) {
							bufferLength = is.read(buffer);
							downloadedSize += bufferLength;
							apkFos.write(buffer, 0, bufferLength);
						}
					} else if (totalSize == -1) {
						while ((bufferLength = is.read(buffer)) != -1) {
							apkFos.write(buffer, 0, bufferLength);
							downloadedSize += bufferLength;
						}
					}

					apkFos.close();
					if (is != null) {
						is.close();
					}

					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			NWLog.d(TAG, "다운로드 오류!!");
		} finally {
			// Runs on every path, the early returns included, so the streams are closed and the
			// connection is dropped.
			NWFileUtil.close(apkFos, is);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		try {
			// The dismissal is guarded so that a failure there cannot stop the installer or the
			// error dialog.
			if(NWLoading.getInstance(act) != null){
				if(NWLoading.getInstance(act).isShowing()){
					NWLoading.getInstance(act).dismiss();	
				}			
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		NWLog.d(TAG, "버전체크 완료:" + result);

		if (result) {
			//다운로드 받으면 설치
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The authority, package name plus ".fileprovider", must match a declared provider
			// whose paths cover mSaveDirPath; the read-grant flag lets the installer open the URI.
			intent.setDataAndType(FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", apkFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			act.startActivity(intent);
		} else {
			showAlertDlg_UpgradeError();
		}
	}

	/**
	 * Although declared below its use in onPreExecute, the field is set before the constructor
	 * body runs, so it is never null there.
	 */
	private final String TAG = "version"; 
	
	
	private void showAlertDlg_UpgradeError() {

        AlertDialog.Builder mDlgBuilder = new AlertDialog.Builder( act );

        mDlgBuilder.setTitle( "업그레이드 알림" );
        mDlgBuilder.setPositiveButton( "종료", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                act.finish();
            }
        } );
        mDlgBuilder.setMessage( "업그레이드 실패! 잠시후 다시 이용해주세요!" );
        mDlgBuilder.show();
    }
	
	
}
