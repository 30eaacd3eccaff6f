// Stand-in for the Facebook Audience Network SDK's AdError (ads are not rebuilt here); the stand-ins report none.
package com.facebook.ads;

public class AdError {
}
