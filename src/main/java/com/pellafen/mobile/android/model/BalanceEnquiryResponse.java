package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Root;

/**
 * Reply to a balance enquiry; it adds nothing to BaseResponse.
 */
@Root
public class BalanceEnquiryResponse extends BaseResponse {

}
