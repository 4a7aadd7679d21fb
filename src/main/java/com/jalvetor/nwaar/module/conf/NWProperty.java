/*
 * Holds process-wide settings in nested classes of public static, non-final fields: server URLs,
 * on-device storage paths and file names, and runtime flags. Apart from ROOT_PATH and isCapture,
 * every field starts empty or false, so readers see only what code assigns at run time.
 */
package com.jalvetor.nwaar.module.conf;

import android.os.Environment;

public class NWProperty {
	
	/**
	 * 서버관련 프로퍼티,
	 *
	 */
	public static class Server
	{
		public static String URL = "";
		public static String URL_HOME = "";
		public static String URL_APK = "";
		public static String URL_UPLOAD = "";
		public static String URL_PDA = "";
	}
	/**
	 * 스토리지 프로퍼티, 파일로그 디비 경로 및 필요한 파일명
	 *
	 */
	public static class Storage
	{
		/**
		 * Resolved once, when Storage is first loaded, from the external storage directory; the
		 * other paths here start empty.
		 */
		public static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		public static String LOCAL_BASE = "";
		public static String PATH_LOG = "";
		public static String PATH_DB = "";
		public static String PATH_DOWNLOAD = "";
		public static String PATH_IMG = "";
		public static String PATH_TEMP = "";
		public static String PATH_SIGN = "";
		public static String PATH_ASSETS = "";

		public static String FILE_DB = "";
		public static String FILE_SCHEME ="";
		public static String FILE_APK = "";
	}

	/**
	 * 환경설정 프로퍼티
	 *
	 */
	public static class Setting
	{
		public static boolean isService;
		public static boolean isBind;
		public static boolean isUpgrade;
		/**
		 * The only flag that starts true; the other booleans keep Java's default of false until
		 * assigned.
		 */
		public static boolean isCapture = true;
		public static String OPTION_PRINT_YN="";
		public static String OPTION_ALRAM_TYPE="";
	}
}
