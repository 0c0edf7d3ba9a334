package mmo3.util;

import game.main.MainActivity;

// utility for concatenating string resources from mixed id/literal arrays
public final class ResourceStrings {
	// joins raw string resource ids via the main activity context
	public static String resolveIds(final int... ids) {
		final StringBuilder sb = new StringBuilder();
		for (final int id : ids)
			sb.append(MainActivity.instance.getString(id));
		return sb.toString();
	}

	// concatenates a mix of int resource ids and String literals; other values are skipped
	public static String joinParts(final Object... parts) {
		final StringBuilder sb = new StringBuilder();
		for (final Object part : parts) {
			// An Integer part is looked up as a resource id, a String part is appended as is, and
			// any other part (null included) adds nothing.
			if (part instanceof Integer) {
				final int resId = (int)part;
				sb.append(MainActivity.instance.getString(resId));
			}
			if (part instanceof String)
				sb.append(part);
		}
		return sb.toString();
	}
}
