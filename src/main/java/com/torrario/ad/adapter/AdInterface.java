package com.torrario.ad.adapter;

import com.torrario.ad.AdPlugin;

/**
 * One full-screen ad network, as AdPlugin drives it.
 */
public interface AdInterface {

    boolean isReady();

    boolean load();

    boolean show(AdPlugin.adShowListener listener);
}
