/*
 * Supplies new instances of T through make, which can throw IllegalAccessException or
 * InstantiationException.
 */
package com.jalvetor.nwaar.module.custom.imageviewer.subscaleview.decoder;

/**
 * Creates decoder instances.
 */
public interface DecoderFactory<T> {

    T make() throws IllegalAccessException, InstantiationException;

}
