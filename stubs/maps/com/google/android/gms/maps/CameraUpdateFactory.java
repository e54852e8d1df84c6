/*
 * Plain stand-in for Google Maps (com.google.android.gms.maps is not served by any registry
 * reached here). It has only the members the app calls and draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
