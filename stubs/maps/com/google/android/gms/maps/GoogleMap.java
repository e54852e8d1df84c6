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
 * Keeps the markers added to it, in order, the info window adapter and the last camera update.
 */
public class GoogleMap {

	private List<Marker> markers = new ArrayList<Marker>();
	private InfoWindowAdapter infoWindowAdapter;
	private CameraUpdate camera;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options.getPosition(), this);
		markers.add(marker);
		return marker;
	}

	/**
	 * Only stores the update; the real map moves its camera.
	 */
	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/**
	 * The last camera update moved to, or null.
	 */
	public CameraUpdate getCamera() {
		return camera;
	}

	/**
	 * The markers added so far, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}
}
