/*
 * Picker activity launched for a result. It reads the requested kind of input from its Intent,
 * opens a multi-photo gallery, the camera or a file browser, and on return passes the chosen paths
 * back to its caller. The callback names MAINCALLBK and CALLBK travel unchanged from the launching
 * Intent to the result, together with TYPE and FILE_INFO, a list of paths each followed by "|".
 * For camera shots, the target file path is kept in currentPhotoPath between launching the camera
 * and handling its result. The activity finishes in onActivityResult on both the normal and the
 * exception path.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.jalvetor.nwaar.module.conf.NWConf;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import java.io.File;
import java.util.List;

public class NWUploader2 extends Activity {

    private static final String LOGTAG = "NWUploader2";

    private String mType = "";
    private String mMAINCALLBK = "";
    private String mCALLBK = "";
    private int mCnt = 1;


    private String mCameraImagePath = "";

    /**
     * Absolute path of the file handed to the camera; it is set before the camera starts and
     * reported as the result file.
     */
    private String currentPhotoPath;
    private Uri mCamaraPath;

    private String mCameraSaveName = "";

    /**
     * 카메라, 앨범, 동영상 및 파일 불러오기 초기화
     */
    private void getIntentData() throws Exception {

        try {
            final Intent intent = getIntent();
            mType = intent.getStringExtra("TYPE");
            mMAINCALLBK = intent.getStringExtra("MAINCALLBK");
            mCALLBK = intent.getStringExtra("CALLBK");
            // CNT falls back to 0 when absent and becomes the gallery's photo pick limit.
            mCnt = intent.getIntExtra("CNT", 0);
            mCameraSaveName = intent.getStringExtra("CAMERA_SAVE_NAME");

            // A missing TYPE extra makes equals throw; the catch below only logs it, so no picker
            // opens.
            if (mType.equals("PIC")) {
                Log.d("uploader", "NWUploader2 - getIntentData - PIC");
                GalleryActivity.openActivity(NWUploader2.this, NWConf.PICK_FROM_PIC, new GalleryConfig.Build()
                        .limitPickPhoto(mCnt)
                        .singlePhoto(false)
                        .build());
            } else if (mType.equals("CAMERA")) {

                // CAMERA is reported back as PIC, so the caller handles a camera shot as a photo.
                mType = "PIC";

                Log.d("uploader", "NWUploader2 - getIntentData - CAMERA");
                Intent uriInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File newFile = null;
                String fileNameStr = "";

                // CAMERA_SAVE_NAME chooses the file name prefix before a millisecond timestamp t,
                // e.g. RECEIPT gives 영수증_t.jpg and SIP gives 계기판_t.jpg; any other value uses
                // sample_camera_t.jpg.
                if (mCameraSaveName.equals("RECEIPT")){         //영수증
                    fileNameStr = "영수증_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                } else if(mCameraSaveName.equals("SIP")){       //계기판
                    fileNameStr = "계기판_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                }else{
                    fileNameStr = "sample_camera_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                }

                try{
                    newFile = new File(NWProperty.Storage.PATH_IMG, fileNameStr);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("uploader", e.toString());
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog
                            .setTitle("사진파일 저장 에러")
                            .setMessage("다시 촬영을 시도해주시길 바랍니다.");
                    AlertDialog alert = alertDialog.create();
                    alert.show();

                }

                // getUriForFile needs the authority of a FileProvider declared by the app and a
                // path that provider covers; otherwise it throws IllegalArgumentException, which
                // the outer catch logs, and the camera is not started.
                Uri providerURI = FileProvider.getUriForFile(this, "com.dorravan.sokbo.fileprovider", newFile);

                Log.d("uploader2", "Provider photoURI : " + providerURI.toString());

                currentPhotoPath = newFile.getAbsolutePath();

                // With EXTRA_OUTPUT set, the camera writes the full image to this content Uri.
                uriInt.putExtra(MediaStore.EXTRA_OUTPUT, providerURI);
                startActivityForResult(uriInt, NWConf.PICK_FROM_CAMERA);


            } else if (mType.equals("FILE")) {
                // The file picker returns the chosen path in the result_file_path extra, which
                // onActivityResult reads.
                new MaterialFilePicker()
                        .withActivity(NWUploader2.this)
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
            getIntentData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String uploadFile = "";
        try {
            // A gallery result with resultCode 2000 is handled on the same path as a camera
            // result.
            // A cancelled camera gives no file.
            if ((requestCode == NWConf.PICK_FROM_PIC && resultCode == 2000) || (requestCode == NWConf.PICK_FROM_CAMERA && resultCode == RESULT_OK)) {
                // With a returned Intent, the saved camera path is reported for both accepted
                // cases, e.g. currentPhotoPath <img>/영수증_t.jpg gives FILE_INFO "<img>/영수증_t.jpg|".
                if (data != null) {
                    uploadFile = currentPhotoPath + "|";
                } else if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    uploadFile = getRealPathFromURI(uri) + "|";
                } else if(requestCode == NWConf.PICK_FROM_CAMERA){
                    uploadFile = currentPhotoPath + "|";
                }
            } else if (requestCode == NWConf.PICK_FROM_PIC) {
                // Selected photos each get a trailing separator, e.g. [a.jpg, b.jpg] gives
                // "a.jpg|b.jpg|".
                if (data != null && data.getSerializableExtra("PHOTOS") != null) {
                    List<String> pathList = (List<String>) data.getSerializableExtra("PHOTOS");

                    for (int i = 0; i < pathList.size(); i++) {
                        String path = pathList.get(i);
                        uploadFile += path + "|";
                    }
                } else if (data != null && data.getSerializableExtra("VIDEOS") != null) {
                    // A video comes back as a single path and switches TYPE to MOV.
                    String path = (String) data.getSerializableExtra("VIDEOS");
                    uploadFile = path + "|";
                    mType = "MOV";
                }

            } else if (requestCode == NWConf.PICK_FROM_FILE) {
                if (data != null && data.getStringExtra("result_file_path") != null) {
                    String filePath = data.getStringExtra("result_file_path");
                    uploadFile = filePath + "|";
                }
            }


            // A result is sent even when no branch matched; in that case FILE_INFO is the empty
            // string.
            Intent retIntent = new Intent();
            retIntent.putExtra("TYPE", mType);
            retIntent.putExtra("MAINCALLBK", mMAINCALLBK);
            retIntent.putExtra("CALLBK", mCALLBK);
            retIntent.putExtra("FILE_INFO", uploadFile);


            Log.d("uploader2", "*******************************************");
            Log.d("uploader2", "retIntent mType:" + mType);
            Log.d("uploader2", "retIntent mMAINCALLBK:" + mMAINCALLBK);
            Log.d("uploader2", "retIntent mCALLBK:" + mCALLBK);
            Log.d("uploader2", "retIntent FILE_INFO:" + uploadFile);
            Log.d("uploader2", "retIntent CAMERA_SAVE_NAME:" + mCameraSaveName);
            Log.d("uploader2", "*******************************************");


            // The result code is 10000 rather than RESULT_OK, so the caller has to test for 10000.
            setResult(10000, retIntent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            // Finishing without setResult gives the caller RESULT_CANCELED and no data.
            finish();
        }

    }


    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row; managedQuery ties the cursor to this activity, so it is not closed here.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


}
