/*
 * Plain stand-in for Google Maps (com.google.android.gms.maps is not served by any registry
 * reached here). It has only the members the app calls and draws no map.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker added to a GoogleMap. Its info window is the view that the map's adapter gives.
 */
public final class Marker {

	private String id;
	private LatLng position;
	private GoogleMap map;
	private View infoWindow;

	public Marker(String id, LatLng position, GoogleMap map) {
		this.id = id;
		this.position = position;
		this.map = map;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Asks the map's adapter as a map does: getInfoWindow first, getInfoContents when that gives null.
	 */
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		// Throws without an adapter; a real map uses its default.
		View window = adapter.getInfoWindow(this);
		infoWindow = window != null ? window : adapter.getInfoContents(this);
	}

	/**
	 * The info window shown last, or null.
	 */
	public View getInfoWindow() {
		return infoWindow;
	}
}
