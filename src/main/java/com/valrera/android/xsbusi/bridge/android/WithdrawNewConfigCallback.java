/*
 * Receives a withdraw config in its newer WithdrawConfigV6Bean form.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;

public interface WithdrawNewConfigCallback {
    void onWithdrawConfigGet(WithdrawConfigV6Bean config);
}
