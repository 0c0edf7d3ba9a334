/*
 * Draws its label as outlined text. Each line is painted twice with a shared static paint, first
 * as a stroke in the outline colour and then filled in the fill colour. onDraw aligns the text to
 * the view's horizontal gravity and splits the label into lines that fit the padded width plus
 * twice the stroke width. Each new line is placed one line height lower. The label must be set
 * through setLabel, because onDraw reads its own copy rather than the TextView text.
 */
package mmo3.android.chatinput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView with an outline
 */
public final class OutlinedTextView extends TextView
{
	int						strokeColor		= 0;
	int						fillColor		= 0xffffffff;
	int						altStrokeColor	= 0xffffffff;
	int						altFillColor	= 0xffffffff;
	int						strokeWidth		= 0;
	int						altStrokeWidth	= 0;
	boolean					altEnabled		= false;
	float					baseTextSize	= 0.0f;
	boolean					ready			= false;
	private String			text;
	private boolean			altColorActive	= false;
	private boolean			boldOutline		= false;
	private boolean			drawFilterApplied	= false;
	public PaintFlagsDrawFilter	drawFilter		;
	/**
	 * Shared by all instances; each constructor replaces it.
	 */
	public static Paint					outlinePaint;

	public OutlinedTextView( Context context, int baseStrokeWidth ){
		super(context);
		strokeColor = 0xff2e2405;
		strokeWidth = baseStrokeWidth;
		fillColor = 0xffffffff;
		baseTextSize = getTextSize();
		ready = true;
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		if( boldOutline ){
			outlinePaint.setFilterBitmap(true);
			outlinePaint.setFakeBoldText(true);
			drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		}
	}

	@Override
	protected final void onDraw( Canvas canvas ){
		// The constructor sets ready, so the stock TextView text is skipped and only the passes
		// below paint the label.
		if( boldOutline == false && !ready ) super.onDraw(canvas);
		if( strokeColor != 0 ){
			if( boldOutline && !drawFilterApplied ){
				drawFilterApplied = true;
				canvas.setDrawFilter(drawFilter);
			}
			outlinePaint.setTextSize(baseTextSize);
			if( text == null ) text = "";
			float xOffset = (float)getCompoundPaddingLeft();
			// The baseline is raised by the stroke width.
			final float yOffset = getBaseline() - strokeWidth;
			final float cropTo = ((float)getWidth() - (float)getCompoundPaddingLeft() - (float)getCompoundPaddingRight());
			switch( getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK ){
				case Gravity.CENTER_HORIZONTAL:{
					// For example, 200 px of free width and 120 px of text moves the start 40 px
					// to the right.
					xOffset += (cropTo - outlinePaint.measureText(text)) * 0.5f;
					break;
				}
				case Gravity.RIGHT:{
					xOffset += cropTo - outlinePaint.measureText(text);
					break;
				}
				default:{
					break;
				}
			}
			int cw = strokeWidth;
			int oa = strokeColor;
			int ia = fillColor;
			if( altColorActive && getCurrentTextColor() == fillColor ){
			}else if( altColorActive && altColorActive && getCurrentTextColor() == altFillColor && boldOutline ){
				cw = altStrokeWidth;
				oa = altStrokeColor;
				ia = altFillColor;
			}
			int i = 0;
			// Index where the first line ends: the most characters whose measured width fits the
			// padded width plus the stroke on both sides.
			int len = outlinePaint.breakText(text, true, cropTo + (cw << 1), null);
			float ty = yOffset;
			// draw line by line: outline first, then fill
			while( true ){
				String text2;
				if( len <= text.length() - 1 && len >= 0 ){
					text2 = text.substring(i, len);
				}else{
					text2 = text.substring(i);
				}
				{
					outlinePaint.setStyle(Paint.Style.STROKE);
					outlinePaint.setStrokeWidth(cw);
					// Only the RGB parts are used, so any alpha in the stored colours is replaced
					// by full opacity.
					outlinePaint.setColor(Color.rgb((oa & 0x00ff0000) >> 16, (oa & 0x0000ff00) >> 8, oa & 0x000000ff));
					canvas.drawText(text2, xOffset, ty, outlinePaint);
					outlinePaint.setStyle(Paint.Style.FILL);
					outlinePaint.setColor(Color.rgb((ia & 0x00ff0000) >> 16, (ia & 0x0000ff00) >> 8, ia & 0x000000ff));
					canvas.drawText(text2, xOffset, ty, outlinePaint);
				}
				// tw is the end index of the next line. The loop stops when no further characters
				// fit or the whole label has been drawn.
				final int tw = outlinePaint.breakText(text.substring(len), true, cropTo + (cw << 1), null) + len;
				ty += getLineHeight();
				if( tw <= len || len >= text.length() ){
					break;
				}
				i = len;
				len = tw;
			}
		}
	}

	public final void setLabel(String label)
	{
		super.setText(label);
		text = label;
	}

	@Override
	public final void setTextSize(float f)
	{
		super.setTextSize(f);
		baseTextSize = f;
	}
}
