package cz.nordevio.fio.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host adapter (test side): puts the real TabHost back in place of Robolectric's fake, which records tabs
 * but never starts a tab's Intent.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
