package com.torvonor.library.football;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part for an app that targets Android before 5.0 (the manifest's target SDK is 19):
 * there a service may be started by an implicit intent (OnBootReceiver starts UpdateService by its
 * action), which Robolectric refuses for every app. Registered for all tests in
 * robolectric.properties; AppHost resolves such a start to the service that declares the action.
 */
@Implements(className = "android.app.ContextImpl")
public class LegacyServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent intent) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(intent);
		}
	}
}
