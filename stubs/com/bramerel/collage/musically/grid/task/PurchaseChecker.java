/*
 * Answers isPurchased from a static flag, initially false.
 */
package com.bramerel.collage.musically.grid.task;

import android.content.Context;

/**
 * Stand-in for the billing service, which is not part of this project: it always answers
 * unpaid. Only a test may set another answer, through setPurchased.
 */
public class PurchaseChecker {
    private static boolean purchased;

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    /**
     * For tests only.
     */
    public static void setPurchased(boolean value) {
        purchased = value;
    }
}
