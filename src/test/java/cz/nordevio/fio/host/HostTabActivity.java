package cz.nordevio.fio.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host adapter (test side): the real TabActivity in place of Robolectric's fake.
 */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivityGroup {
}
