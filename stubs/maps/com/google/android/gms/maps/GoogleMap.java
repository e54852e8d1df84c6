/*
 * Plain stand-in for Google Maps (com.google.android.gms.maps is not served by any registry
 * reached here). It has only the members the app calls and draws no map.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers added to it, in order. The info window adapter and the camera are not kept.
 */
public class GoogleMap {

	private List<Marker> markers = new ArrayList<Marker>();

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options.getPosition());
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
	}

	/**
	 * The markers added so far, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}
}
