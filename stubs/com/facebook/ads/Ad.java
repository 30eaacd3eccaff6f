// Stand-in for the Facebook Audience Network SDK's Ad (ads are not rebuilt here): an ad that a listener hears of.
package com.facebook.ads;

public interface Ad {
}
