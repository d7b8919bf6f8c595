package compat;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's permission check: the context's check for this process and
 * user, 0 (PackageManager.PERMISSION_GRANTED) when granted.
 */
public final class PermissionCompat
{
	public static int checkPermission(Context context, String permission)
	{
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
