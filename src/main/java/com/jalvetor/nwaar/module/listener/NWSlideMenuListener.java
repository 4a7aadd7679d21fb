package com.jalvetor.nwaar.module.listener;

/**
 * Callbacks to show or reload the left slide menu.
 */
public interface NWSlideMenuListener {
    /**
     * 좌측 슬라이드 메뉴 보이기
     */
    public abstract void NWShowSlideMenu();


    /**
     * 좌측 슬라이드 메뉴 리로드
     */
    public abstract void NWReloadSlideMenu();
}
