package com.pellafen.mobile.android.enums;

/**
 * Shop categories a store search can ask for; ALL asks for any category.
 */
public enum BusinessType {
    ALL, FASHION, FOOD, HOME, LEISURE
}
