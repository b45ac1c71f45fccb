/*
 * A single-method callback the host implements; the map view built in the test harness receives
 * one that returns null.
 */
package plugin.lifecycle.support;

import androidx.lifecycle.Lifecycle;

/**
 * Gives a platform view the lifecycle of the screen that shows it, so the view can follow its
 * start, resume, pause, stop and destroy. Null when the host has no lifecycle to give.
 */
public interface LifecycleProvider {
	Lifecycle getLifecycle();
}
