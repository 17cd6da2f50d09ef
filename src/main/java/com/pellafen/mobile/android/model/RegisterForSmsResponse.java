/*
 * Response to an SMS registration call: the base result code plus an optional registered service
 * record.
 */
package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RegisterForSmsResponse extends BaseResponse {

	
	/**
	 * Optional, so it stays null when the response carries no registeredService element.
	 */
	@Element(required = false)
	private RegisteredService registeredService;


    public RegisterForSmsResponse() {
        super();
    }

    /**
     * Chains to the no-argument constructor, then stores the given service.
     */
    public RegisterForSmsResponse(RegisteredService registeredService) {
        this();
        this.registeredService = registeredService;
    }

    public RegisteredService getRegisteredService() {
		return registeredService;
	}
	public void setRegisteredService(RegisteredService registeredService) {
		this.registeredService = registeredService;
	}

	
	
	
}
