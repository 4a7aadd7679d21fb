package com.jalvetor.nwaar.module.listener;

/**
 * Callbacks to show date and time pickers for a given key.
 */
public interface NWDateTimeListener {
    /**
     * 날자 피커 보여주기
     *
     * @param keyId
     */
    public abstract void NWDatePickerShow(String keyId);

    /**
     * 시간 피커 보여주기
     *
     * @param keyId
     */
    public abstract void NWTimePickerShow(String keyId);
}
