/*
 * Receives a list of withdraw records as one WithdrawRecordList.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawRecordList;

public interface WithdrawRecordCallback {
    void onWithdrawRecordResult(WithdrawRecordList list);
}
