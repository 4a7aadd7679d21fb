/*
 * Downloads a URL to a file on a background thread and then opens the saved file with another app.
 * Callers execute the task with three strings: URL, directory and file name. onPreExecute shows a
 * loading indicator, and doInBackground checks that the name stays inside the directory, streams
 * the HTTP body to disk and returns the same three strings. onPostExecute dismisses the indicator
 * and passes the saved path to viewFile, skipping it when any failure or non-200 reply produced
 * null. viewFile picks a MIME type from the file extension and launches a view intent through a
 * FileProvider URI.
 */
package com.dorravan.sokbo.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jalvetor.nwaar.module.util.NWFileUtil;
import com.jalvetor.nwaar.module.util.NWLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpFileDownload extends AsyncTask<String, Void, String[]> {
    /**
     * Used on the main thread only, for the loading indicator and for launching the viewer.
     */
    private Context ctx;
    public AsyncHttpFileDownload(Context context) {
        this.ctx = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // 다운로드 로딩 표시
        NWLoading.getInstance(ctx).show("다운로드중..");
    }

    @Override
    protected String[] doInBackground(String... params) {
        // params needs at least three entries in the order URL, directory, name; onPostExecute
        // reads indices 1 and 2 back from the returned array.
        String fileURL      = params[0];
        String saveFilePath = params[1];
        String saveFileName = params[2];

        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        int responseCode;

        try {
            // Canonicalising resolves ".." and links, so "../x.pdf" under "/d/Dorravan" becomes
            // "/d/x.pdf", fails the prefix test below, and the task returns null before any
            // network traffic.
            File saveFile = new File(saveFilePath, saveFileName).getCanonicalFile();
            String basePath = new File(saveFilePath).getCanonicalPath();
            // The added separator keeps a sibling like "/d/Dorravan2/x" from passing as inside
            // "/d/Dorravan", and rejects an empty name, whose canonical path equals the base
            // itself.
            if (!saveFile.getPath().startsWith(basePath + File.separator)) {
                Log.d("downfile", "Invalid file name: " + saveFileName);
                return null;
            }

            URL url = new URL(fileURL);
            httpConn = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request; an IOException from it, such as an unreachable
            // host, goes to the catch and yields null.
            responseCode = httpConn.getResponseCode();

            // Only 200 counts as success; any other status, 204 or 206 included, is logged and
            // returns null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String disposition  = httpConn.getHeaderField("Content-Disposition");
                String contentType  = httpConn.getContentType();
                int contentLength   = httpConn.getContentLength();
                String newFileName = "";

                if (disposition != null) {
                    int index = disposition.indexOf("filename=");

                    if (index > 0) {
                        int len_fileName = 10;
                        newFileName = disposition.substring(index + len_fileName, disposition.length() - 1);
                    }
                }

                Log.d("downfile", "------------------------------------");
                Log.d("downfile", "Content-Type = " + contentType);
                Log.d("downfile", "Content-Disposition = " + disposition);
                Log.d("downfile", "Content-Length = " + contentLength);
                Log.d("downfile", "saveFilePath = " + saveFilePath);
                Log.d("downfile", "saveFileName = " + saveFileName);

                // 입력스트림 확보
                inputStream = httpConn.getInputStream();

                // 출력스트림 확보
                outputStream = new FileOutputStream(saveFile);

                // 버퍼 설정
                byte[] bBuffer = new byte[4096];
                int bytesRead   = -1;

                // read returns -1 only at end of stream, so the copy runs until the body ends
                // whatever Content-Length said; a zero-byte body gives an empty file that is still
                // opened.
                while ((bytesRead = inputStream.read(bBuffer)) != -1) {
                    outputStream.write(bBuffer, 0, bytesRead);
                }

                // Closing here flushes the file before success is logged; the finally block then
                // closes both streams again through NWFileUtil.
                outputStream.close();
                inputStream.close();

                Log.d("downfile", "File downloaded");
            } else {
                Log.d("downfile", "No file to download. Server replied HTTP code: " + responseCode);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // A failed download leaves nothing open, and nothing is shown for it.
            NWFileUtil.close(outputStream, inputStream);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        // Returning params itself gives onPostExecute the three strings, so success is a non-null
        // array rather than a separate flag.
        return params;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);

        // 다운로드 로딩 종료
        NWLoading.getInstance(ctx).dismiss();
        // Dismissing before this check clears the indicator on failure as well as on success.
        if (result == null) return;

        String saveFilePath = result[1];
        String saveFileName = result[2];

        // Runs only after the whole body was written and both streams closed.
        viewFile(ctx, saveFilePath, saveFileName);
    }

    /**
     * 해당 파일이 어떤 타입인지 알기 위해 확장자를 가져온다.
     */
    public static String getExtension(String path) {
        // Returns everything after the last dot, e.g. "a/b.tar.gz" gives "gz"; with no dot
        // lastIndexOf is -1, so the whole string comes back.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * 안드로이드 내장 App으로 해당 파일 열기
     */
    public static void viewFile(Context context, String path, String fileName) {

        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri dataUri = FileProvider.getUriForFile(context, "com.dorravan.sokbo.fileprovider", new File(path, fileName));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Each comparison below uses equalsIgnoreCase, so "PDF" and "pdf" take the same branch.
        String extension = getExtension(new File(path, fileName).getAbsolutePath());

        if (extension.equalsIgnoreCase("mp3")) {
            intent.setDataAndType(dataUri, "audio/*");
        } else if (extension.equalsIgnoreCase("mp4")) {
            intent.setDataAndType(dataUri, "video/*");
        } else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
                || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("png")
                || extension.equalsIgnoreCase("bmp")) {
            intent.setDataAndType(dataUri, "image/*");
        } else if (extension.equalsIgnoreCase("txt")) {
            intent.setDataAndType(dataUri, "text/*");
        } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
            intent.setDataAndType(dataUri, "application/msword");
        } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
            intent.setDataAndType(dataUri, "application/vnd.ms-excel");
        } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
            intent.setDataAndType(dataUri, "application/vnd.ms-powerpoint");
        } else if (extension.equalsIgnoreCase("pdf")) {
            intent.setDataAndType(dataUri, "application/pdf");
        } else if (extension.equalsIgnoreCase("hwp")) {
            intent.setDataAndType(dataUri, "application/haansofthwp");
        }

        // 파일 URI 읽기 권한 부여
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The read grant set just before travels with this intent, letting the chosen app open the
        // content URI without its own storage permission.
        context.startActivity(intent);
    }
}
