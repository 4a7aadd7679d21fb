/*
 * Uploads one or more files, named in a "|"-separated "file_path" entry of the first map given to
 * execute, one after another on a background thread. Each path is copied into
 * NWProperty.Storage.PATH_IMG under a random numeric name. When upload_type is "PIC" the copy is
 * rotated and shrunk. The copy is then sent with PictureUploader and deleted, and the server's
 * JSON, with the original file name added, is posted to the handler. The same param map is reused,
 * and its "file_path" entry is overwritten on each pass.
 */
package com.jalvetor.nwaar.module.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.jalvetor.nwaar.module.conf.NWConf;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.module.uploader.PictureUploader;
import com.jalvetor.nwaar.module.util.NWFileUtil;
import com.jalvetor.nwaar.module.util.NWLoading;
import com.jalvetor.nwaar.module.util.NWUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class AsyncMultiFileUploader  extends AsyncTask<HashMap<String, Object>, Void, String>{

	private Activity act;
	private Handler mHandler;
	
	/**
	 * Limits used by BitmapResize; being static and public, a change applies to every uploader
	 * instance in the process.
	 */
	public static int bitmapWidth = 1280;
	public static int bitmapHeight = 960;	
	
	public AsyncMultiFileUploader(Activity act, Handler mHandler) {
		this.act = act;
		this.mHandler = mHandler;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		NWLoading.getInstance(act).show("업로드중..");		
	}	
	
	@Override
	protected String doInBackground(HashMap<String, Object>... maps) {

		NWLog.d("uploader", "UPLOAD [2] 파라미터 분석 >>>" + maps.length);

		StringBuffer result = new StringBuffer();
		HashMap<String , Object> param = new HashMap<String, Object>();
		String rtnJson = "";
		String cpPath = null;
		
		try{			
			//파라미터 추출 (첫 번째 맵만 사용)
			param = maps[0];			
			NWLog.d("uploader", "UPLOAD [3] 서버전송 >>>" + param.toString());
			
			//서버전송
			PictureUploader upl = new PictureUploader();
			
			// 원본 File 복사용 디렉토리 생성
			NWFileUtil.makeDirectory(NWProperty.Storage.PATH_IMG);			
			
			// The list is split once, before the loop, because the loop replaces "file_path" in
			// param; "a.jpg|b.png" gives two uploads, and the pipe is escaped because split takes
			// a regex.
			String[] arrFilePath = param.get("file_path").toString().split("\\|");
			
			for(int j=0; j<arrFilePath.length; j++){
			
				// filePath만 따로 분리					
				param.put("file_path", arrFilePath[j]);
				
				Random generator 	= new Random();				
				// The copy name is a random int, possibly negative, plus the source's extension,
				// such as "-12345.jpg".
				cpPath		= NWProperty.Storage.PATH_IMG + generator.nextInt() + "." + NWUtil.getFileExtOnly(param.get("file_path").toString());				
				NWFileUtil.copyFile(param.get("file_path").toString(), cpPath);
				param.put("file_path", cpPath);
	
				NWLog.d("uploader", "UPLOAD [3-1] 전송시작 >>> " + param.get("upload_type").toString());
				
				// 이미지 축소 후 전송
				if (param.get("upload_type").toString().equals("PIC")) {
					NWLog.d("uploader", "UPLOAD [3-1] 이미지 축소 시작 >>> " + param.get("file_path").toString());
					
					// 이미지  축소
					BitmapResize(param.get("file_path").toString());
					
					NWLog.d("uploader", "UPLOAD [3-1] 이미지 축소 완료 >>> " + param.get("file_path").toString());					
				}
				
				// The whole map is sent, with "file_path" now naming the copy rather than the
				// original.
				rtnJson = upl.sendMultipartUpload(param);				

				NWLog.d("uploader", "UPLOAD [3-2] 전송완료 >>>" + rtnJson);	
				
				//복사본 삭제
				NWFileUtil.removeFile(cpPath);	
				
				NWLog.d("uploader", "UPLOAD [3-2] 복사본 삭제 >>>" + cpPath);
				
				// 원본 파일명 추가
				JSONObject jsonObj = new JSONObject(rtnJson);
				// ORG_NM_2 comes from arrFilePath[j], so the handler sees the original name
				// instead of the random copy name.
				jsonObj.put("ORG_NM_2" , NWUtil.getFileName(arrFilePath[j]));
				
				// One message is posted per file, so N paths give up to N messages.
				Message msg = mHandler.obtainMessage(NWConf.HandlerConfig.FILEUPLOAD_SUCCESS, jsonObj.toString());
				mHandler.sendMessage(msg);	
				
				
				SystemClock.sleep(500);					
			}

			
			
		} catch(Exception e){
			// An exception ends the loop, so later paths are not tried, while earlier files have
			// already posted their messages.
			result.append("error");
			
			NWLog.d("uploader", "UPLOAD [3] ERROR >>>" + e.toString());				
			e.printStackTrace();
			// The page is told of the failure, and the copy is not left behind.
			if (cpPath != null) NWFileUtil.removeFile(cpPath);
			// The failure body is sent with the same message code as a success and is told apart
			// by RETURN_CODE "500"; JSONObject.quote escapes the exception text into a JSON
			// string.
			mHandler.sendMessage(mHandler.obtainMessage(NWConf.HandlerConfig.FILEUPLOAD_SUCCESS, "{\"RETURN_CODE\":\"500\",\"RETURN_MSG\":" + JSONObject.quote(e.toString()) + "}"));
		}
		
		// Holds the last server response, or "" if none arrived; onPostExecute only logs it.
		return rtnJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		NWLoading.getInstance(act).dismiss();
		NWLog.d("uploader", "UPLOAD [4] 전송종료 >>>" + result);		
	}
	
	/**
	 * Overwrites the copy in place as a JPEG at quality 100 whatever its extension. Width is
	 * checked first: 4000x3000 gives tmpWidth 40, scale (1280/40)/100 = 0.32, so 1280x960. For
	 * 1000x1500, height alone exceeds 960: tmpHeight 15, scale 0.64, so 640x960.
	 */
	private void BitmapResize(String strFilePath) throws IOException {
		Bitmap 					bitmap 	= BitmapFactory.decodeFile(strFilePath);
		Bitmap 					b		= null;
        ExifInterface 			exif 	= new ExifInterface(strFilePath);
        
        int exifOrientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int exifDegree = exifOrientationToDegrees(exifOrientation);
        
        NWLog.d("uploader", "UPLOAD [3-1] 이미지 회전 >>> " + exifDegree);
        
        // Rotating before measuring makes the limits apply to the upright image.
        b = rotate(bitmap, exifDegree);
		
		float realImageWidth = b.getWidth();
		float realImageHeight = b.getHeight();
		float tmpWidth;
		float tmpHeight;
		float myScale = 0f;
		
		// 최대 가로 길이보다 큰 경우 종횡비를 유지하면서 리사이징
		if (realImageWidth > bitmapWidth) {
			
			tmpWidth = realImageWidth / 100.0F;
			myScale = (bitmapWidth / tmpWidth) / 100.0F;
			
			realImageWidth = myScale * realImageWidth;
			realImageHeight = myScale * realImageHeight;
			
		} else if (realImageHeight > bitmapHeight) {
			
			tmpHeight = realImageHeight / 100.0F;
			myScale = (bitmapHeight / tmpHeight) / 100.0F;
			
			realImageWidth = myScale * realImageWidth;
			realImageHeight = myScale * realImageHeight;
		}

		int iWidth = (int) realImageWidth;
		int iHeight = (int) realImageHeight;
		
		FileOutputStream fos = null;
		
		try{
			b = Bitmap.createScaledBitmap(b, iWidth, iHeight, true);
			fos = new FileOutputStream(strFilePath);
			b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		}catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fos != null) 
					fos.flush();					
				if (fos != null) 
					fos.close();
				
			} catch (Exception ex) {
				if (fos != null)
					fos.close();
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns src untouched for 0 degrees or a null bitmap. Otherwise it rotates about the centre
	 * and recycles src when a new bitmap was made. On OutOfMemoryError it returns the unrotated
	 * src.
	 */
	public Bitmap rotate(Bitmap src, int degree) {
	      
	    // Matrix 객체 생성

	    if (degree == 0 || src == null) {
	    	return src;
	    }
	    
	    Matrix matrix = new Matrix();
	    Bitmap result = null;

	    // 회전 각도 셋팅
	    matrix.setRotate(degree, ((float) src.getWidth() / 2), ((float) src.getHeight() / 2));
	    try {
	    	// 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성
	    	result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	    	
	    	if ( src != result) {
	    		src.recycle();
	    		src = result;
	    	}	    	
	    	
	    } catch (OutOfMemoryError e) {
	    	e.printStackTrace();
	    }
	  
	    return src;
	}
	 
	/**
	 * Only the three pure-rotation EXIF values map to degrees; normal, flipped, transposed or
	 * missing orientation all give 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {
		if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
		} else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		} else {
			return 0;
		}
	}	
}
