/*
 * Static helpers for local file work on Android. They create and check paths, delete the files in
 * a folder or a whole tree, read and write text files, copy files by stream or by FileChannel, and
 * save a Bitmap as a JPEG. One helper copies an APK from assets into app-private storage and opens
 * the package installer on it through a FileProvider URI. Most I/O failures are caught inside and
 * turned into a false, 0 or empty result, or are only logged. The varargs close helper runs in the
 * finally blocks of the APK install and both copy methods, so streams opened before a failure
 * still get closed.
 */
package com.jalvetor.nwaar.module.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jalvetor.nwaar.module.log.NWLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Holds no state; every member is static except DeleteFile and DeleteAllFiles, which need an
 * instance.
 */
public class NWFileUtil {
    // 디렉토리 경로를 확인하고 없는 경우 디렉토리를 만들어준다.
    public static void makeDirectory(String dir_path) {
        // mkdirs also creates any missing parent folders; an existing path is left as it is, even
        // when it is a plain file.
        File dir = new File(dir_path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    // 지정한 파일이 실제 폴더에 존재하는지 체크한다.
    public static boolean checkDBFile(String dbPath) {
        // True for any existing path, file or directory alike; nothing about the contents is
        // checked.
        File db_file = new File(dbPath);
        return db_file.exists();
    }
    /**
     * 폴더내 파일 삭제
     *
     * @param path    폴더경로
     */
    static public void removeDirectory(String path)
    {
        try
        {
            Log.d("nwfile","폴더삭제 : " + path);
            // list gives bare names, or null when the path is not a readable directory, and then
            // nothing is deleted.
            String[] childFileList = new File(path).list();
            if (childFileList != null)
            {
                // 파일을 하나씩 삭제
                for (int i = 0; i < childFileList.length; i++)
                {
                    // The name is joined by plain concatenation, so path must end with a
                    // separator: "/d/x/" + "a.txt" gives "/d/x/a.txt", but "/d/x" would give
                    // "/d/xa.txt".
                    String childPath = path + childFileList[i];
                    File childFile = new File(childPath);
                    if (childFile.exists() == true)
                    {
                        // delete removes files and empty subfolders only; a non-empty subfolder
                        // stays, the folder itself is never removed, and the result is not
                        // checked.
                        childFile.delete();
                    }
                }
            }

        }
        catch (Exception e)
        {

        }

    }

    /**
     * 파일삭제
     *
     * @param filePath    파일경로
     */
    static public void removeFile(String filePath)
    {
        // Works on a file or an empty directory; the result of delete and any exception are both
        // discarded.
        try
        {
            Log.d("nwfile","폴더삭제 : " + filePath);
            File file = new File(filePath);
            if ( file.exists() == true )
            {
                file.delete();
            }
        }
        catch (Exception e)
        {

        }

    }
    /**
     * apk - 설치
     */
    public static void asset_Apk_Install(Activity mAct, String APK_NAME, boolean killAct) {
        Log.d("zxing","설치파일 : " + APK_NAME);
        // Copies APK_NAME from assets into the app's files dir under the same name, replacing an
        // earlier copy because of MODE_PRIVATE, then asks the system to open it with the APK MIME
        // type.
        InputStream is = null;
        FileOutputStream fos = null;
        try {

            // AssetManager를 통해 apk파일 열기
            AssetManager am = mAct.getAssets();
            is = am.open(APK_NAME);

            // InputStream -> 내부 저장소 파일로 복사 (설치 화면에는 FileProvider로 읽기 권한을 준다)
            fos = mAct.openFileOutput(APK_NAME,Context.MODE_PRIVATE);

            // Each pass writes only the count just read, so a final partial chunk is not padded
            // with stale buffer bytes.
            byte[] buf = new byte[1024];
            int read = 0;
            while((read = is.read(buf)) != -1){
                fos.write(buf , 0, read);
            }

            // 파일 스트림 닫기
            fos.close();

            // 저장된 파일 경로
            File storage = mAct.getFileStreamPath(APK_NAME);

            // 설치
            Uri packageURI = FileProvider.getUriForFile(mAct, mAct.getPackageName() + ".fileprovider", storage);
            // getUriForFile throws when the authority "<package>.fileprovider" is not declared or
            // its paths don't cover the files dir; the catch below then prints it and no installer
            // opens.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(packageURI , "application/vnd.android.package-archive");
            // Lets the installer read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mAct.startActivity(intent);
            // With killAct the calling screen finishes right after the installer is started.
            if(killAct)
                mAct.finish();
            Log.d("zxing","설치완료 : ");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // fos was already closed on success; closing a closed stream again has no effect.
            close(fos, is);
        }
    }
    /**
     * 파일 내용을 저장한다.
     *
     * @param sDir      디렉토리 경로
     * @param sFileName 파일이름
     * @param sContent  저장할 문자열
     * @return          성공했으면 true
     */
    public static boolean WriteFileStream(String sDir, String sFileName, String sContent, boolean append)
    {
        // sDir must already exist: createNewFile does not make folders, and its failure is only
        // printed, after which the FileWriter fails and false is returned.
        File fPath = new File(sDir, sFileName);

        if (!fPath.exists()) {
            try {
                fPath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileWriter writer = null;
        try {
            // append true adds to the end; false truncates the file first.
            writer = new FileWriter(fPath, append);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        BufferedWriter bw = new BufferedWriter(writer);

        try {
            bw.write(sContent);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A failure in close alone is printed but still leaves the result true.
        return true;
    }

    /**
     * 파일 내용을 읽어온다.
     *
     * @param sDir      디렉토리 경로
     * @param sFileName 파일이름
     * @return          읽어온 문자열 (없으면 빈 문자열)
     */
    public static String ReadFileStream(String sDir, String sFileName)
    {
        // A missing file, a file that can't be opened and an empty file all give "".
        File fPath = new File(sDir, sFileName);
        if (!fPath.exists()) {
            return "";
        }

        FileReader reader = null;
        try {
            // FileReader decodes with the platform default charset.
            reader = new FileReader(fPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        BufferedReader br = new BufferedReader(reader);

        // If a read fails partway, this stays "" and the part already read is dropped.
        String sBuffer = "";
        try {
            // The whole content; an empty file gives "".
            char[] chars = new char[1024];
            StringBuilder content = new StringBuilder();
            // Reads up to 1024 chars per pass: a 2500-char file comes in as 1024, 1024 and 452,
            // then -1 ends the loop.
            for (int read; (read = br.read(chars)) != -1; ) {
                content.append(chars, 0, read);
            }
            sBuffer = content.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sBuffer;
    }

    /**
     * 해당 디렉토리의 파일을 삭제한다.
     *
     * @param sDir      디렉토리 경로
     * @param sFileName 파일이름
     * @return          파일삭제했으면 true
     */
    public boolean DeleteFile(String sDir, String sFileName)
    {
        // False when the path is missing or delete fails, as it does for a non-empty directory.
        boolean bOk = false;
        File fPath = new File(sDir, sFileName);
        if (fPath.exists()) {
            bOk = fPath.delete();
        }
        return bOk;
    }
    /**
     * Deletes only the direct children of filePath, never filePath itself; a missing path counts
     * as success.
     */
    public boolean DeleteAllFiles(String filePath)
    {

        File delFile = new File(filePath);

        if (!delFile.exists())
            return true;
        // listFiles returns null for a plain file or an unreadable directory; nothing is deleted.
        File[] allDeleteFile = delFile.listFiles();
        if (allDeleteFile == null) {
            return false;
        }
        // Stops at the first child that can't be deleted, such as a non-empty subfolder; children
        // removed before it stay removed.
        if (allDeleteFile.length > 0) {
            for (int j = 0; j < allDeleteFile.length; j++) {
                if (!allDeleteFile[j].delete()) {
                    return false;
                }

            }

        }
        // An empty folder reaches here with nothing deleted and gives true.
        return true;

    }
    public static String getFileName(String url) {
        // With no '/', lastIndexOf is -1 and the whole string comes back; a trailing '/' gives "".
        int slash = url.lastIndexOf("/");
        // The result is simply the text after the last '/': "a/b/c.png" gives "c.png", "a/b" gives "b".
        String fileName = url.substring(slash + 1);
        return fileName;
    }
    public static String getFileExt(String url) {
        // "a/b.tar.gz" gives "gz"; with no '.' the whole string comes back, and "a.b/c" gives
        // "b/c" because the dot in the folder name is the last one.
        int ext = url.lastIndexOf(".");
        int len = url.length();
        String fileExt = url.substring(ext + 1, len);
        return fileExt;
    }
    /**
     * 비트맵을 JPEG으로 파일 저장.
     */
    public static void SaveBitmapToFileCache(Bitmap bitmap, String file_name) {

        // file_name is a full path whose folder must exist; otherwise createNewFile throws, the
        // error is printed and nothing is written.
        File file = new File(file_name);

        OutputStream out = null;

        try{
            file.createNewFile();
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the boolean result of compress is not used.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean copyFile (File file , String toFile){
        boolean message = false;
        // Returns true once the whole source is copied; the streams are closed either way.
        if(file != null && file.exists()){
            FileInputStream fis = null;
            FileOutputStream newfos = null;
            try {
                fis = new FileInputStream(file);
                // toFile is created or truncated; its folder must already exist.
                newfos = new FileOutputStream(toFile);
                int readcount=0;

                byte[] buffer = new byte[1024];
                while((readcount = fis.read(buffer,0,1024))!= -1){
                    newfos.write(buffer,0,readcount);
                }

                newfos.close();
                fis.close();
                message = true;
            }catch(Exception e){
                e.printStackTrace();
            } finally {
                close(newfos, fis);
            }
        }

        return message;
    }
    /**
     * Closes each stream that was opened; a stream left open by a failure is closed this way.
     */
    public static void close(Closeable... streams) {
        // Null entries are skipped, and a failing close is printed before the loop moves on, so
        // one failure doesn't leave the later streams open.
        for (Closeable stream : streams) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Copies the whole source with one FileChannel.transferTo call from offset 0; the result of
     * transferTo is not checked, so true means only that no IOException was thrown.
     */
    public static  boolean copyFile(String fromFile, String toFile) {
        // use FileChannel
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(fromFile);
            outputStream = new FileOutputStream(toFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // When the output can't be opened the already opened input is closed here; when the
            // input fails, it is still null and close skips it.
            close(inputStream);
            return false;
        }

        FileChannel fcin = inputStream.getChannel();
        FileChannel fcout = outputStream.getChannel();
        long size = 0;
        try {
            size = fcin.size();
            fcin.transferTo(0, size, fcout);

            fcout.close();
            fcin.close();

            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Closing the streams also closes the channels taken from them.
            close(outputStream, inputStream);
            return false;
        }
        return true;
    }
    /**
     * Depth-first: deletes files, recurses into subfolders, then deletes the folder itself. It
     * gives 1 once a pass completes, whatever the individual delete results were, and 0 for a
     * missing path or any exception.
     */
    public static int  deleteDir(String path){
        int result = 0;
        try {
            File file = new File(path);

            //해당 디렉토리가 없을 경우 패스 ~!
            if (!file.exists()) {
                return 0;
            }

            //디렉토리에 있는 파일 리스트 구하기 ~!
            File[] contents = file.listFiles();
            // For a plain file listFiles is null, so this loop throws, the catch gives 0 and the
            // file is left in place.
            for (File f : contents) {

                //디렉토리일 경우 재귀적으로 하위 디렉토리를 호출 ~!
                if (f.isDirectory()) {
                    // The result of the recursive call is ignored.
                    deleteDir(f.getAbsolutePath());
                } else {
                    //파일일 경우 삭제 ~!
                    f.delete();
                }

            }

            //해당 디렉토리 삭제 ~!
            file.delete();

            result = 1;

        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;

    }
    /**
     *
     * @param urls  String Array 경로 | 로 구분하여 구분
     */
    public static int  fileSizeCheck(String urls){

        // The '|' is escaped because split takes a regex: "a|b" gives two paths.
        String[] mFileInfo = urls.split("\\|");
        long _tempSize = 0;
        double _tempSize2 = 0;
        String[] unitTemp = {"Byte", "KB", "MB", "GB", "TB", "PB", "EB"};
        try {
            for(int i = 0; i < mFileInfo.length; i++){
                System.out.println("mFileInfo:" + mFileInfo + " " + mFileInfo.length);
                File file = new File(mFileInfo[i]);
                // Missing paths add nothing and are not an error.
                if(file.exists()){
                    _tempSize += file.length();
                    NWLog.d("fileck",_tempSize+" bytes : " + file.getAbsoluteFile());
                }
                // idx indexes the unit table, which has a unit for every step a long can take.
                int idx = 0;
                // _tempSize is scaled down to 0 here, so each path's size is summed with its
                // scaled copies: 3,145,728 bytes adds 3,145,728, 3072 and 3, giving 3,148,803,
                // which the return turns into 3.
                while(_tempSize /1024.0 > 0 ){
                    _tempSize2 += _tempSize;
                    NWLog.d(_tempSize +unitTemp[idx] );
                    idx++;
                    _tempSize = (long) (_tempSize / 1024.0);
                }

            }
            // The total is divided by 1024 twice and truncated to whole megabytes.
            return (int) ((_tempSize2 / 1024.0) / 1024.0);
        }catch (Exception e){
            System.out.println("file error:" + e.toString());
            return 0;
        }
    }
}
