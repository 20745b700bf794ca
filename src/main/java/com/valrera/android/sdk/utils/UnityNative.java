/*
 * Static entry points for the game: event calls forward to XSSdk, account queries go to the
 * GameDataService from ServiceManager, and a device id is created on first request and stored
 * through DataCenter. adMeet is a flag the game sets and reads back; nothing else here uses it.
 */
package com.valrera.android.sdk.utils;

import android.text.TextUtils;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.GameDataService;

import java.util.UUID;

/**
 * Native side the game calls: events, the device id and the account's WeChat state.
 */
public class UnityNative {
    private static final String KEY_PHONE_ID = "xs_phone_id";
    /**
     * volatile, so a value set on one thread is seen by reads on another.
     */
    private static volatile boolean adMeet;

    public static void OnEvent(String event) {
        XSSdk.onEvent(event);
    }

    public static void OnEvent(String event, String json) {
        XSSdk.onEvent(event, json);
    }

    /**
     * Same as the two-argument OnEvent.
     */
    public static void OnEventString(String event, String json) {
        XSSdk.onEvent(event, json);
    }

    /** A device id made once and kept in DataCenter. */
    public static synchronized String getPhoneID() {
        String id = DataCenter.getString(KEY_PHONE_ID, null);
        // A missing or empty stored value makes a new random UUID that is saved, so later calls
        // return the same id; synchronized keeps two concurrent first calls from storing different
        // ids.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            DataCenter.putString(KEY_PHONE_ID, id);
        }
        return id;
    }

    /**
     * The same id as getPhoneID.
     */
    public static String getTdid() {
        return getPhoneID();
    }

    public static boolean hasRegister() {
        return ServiceManager.getService(GameDataService.class).isWxBind();
    }

    public static String getUserWxName() {
        return ServiceManager.getService(GameDataService.class).getNickName();
    }

    public static void setAdMeet(boolean meet) {
        adMeet = meet;
    }

    public static boolean getAdMeet() {
        return adMeet;
    }
}
