package com.valrera.android.sdk.mediation.msdk;

import com.bykv.vk.openvk.api.proto.Bridge;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * GMUtils finds the prices of the ads cached behind a loaded ad (a Bridge list two objects deep)
 * and ranks them.
 */
public class GMUtilsTest {

    static class Priced {
        String adn;
        double ecpm;

        Priced(String adn, double ecpm) {
            this.adn = adn;
            this.ecpm = ecpm;
        }
    }

    static class Cached extends Priced implements Bridge {
        Cached(String adn, double ecpm) {
            super(adn, ecpm);
        }
    }

    static class Ranked extends Priced implements Comparable<Ranked> {
        Ranked(String adn, double ecpm) {
            super(adn, ecpm);
        }

        public int compareTo(Ranked o) {
            // Always equal, so the order in the result comes only from the prices.
            return 0;
        }
    }

    /**
     * The list order matters: baidu comes before the first Bridge, and sigmob is a Comparable
     * after one. unknown is dropped as an unknown network, and ks is dropped for having no price.
     */
    static class Core {
        List<Object> ads = Arrays.asList(new Priced("baidu", 8), new Cached("gdt", 5), new Ranked("sigmob", 9),
                new Cached("pangle", 20), new Cached("unknown", 30), new Cached("ks", 0));
    }

    static class Holder {
        Core core = new Core();
    }

    /**
     * The list sits two objects below the loaded ad, at holder.core.ads.
     */
    static class LoadedAd {
        Holder holder = new Holder();
    }

    @Test
    public void ranksTheFoundPricesHighestFirst() {
        // baidu counts as it comes before a Bridge, sigmob as a Comparable after one; an unknown
        // network or no price is left out.
        StringBuilder ranked = new StringBuilder();
        for (GMAdInfo info : GMUtils.getLoadedCacheList(new LoadedAd())) {
            ranked.append(info.adn).append(' ').append(info.ecpm).append(' ');
        }
        // Prices are doubles, so they print as 20.0, not 20.
        assertEquals("pangle 20.0 sigmob 9.0 baidu 8.0 gdt 5.0", ranked.toString().trim());
    }
}
