/*
 * Builder returns a fresh, empty AdRequest.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request, under the name the collection screen calls; Builder
 * builds it.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
