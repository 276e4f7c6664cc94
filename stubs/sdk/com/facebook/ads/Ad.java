// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only what the
// app calls.
package com.facebook.ads;

public interface Ad {
}
