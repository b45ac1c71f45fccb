/*
 * A Robolectric shadow that gives ZoomButtonsController its real constructor.
 */
package com.jallero.shop;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host support, named in robolectric.properties for every run: Robolectric's ZoomButtonsController
 * has no zoom controls, so this runs the real constructor and the screens that hide them work as on a device.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtons {
	/**
	 * The object being built; Robolectric injects it.
	 */
	@RealObject
	ZoomButtonsController real;

	@Implementation
	protected void __constructor__(View owner) {
		// Runs ZoomButtonsController's own one-View constructor on the real object.
		Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, owner));
	}
}
