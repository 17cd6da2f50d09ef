/*
 * Geocoder reply listing candidate locations for a searched place. It extends BaseError so that a
 * failure can be reported on the same object.
 */
package com.pellafen.mobile.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class GeocodeResponse extends BaseError {

	@ElementList(required = false, type = MatchedLocation.class)
	private List<MatchedLocation> matchedLocations;

	public List<MatchedLocation> getMatchedLocations() {
		return matchedLocations;
	}

	public void setMatchedLocations(List<MatchedLocation> matchedLocations) {
		this.matchedLocations = matchedLocations;
	}

}
