/*
 * Static facade the game calls: most members are one-line reads or actions on services fetched
 * from ServiceManager, so each service is created by the first call that needs it and shared
 * afterward. Account values come from GameDataService, counts from RedPacketServiceV3, switches
 * from InitConfigService, draw state from LuckDrawServiceV3, and withdrawals from
 * WithdrawServiceV5 or WithdrawServiceV6. Asynchronous results return through the callbacks passed
 * in, while refreshAccount reports to the game through the bridge as JSON.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.WithdrawActivity;
import com.valrera.android.sdk.WithdrawActivity2;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawNewConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;
import com.valrera.android.xsbusi.utils.MediaPlayerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static facade of the SDK; each member asks the service that holds the value.
 */
public class XSBusiSdk {

    /**
     * These accessors keep no instance here; each call goes through the synchronized lookup of
     * ServiceManager.
     */
    private static GameDataService account() {
        return ServiceManager.getService(GameDataService.class);
    }

    private static RedPacketServiceV3 redPacket() {
        return ServiceManager.getService(RedPacketServiceV3.class);
    }

    private static InitConfigService initConfig() {
        return ServiceManager.getService(InitConfigService.class);
    }

    private static LuckDrawServiceV3 luckDraw() {
        return ServiceManager.getService(LuckDrawServiceV3.class);
    }

    public static String getUserAmount() {
        return account().getAmountString();
    }

    /**
     * Same value as getUserAmount.
     */
    public static String getCashAmount() {
        return account().getAmountString();
    }

    public static boolean isWXBind() {
        return account().isWxBind();
    }

    public static int getSUCCCount() {
        return redPacket().getSUCCCOUNT();
    }

    public static int getDailySUCCount() {
        return redPacket().getDailySUCCount();
    }

    public static int get2048Count() {
        return redPacket().get2048Count();
    }

    public static int getDaily2048Count() {
        return redPacket().getDaily2048Count();
    }

    public static int getQuestionMarkNum() {
        return initConfig().getQuestionMarkNum();
    }

    public static int getWithdraw3Limit() {
        return initConfig().getWithdraw3Limit();
    }

    public static int getWithdrawSecondLimit() {
        return initConfig().getWithdrawSecondLimit();
    }

    public static int getWithdrawMode() {
        return initConfig().getWithdrawMode();
    }

    public static boolean wInfoPop() {
        return initConfig().wInfoPop();
    }

    public static boolean isCoopChannel() {
        return initConfig().isCoopChannel();
    }

    /**
     * Read from TrackingIOHelper rather than from a service.
     */
    public static boolean hasAttr() {
        return TrackingIOHelper.hasTKIOAttr();
    }

    public static boolean hasDelete() {
        return initConfig().hasDelete();
    }

    public static boolean getOVoice() {
        return initConfig().getOVoice();
    }

    public static boolean getOWTip() {
        return initConfig().getOWTip();
    }

    public static boolean getInsertion() {
        return initConfig().getInsertion();
    }

    public static boolean getMoreWd() {
        return initConfig().getMoreWd();
    }

    public static boolean getForecast() {
        return initConfig().getForecast();
    }

    public static boolean isAnswerInsertion() {
        return initConfig().isAnswerInsertion();
    }

    public static int getNextDrawScore() {
        return luckDraw().getNextDrawScore();
    }

    public static int getScore() {
        return luckDraw().getScore();
    }

    public static String[] getLuckyDrawChance() {
        return luckDraw().getLuckyDrawChance();
    }

    public static List<LuckDrawReward> getLuckyDrawRewards() {
        return luckDraw().getLuckDrawRewardList();
    }

    public static boolean isLuckyDrawEnable() {
        return luckDraw().isLuckyDrawEnable();
    }

    /**
     * delta is forwarded unchanged; no check happens here.
     */
    public static void onScore(int delta) {
        luckDraw().addScore(delta);
    }

    public static boolean hasWithdrawPrice() {
        return ServiceManager.getService(WithdrawServiceV5.class).hasWithdrawPrice();
    }

    public static void getNewWithdrawConfig(WithdrawConfigCallback cb) {
        ServiceManager.getService(WithdrawServiceV5.class).getGameConfig(cb);
    }

    /**
     * WithdrawServiceV5 serves the regular config, withdraw and records, while WithdrawServiceV6
     * serves the ball variants.
     */
    public static void getBallWithdrawConfig(WithdrawNewConfigCallback cb) {
        ServiceManager.getService(WithdrawServiceV6.class).getGameConfig(cb);
    }

    /**
     * Only the regular withdraw passes an activity to its service.
     */
    public static void withdraw(Activity activity, int id, WithdrawCallback cb) {
        ServiceManager.getService(WithdrawServiceV5.class).withdraw(activity, id, cb);
    }

    public static void withdrawBall(int id, WithdrawCallback cb) {
        ServiceManager.getService(WithdrawServiceV6.class).withdraw(id, cb);
    }

    public static void getWithdrawRecord(int maxId, WithdrawRecordCallback cb) {
        ServiceManager.getService(WithdrawServiceV5.class).getWithdrawRecord(maxId, cb);
    }

    /**
     * The result arrives later through cb, either from WxHandler when the auth request fails or
     * from the bind that follows it.
     */
    public static void wxBind(WxHandler.WXLoginResultCallback cb) {
        WxHandler.getInstance().bind(cb);
    }

    /** Fetches the account again and hands it to the game ("refresh_account"). */
    public static void refreshAccount() {
        // Held in a local so the callback reads the same instance that was refreshed.
        GameDataService service = account();
        // The map is built only inside the refresh callback, so it carries the values after the
        // refresh, under the four keys balance, wxBind, nickName and headImgUrl.
        service.refresh(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("balance", service.getAmountString());
            map.put("wxBind", service.isWxBind());
            map.put("nickName", service.getNickName());
            map.put("headImgUrl", service.getHeadImgUrl());
            BridgeHelper.getBridge().XSSdkCallback("refresh_account", JSON.toJSONString(map));
        });
    }

    /** Opens the withdraw screen: WithdrawActivity2 when the more-withdraw switch is on. */
    public static void openWithdraw() {
        // getMoreWd is read on every call, so a changed switch applies to the next open.
        Class<?> screen = getMoreWd() ? WithdrawActivity2.class : WithdrawActivity.class;
        // A null holder and an empty reference both lead to the application-context path.
        Activity activity = AdVideoHelper.mainActivity != null ? AdVideoHelper.mainActivity.get() : null;
        if (activity != null) {
            activity.startActivity(new Intent(activity, screen));
        } else {
            Context context = XSBusi.context;
            Intent intent = new Intent(context, screen);
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * type is passed to MediaPlayerUtil unchanged.
     */
    public static void playVoice(int type) {
        MediaPlayerUtil.getInstance().playVoice(type);
    }
}
