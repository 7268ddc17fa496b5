/*
 * Stand-in for the Fabric SDK's entry point (the crash-reporting SDK is served nowhere reachable).
 * It only records which kits the app set up, so that MainActivity.initFirebase() runs.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric
{
	public static Fabric with(Context context, Object... kits)
	{
		Log.i("Fabric", "with " + Arrays.toString(kits));
		return new Fabric();
	}
}
