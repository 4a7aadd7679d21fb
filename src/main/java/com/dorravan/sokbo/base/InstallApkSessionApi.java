package com.dorravan.sokbo.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorravan.sokbo.R;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.util.NWLoading;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class demonstrates the usage of the new Session-based APIs, which require
 * a single client Activity (no {@link android.content.BroadcastReceiver} is needed).
 */
public class InstallApkSessionApi extends Activity {

    private static final String PACKAGE_INSTALLED_ACTION =
            "com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.install_apk_session_api);

        Intent intent = getIntent();
        String apkPath = NWProperty.Storage.LOCAL_BASE + NWProperty.Storage.FILE_APK;

        NWLog.d("[-PATH-]", apkPath);

        PackageInstaller.Session session = null;

        try {
            PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
            int sessionId = packageInstaller.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = packageInstaller.openSession(sessionId);

            // Copy APK file bytes into the installation session.
            addApkToInstallSession(apkPath, session);

            // Create an install status receiver.
            Context context = InstallApkSessionApi.this;
            Intent intentAOI = new Intent(context, InstallApkSessionApi.class);
            intentAOI.setAction(PACKAGE_INSTALLED_ACTION);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentAOI, PendingIntent.FLAG_MUTABLE);

            IntentSender statusReceiver = pendingIntent.getIntentSender();

            // Commit the session (this will start the installation workflow).
            session.commit(statusReceiver);
        } catch (IOException e) {
            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
            if (session != null) {
                session.abandon();
            }
            throw new RuntimeException("Couldn't install package", e);
        } catch (RuntimeException e) {
            if (session != null) {
                session.abandon();
            }
            throw e;
        }
    }

    /**
     * Open the APK file at apkFilePath, copy the contents into the session with the given name
     * @throws IOException
     */
    private void addApkToInstallSession(String apkPath, PackageInstaller.Session session) throws IOException {
        // It's recommended to pass the file size to openWrite(). Otherwise installation may fail
        // if the disk is almost full.

        try (OutputStream packageOutStream = session.openWrite("package", 0, -1);
             InputStream apkInputStream = new FileInputStream(apkPath)) {

            byte[] buffer = new byte[16384];
            int n;
            while ((n = apkInputStream.read(buffer)) >= 0) {
                packageOutStream.write(buffer, 0, n);
            }
        }
    }

    /**
     * Check the status of the installation. If the installation is successful, show a notice
     * and finish. Refer to PackageInstaller.EXTRA_STATUS for the various installation
     * status codes that can be returned.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        if (PACKAGE_INSTALLED_ACTION.equals(intent.getAction())) {
            switch (extras.getInt(PackageInstaller.EXTRA_STATUS)) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    // This app isn't privileged, so the user has to confirm the install
                    startActivity((Intent) extras.get(Intent.EXTRA_INTENT));
                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    Toast.makeText(this, "Install succeeded!", Toast.LENGTH_SHORT).show();

                    showAlertAndFinish("패키지가 설치되었습니다.");
                    break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                    Log.d("InstallApkSessionApi", "Package install cancel!");
                    finish();
                    break;
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                    Toast.makeText(this, "Install failed! " + extras.getInt(PackageInstaller.EXTRA_STATUS)
                            + ", " + extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE), Toast.LENGTH_SHORT).show();

                    if(NWLoading.getInstance(this).isShowing()) NWLoading.getInstance(this).dismiss(); // 로딩처리

                    showAlertAndFinish("패키지 설치에 실패하였습니다.\nstatus : " + extras.getInt(PackageInstaller.EXTRA_STATUS)
                            + ", message : " + extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE));
                    break;
                default:
                    if(NWLoading.getInstance(this).isShowing()) NWLoading.getInstance(this).dismiss(); // 로딩처리
                    Toast.makeText(this, "Unrecognized status received from installer: "
                            + extras.getInt(PackageInstaller.EXTRA_STATUS), Toast.LENGTH_SHORT).show();
            }
        }
    }

    void showAlertAndFinish(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(InstallApkSessionApi.this);
        alert.setTitle("알림");
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.show();
    }
}
