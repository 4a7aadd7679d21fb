package com.jalvetor.nwaar.module.conf;

/*******************************************************************************
 * 사용자가 정의하는 클래스
 ******************************************************************************/
public class NWConf {
    /**
     * json에 관한 설정 클래스,
     */
    public static class JsonCode
    {
        /**
         * Keys under which a JSON response carries its result code and its message.
         */
        public static final String RETURN_CODE = "RETURN_CODE";
        public static final String RETURN_MSG = "RETURN_MSG";

        private JsonCode(){}
    }

    /**
     * json코드 성공 실패 코드 클래스,
     */
    public static class ReturnCode
    {
        /**
         * Codes are strings, so compare them with equals against the value read under RETURN_CODE.
         */
        public static final String SUCCESS = "200";
        public static final String ERR = "500";

        private ReturnCode(){}
    }
    public static class NumberPadConfig
    {
        /**
         * Shared mutable state for the number pad; whoever opens the pad writes these, and whoever
         * handles its result reads them back.
         */
        public static String callbackEvent = "";
        public static String targetElement = "";
        public static String inputTextValue = "";
    }
    /**
     * 핸들러 메시지 코드.
     */
    public static class HandlerConfig {
        /**
         * Values for Message.what; a handler switch can only tell messages apart when their values
         * differ.
         */
        public static final int SYNC_START = 300;			//데이터 시작요청
        public static final int SYNC_PROGRESS = 301;			//데이터 진행중
        public static final int BULK_INSERT_START = 302;	//데이터 INSERT START
        public static final int BULK_INSERT_END = 303;		//데이터 INSERT END
        public static final int FILE_DOWNLOAD_START = 304;	//파일다운로드 START
        public static final int FILE_DOWNLOAD_END = 305;	//파일다운로드 END

        public static final int HTTP_SUCCESS_WV_JSON = 700;	//웹뷰 JSON 핸들러
        public static final int HTTP_ERROR = 701;			//에러 핸들러
        public static final int HTTP_SUCCESS_FILE_CHECK = 702;			//파일다운로드 핸들러

        public static final int MAIN_MENU_ONOFF = 400;		//메인메뉴 on,off  핸들러
        public static final int MAIN_MENU_CLICK = 401;		//메인메뉴 클릭 핸들러

        public static final int FILEDOWN_SUCCESS = 1000;	//파일다운로드 완료
        public static final int FILEUPLOAD_SUCCESS = 1001;	//파일업로드 완료

        public static final int POPUP_ACT_RESULT = 500; //팝업 받을 핸들러
        public static final int POPUP_ACT_CLOSE = 900; //팝업 닫을 핸들러

        public static final int ROOM_ACT_CLOSE = 901; //룸 닫을 핸들러

        public static final int SELECT_CAPTURE = 600; //카메라 파일 호출

        public static final int SAVE_SIGN_IMG = 601; //사인보드 저장

        public static final int SELECT_DATE = 800; //날짜 호출
        public static final int SELECT_TIME = 801; //시간 호출

    }

    /**
     * Request codes for startActivityForResult; onActivityResult tells the results apart by these
     * values.
     */
    public static final int CROP_FROM_CAMERA = 2;// 작은이미지 자르기
    public static final int PICK_FROM_CAMERA = 2000;// 사진촬영으로 사진가져오기
    public static final int PICK_FROM_PIC = 2001;// 앨범에서 사진가져오기
    public static final int PICK_FROM_FILE = 2002;// 앨범에서 파일가져오기
    public static final int PICK_FROM_MOV = 2003;// 무비가져오기

    public static final int BARCODE_SCAN_CODE = 0x258;

}
