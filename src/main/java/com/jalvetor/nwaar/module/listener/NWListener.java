package com.jalvetor.nwaar.module.listener;

import java.util.HashMap;

/**
 * Callbacks for page navigation, HTTP POST requests and page title changes.
 */
public interface NWListener {

    /**
     * 페이지 이동
     *
     * @param url
     */
    public abstract void NWGoPage(String url);


    /**
     * HTTP POST 요청
     *
     * @param params
     */
    public abstract void NWHttpPost(HashMap<String, Object> params);

    /**
     * 타이틀 수정
     *
     * @param title
     */
    public abstract void NWPageTitle(String title);

}
