package com.valrera.android.sdk.mediation;

import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMAdID;
import com.valrera.android.xsbusi.XSAdSdk;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The ad jobs on GroMore, its wait for the SDK start and its reward slot's load rules, and the
 * mediation-independent rules of XSAdSdk.showAd (cooldown, first or second rewarded slot).
 */
public class GroMoreMediationTest extends MediationTestBase {

    @BeforeClass
    public static void groMore() {
        // This runs before any test and changes the shared server data; 1 selects GroMore.
        server.data().getJSONObject("initConfig").put("mediation", 1);
    }

    @Override
    protected String[] slotIds() {
        return new String[]{GMAdID.getRewardAdId(), GMAdID.getReward2AdId(), GMAdID.getFullAdId()};
    }

    @Test
    public void requestsWaitForTheSdkStart() {
        MainActivity activity = launch(); // TTAdSdk.start's success is still queued
        MediationManger.adPreLoad(activity);
        // Read before any waiting: no ad load may begin while the SDK start is still queued.
        assertFalse(events().toString(), events().stream().anyMatch(e -> e.endsWith("_LOAD_START")));
        // Once the start has been handled, the preload goes ahead and the first rewarded slot
        // fills.
        waitFor("preload", () -> MediationManger.getReward1Instance().checkAdStatus().isReady());
    }

    @Test
    public void rewardLoadThrottleAndPendingCaller() {
        MainActivity activity = launch();
        GMADRewardManager manager = GMADRewardManager.getInstance();
        Rec a = new Rec();
        Rec b = new Rec();
        manager.showVideo(activity, new AdData(), a); // nothing ready: a load starts for a
        manager.showVideo(activity, new AdData(), b); // that load runs: 2005, b waits instead of a
        manager.loadRewardAd(null, null, false); // within 10 s: no second load, b keeps waiting
        assertEquals(1, events().stream().filter("GMReward1_LOAD_START"::equals).count());
        waitFor("b's video", () -> b.toString().contains("reward"));
        assertEquals("2005 start reward", b.toString());
        // a, the first caller, receives nothing at all once b has taken its place.
        assertEquals("", a.toString());
    }

    @Test
    public void secondRewardedSlotPlaysWhenTheFirstIsNotReady() {
        startGame();
        Rec first = new Rec();
        Rec second = new Rec();
        AdData ad1 = ad("reward_video", false);
        AdData ad2 = ad("reward_video", false);
        XSAdSdk.showAd(ad1, first);
        // With the first slot empty at this moment, the second call is served from the second
        // rewarded slot.
        XSAdSdk.showAd(ad2, second); // the first slot's ad is taken, its reload not yet begun
        waitFor("both videos", () -> second.toString().contains("over") && first.toString().contains("over"));
        assertEquals(GMAdID.getRewardAdId(), ad1.getAdSourceId());
        assertEquals(GMAdID.getReward2AdId(), ad2.getAdSourceId());
    }

    @Test
    public void cooldownOfTenSecondsAfterAVideoUnlessIgnored() {
        startGame();
        Rec first = new Rec();
        XSAdSdk.showAd(ad("reward_video", false), first);
        waitFor("video", () -> first.toString().contains("over"));
        Rec early = new Rec();
        XSAdSdk.showAd(ad("reward_video", false), early);
        assertEquals("cd", early.toString());
        Rec ignoring = new Rec();
        // A call with cdIgnor set plays during the cooldown.
        XSAdSdk.showAd(ad("full_video", true), ignoring);
        waitFor("cd ignored", () -> ignoring.toString().contains("over"));
        // 10001 is 1 ms past the 10 s cooldown. The sleep starts after the previous video is over,
        // so any cooldown it began has also passed.
        sleep(10001); // the cooldown runs on the wall clock
        Rec later = new Rec();
        XSAdSdk.showAd(ad("reward_video", false), later);
        waitFor("after the cooldown", () -> later.toString().contains("over"));
        // The early call was refused, so three videos played, not four.
        assertEquals(3, plays());
    }
}
