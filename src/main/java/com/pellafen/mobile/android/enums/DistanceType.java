/*
 * One distance unit, miles, the unit of store distances.
 */
package com.pellafen.mobile.android.enums;

public enum DistanceType {
    MILES
}
