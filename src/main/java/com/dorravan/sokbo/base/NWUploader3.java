/*
 * Picker activity launched for a result. It reads TYPE, the callback names and a pick limit from
 * its Intent, then opens a multi-photo gallery, the camera or a file browser. On return it builds
 * FILE_INFO, with each chosen path followed by "|", and sends it back with TYPE, MAINCALLBK and
 * CALLBK under result code 10000. mCameraPath carries the camera's target file from launch to
 * result, and most steps are logged.
 */
package com.dorravan.sokbo.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.jalvetor.nwaar.module.conf.NWConf;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import java.io.File;
import java.util.List;

/**
 * Same picker flow as NWUploader2; the camera writes its photo to a file in PATH_IMG.
 */
public class NWUploader3 extends Activity {

    private static final String LOGTAG = "NWUploader3";

    private String mType = "";
    private String mMAINCALLBK = "";
    private String mCALLBK = "";
    private int mCnt = 1;
    /**
     * Absolute path of the file given to the camera; onActivityResult reads it when the shot
     * succeeds.
     */
    private String mCameraPath = "";


    /**
     * 카메라, 앨범, 동영상 및 파일 불러오기 초기화
     */
    private void getIntentData() throws Exception {

        try {
            final Intent intent = getIntent();
            mType = intent.getStringExtra("TYPE");
            mMAINCALLBK = intent.getStringExtra("MAINCALLBK");
            mCALLBK = intent.getStringExtra("CALLBK");
            // CNT falls back to 0 when absent and is passed as the gallery's photo pick limit.
            mCnt = intent.getIntExtra("CNT", 0);

            Log.d("uploader", "NWUploader mType:" + mType);
            Log.d("uploader", "NWUploader mMAINCALLBK:" + mMAINCALLBK);
            Log.d("uploader", "NWUploader mCALLBK:" + mCALLBK);
            Log.d("uploader", "NWUploader mCnt:" + mCnt);

            // A missing TYPE extra makes equals throw; the catch below only logs it, so nothing is
            // opened.
            if (mType.equals("PIC")) {
                GalleryActivity.openActivity(NWUploader3.this, NWConf.PICK_FROM_PIC, new GalleryConfig.Build()
                        .limitPickPhoto(mCnt)
                        .singlePhoto(false)
                        .build());
            } else if (mType.equals("CAMERA")) {
                // CAMERA is reported back as PIC, so the caller handles a shot as a photo.
                mType = "PIC";
                Intent in = new Intent();
                in.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // Most cameras return only a thumbnail unless they are given a file to write.
                File photo = new File(NWProperty.Storage.PATH_IMG, "camera_" + System.currentTimeMillis() + ".jpg");
                // The name carries a millisecond timestamp t, as camera_t.jpg, and this absolute
                // path is what gets reported on success.
                mCameraPath = photo.getAbsolutePath();
                // The authority is the package name plus ".fileprovider". If it does not match a
                // declared provider covering PATH_IMG, getUriForFile throws
                // IllegalArgumentException, the catch logs it and the camera is not started.
                in.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
                startActivityForResult(in, NWConf.PICK_FROM_CAMERA);
            } else if (mType.equals("FILE")) {
                new MaterialFilePicker()
                        .withActivity(NWUploader3.this)
                        .withRequestCode(NWConf.PICK_FROM_FILE)
                        .withFilterDirectories(false)
                        .withHiddenFiles(false)
                        .start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // FLAG_SECURE blocks screenshots and display on non-secure screens while the picker is
            // open.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            Log.d("uploader", "NWUploader Oncreate");
            getIntentData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("oar", "NWUploader onActivityResult" + " - requestCode: " + requestCode + " | resultCode: " + resultCode);
        String uploadFile = "";
        try {
            // A camera shot is the file that the camera was given; a gallery result with code
            // 2000 yields a path only when the returned Intent carries a Uri. Otherwise, as on a
            // cancel, FILE_INFO stays empty.
            if ((requestCode == NWConf.PICK_FROM_PIC && resultCode == 2000) || requestCode == NWConf.PICK_FROM_CAMERA) {
                // A successful shot reports the prepared file without needing the returned Intent,
                // e.g. mCameraPath <img>/camera_t.jpg gives "<img>/camera_t.jpg|".
                if (requestCode == NWConf.PICK_FROM_CAMERA && resultCode == RESULT_OK) {
                    uploadFile = mCameraPath + "|";
                } else if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    uploadFile = getRealPathFromURI(uri) + "|";
                    Log.d("uploader", "카메라촬영 : " + getRealPathFromURI(uri));
                }
            } else if (requestCode == NWConf.PICK_FROM_PIC) {
                if (data != null && data.getSerializableExtra("PHOTOS") != null) {
                    List<String> pathList = (List<String>) data.getSerializableExtra("PHOTOS");

                    uploadFile = "";

                    // Photos each get a trailing separator, e.g. [a.jpg, b.jpg] gives
                    // "a.jpg|b.jpg|".
                    for (int i = 0; i < pathList.size(); i++) {
                        String path = pathList.get(i);
                        uploadFile += path + "|";
                    }
                    Log.d("uploader", "갤러리선택 : " + uploadFile);
                } else if (data != null && data.getSerializableExtra("VIDEOS") != null) {
                    String path = (String) data.getSerializableExtra("VIDEOS");
                    uploadFile = path + "|";
                    // A video arrives as a single path and changes TYPE to MOV.
                    mType = "MOV";
                    Log.d("uploader", "동영상선택 : " + uploadFile);
                }
            } else if (requestCode == NWConf.PICK_FROM_FILE) {
                // result_file_path is the extra in which the file picker returns the chosen path.
                if (data != null && data.getStringExtra("result_file_path") != null) {
                    String filePath = data.getStringExtra("result_file_path");
                    uploadFile = filePath + "|";
                    Log.d("uploader", "파일선택 : " + filePath);
                }
            }


            // The result is sent even when nothing matched, with FILE_INFO as the empty string.
            Intent retIntent = new Intent();
            retIntent.putExtra("TYPE", mType);
            retIntent.putExtra("MAINCALLBK", mMAINCALLBK);
            retIntent.putExtra("CALLBK", mCALLBK);
            retIntent.putExtra("FILE_INFO", uploadFile);
            Log.d("uploader", "retIntent mType:" + mType);
            Log.d("uploader", "retIntent mMAINCALLBK:" + mMAINCALLBK);
            Log.d("uploader", "retIntent mCALLBK:" + mCALLBK);
            Log.d("uploader", "retIntent FILE_INFO:" + uploadFile);


            // The result code is 10000, not RESULT_OK, so the caller must check for 10000.
            setResult(10000, retIntent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
            finish();
        }

    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column of the first row;
     * managedQuery ties the cursor to this activity, so it is not closed here.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


}
