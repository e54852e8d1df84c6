package cz.nordevio.framework.component;

import android.view.View;

/**
 * Button of the title bar: an icon (drawable id) or, without one, a label, and a click listener.
 */
public class TitleBarButton {

	private int icon;
	private String label;
	private View.OnClickListener onClickListener;

	public TitleBarButton(int icon, View.OnClickListener l) {
		this.icon = icon;
		this.onClickListener = l;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener l) {
		onClickListener = l;
	}

	public boolean hasIcon() {
		// 0 is never a valid resource id, so it means no icon, and the label is used instead.
		return icon != 0;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * The title bar shows the new icon after redrawTitleBarButtons.
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}
}
