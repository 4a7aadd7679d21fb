/*
 * Sends a local file to a server as a multipart/form-data POST over HttpURLConnection.
 * uploadPicture and sendMultipartUpload both take a parameter map, open the connection, write text
 * fields and then the file part through writeFormField and writeFileField, close the body with the
 * final boundary and read the reply through getResponse. They differ in how they report:
 * uploadPicture maps the outcome to a ReturnCode, while sendMultipartUpload returns the reply text
 * or a code|message string. dataStream is an instance field shared by the writers and reset by
 * closeAll, so two uploads running at once on one object would share the same stream.
 */
package com.jalvetor.nwaar.module.module.uploader;

import android.util.Log;

import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.util.NWFileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class PictureUploader {
	private String CRLF = "\r\n";
    private String twoHyphens = "--";
    /**
     * Separator between parts; each part starts with two hyphens plus this value, and the body
     * ends with two hyphens, this value and two more hyphens.
     */
    private String boundary = "*****b*o*u*n*d*a*r*y*****";
    /**
     * Open request body of the upload in progress; null between uploads.
     */
    private DataOutputStream dataStream = null;

    /**
     * The http names do not come from the status code: http400 means a bad URL, http500 any I/O
     * error, and http200 or http401 depend on the reply text.
     */
    public enum ReturnCode {noPicture, unknown, http200, http400, http401, http403, http404, http500};
    
    public PictureUploader () {        
    }
    
    /**
     * 사진을 서버로 전송한다.
     */
    public ReturnCode uploadPicture (HashMap<String, Object> params) {
    	NWLog.d("uploader", "uploadPicture:"+params.toString());

        // url and file_path are read outside the try, so a missing one throws NullPointerException
        // to the caller. upload_type, user_id and file_name are read inside it, and a missing one
        // gives unknown.
        String server = params.get("url").toString();
        File uploadFile = new  File(params.get("file_path").toString());

        ReturnCode result = null;
        
        // A missing file returns noPicture without opening any connection.
        if (!uploadFile.exists()) {
            result = ReturnCode.noPicture;
        } else {
            FileInputStream fileInputStream = null;
            HttpURLConnection conn = null;
            try {
                fileInputStream = new FileInputStream(uploadFile);
                // Here upload_type goes into the query string unencoded, unlike in
                // sendMultipartUpload.
                URL url = new URL(server+"?upload_type="+params.get("upload_type").toString());

                NWLog.d("uploader", "서버요청:"+server+"?"+params.toString());

                conn = (HttpURLConnection)url.openConnection();
                
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+this.boundary);
                // Request method and headers have to be set before connect; the body is streamed
                // after it.
                conn.connect();
                
                dataStream = new DataOutputStream(conn.getOutputStream());

                // Body order is user_id, file_name and upload_type, then the file as photo1 with
                // file_path as its file name.
                writeFormField(
						"user_id",
						params.get("user_id").toString());
				writeFormField(
						"file_name",
						params.get("file_name").toString());
				writeFormField(
						"upload_type",
						params.get("upload_type").toString());
				writeFileField(
						"photo1",
						params.get("file_path").toString(),
						"image/jpg", fileInputStream);
                dataStream.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.CRLF);
    
                // The body is flushed and closed before the reply is read, and dataStream is set
                // to null so closeAll receives null for it.
                fileInputStream.close();
                dataStream.flush();
                dataStream.close();
                dataStream = null;
                
                String resultMessage = this.getResponse(conn);               
                Log.d("uploader", "***********전송완료***********" + resultMessage);   
                
                int responseCode = conn.getResponseCode();
                    // Any body containing OK, on any line, counts as success; anything else is
                    // reported as http401, whatever the real status code was.
                    if (resultMessage.contains("OK")) {
                        result = ReturnCode.http200;
                      } else {
                          result = ReturnCode.http401;
                      }                   

            } catch (MalformedURLException mue) {
                Log.d("upload", "error: " + mue.getMessage(), mue);
                result = ReturnCode.http400;
            } catch (IOException ioe) {
                Log.d("upload", "error: " + ioe.getMessage(), ioe);
                result = ReturnCode.http500;
            } catch (Exception ue) {
                Log.d("upload", "error: " + ue.getMessage(), ue);
                result = ReturnCode.unknown;
            } finally {
                closeAll(fileInputStream, conn);
            }
        }
        
        return result;
    }
    
    /**
     * Prints str re-decoded for every ordered pair of distinct charsets in the list, which is 30
     * lines for six names; an unsupported name throws.
     */
    public static void charSet(String str) throws Exception {
		// 아래 문자셋 사이의 변환 결과를 모두 출력
		String[] charsets = { "euc-kr", // 한글완성형
				"ksc5601", // 한글완성형
				"iso-8859-1", "8859_1", // ISO Latin 1
				"ascii", // ASCII
				"UTF-8" };

		for (int i = 0; i < charsets.length; i++) {
			for (int j = 0; j < charsets.length; j++) {
				if (i != j)
					System.out.println(charsets[i]
							+ " : "
							+ charsets[j]
							+ " :"
							+ new String(str.getBytes(charsets[i]),
									charsets[j]));
			}
		}
		System.out.println("------------------------------------------");
	}
    
    /**
     * 파일을 서버로 전송한다.
     */
    public String sendMultipartUpload (HashMap<String, Object> params) {
        // As in uploadPicture, a missing url or file_path throws before the try.
        String server = params.get("url").toString();
        String uploadFilePath = params.get("file_path").toString();
        try {
			// If either charset is unsupported, the original path is kept.
			uploadFilePath = new String(uploadFilePath.getBytes("KSC5601"),"euc-kr");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	
        File uploadFile = new  File(uploadFilePath);
        
        NWLog.d("uploader", "서버요청:"+uploadFilePath);
        Log.d("uploader", "uploadFile.exists : " + uploadFile.exists());

        // Possible results are noPicture|, then 400|, 500| or unknown| followed by the exception
        // message, or on success the reply text from getResponse.
        String resultMessage = "noPicture|";
        
        if (!uploadFile.exists()) {
            resultMessage = "noPicture|";
        } else {
            FileInputStream fileInputStream = null;
            HttpURLConnection conn = null;
            try {

                fileInputStream = new FileInputStream(uploadFile);
                Log.d("uploader", "orgname" + uploadFilePath);
                // The query values are percent-encoded, so spaces and any letters reach the server as they are.
                URL url = new URL(server+"?org_fname="+URLEncoder.encode(uploadFilePath, "UTF-8")+"&upload_type="+URLEncoder.encode(params.get("upload_type").toString(), "UTF-8"));
                NWLog.d("upload", "서버요청:"+server+"?"+params.toString());
                conn = (HttpURLConnection)url.openConnection();
                
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+this.boundary);
                conn.connect();
                
                dataStream = new DataOutputStream(conn.getOutputStream());               

                writeFormField(
						"user_id",
						params.get("user_id").toString());
				writeFormField(
						"upload_type",
						params.get("upload_type").toString());
				// Here the file part's name is the re-decoded path, as there is no separate
				// file_name field.
				writeFileField(
						"photo1", uploadFilePath,
						"image/jpg", fileInputStream);

                dataStream.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.CRLF);
    
                fileInputStream.close();
                dataStream.flush();
                dataStream.close();
                dataStream = null;

                // Unlike uploadPicture, the reply is returned as is, with no check for OK.
                resultMessage = this.getResponse(conn);
                Log.d("uploader", "***********전송완료***********" + resultMessage);   
                
                int responseCode = conn.getResponseCode();
                
            } catch (MalformedURLException mue) {
                Log.d("upload", "error: " + mue.getMessage(), mue);
                resultMessage = "400|" + mue.getMessage();
            } catch (IOException ioe) {
                Log.d("upload", "error: " + ioe.getMessage(), ioe);
                resultMessage = "500|" + ioe.getMessage();
            } catch (Exception ue) {
                Log.d("upload", "error: " + ue.getMessage(), ue);
                ue.printStackTrace();
                resultMessage = "unknown|" + ue.getMessage();
            } finally {
                closeAll(fileInputStream, conn);
            }
        }
        
        return resultMessage;
    }    
    
    /**
     * Takes only what a single read of up to 1024 bytes returns, so a longer body, or one arriving
     * in pieces, is cut short, and decodes it with the default charset. Any error, including an
     * HTTP error status that makes getInputStream throw, gives an empty string.
     */
    private String getResponse(HttpURLConnection connection) {
        String resultMessage = "";
        DataInputStream inStream = null;
        try {
          inStream = new DataInputStream(connection.getInputStream());
          byte[] buff = new byte[1024];
          int read = inStream.read(buff, 0, 1024);
          inStream.close();
          int responseCode = connection.getResponseCode();
          if (read > 0) {
            resultMessage = new String(buff, 0, read);
          } else {
            resultMessage = "";
          }
        } catch (Exception e){
            Log.d("upload", "AndroidUploader: " + e);
        } finally {
            NWFileUtil.close(inStream);
        }

        return resultMessage;
      }
      
    /**
     * Reads the whole reply one byte at a time and turns each byte into one char, so multi-byte
     * characters are not decoded.
     */
    private String getResponseOrig(HttpURLConnection conn) {
        String resultMessage = "";
        InputStream is = null;
        try {
            is = conn.getInputStream();
            StringBuffer b = new StringBuffer();
            for (int ch; (ch = is.read()) != -1; ) {
                b.append((char)ch);
            }
            resultMessage = b.toString();
        } catch (Exception e){
            Log.d("upload", "AndroidUploader: " + e);
        } finally {
            try { is.close(); } catch (Exception ee) {}
        }

        return resultMessage;
      }

    /**
     * Writes one text part: the boundary line, the Content-Disposition header, a blank line, the
     * value as UTF-8 bytes, then CRLF. The header goes through writeBytes, which keeps only the
     * low byte of each char, so field names need to be ASCII.
     */
    private void writeFormField(String fieldName, String fieldValue) throws IOException {
        try {
          dataStream.writeBytes(this.twoHyphens + this.boundary + this.CRLF);
          dataStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + this.CRLF);
          dataStream.writeBytes(this.CRLF);
          dataStream.write(fieldValue.getBytes("UTF-8"));
          dataStream.writeBytes(this.CRLF);
        } catch (IOException e) {
          Log.d("upload", "AndroidUploader.writeFormField: " + e.getMessage());
          // The upload stops here rather than going on with a broken body.
          throw e;
        }
    }

    /**
     * The file is copied in chunks of at most 1024 bytes, each sized from available(). Errors are
     * logged and passed on, so an incomplete part is never taken as sent.
     */
    private void writeFileField(String fieldName, String fileName, String type, FileInputStream fileInputStream) throws IOException {
        try {
          // opening boundary line; the file name goes as UTF-8
          dataStream.writeBytes(this.twoHyphens + this.boundary + this.CRLF);
          dataStream.write(("Content-Disposition: form-data; name=\"" + fieldName
              + "\";filename=\""
              + fileName + "\"" + this.CRLF).getBytes("UTF-8"));

          dataStream.writeBytes("Content-Type: " + type + this.CRLF);
          dataStream.writeBytes(this.CRLF);
            
          // create a buffer of maximum size
          int maxBufferSize = 1024;
          // For an empty file available() is 0, the first read returns 0 and the loop writes
          // nothing, leaving an empty part.
          int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
          byte[] buffer = new byte[bufferSize];
        
          // read file and write it into form...
          int bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
                  
          // Stops once a read returns 0 or -1; each pass sizes the next chunk from what is still
          // available.
          while (bytesRead > 0) {  
            dataStream.write(buffer, 0, bufferSize);  
            bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
          }  

          // CRLF ends the part before the next boundary line.
          dataStream.writeBytes(this.CRLF);  
        } catch (IOException e) {
          Log.d("upload", "AndroidUploader.writeFormField: got: " + e.getMessage());
          e.printStackTrace();
          throw e;
        }
    }

    /**
     * Called from each upload's finally block: it closes the file and any body stream still open,
     * clears the stream field and disconnects.
     */
    private void closeAll(FileInputStream fileInputStream, HttpURLConnection conn) {
        NWFileUtil.close(fileInputStream, dataStream);
        dataStream = null;
        if (conn != null) {
            conn.disconnect();
        }
    }
    
    /**
     * Uses the fixed user_id testid and upload_type PIC. With fewer than two arguments it does
     * nothing, and the result is never printed.
     */
    public static void main (String[] args) {
        // arguments: the picture's path, then the server's upload URL
        if (args.length >= 2) {
            String inputFilePath = args[0];
            HashMap<String, Object> params = new HashMap<String, Object>();
             
            params.put("user_id", "testid");
            params.put("url", args[1]);
            params.put("file_path", inputFilePath);
            params.put("file_name", new File(inputFilePath).getName());
            params.put("upload_type", "PIC");
            
            PictureUploader u = new PictureUploader();
            u.uploadPicture(params);
        }
    }

}
