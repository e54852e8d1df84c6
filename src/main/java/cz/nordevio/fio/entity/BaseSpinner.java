/*
 * A Spinner whose constructor ignores the context passed in and builds on the one
 * TabGroupActivity.getContext() returns, keeping the XML attributes.
 */
package cz.nordevio.fio.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import cz.nordevio.framework.activity.TabGroupActivity;

// simple inheritance
public class BaseSpinner extends Spinner {
	
	public BaseSpinner(Context context, AttributeSet attrs)  {
		super(TabGroupActivity.getContext(), attrs); // base constructor
	}

}
