/*
 * Newer withdraw config, nested one level deeper than WithdrawConfigBean: xiGuaExplainV3 holds a
 * level and the list of balls.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfigV6Bean {
    public XiGuaExplainV3 xiGuaExplainV3;

    public static class XiGuaExplainV3 {
        public List<WithdrawConfigs> withdrawConfigs;
        public int level;

        /**
         * One withdraw ball; type 1 = time-limited tier.
         */
        public static class WithdrawConfigs {
            public int id;
            public int type;
            public String balance;
            public String tipBar1;
            public int residue;
            public int daysUp;
            /**
             * The one field this ball has that WithdrawItemV3 lacks.
             */
            public int spTotalGates;
            public int daysLogin;
            public int totalDdays;
            public int totalLevel;
        }
    }
}
