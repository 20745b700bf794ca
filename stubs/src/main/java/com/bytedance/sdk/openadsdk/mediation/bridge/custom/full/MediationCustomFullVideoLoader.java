// Stand-in for the CSJ/GroMore SDK: base of a custom-network full-screen-video loader; records the load outcome.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.full;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomLoader;

public abstract class MediationCustomFullVideoLoader extends MediationCustomLoader {
}
