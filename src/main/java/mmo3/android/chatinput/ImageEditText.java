/*
 * Text input field that can hold inline images. appendImage wraps a resource id in an HTML img
 * tag, parses it with a DrawableImageGetter bound to this field, and appends the resulting text.
 */
package mmo3.android.chatinput;

import android.content.Context;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

final class ImageEditText extends EditText
{
	final ChatInputBar		owner;

	private Html.ImageGetter	imageGetter	= new DrawableImageGetter(this);

	public ImageEditText( ChatInputBar owner, Context context, TextView.OnEditorActionListener listener2 ){
		super(context);
		this.owner = owner;
		setOnEditorActionListener(listener2);
	}

	public final void appendImage( int imageResId ){
		append(Html.fromHtml("<img src='" + imageResId + "'/>", imageGetter, null));
	}
}
