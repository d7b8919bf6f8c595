package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for the support library's permission request: asks the system for the permissions.
 */
public final class a_2
{
	public static void a(Activity activity, String[] permissions)
	{
		activity.requestPermissions(permissions, 0);
	}
}
