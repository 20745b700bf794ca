package com.valrera.android.xsbusi.module;

import java.util.List;

public class TaskConfig {
    /** Server time (ms) of the answer. */
    public long timeStamp;
    /**
     * timeStamp sits outside data, so it is read even when data is null.
     */
    public TaskConfigBean data;

    public static class TaskConfigBean {
        public List<TaskLis> taskList;

        /**
         * One task; status 1 = claimed, 2 = done and claimable; rewardType 1 = withdraw task.
         */
        public static class TaskLis {
            public int taskId;
            public int rewardType;
            public int status;
            public int extNum;
            public int nextExtNum;
            public int alreadyNum;
            public int tagNum;
            /**
             * amount is a String as sent and is not parsed here.
             */
            public String amount;
        }
    }
}
