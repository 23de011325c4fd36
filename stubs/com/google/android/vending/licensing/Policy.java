/*
 * Stand-in for Play licensing's policy, which is not served here.
 */
package com.google.android.vending.licensing;

public interface Policy {

    int NOT_LICENSED = 0x0231;
}
