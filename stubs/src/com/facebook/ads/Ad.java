/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): Ad. */
package com.facebook.ads;

public interface Ad {
}
