/*
 * Stand-in for Play licensing's strict policy, which is not served here.
 */
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
