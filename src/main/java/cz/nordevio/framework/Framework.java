/*
 * Helpers that get a LayoutInflater from a context and try to load an R instance by reflection.
 * The reflection helper returns null if loading or instantiation fails, or if the object is not an
 * R.
 */
package cz.nordevio.framework;

import android.content.Context;
import android.view.LayoutInflater;

import cz.tordara.android.smartbroker.R;

public class Framework {
	public static LayoutInflater layoutInflater(Context context) {
		return (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static R getRes() {
		R res = null;
		try {
			// Each failure is only printed, so callers must handle a null result.
			Object obj = Class.forName("cz.nordevio.demo.R").newInstance();
			if (obj instanceof R) {
				res = (R) obj;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return res;
	}
}
