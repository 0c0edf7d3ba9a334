/*
 * Shows a Role's stats as three columns of name and value labels. The numbers are copied from the
 * Role once, in the constructor, so later changes to its fields do not appear. The constructor
 * lays out the columns and sizes the panel to the tallest one. The first draw renders all labels
 * into an offscreen image sized to the panel, and each draw after that copies this image instead
 * of drawing the labels again.
 */
package mmo3.android.ui.list;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.lantenor.game.uc.R;

import mmo3.android.actor.Role;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import game.main.MainActivity;

public final class StatPanel extends ContainerWidget
{
	/**
	 * 区域名字数组
	 */
	private final String[][] labels =
	{
	{ MainActivity.instance.getString(R.string.nor_phys_atk),
			MainActivity.instance.getString(R.string.nor_magic_atk),
			MainActivity.instance.getString(R.string.phys_def_short),
			MainActivity.instance.getString(R.string.magic_def_short),
			MainActivity.instance.getString(R.string.phys_atk_crit),
			MainActivity.instance.getString(R.string.magic_atk_crit),
			MainActivity.instance.getString(R.string.dark_atk), },
	{ MainActivity.instance.getString(R.string.phys_hit_rate),
			MainActivity.instance.getString(R.string.magic_pierce),
			MainActivity.instance.getString(R.string.phys_dodge),
			MainActivity.instance.getString(R.string.magic_res),
			MainActivity.instance.getString(R.string.phys_res_crit),
			MainActivity.instance.getString(R.string.magic_res_crit), },
	{ MainActivity.instance.getString(R.string.venus),
			MainActivity.instance.getString(R.string.jupiter),
			MainActivity.instance.getString(R.string.mercury),
			MainActivity.instance.getString(R.string.mars),
			MainActivity.instance.getString(R.string.sature),
			MainActivity.instance.getString(R.string.shot_speed) }, };

	/**
	 * Prepended to each value's text.
	 */
	private final String prefix = MainActivity.instance
			.getString(R.string.empty_string);

	/**
	 * 属性实例
	 */
	private Role stats;

	/**
	 * 属性值
	 */
	private int[][] values;

	private CachedImage buffer;
	private boolean dirty = true;

	public StatPanel(Role stats, int width)
	{
		super(17001);

		super.x = 0;
		super.y = 0;
		super.width = width;
		this.stats = stats;
		setAccepting(false);

		// Both labels outlive each loop pass. The previous column's last value label decides
		// whether the next column must shift right.
		TextLabel label = null, html = null;

		// 属性数值:普攻物理攻击力 普攻魔法攻击力 物理防御(减免) 魔法防御(减免) 物理暴击 魔法暴击
		// 黑暗属性加成
		//
		// 命中率 穿透率 闪避率 魔免率 防爆率 魔抗爆
		this.values = new int[][]
		{
		{ stats.attack, stats.magicAttack, stats.defense,
				stats.magicDefense, stats.critRate, stats.magicCritRate,
				stats.specialAttack },
		{ stats.hitRate, stats.magicFocus, stats.evasion,
				stats.magicWard, stats.critResist, stats.magicCritResist },
		{ stats.metal, stats.wood, stats.water, stats.fire,
				stats.earth, stats.speed } };

		// Columns start at thirds of the width. For example, width 300 puts them at 0, 100 and
		// 200.
		int w = width / 3;
		int maxHeight = 0;
		for (int i = 0; i < labels.length; i++)
		{
			// Align
			int align = 0;
			// Only the previous column's last row is checked. With w 100, i 1, that label ending
			// at 110 and gap 4: 110 > 96, so align is 14 and the column starts at 114.
			if (html != null && html.x + html.width > w * i - Layout.gap)
				align = html.x + html.width + Layout.gap - w * i;

			// Every value in a column sits one fixed offset right of its name, the widest name
			// plus gap, so the values line up.
			int maxWidth = Layout.maxTextWidth(labels[i],
					Layout.fontSizeTiny)
					+ Layout.gap;

			int top = 0;
			for (int j = 0; j < labels[i].length; j++)
			{
				label = new TextLabel(w * i + align, top);
				label.setLineHeight(Layout.fontSizeTiny);
				label.setAlignment(33);
				label.setText(labels[i][j], 0xFF2E2405);
				// A label is its text size high, and its letters' descent (g, p, y) falls below
				// it: unclipped, the row's spacing holds it.
				label.disableClip();

				addChild(label);

				html = new TextLabel(label.x + maxWidth, top);
				html.setLineHeight(Layout.fontSizeTiny);
				html.setAlignment(33);
				html
						.setTextColor(((j & 1) == 0) ? 0xFF7C1E1D : 0xFF2C64C0);
				html.setPlainText(prefix + values[i][j]);
				html.disableClip();

				addChild(html);

				top += label.height + Layout.rowSpacing;
			}
			// The column's last name label gives its bottom, so the tallest column sets the panel
			// height.
			maxHeight = (maxHeight < label.y + label.height) ? label.y
					+ label.height
					: maxHeight;
		}
		super.height = maxHeight;

		buffer = CachedImage.create(super.width, super.height);
	}

	@Override
	public void onUpdate()
	{
		super.onUpdate();
		if (buffer != null)
		{
			buffer.release();
			buffer = null;
		}
	}

	@Override
	public void draw(Canvas c)
	{
		// Only the first draw renders the children. Later calls reuse the image.
		if (dirty)
		{
			dirty = false;
			// Clears the image to transparent so old pixels don't show under the labels.
			buffer.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
			super.draw(buffer.getCanvas());
		}

		buffer.draw(c, 0, 0, ScreenMetrics.paint);
	}
}
