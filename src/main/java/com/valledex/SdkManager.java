/*
 * Creates itself on first use and hands the start of the link to the CardSdkHandler singleton,
 * keeping no state of its own, so SdkConfig.context and SdkConfig.initCommand must be set before
 * runInBackground.
 */
package com.valledex;

import com.valledex.core.CardSdkHandler;

/**
 * Entry point of the box link.
 */
public class SdkManager {

    private static SdkManager instance;

    /**
     * Synchronized, so two first callers cannot end up with two instances.
     */
    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    private SdkManager() {
    }

    /**
     * Opens the Bluetooth LE link to the box whose MAC is in SdkConfig.initCommand, using
     * SdkConfig.context. Returns at once: the link is made in the background and its events
     * (made, lost, data) reach CardSdkHandler.delegate.
     */
    public void runInBackground() {
        CardSdkHandler.getInstance().connect(SdkConfig.context, SdkConfig.initCommand);
    }
}
