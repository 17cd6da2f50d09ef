package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Root;

/**
 * Carries the same pan and security code as a balance enquiry.
 */
@Root
public class StatementEnquiryRequest extends BalanceEnquiryRequest {

}
