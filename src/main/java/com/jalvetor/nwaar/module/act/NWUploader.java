/*
 * Picks files for a caller and returns their paths. onCreate reads the type, callback names and
 * count from the launching intent. It opens the gallery for PIC, the camera for CAMERA or a file
 * picker for FILE. onActivityResult joins the chosen paths so each ends with '|', as in
 * 'a.jpg|b.jpg|'. It returns them with result code 10000, together with TYPE and both callback
 * names, and then finishes. FLAG_SECURE keeps the screen out of screenshots and recordings.
 */
package com.jalvetor.nwaar.module.act;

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

public class NWUploader extends Activity {

    private static final String LOGTAG = "NWUploader";
    /**
     * This becomes PIC for camera requests and MOV when the gallery returns a video, so the TYPE
     * returned can differ from the one received.
     */
    private String mType = "";
    private String mMAINCALLBK = "";
    private String mCALLBK = "";
    private int mCnt = 1;
    /**
     * Holds the camera's output file path between the launch and the result.
     */
    private String mCameraPath = "";

    private void getIntentData() throws Exception{
        try{
            Intent intent = getIntent();
            mType = intent.getStringExtra("TYPE");
            mMAINCALLBK = intent.getStringExtra("MAINCALLBK");
            mCALLBK = intent.getStringExtra("CALLBK");
            // A missing CNT gives 0, which replaces the initial 1. This value limits how many
            // photos the gallery allows.
            mCnt = intent.getIntExtra("CNT", 0);

            Log.d("uploader",LOGTAG + " mType:" + mType);
            Log.d("uploader",LOGTAG + " mMAINCALLBK:" + mMAINCALLBK);
            Log.d("uploader",LOGTAG + " mCALLBK:" + mCALLBK);
            Log.d("uploader",LOGTAG + " mCnt:" + mCnt);


            // A missing TYPE leaves mType null, so equals throws NullPointerException, which is
            // caught below. An unknown TYPE opens no picker.
            if(mType.equals("PIC")){

                GalleryActivity.openActivity(this, NWConf.PICK_FROM_PIC, new GalleryConfig.Build()
                        .limitPickPhoto(mCnt)
                        .singlePhoto(false)
                        .build());

            }else if(mType.equals("CAMERA")){

                // Camera results are reported to the caller as PIC.
                mType = "PIC";
                Intent cameraIntent= new Intent();

                cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // Most cameras return only a thumbnail unless they are given a file to write.
                File photo = new File(NWProperty.Storage.PATH_IMG, "camera_" + System.currentTimeMillis() + ".jpg");
                mCameraPath = photo.getAbsolutePath();
                // The authority must match a FileProvider declared for this package, and PATH_IMG
                // must be a directory that provider shares. Otherwise getUriForFile throws
                // IllegalArgumentException.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
                startActivityForResult(cameraIntent, NWConf.PICK_FROM_CAMERA);

            }else if(mType.equals("FILE")){

                new MaterialFilePicker()
                    .withActivity(this)
                    .withRequestCode(NWConf.PICK_FROM_FILE)
                    .withFilterDirectories(false)
                    .withHiddenFiles(false)
                    .start();
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try{


            // This is set before any picker launches, so the screen is protected from the start.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

            Log.d("uploader",LOGTAG + " Oncreate");

            getIntentData();

        } catch(Exception e) {
          e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("oar", LOGTAG + " onActivityResult - requestCode: " + requestCode + " | resultCode: " + resultCode);

        String filePaths = "";

        try{

            // 카메라 촬영
            if( (requestCode == NWConf.PICK_FROM_PIC && resultCode == 2000) ||  requestCode == NWConf.PICK_FROM_CAMERA) {

                // A cancelled camera falls through to the data branch. With no data, filePaths
                // stays empty and the caller still gets code 10000 with an empty FILE_INFO.
                if(requestCode == NWConf.PICK_FROM_CAMERA && resultCode == RESULT_OK) {

                    // the file that the camera was given
                    filePaths = mCameraPath + "|";

                } else if(data != null && data.getData() != null) {

                    Uri uri = data.getData();
                    filePaths = getRealPathFromURI(uri) + "|";

                    Log.d("uploader", "카메라촬영 : " + getRealPathFromURI(uri));

                }

            }else if(requestCode == NWConf.PICK_FROM_PIC) {  // 갤러리 선택

                if (data != null && data.getSerializableExtra("PHOTOS") != null) {

                    // For example, ["a.jpg", "b.jpg"] becomes "a.jpg|b.jpg|".
                    List<String> photoList = (List<String>) data.getSerializableExtra("PHOTOS");

                    filePaths = "";

                    for(int i=0; i < photoList.size(); i++){

                        filePaths += photoList.get(i) + "|";
                    }

                    Log.d("uploader","갤러리선택 : " + filePaths);

                } else if (data != null && data.getSerializableExtra("VIDEOS") != null) {

                    // VIDEOS is read as one path string, not a list, and the type reported back
                    // becomes MOV.
                    filePaths = (String) data.getSerializableExtra("VIDEOS") + "|";
                    mType = "MOV";
                    Log.d("uploader","동영상선택 : " + filePaths);

                }

            }else if(requestCode == NWConf.PICK_FROM_FILE) {                  // 파일선택 공용 라이브러리

                // result_file_path is the extra the file picker sets with the chosen path.
                if(data != null && data.getStringExtra("result_file_path") != null){

                    String path = data.getStringExtra("result_file_path");

                    filePaths = path + "|";
                    Log.d("uploader","파일선택 : " + path);
                }
            }

            // Every path through the try, including unknown request codes, ends here. Only an
            // exception finishes without a result, which the caller receives as RESULT_CANCELED.
            Intent retIntent = new Intent();
            retIntent.putExtra("TYPE", mType);
            retIntent.putExtra("MAINCALLBK",mMAINCALLBK);
            retIntent.putExtra("CALLBK",mCALLBK);
            retIntent.putExtra("FILE_INFO",filePaths);

            Log.d("uploader","retIntent mType:" + mType);
            Log.d("uploader","retIntent mMAINCALLBK:" + mMAINCALLBK);
            Log.d("uploader","retIntent mCALLBK:" + mCALLBK);
            Log.d("uploader","retIntent FILE_INFO:" + filePaths);

            setResult(10000, retIntent);
            finish();

        } catch (Exception e) {

            e.printStackTrace();
            finish();

        }

    }

    /**
     * Resolves a content URI to a file path through the DATA column. If the query finds no row,
     * getString throws, and the caller's catch closes the screen without a result.
     */
    public String getRealPathFromURI(Uri contentUri)
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle. A null cursor from the
        // provider makes the next line throw NullPointerException, and getColumnIndexOrThrow
        // throws IllegalArgumentException if the DATA column is absent.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
