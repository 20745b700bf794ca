package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.XSSdk;

/**
 * Reports the key levels the player reaches.
 */
public class DeepService {

    public void onKeyLevel(int level) {
        XSSdk.onEvent("key_level", "{\"level\":" + level + "}");
    }
}
