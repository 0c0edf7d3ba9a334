/*
 * Draws a loading screen: a randomly chosen background stretched over the widget, a frame image
 * centred on it, and a four-way pie of a second image whose swept angle grows with a percentage,
 * plus a percentage label and a random hint text. The constructor loads the three images and
 * builds both labels. drawBackground runs each frame: it moves progress toward targetProgress,
 * turns the pie by 5 degrees, rebuilds the clip path and paints. Callers set the goal with
 * setTargetProgress and read it with getProgress, and the screen disposes itself once progress
 * reaches 100 while ready is true. onUpdate releases the images and clears their references.
 */
package app.android.barrier;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.TextLabel;
import com.lantenor.game.uc.R;
import game.main.GameView;
import game.main.MainActivity;

public final class LoadingScreen extends ContainerWidget {

	/**
	 * 旋转角度
	 */
	private int			rotation;

	private final int	minProgress;
	/**
	 * Value that progress climbs toward each frame; if it is lowered below progress, progress
	 * stays where it is.
	 */
	private int			targetProgress;
	private int			progress;
	/**
	 * Swept pie angle in degrees, 0 to 90, derived from progress each frame.
	 */
	private int			displayAngle;
	/**
	 * While false, progress that has reached 99 stops advancing, and the screen never disposes
	 * itself.
	 */
	private boolean		ready		= false;

	/**
	 * Clip outline rebuilt every frame: four wedges around the frame centre, each a 90-degree turn
	 * of the others.
	 */
	Path				wedgePath	= null;
	private final int	unitStep, smallStep, largeStep, mediumStep;

	private TextLabel	progressText, tipText;

	private CachedImage	bgBitmap, frameBitmap, wedgeBitmap;
	private int			imageWidth, imageHeight;
	/**
	 * Centre of the frame image in its own coordinates; these also serve as the distances
	 * multiplied by tan to find where a ray from the centre meets an image edge.
	 */
	private int			centerX, centerY;

	public LoadingScreen() {
		super(12005);

		minProgress = 0;
		targetProgress = 100;
		progress = 0;

		displayAngle = 0;

		unitStep = 1;
		smallStep = 5;
		largeStep = 10;
		mediumStep = 5;

		// 随机选择背景图片
		int bgResIds[] = { R.drawable.loading_bg1, R.drawable.loading_bg2, R.drawable.loading_bg3, R.drawable.loading_bg4 };
		bgBitmap = CachedImage.fromResource(bgResIds[Layout.randomInt(0, bgResIds.length - 1)]);
		frameBitmap = CachedImage.fromResource(R.drawable.loading_bw);
		wedgeBitmap = CachedImage.fromResource(R.drawable.loading_c);

		// The frame image's size, not the background's, fixes the pie's size and centre.
		int[] frameSize = Layout.getImageSize(frameBitmap);
		imageWidth = frameSize[0];
		imageHeight = frameSize[1];

		centerX = imageWidth >> 1;
		centerY = imageHeight >> 1;

		wedgePath = new Path();
		
		// Percentage label: a quarter of the inherited width in, an eighth of the height down,
		// half the width wide.
		progressText = new TextLabel(-1, width >> 2, height >> 3, width >> 1, Layout.textHeight);
		progressText.setLineHeight(Layout.textHeight);
		progressText.setText(MainActivity.instance.getString(R.string.tip_loading) + progress + "%", -1);
		addChild(progressText);

		int helpTextResIds[] = { R.string.loading_help_text1, R.string.loading_help_text2, R.string.loading_help_text3, R.string.loading_help_text4, R.string.loading_help_text5, R.string.loading_help_text6
				, R.string.loading_help_text7, R.string.loading_help_text8, R.string.loading_help_text9, R.string.loading_help_text10, R.string.loading_help_text11, R.string.loading_help_text12, R.string.loading_help_text13,
				R.string.loading_help_text14, R.string.loading_help_text15, R.string.loading_help_text16, R.string.loading_help_text17, R.string.loading_help_text18, R.string.loading_help_text19, R.string.loading_help_text20,
				R.string.loading_help_text21, R.string.loading_help_text22, R.string.loading_help_text23, R.string.loading_help_text24, R.string.loading_help_text25, R.string.loading_help_text26, R.string.loading_help_text27,
				R.string.loading_help_text28, R.string.loading_help_text29, R.string.loading_help_text30, R.string.loading_help_text31, };
		int index = Layout.randomInt(0, helpTextResIds.length - 1);
		// Division binds tighter than shift, so y is (height / 5) * 4; with a height of 480 that
		// is 96 << 2 = 384, four fifths down.
		tipText = new TextLabel(-1, width / 5, height / 5 << 2);
		tipText.width = width * 3 / 5;
		tipText.setLineHeight(Layout.textHeight);
		tipText.setShadowColor(Color.BLUE);
		tipText.setShadowRadius(Layout.shadowRadius);
		tipText.setTextColor(Color.WHITE);
		tipText.setSingleLine(false);
		tipText.setPlainText(MainActivity.instance.getString(helpTextResIds[index]));
		addChild(tipText);

		progress = 0;
	}

