/*
 * Turns the src attribute of an HTML img tag, parsed as an integer resource id, into a drawable
 * from the editor's resources, bounded to its intrinsic size.
 */
package mmo3.android.chatinput;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class DrawableImageGetter implements Html.ImageGetter
{
	final ImageEditText	editor;

	DrawableImageGetter( ImageEditText editor ){
		this.editor = editor;
	}

	@Override
	public final Drawable getDrawable( String id ){
		final int resourceId = Integer.parseInt(id);
		final Drawable d = editor.getResources().getDrawable(resourceId);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}
}
