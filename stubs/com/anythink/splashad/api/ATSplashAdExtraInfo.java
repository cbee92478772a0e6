// Stand-in for AnyThink's splash dismiss details.
package com.anythink.splashad.api;

/**
 * This class holds no dismiss details, unlike AnyThink's, which reports how the splash closed.
 */
public class ATSplashAdExtraInfo {
}
