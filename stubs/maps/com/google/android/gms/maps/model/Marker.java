/*
 * Plain stand-in for Google Maps (com.google.android.gms.maps is not served by any registry
 * reached here). It has only the members the app calls and draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * A marker added to a GoogleMap. No info window is ever shown.
 */
public final class Marker {

	private String id;
	private LatLng position;

	public Marker(String id, LatLng position) {
		this.id = id;
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
	}
}
