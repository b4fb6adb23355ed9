/*
 * Draws the scanning overlay over the camera preview: a mask around CameraManager's framing
 * rectangle, green corner brackets, a sliding scan-line bitmap, a hint string and dots for
 * candidate result points. While no result bitmap is set, each onDraw schedules a redraw of the
 * frame 10 ms later, and that drives the animation. drawResultBitmap halts that loop and
 * drawViewfinder restarts it.
 */
package com.nordenor.sign.scan.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.nordenor.sign.R;
import com.nordenor.sign.scan.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

	private static final int OPAQUE = 0xFF;
	private Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastPossibleResultPoints;
	private static float density;
	private static final int CORNER_WIDTH = 5;
	/**
	 * Corner bracket arm length, 15 dp in pixels; for example, density 3 gives 45 px.
	 */
	private int ScreenRate;
	/**
	 * 中间滑动线的最顶端位置
	 */
	private int slideTop;

	/**
	 * 中间滑动线的最底端位置
	 */
	private int slideBottom;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		// 计算dp和px比例
		density = context.getResources().getDisplayMetrics().density;
		// 将扫描框的四角（15dp）换算成像素，赋值给全局变量ScreenRate
		ScreenRate = (int) (15 * density);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	/**
	 * Set on the first draw that has a framing rectangle, so the scan-line bounds come from that
	 * rectangle and later frame changes do not move them.
	 */
	boolean isFirst;

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		// With no framing rectangle nothing is drawn and no redraw is scheduled.
		if (frame == null) {
			return;
		}
		if (!isFirst) {
			isFirst = true;
			/**
			 * 因为这里只考虑竖屏的，所以扫描线的上下限就是扫描框的大小。 这里判断是从0开始，开始从最上方滑，Y坐标为上边线
			 */
			slideTop = frame.top;
			// 扫描线滑动的下限为扫描框下边线减去50
			slideBottom = frame.bottom - 50;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 绘制扫描框外的遮罩
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four mask bands surround the frame, in resultColor while a result bitmap is shown. The
		// lower edge sits 50 px above frame.bottom, so with top 200 and bottom 700 the side bands
		// end at 651 and the bottom band starts there.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1 - 50, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1 - 50, paint);
		canvas.drawRect(0, frame.bottom + 1 - 50, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(OPAQUE);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// 画扫描框边上的角，总共8个部分
			paint.setColor(Color.GREEN);
			// Each corner is two bars, ScreenRate long and CORNER_WIDTH thick. The right-hand bars
			// reach 3 px past frame.right, and the bottom pairs are raised 50 px like the mask.
			canvas.drawRect(frame.left, frame.top, frame.left + ScreenRate, frame.top + CORNER_WIDTH, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + ScreenRate, paint);
			canvas.drawRect(frame.right + 3 - ScreenRate, frame.top, frame.right + 3, frame.top + CORNER_WIDTH, paint);
			canvas.drawRect(frame.right - CORNER_WIDTH + 3, frame.top, frame.right + 3, frame.top + ScreenRate, paint);
			canvas.drawRect(frame.left + 3, frame.bottom - CORNER_WIDTH + 3 - 50, frame.left + ScreenRate + 3, frame.bottom + 3 - 50, paint);
			canvas.drawRect(frame.left, frame.bottom - ScreenRate - 50, frame.left + CORNER_WIDTH, frame.bottom + 3 - 50, paint);
			canvas.drawRect(frame.right - ScreenRate, frame.bottom - CORNER_WIDTH + 3 - 50, frame.right + 3, frame.bottom + 3 - 50, paint);
			canvas.drawRect(frame.right - CORNER_WIDTH + 3, frame.bottom - ScreenRate - 50, frame.right + 3, frame.bottom + 3 - 50, paint);

			// 绘制中间的线,每次刷新界面，中间的线往下移动SPEEN_DISTANCE
			slideTop += SPEEN_DISTANCE;
			// The line moves SPEEN_DISTANCE (5 px) per draw and wraps to frame.top once it reaches
			// slideBottom. A 500 px tall frame takes 90 draws per sweep.
			if (slideTop >= slideBottom) {
				slideTop = frame.top;
			}

			Rect lineRect = new Rect();
			lineRect.left = frame.left;
			lineRect.right = frame.right;
			lineRect.top = slideTop;
			lineRect.bottom = slideTop + 18;
			canvas.drawBitmap(((BitmapDrawable) (getResources().getDrawable(R.drawable.qrcode_scan_line))).getBitmap(), null, lineRect, paint);

			// 画扫描框下面的字
			paint.setColor(Color.WHITE);
			// The hint is white at alpha 0x40 and 16 dp high, centred on the canvas, with its
			// baseline TEXT_PADDING_TOP dp below frame.bottom; at density 2 that is 60 px.
			paint.setTextSize(16 * density);
			paint.setAlpha(0x40);
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));
			String mess = getResources().getString(R.string.scan_text);

			float textWidth = paint.measureText(mess);
			canvas.drawText(mess, (float) ((width - textWidth) / 2), (float) (frame.bottom + (float) TEXT_PADDING_TOP * density), paint);

			// The current set is drawn opaque with radius 6 and then replaced by an empty set,
			// while the previous set is drawn at alpha 127 with radius 3. A draw with no new
			// points drops the previous set, so a point appears in at most two draws. Coordinates
			// are relative to the frame's top-left corner.
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(OPAQUE);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), MIDDLE_LINE_WIDTH, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(OPAQUE / 2);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), MIDDLE_LINE_WIDTH / 2, paint);
				}
			}

			// Request another update at the animation interval, but only
			// repaint the scanning frame, not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Draw the result bitmap instead of the live scanning display.
	 *
	 * @param barcode An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		// The next onDraw paints this bitmap over the frame and schedules no further redraw.
		resultBitmap = barcode;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	private static final int MIDDLE_LINE_WIDTH = 6;
	private static final int MIDDLE_LINE_PADDING = 5;
	private static final int SPEEN_DISTANCE = 5;
	private static final int TEXT_SIZE = 16;
	private static final int TEXT_PADDING_TOP = 30;
	private static final long ANIMATION_DELAY = 10L;
}
