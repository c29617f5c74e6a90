/*
 * Static pass-throughs to Android platform methods that take a Class argument, a PackageInfoFlags
 * value or a LocaleManager, so callers reach those overloads from one place. Each method makes
 * exactly one platform call and returns its result unchanged.
 */
package unnamed;

import android.app.LocaleManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityNodeInfo;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class CompatHelper {
	public static PackageInfo getPackageInfoCompat(PackageManager packageManager, Context context)
			throws PackageManager.NameNotFoundException {
		// Flags of 0 request no extra package details; if the package name is not found,
		// NameNotFoundException propagates to the caller.
		return packageManager.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0L));
	}

	public static Object getParcelableCompat(Bundle bundle, String string, Class clazz) {
		// The Class argument goes straight to the typed Bundle overload, so the caller chooses the
		// expected value type.
		return bundle.getParcelable(string, clazz);
	}

	public static Object[] getParcelableArrayCompat(Bundle bundle, String string, Class clazz) {
		return bundle.getParcelableArray(string, clazz);
	}

	public static ArrayList getParcelableArrayListCompat(Bundle bundle, String string, Class clazz) {
		return bundle.getParcelableArrayList(string, clazz);
	}

	public static Serializable getSerializableCompat(Bundle bundle, String string, Class clazz) {
		return bundle.getSerializable(string, clazz);
	}

	public static SparseArray getSparseParcelableArrayCompat(Bundle bundle, String string, Class clazz) {
		return bundle.getSparseParcelableArray(string, clazz);
	}

	public static String getNodeUniqueId(AccessibilityNodeInfo accessibilityInfo) {
		return accessibilityInfo.getUniqueId();
	}

	public static boolean isNodeTextSelectable(AccessibilityNodeInfo accessibilityInfo) {
		return accessibilityInfo.isTextSelectable();
	}

	/**
	 * The argument is typed Object and cast here, so passing anything other than a LocaleManager
	 * throws ClassCastException.
	 */
	public static LocaleList getApplicationLocales2(Object localeManager) {
		return ((LocaleManager) localeManager).getApplicationLocales();
	}
}