	@Override
	public void onUpdate() {
		// Releases the three images and nulls them; the null checks make a later call skip images
		// already released.
		super.onUpdate();

		if (bgBitmap != null) {
			bgBitmap.release();
			bgBitmap = null;
		}
		if (frameBitmap != null) {
			frameBitmap.release();
			frameBitmap = null;
		}
		if (wedgeBitmap != null) {
			wedgeBitmap.release();
			wedgeBitmap = null;
		}
	}

	@Override
	public void drawBackground(Canvas canvas) {
		// 每帧旋转，保持在 (0, 90] 之间
		rotation -= 5;
		if (rotation <= 0)
			rotation += 90;

		if (progress < targetProgress) {

			// When progress is 99 against a target of 100, it waits here until ready is true.
			if (ready || progress < 99) {
				// Steps of 10 while more than 60 short of the target, then 5 for a target of 100
				// or 1 otherwise. From 0 toward 100: 0, 10, 20, 30, 40, then 45 up to 95, then
				// 100.
				if (progress < targetProgress - 60)
					progress += 10;
				else
				{
					if (targetProgress == 100)
						progress += 5;
					else
						++progress;
				}
			}
			// Clamp so a large step never overshoots the target.
			if (progress > targetProgress)
				progress = targetProgress;

			progressText.setPlainText(MainActivity.instance.getString(R.string.tip_loading) + progress + '%');
		}

		// 只显示90%
		displayAngle = Math.round(90 / 100f * progress);

		// draw pie
		// 圆心
		wedgePath.reset();
		// Each wedge starts at the centre, runs out along the ray rotation degrees above the
		// right-hand horizontal, and follows the edges to the ray displayAngle degrees further
		// clockwise. The same wedge is then repeated turned by 90, 180 and 270 degrees.
		wedgePath.moveTo(centerX, centerY);

		// The start ray meets the right edge when rotation is under 45 degrees; at 45 or more it
		// meets the top edge, handled in the else branch.
		if (rotation >= 0 && rotation < 45)// rotation初始旋转到第一区范围，
		{
			// 初始旋转角度 0 - rotate
			long xi = Math.round(centerX * Math.tan(Math.toRadians(rotation)));
			wedgePath.lineTo(imageWidth, centerY - xi);
			// The end ray is still above the horizontal on the right edge.
			if (displayAngle <= rotation) // 显示角度displayAngle <=
											// 初始旋转角度rotation
			{
				long xi2 = Math.round(centerX * Math.tan(Math.toRadians(rotation - displayAngle)));
				wedgePath.lineTo(imageWidth, centerY - xi2);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(centerX + xi, imageHeight);
				wedgePath.lineTo(centerX + xi2, imageHeight);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(0, centerY + xi);
				wedgePath.lineTo(0, centerY + xi2);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(centerX - xi, 0);
				wedgePath.lineTo(centerX - xi2, 0);
				wedgePath.lineTo(centerX, centerY);
			} else if ((displayAngle - rotation) < 45) // 显示角度displayAngle -
														// 初始旋转角度rotation < 45
			{
				// 0-旋转-显示-45
				long xi2 = Math.round(centerX * Math.tan(Math.toRadians(displayAngle - rotation)));
				// The end ray has crossed below the horizontal but not the bottom-right corner, so
				// it meets the right edge below centre.
				wedgePath.lineTo(imageWidth, centerY + xi2);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(centerX + xi, imageHeight);
				wedgePath.lineTo(centerX - xi2, imageHeight);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(0, centerY + xi);
				wedgePath.lineTo(0, centerY - xi2);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(centerX - xi, 0);
				wedgePath.lineTo(centerX + xi2, 0);
				wedgePath.lineTo(centerX, centerY);
			} else {
				// 0-旋转-45-显示
				wedgePath.lineTo(imageWidth, imageHeight);
				// 与X轴交点：CenterX-CenterY/tan(90-角度displayAngle+初始旋转角度rotation)
				long xi3 = centerX - Math.round(centerY * Math.tan(Math.toRadians(90 - displayAngle + rotation)));
				// The sweep passes the bottom-right corner, so the outline goes through that
				// corner and ends on the bottom edge. With centerX = centerY = 100, rotation 40
				// and displayAngle 90, the end ray is 50 degrees below horizontal: tan(40) is
				// about 0.839, xi3 = 100 - 84 = 16, and the bottom point x is 184.
				wedgePath.lineTo(imageWidth - xi3, imageHeight);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(centerX + xi, imageHeight);
				wedgePath.lineTo(0, imageHeight);
				wedgePath.lineTo(0, imageHeight - xi3);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(0, centerY + xi);
				wedgePath.lineTo(0, 0);
				wedgePath.lineTo(xi3, 0);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(centerX - xi, 0);
				wedgePath.lineTo(imageWidth, 0);
				wedgePath.lineTo(imageWidth, xi3);
				wedgePath.lineTo(centerX, centerY);
			}

		} else // rotation在45-90区间
		{
			// For rotation 45 to 90 the start ray meets the top edge xi right of centre; at 90,
			// tan(0) makes xi zero, straight up.
			long xi = Math.round(centerY * Math.tan(Math.toRadians(90 - rotation)));
			wedgePath.lineTo(centerX + xi, 0);

			// The end ray is still on the top edge.
			if (displayAngle <= rotation - 45) // 显示角度displayAngle <=
												// 初始旋转角度rotation - 45
			{
				long xi2 = Math.round(centerY * Math.tan(Math.toRadians(90 - rotation + displayAngle)));
				wedgePath.lineTo(centerX + xi2, 0);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(imageWidth, centerY + xi);
				wedgePath.lineTo(imageWidth, centerY + xi2);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(centerX - xi, imageHeight);
				wedgePath.lineTo(centerX - xi2, imageHeight);
				wedgePath.lineTo(centerX, centerY);
				wedgePath.lineTo(0, centerY - xi);
				wedgePath.lineTo(0, centerY - xi2);
				wedgePath.lineTo(centerX, centerY);
			}
			// 第一象限
			else if (displayAngle <= rotation) // 显示角度displayAngle <=
												// 初始旋转角度rotation
			{
				// The end ray lies on the right edge above centre, so the outline takes in the
				// top-right corner first.
				wedgePath.lineTo(imageWidth, 0);
				long xi2 = Math.round(centerX * Math.tan(Math.toRadians(rotation - displayAngle)));
				wedgePath.lineTo(imageWidth, centerY - xi2);
				wedgePath.lineTo(centerX, centerY);
				// 第二象限
				wedgePath.lineTo(imageWidth, centerY + xi);
				wedgePath.lineTo(imageWidth, imageHeight);
				wedgePath.lineTo(centerX + xi2, imageHeight);
				wedgePath.lineTo(centerX, centerY);
				// 第三象限
				wedgePath.lineTo(centerX - xi, imageHeight);
				wedgePath.lineTo(0, imageHeight);
				wedgePath.lineTo(0, centerY + xi2);
				wedgePath.lineTo(centerX, centerY);
				// 第四象限
				wedgePath.lineTo(0, centerY - xi);
				wedgePath.lineTo(0, 0);
				wedgePath.lineTo(centerX - xi2, 0);
				wedgePath.lineTo(centerX, centerY);
			} else {
				// The end ray has crossed below the horizontal on the right edge; the outline
				// still passes the top-right corner.
				wedgePath.lineTo(imageWidth, 0);
				long xi2 = Math.round(centerX * Math.tan(Math.toRadians(displayAngle - rotation)));
				wedgePath.lineTo(imageWidth, centerY + xi2);
				wedgePath.lineTo(centerX, centerY);
				// 第二象限
				wedgePath.lineTo(imageWidth, centerY + xi);
				wedgePath.lineTo(imageWidth, imageHeight);
				wedgePath.lineTo(centerX - xi2, imageHeight);
				wedgePath.lineTo(centerX, centerY);
				// 第三象限
				wedgePath.lineTo(centerX - xi, imageHeight);
				wedgePath.lineTo(0, imageHeight);
				wedgePath.lineTo(0, centerY - xi2);
				wedgePath.lineTo(centerX, centerY);
				// 第四象限
				wedgePath.lineTo(0, centerY - xi);
				wedgePath.lineTo(0, 0);
				wedgePath.lineTo(centerX + xi2, 0);
				wedgePath.lineTo(centerX, centerY);
			}
		}

		// 画背景图
		bgBitmap.drawNinePatch(canvas, x, y, width, height, ScreenMetrics.paint);

		// Top-left of the frame, placed so that its centre sits at the widget's centre.
		int frameX = x + (width >> 1) - centerX;
		int frameY = y + (height >> 1) - centerY;

		frameBitmap.drawNinePatch(canvas, frameX, frameY, imageWidth, imageHeight, ScreenMetrics.paint);

		canvas.save(); // canvas保存当前状态的（save），然后进行后续的绘制操作
		// The path is built in frame coordinates, so translating lines it up with the frame; save
		// and restore keep this translate and the clip from affecting later drawing.
		canvas.translate(frameX, frameY);

		canvas.clipPath(wedgePath); // 进度条
		wedgeBitmap.drawNinePatch(canvas, 0, 0, imageWidth, imageHeight, ScreenMetrics.paint);

		canvas.restore(); // 恢复到上次保存的状态

		// Disposal needs both full progress and ready, so a target of 100 alone does not close the
		// screen.
		if (progress >= 100 && ready) {
			dispose();
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Takes effect on the next frame; the gap to this value chooses the step size, and a value at
	 * or below current progress stops it.
	 */
	public void setTargetProgress(int i) {
		targetProgress = i;
	}

	/**
	 * The widget's action opens the game view's exit dialog.
	 */
	@Override
	public void handleAction() {
		GameView.instance.showExitDialog();
	}
}
