// Stand-in for the CSJ/GroMore SDK: a load or render error (no members are read).
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
}
