package com.jalvetor.nwaar.module.listener;

/**
 * Callbacks to select, enable or disable, and retitle tabs.
 */
public interface NWTabListener {
    /**
     * 특정 탭 선택
     *
     * @param index
     * @param isReload
     */
    public abstract void NWTabSelection(int index,boolean isReload);

    /**
     * 탭 활성/비활성
     *
     * @param btnId
     */
    public abstract void NWTabBtnSetting(String btnId);

    /**
     * 탭 타이틀 변경
     *
     * @param title
     * @param index
     */
    public abstract void NWTabTitleChange(String title, int index);

}
