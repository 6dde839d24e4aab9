/*
 * Three tracker constants with no fields or methods of their own.
 */
package com.talvidex.radiobox.analytics;

public enum TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER,
}
