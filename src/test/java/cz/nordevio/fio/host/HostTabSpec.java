package cz.nordevio.fio.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host adapter (test side): the real TabHost.TabSpec in place of Robolectric's fake.
 */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
