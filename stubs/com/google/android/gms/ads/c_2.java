package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request, under the name the collection screen calls; a_2 is its
 * builder and a() builds it.
 */
public class c_2 {
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
