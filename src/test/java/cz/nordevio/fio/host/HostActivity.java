package cz.nordevio.fio.host;

import android.app.Activity;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host adapter (test side): getParent() answers the real parent that LocalActivityManager gave a child
 * (Robolectric's ShadowActivity answers it from a field of its own). Before the first activity starts, it also
 * sets off the host flag for SDK-sandbox activities, on which LocalActivityManager.startActivity fails in
 * Robolectric (the package manager does not answer the question behind it).
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

	static {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag("com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
		// Replacing the static FEATURE_FLAGS field makes Flags answer from this fake from then on.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	@RealObject
	private Activity realActivity;

	@Implementation
	protected Activity getParent() {
		// mParent is null for a top-level activity, so those get null as in Android.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	/** A child's finish() reaches its parent, as in the real Activity. */
	@Implementation
	protected void finish() {
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		// A top-level activity finishes through ShadowActivity's usual finish.
		if (parent != null) {
			parent.finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}
}
