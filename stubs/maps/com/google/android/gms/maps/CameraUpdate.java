/*
 * Plain stand-in for Google Maps (com.google.android.gms.maps is not served by any registry
 * reached here). It has only the members the app calls and draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move to a target at a zoom level.
 */
public final class CameraUpdate {

	/**
	 * Readable target and zoom; the real CameraUpdate exposes neither.
	 */
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
