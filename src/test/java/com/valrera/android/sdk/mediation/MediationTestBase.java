package com.valrera.android.sdk.mediation;

import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.msdk.GMADFullManager;
import com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATADFullManager;
import com.valrera.android.sdk.mediation.topon.ATADInterstitialManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager2;
import com.valrera.android.sdk.view.SplashLayer;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad jobs as the game meets them, run once per mediation by the subclasses, which pick it in
 * the server's init config. Each test starts like a new process: the ad statics are dropped after it.
 */
public abstract class MediationTestBase extends SdkTestBase {

    /** The placement ids of the first rewarded, the second rewarded and the full-screen slot. */
    protected abstract String[] slotIds();

    /**
     * Runs once before any test and edits the shared server data. With 0, every gate from 1 upward
     * offers a rewarded video.
     */
    @BeforeClass
    public static void rewardedRedPackets() {
        // Gates above "fullvideo" offer a rewarded video, not a full-screen one.
        server.data().getJSONObject("tvConfig").put("fullvideo", 0);
    }

    @After
    public void newProcess() throws Exception {
        // The managers are static singletons. Dropping them makes the next test build new ones, as
        // a new process would. The fields are private, hence reflection.
        for (Class<?> c : Arrays.asList(GMADRewardManager.class, GMADRewardManager2.class, GMADFullManager.class,
                GMADInterstitialManager.class, ATADRewardManager.class, ATADRewardManager2.class,
                ATADFullManager.class, ATADInterstitialManager.class)) {
            setStatic(c, "adManager", null);
        }
        // Without this reset, the next launch would see GroMore's config as already in.
        setStatic(MediationManger.class, "isGMConfigReady", false);
        // A video end from an earlier test would otherwise put the next test inside the 10 s
        // cooldown.
        setStatic(XSAdSdk.class, "lastAdOverTime", 0L);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected ActivityController<MainActivity> game;

    /**
     * Creates the game's activity, not yet shown (so no splash runs), and runs the main looper
     * task by task only until the init config is in.
     */
    protected MainActivity launch() {
        // Only created, not started or resumed, so the splash does not run yet.
        game = Robolectric.buildActivity(MainActivity.class).create();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs one task at a time and stops as soon as the config is in, so later tasks (such as
        // the SDK start's success) remain queued for the test. When the looper is idle, it sleeps
        // 5 ms to let background work post.
        for (int i = 0; !ServiceManager.getService(InitConfigService.class).isConfigReady(); i++) {
            // Fails after 3000 turns, which is at least 15 s of idle sleeping (3000 × 5 ms).
            assertTrue("init config", i < 3000);
            if (main.isIdle()) {
                sleep(5);
            } else {
                main.runOneTask();
            }
        }
        return game.get();
    }

    /** Launches and shows the game, then waits until its splash layer is gone. */
    protected MainActivity startGame() {
        MainActivity activity = launch();
        // The first child of content is the game's layout, and the splash layer is that layout's
        // first child while it shows.
        ViewGroup area = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // launch does not show the activity, so the splash layer must still be in place here.
        assertTrue(area.getChildAt(0) instanceof SplashLayer);
        game.start().resume().visible();
        waitFor("splash layer dismissed", () -> !(area.getChildAt(0) instanceof SplashLayer));
        return activity;
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The ad events sent so far (UnityNative.OnEvent), in order. */
    protected static List<String> events() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("event "))
                .map(l -> l.msg.substring(6)).collect(Collectors.toList());
    }

    protected static AdData ad(String type, boolean cdIgnor) {
        AdData ad = new AdData();
        ad.setType(type);
        ad.setCdIgnor(cdIgnor);
        return ad;
    }

    protected static int plays() {
        return AdVideoHelper.getInstance().getVideoCount();
    }

    /** Records what the SDK reports to a game callback or to a manager's listener. */
    protected static class Rec implements XSAdSdk.VideoRewardCallback, XSAdSdk.OnAdShowListner {
        private final StringBuilder log = new StringBuilder();

        public String toString() {
            // The trim drops the trailing space; a record with nothing in it reads as "".
            return log.toString().trim();
        }

        public void onAdPlay() { log.append("play "); }

        public void onAdOver() { log.append("over "); }

        public void onAdError() { log.append("error "); }

        public void onAdCD() { log.append("cd "); }

        /**
         * Logs the error code, for example "2005".
         */
        public void error(String code, AdData adData) { log.append(code).append(' '); }

        public void adShow(AdData adData) { log.append("show "); }

        public void startPlay(AdData adData) { log.append("start "); }

        public void reward(boolean rewarded, AdData adData) { log.append("reward "); }
    }

    @Test
    public void splashLayerGoesWhenTheSplashAdCloses() {
        startGame();
        assertTrue(events().toString(), events().stream().anyMatch(e -> e.endsWith("SPLASH_SHOW")));
    }

    @Test
    public void preloadLoadsBothRewardedAndTheFirstPlaysOnATie() {
        startGame();
        // The preload fills all three slots once the game has started, with no ad asked for.
        assertTrue(MediationManger.getReward1Instance().checkAdStatus().isReady());
        assertTrue(MediationManger.getFullInstance().checkAdStatus().isReady());
        assertTrue(MediationManger.getReward2Instance().checkAdStatus().isReady());
        // Both rewarded slots ready at one price (the stand-ins price nothing): the first plays.
        Rec rec = new Rec();
        AdData ad = ad("reward_video", false);
        XSAdSdk.showAd(ad, rec);
        waitFor("video over", () -> rec.toString().contains("over"));
        assertEquals(slotIds()[0], ad.getAdSourceId());
    }

    @Test
    public void rewardedVideoAskedDuringItsLoadPlaysWhenTheAdArrives() {
        launch();
        Rec first = new Rec();
        Rec second = new Rec();
        AdData ad = ad("reward_video", false);
        // This call's AdData is not kept; only the second caller's source id is checked.
        XSAdSdk.showAd(ad("reward_video", false), first); // nothing loaded yet: starts the load
        XSAdSdk.showAd(ad, second); // during that load: the newest caller waits for the ad
        waitFor("video over", () -> second.toString().contains("over"));
        assertEquals("play over", second.toString());
        // The first caller is replaced by the newer one, so it hears nothing.
        assertEquals("", first.toString());
        assertEquals(slotIds()[0], ad.getAdSourceId());
        // Two calls, but only one video plays.
        assertEquals(1, plays());
    }

    @Test
    public void fullScreenVideoAndInterstitialPlayThroughTheirManagers() {
        startGame();
        Rec full = new Rec();
        AdData ad = ad("full_video", false);
        XSAdSdk.showAd(ad, full);
        waitFor("full video over", () -> full.toString().contains("over"));
        assertEquals("play over", full.toString());
        assertEquals(slotIds()[2], ad.getAdSourceId());
        assertEquals(1, plays());

        XSAdSdk.showInterVideo("insertion_1002_0.3");
        idle(100);
        // Asked with nothing loaded: a load starts and the ad is shown when it arrives; the
        // second START is the reload that the shown ad starts.
        assertEquals(Arrays.asList("START", "SHOW", "OVER", "START", "OVER"), events().stream()
                .filter(e -> e.contains("INTER_LOAD_")).map(e -> e.replaceAll(".*INTER_LOAD_", ""))
                .collect(Collectors.toList()));
    }

    @Test
    public void redPacketClaimedWithAVideoIsDoubled() {
        startGame();
        RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
        waitFor("red packet config", redPackets::isConfigReady);
        redPackets.getWinRewardConfig(1);
        JSONObject config = JSON.parseObject(awaitCallback("redpacket_config")).getJSONObject("config");
        // true claims the packet with a video, which doubles the amount and counts as one play.
        redPackets.getRedPacketReward(config.getString("configId"), true);
        JSONObject got = JSON.parseObject(awaitCallback("redpacket_got"));
        assertEquals("0", got.getString("code"));
        // The amounts are floats, so they are compared within 0.001.
        assertEquals(2 * config.getFloatValue("value"), got.getFloatValue("amount"), 0.001);
        assertEquals(1, plays());
    }
}
