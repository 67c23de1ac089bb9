// Stand-in for the Facebook Audience Network ad type (ad networks are not rebuilt here).
package com.facebook.ads;

/**
 * Empty here, unlike the library's Ad, which declares methods such as destroy.
 */
public interface Ad {
}
