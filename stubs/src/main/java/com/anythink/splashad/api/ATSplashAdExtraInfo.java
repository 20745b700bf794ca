// Stand-in for the TopOn SDK: extra info on a dismissed splash (no members are read).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
