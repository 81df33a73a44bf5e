/*
 * Draws a rounded button that doubles as a progress bar. Below full progress it shows an outline
 * with a gradient fill; at progress 1 it shows a solid body. The status text is centered on top,
 * and its color changes where the fill passes under it. Setters store the values and invalidate to
 * redraw. onSizeChanged must run before onDraw, because it creates the drawing rectangle and the
 * text baseline.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mtt.miniqb.utils.MidPageUtils;

/**
 * 获取安装是的文件下载的按钮，会有进度和状态描述 若要设置进度条的当前值，调用 public void
 * setProgress(float progress) 其中，progress为当前进度与最大进度的比值，取值为[0, 1] 同理，状态描述的调用为 public
 * void setStatusText(String text) 此方法除用来显示安装状态外，还用来显示下载按钮上的文字
 * 进度条为绿色，背景为白色
 *
 *
 */
public class DownloadButton extends View {
	// 以dp为单位

	private static final float TEXT_SIZE = 17;

	// 处理中的进度的当前颜色（即进度超过文字区域的颜色）
	private int progressColor;
	// 处理中的进度的背景颜色（即进度没有达到文字区域的颜色）
	private int backgroundColor;
	// 处理中的动画的圆角半径
	private float CorneRadius;
	// 处理中的文字的基线
	private float baseLine;

	// 画笔
	private Paint paint;
	// 画笔的区域
	private RectF rectF;
	// 当前进度
	private float progress;
	// 当前文字
	private String statusText;

	public DownloadButton(final Context context) {
		this(context, 0);
	}

	public DownloadButton(final Context context, int txtSize) {
		this(context, txtSize, 0);
	}

	public DownloadButton(final Context context, int txtSize, int pxCorneRadius) {
		this(context, txtSize, pxCorneRadius, null);
	}

	public DownloadButton(final Context context, int txtSize,
                          float pxCorneRadius, final AttributeSet attrs) {
		this(context, txtSize, pxCorneRadius, attrs, 0);
	}

	public DownloadButton(final Context context, int txtSize,
                          float corneRadius, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(txtSize, corneRadius);
	}

	/**
	 * @param txtSize
	 *            文字大小，单位dp
	 * @param pxCorneRadius
	 *            圆角半径，单位dp
	 */
	private void init(final int txtSize, final float pxCorneRadius) {
		// The defaults are a 6 dp corner radius and 17 dp text. A zero argument keeps the default;
		// any other value is converted from dp to px.
		progressColor = Color.rgb(7,193,96);
		backgroundColor = 0xFFFFFFFF;
		CorneRadius = MidPageUtils.dp2px(6.0F);

		int measureTxtSize = (txtSize == 0) ? MidPageUtils
				.dp2px(TEXT_SIZE) : MidPageUtils.dp2px(txtSize);

		if (pxCorneRadius != 0) {
			CorneRadius = MidPageUtils.dp2px(pxCorneRadius);
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 以下都为固定值
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(measureTxtSize);
		paint.setColor(progressColor);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rectangle is inset by one pixel on every side of the view.
		rectF = new RectF(1, 1, w - 1, h - 1);

		// 以下都为固定值
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Centers the text vertically: half the height, plus half the font's top-to-bottom span,
		// minus its descent. For example, h 100, top -40 and bottom 10 give 50 + 25 - 10 = 65.
		// Note that h / 2 is integer division.
		baseLine = h / 2 + (fontMetrics.bottom - fontMetrics.top)
				/ 2 - fontMetrics.bottom;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// 以下为同时容错
		float height = rectF.height();
		// rectF.right serves as the width, and text is centered at half of it.
		float width = rectF.right;

		if (height <= 0 || width <= 0) {
			return;
		}

		// 画背景
		paint.setShader(null);
		paint.setColor(progressColor);

		float r = CorneRadius;
		// Only an exact 1 fills the body; any lower value draws just the outline.
		if (progress == 1) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		canvas.drawRoundRect(rectF, r, r, paint);

		// 回复状态
		paint.setStyle(Paint.Style.FILL);
		// The partial fill is a horizontal gradient, clamped at both ends, with the progress
		// fraction as its first stop.
		if (progress > 0 && progress < 1) {
			LinearGradient shader = new LinearGradient(0, 0, width, 0,
					new int[] { progressColor, 0 }, new float[] { progress, 0 },
					Shader.TileMode.CLAMP);
			paint.setShader(shader);
			canvas.drawRoundRect(rectF, r, r, paint);
			// 恢复原状
			paint.setShader(null);
		}

		if (!TextUtils.isEmpty(statusText)) {

			// rectF.right temporarily holds the fill edge in pixels and is restored to the full
			// width after the text is drawn.
			rectF.right = progress * width;

			// 以下为同时容错
			float textWidth = paint.measureText(statusText);

			float txtStart = width / 2 - textWidth / 2;
			float txtEnd = width / 2 + textWidth / 2;

			// Once the fill passes the text's right end, the text takes the background color. If
			// the edge lies inside the text, p is how far along the text it sits. For example,
			// width 200 and text width 60 give a span of 70 to 130; progress 0.5 puts the edge at
			// 100, so p = 0.5. Otherwise the text keeps the progress color.
			if (rectF.right >= txtEnd) {
				paint.setColor(backgroundColor);
			} else if (rectF.right > txtStart) {
				float p = (rectF.right - txtStart) / textWidth;

				LinearGradient shader2 = new LinearGradient(txtStart, 0, txtEnd,
						0, new int[] { backgroundColor, progressColor },
						new float[] { p, 0 }, Shader.TileMode.CLAMP);
				paint.setShader(shader2);
			}

			canvas.drawText(statusText, width / 2, baseLine, paint);

			// 恢复最大值
			rectF.right = width;
		}
	}

	/**
	 * @param progress
	 *            进度值 范围[0,1]
	 */
	public void setProgress(final float progress) {
		// The value is not clamped; drawing expects it within [0, 1].
		this.progress = progress;
		invalidate();
	}

	/**
	 * @param text
	 *            状态描述，可描述下载百分比，安装百分比
	 */
	public void setStatusText(final String text) {
		statusText = text;
		invalidate();
	}

	/**
	 * @param text
	 *            状态描述，可描述下载百分比，安装百分比
	 * @param value
	 *            进度值 范围[0,1]
	 */
	public void setTextAndProgress(final String text, final float value) {
		this.progress = value;
		this.statusText = text;
		invalidate();
	}
}
