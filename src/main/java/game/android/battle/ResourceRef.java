/*
 * Refers to an image by path and an optional alpha suffix. Raw bytes are placed in data and
 * alphaData, isReady reports whether enough bytes have arrived, and load builds the CachedImage
 * through Layout.loadImage and then drops both byte arrays.
 */
package game.android.battle;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;

public final class ResourceRef
{
	public CachedImage image = null;

	public String path = null;
	public String suffix = null;

	public byte[] data = null;
	public byte[] alphaData = null;

	public ResourceRef(String id)
	{
		this(id, null);
	}

	public ResourceRef(String id, String alpha)
	{
		path = id;
		suffix = alpha;
	}


	public final void load()
	{
		image = Layout.loadImage(path, suffix, data, alphaData);
		data = null;
		alphaData = null;
	}

	/**
	 * Two references match when both paths are equal and the suffixes are either equal or both
	 * null; a null path here never matches.
	 */
	public final boolean matches(String obj1, String obj2)
	{
		return (obj1 != null && path != null && path.equals(obj1) &&
				( (suffix != null && suffix.equals(obj2)) || (suffix == null && obj2 == null)));
	}

	public final boolean matches(ResourceRef o)
	{
		return (o != null && path != null && path.equals(o.path) &&
				( (suffix != null && suffix.equals(o.suffix)) || (suffix == null && o.suffix == null)));
	}

	/**
	 * Alpha bytes are required only when the suffix is non-blank; with a null or blank suffix,
	 * data alone is enough.
	 */
	public final boolean isReady()
	{
		return (data != null && (alphaData != null ||
				(suffix == null || suffix.trim().length() == 0)));
	}
}
