/*
 * Stand-in for the Crashlytics kit that MainActivity hands to Fabric.with (the crash-reporting
 * SDK is served nowhere reachable). It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics
{
	@Override
	public String toString()
	{
		return "Crashlytics";
	}
}
