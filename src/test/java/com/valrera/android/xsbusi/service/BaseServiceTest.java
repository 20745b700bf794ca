/*
 * Tests the request layer of services against the local test server, and the retry behaviour of
 * config fetches. post builds a throwaway BaseService and reports which RequestHandler member
 * answered: success, failure with a status, or a server error code with its message. The config
 * tests stop the server and let the services retry on the test clock. They then restart it and
 * check that the data arrives on a later retry, on the next start or from the stored copy. Each
 * test that stops the server restarts it in a finally block, so later tests find it running.
 */
package com.valrera.android.xsbusi.service;

import android.os.Looper;
import android.os.SystemClock;

import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.GiftCodeResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BaseServiceTest extends ServiceTestBase {

    /** Posts through a plain service and says which handler member answered, on which thread. */
    private String post(String action, String code) {
        // One-slot array so the anonymous handler can write the answer; null means no member has
        // run yet.
        String[] out = new String[1];
        BaseService<Object> any = new BaseService<Object>() {
            protected String getRequestAction() {
                return "";
            }
        };
        any.postRequest(action, Collections.singletonMap("code", code), new RequestHandler<GiftCodeResult>() {
            public void onPostRequestSuccess(String a, GiftCodeResult response, String msg) {
                // Success is expected to be delivered on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                out[0] = "ok " + response.data.amount;
            }

            public void onPostRequestFail(String a, int status, String msg) {
                out[0] = "fail " + status;
            }

            public void onPostRequestServerError(String a, String errCode, String msg) {
                out[0] = errCode + " " + msg;
            }
        });
        waitFor(action, () -> out[0] != null);
        return out[0];
    }

    @Test
    public void answersReachTheRightHandlerMember() {
        // With and without a leading slash the same action is reached: the first use pays 0.66 and
        // the second is refused with server code 100008.
        assertEquals("ok 0.66", post("/xigua/fn/gift/code", "GIFT66"));
        assertEquals("100008 该兑换码已使用", post("xigua/fn/gift/code", "GIFT66"));
        // An unknown path gets HTTP 404 through onPostRequestFail.
        assertEquals("fail 404", post("no/such/action", ""));
        server.stop();
        try {
            // With the server down there is no HTTP status, which is reported as -1.
            assertEquals("fail -1", post("xigua/fn/gift/code", "NEW100"));
        } finally {
            server.start();
        }
    }

    /**
     * Waits until the init and red packet configs are loaded and game data and tasks are fresh, so
     * start-up fetches do not interleave with the test.
     */
    private void appStarted() {
        waitFor("start", () -> service(InitConfigService.class).isConfigReady() && service(RedPacketServiceV3.class).isConfigReady()
                && !service(GameDataService.class).isExpired() && !service(TaskService.class).isExpired());
    }

    /** Three tries 2 s apart, then fail-over; a retry that reaches the server delivers the config. */
    @Test
    public void configUpdateRetriesThenFailsOver() throws Exception {
        appStarted();
        WithdrawServiceV5 withdraws = service(WithdrawServiceV5.class);
        // Starts non-null so the wait below can detect the fail-over setting it to null.
        WithdrawConfigBean[] got = {new WithdrawConfigBean()};
        server.stop();
        try {
            long start = SystemClock.uptimeMillis();
            withdraws.getGameConfig(c -> got[0] = c);
            waitFor("fail-over", () -> got[0] == null);
            long waited = SystemClock.uptimeMillis() - start;
            // Three tries 2 s apart span about 4 s from the first to the last; the upper bound
            // leaves room for idle steps.
            assertTrue("waited " + waited, waited >= 4000 && waited < 6000);
            withdraws.getGameConfig(c -> got[0] = c);
            // Sleeps and idles so the second fetch has already failed against the stopped server
            // before it restarts; the later success proves that a retry reached it.
            Thread.sleep(300);
            idle(100);
        } finally {
            server.start();
        }
        waitFor("retry", () -> got[0] != null);
        assertEquals(5, got[0].withdrawConfigs.size());
    }

    /** A start without the server: within a minute of the server answering, the gates get red packets. */
    @Test
    public void configMissedAtStartIsFetchedAgain() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        appStarted();
        server.stop();
        try {
            // Drops the services and the stored red packet config so the rerun onCreate must fetch
            // it again while the server is down.
            dropServices();
            DataCenter.remove(RedPacketServiceV3.class.getName());
            ValreRaApplication.mApplication.onCreate();
            // Real sleeps let network threads report their refusals between the idles.
            for (int i = 0; i < 100; i++) {
                idle(100); // three tries 2 s apart, all refused
                Thread.sleep(20);
            }
            // Without a config, a gate request answers code -1.
            assertEquals("-1", call("redpacket_config", () -> service(RedPacketServiceV3.class).getWinRewardConfig(1)).getString("code"));
        } finally {
            server.start();
        }
        // Advancing a minute is expected to trigger the periodic refetch.
        idle(60000);
        waitFor("red packet config", service(RedPacketServiceV3.class)::isConfigReady);
        assertEquals("0", call("redpacket_config", () -> service(RedPacketServiceV3.class).getWinRewardConfig(1)).getString("code"));
    }

    /** A config fetched once is read back by the service of the next start. */
    @Test
    public void configOutlivesARestart() throws Exception {
        appStarted();
        server.stop();
        try {
            dropServices();
            // With the server down, a fresh service can only be ready from the stored config.
            assertTrue(service(RedPacketServiceV3.class).isConfigReady());
        } finally {
            server.start();
        }
    }
}
