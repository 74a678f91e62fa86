/*
 * Draws a row of page indicators, one per page up to mTotal, across or down the view as ovals,
 * rectangles or up-pointing triangles, and paints the one at mActivePosition again in its own
 * colours. Settings come from XML attributes in the two-argument constructor or from setters, each
 * of which checks its input and calls invalidate so onDraw runs again. onDraw picks a length per
 * indicator, either a fixed width or one fitted to the view, and hands off by shape. Each draw
 * method centres the row using a total length that grows when the active indicator is longer, and
 * paints an outer shape enlarged by half the gap beneath the inner one. PropertiesInfo holds the
 * size, gap and two colours for normal and for active indicators, and rejects bad values when
 * built.
 */
package com.prilano.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilano.library.R;

/**
 * Helps to display custom pagination indicators.
 * This extends a {@link View} so all View's XML attributes can be applied to this as well (ie. margins, padding etc.)
 */
public class PageIndicators extends View {
	/**
	 * setOrientation accepts only these two values, while the XML constructor stores whatever
	 * integer it reads.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * A width of SIZE_AUTO, or any width not above zero, makes the draw code fit indicators to the
	 * view length.
	 */
	public static final int SIZE_AUTO = 0;

	/**
	 * Shape codes matched in onDraw; any other value draws nothing.
	 */
	public static final int SHAPE_OVAL = 10;
	public static final int SHAPE_RECTANGLE = 11;
	public static final int SHAPE_TRIANGLE = 12;

	public static final int DEFAULT_ORIENTATION = HORIZONTAL;
	public static final int DEFAULT_GAP_BETWEEN = 20;
	public static final int DEFAULT_SHAPE = SHAPE_OVAL;
	public static final int DEFAULT_TOTAL = 1;
	public static final int DEFAULT_GAP = 2;
	public static final int DEFAULT_SIZE = 24;
	/**
	 * Colours are ARGB ints handed straight to Paint.setColor.
	 */
	public static final int DEFAULT_OUTER_COLOR = 0xFF666666;
	public static final int DEFAULT_INNER_COLOR = 0xFF666666;
	/**
	 * Means no indicator is active, since no loop index in the draw methods equals -1.
	 */
	public static final int DEFAULT_ACTIVE_POSITION = -1;
	public static final int DEFAULT_ACTIVE_GAP = 2;
	public static final int DEFAULT_ACTIVE_SIZE = 26;
	public static final int DEFAULT_ACTIVE_OUTER_COLOR = 0xFFFFFFFF;
	public static final int DEFAULT_ACTIVE_INNER_COLOR = 0xFFFFFFFF;

	private int mOrientation = DEFAULT_ORIENTATION;
	private int mGapBetween;
	private int mShape;
	private int mTotal;

	private int mActivePosition;
	private PropertiesInfo mProperties;
	private PropertiesInfo mActiveProperties;

	public PageIndicators(Context context) {
		super(context);
		this.mOrientation = DEFAULT_ORIENTATION;
		this.mGapBetween = DEFAULT_GAP_BETWEEN;
		this.mShape = DEFAULT_SHAPE;
		this.mTotal = DEFAULT_TOTAL;
		this.mActivePosition = DEFAULT_ACTIVE_POSITION;
		// Width SIZE_AUTO lets the indicators fill the view, while the heights come from the size
		// defaults.
		this.mProperties = new PropertiesInfo(SIZE_AUTO, DEFAULT_SIZE, DEFAULT_GAP, DEFAULT_INNER_COLOR, DEFAULT_OUTER_COLOR);
		this.mActiveProperties = new PropertiesInfo(SIZE_AUTO, DEFAULT_ACTIVE_SIZE, DEFAULT_ACTIVE_GAP, DEFAULT_ACTIVE_INNER_COLOR, DEFAULT_ACTIVE_OUTER_COLOR);
	}

	public PageIndicators(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Every attribute is read with getInt, so sizes and gaps are raw pixel counts drawn
		// without density scaling.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PageIndicators);
		this.mOrientation = ta.getInt(R.styleable.PageIndicators_pageIndicators_orientation, DEFAULT_ORIENTATION);
		this.mGapBetween = ta.getInt(R.styleable.PageIndicators_pageIndicators_gapBetween, DEFAULT_GAP_BETWEEN);
		this.mShape = ta.getInt(R.styleable.PageIndicators_pageIndicators_shape, DEFAULT_SHAPE);
		this.mTotal = ta.getInt(R.styleable.PageIndicators_pageIndicators_total, DEFAULT_TOTAL);
		// Kept at least 1 because onDraw and drawRectangulars divide by mTotal.
		if (this.mTotal < 1) {
			this.mTotal = 1;
		}
		this.mActivePosition = ta.getInt(R.styleable.PageIndicators_pageIndicators_activePosition, DEFAULT_ACTIVE_POSITION);
		// The valid range is -1 through mTotal - 1, so this check must come after mTotal is
		// settled.
		if (this.mActivePosition < -1 || this.mActivePosition > this.mTotal - 1) {
			this.mActivePosition = DEFAULT_ACTIVE_POSITION;
		}

		// PropertiesInfo checks its arguments, so an odd or negative gap, or a width or height
		// below -1 in XML, throws IllegalArgumentException while the view is inflated.
		this.mProperties = new PropertiesInfo(
				ta.getInt(R.styleable.PageIndicators_pageIndicators_width, DEFAULT_SIZE),
				ta.getInt(R.styleable.PageIndicators_pageIndicators_height, DEFAULT_SIZE),
				ta.getInt(R.styleable.PageIndicators_pageIndicators_gap, DEFAULT_GAP),
				ta.getInt(R.styleable.PageIndicators_pageIndicators_innerColor, DEFAULT_INNER_COLOR),
				ta.getInt(R.styleable.PageIndicators_pageIndicators_outerColor, DEFAULT_OUTER_COLOR));
		this.mActiveProperties = new PropertiesInfo(
				ta.getInt(R.styleable.PageIndicators_pageIndicators_activeWidth, DEFAULT_ACTIVE_SIZE),
				ta.getInt(R.styleable.PageIndicators_pageIndicators_activeHeight, DEFAULT_ACTIVE_SIZE),
				ta.getInt(R.styleable.PageIndicators_pageIndicators_activeGap, DEFAULT_ACTIVE_GAP),
				ta.getInt(R.styleable.PageIndicators_pageIndicators_activeInnerColor, DEFAULT_ACTIVE_INNER_COLOR),
				ta.getInt(R.styleable.PageIndicators_pageIndicators_activeOuterColor, DEFAULT_ACTIVE_OUTER_COLOR));

		// The TypedArray must be recycled once read, and no attribute may be read after this.
		ta.recycle();
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setOrientation(int orientation) {
		if (orientation == HORIZONTAL || orientation == VERTICAL) {
			this.mOrientation = orientation;
			invalidate();
		}
	}

	public int getShape() {
		return mShape;
	}

	public void setShape(int shape) {
		if (shape == SHAPE_OVAL || shape == SHAPE_RECTANGLE || shape == SHAPE_TRIANGLE) {
			this.mShape = shape;
			invalidate();
		}
	}

	public int getTotal() {
		return mTotal;
	}

	/**
	 * mActivePosition is not rechecked here, so one at or past the new total matches no loop index
	 * and nothing is drawn as active until setActivePosition runs again.
	 */
	public void setTotal(int total) {
		if (total > 0) {
			this.mTotal = total;
			invalidate();
		}
	}

	public int getActivePosition() {
		return mActivePosition;
	}

	public void setActivePosition(int position) {
		// Any position outside 0 to mTotal - 1 becomes -1, clearing the active indicator; the
		// redraw happens even when the value is unchanged.
		this.mActivePosition = (position > -1 && position < mTotal) ? position : DEFAULT_ACTIVE_POSITION;
		invalidate();
	}

	public int getGapBetween() {
		return mGapBetween;
	}

	public void setGapBetween(int gapBetween) {
		// Negative gaps are ignored, and an unchanged gap skips the redraw.
		if (gapBetween > -1 && this.mGapBetween != gapBetween) {
			this.mGapBetween = gapBetween;
			invalidate();
		}
	}

	public PropertiesInfo getProperties() {
		return mProperties;
	}

	public void setProperties(PropertiesInfo properties) {
		// equals compares all five fields, so an equal but distinct object is not stored and
		// triggers no redraw.
		if (properties != null && !this.mProperties.equals(properties)) {
			this.mProperties = properties;
			invalidate();
		}
	}

	public PropertiesInfo getActiveProperties() {
		return mActiveProperties;
	}

	public void setActiveProperties(PropertiesInfo activeProperties) {
		if (activeProperties != null && !this.mActiveProperties.equals(activeProperties)) {
			this.mActiveProperties = activeProperties;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Auto width as in drawRectangulars.
		final int autoSize = getWidth() / mTotal - (mTotal - 1) * mGapBetween / mTotal;
		// With a 300 px wide view, 3 indicators and a gap of 20, autoSize is 100 - 40 / 3 = 100 -
		// 13 = 87 in integer arithmetic; a width of 0 or -1 falls back to it.
		final int size = (this.mProperties.width > 0) ? this.mProperties.width : autoSize;
		final int activeSize = (this.mActiveProperties.width > 0) ? this.mActiveProperties.width : autoSize;

		// There is no default branch, so a shape value from XML outside the three constants leaves
		// the view blank.
		switch (mShape) {
			case SHAPE_OVAL:
				drawOvals(canvas, getWidth(), getHeight(), size, activeSize);
				break;
			case SHAPE_RECTANGLE:
				// Takes no sizes because it works out the auto width along the row's own axis,
				// which is the view height when vertical.
				drawRectangulars(canvas);
				break;
			case SHAPE_TRIANGLE:
				drawTriangles(canvas, getWidth(), getHeight(), size, activeSize);
				break;
		}
	}

	/**
	 * Each indicator is a triangle pointing up in the cell that drawOvals gives its oval: an outer
	 * triangle grown by half the gap, with the inner triangle painted over it.
	 */
	private void drawTriangles(Canvas canvas, int width, int height, int size, int activeSize) {
		final Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
		inner.setColor(this.mProperties.innerColor);

		final Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
		outer.setColor(this.mProperties.outerColor);

		final Paint activeInner = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeInner.setColor(this.mActiveProperties.innerColor);

		final Paint activeOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeOuter.setColor(this.mActiveProperties.outerColor);

		// The outer shape is enlarged by these halves on each side, so the visible rim is half the
		// configured gap; PropertiesInfo keeps gaps even, so the division is exact.
		final int halfGap = this.mProperties.gap / 2;
		final int activeHalfGap = this.mActiveProperties.gap / 2;

		// The row is every indicator plus the gaps between them, plus the active one's extra
		// length when it is longer: 3 of size 24, gap 20 and active 26 give 72 + 40 = 112, then
		// 112 - 24 + 26 = 114.
		int totalSize = (mTotal * size) + (mGapBetween * (mTotal - 1));
		if (mActivePosition > -1 && activeSize > size) {
			totalSize = totalSize - size + activeSize;
		}

		// Starts half the row length back from the middle of the view along the row's axis.
		float localStart = (mOrientation == HORIZONTAL) ? width / 2 - totalSize / 2 : height / 2 - totalSize / 2;
		for (int i = 0; i < mTotal; i++) {
			// Horizontal cells span the full view height; vertical cells span the full width and
			// are activeSize tall, yet still advance by size + mGapBetween.
			final RectF cell = (mOrientation == HORIZONTAL) ? new RectF(localStart, 0, localStart + size, height) : new RectF(0, localStart, width, localStart + activeSize);
			// The outer triangle is drawn first so the inner one covers all but the enlarged rim.
			canvas.drawPath(triangle(cell, halfGap), outer);
			canvas.drawPath(triangle(cell, 0), inner);

			// The active indicator is painted again over the same cell in active colours with an
			// activeHalfGap rim; its sizes only affect the centring above.
			if (i == mActivePosition) {
				canvas.drawPath(triangle(cell, activeHalfGap), activeOuter);
				canvas.drawPath(triangle(cell, 0), activeInner);
			}
			localStart += size + mGapBetween;
		}
	}

	/**
	 * A triangle pointing up in the cell grown by grow on every side.
	 */
	private static Path triangle(RectF cell, float grow) {
		final Path path = new Path();
		// Vertices are bottom-left, top-centre and bottom-right, each pushed out by grow, so grow
		// 0 gives the triangle that fits the cell.
		path.moveTo(cell.left - grow, cell.bottom + grow);
		path.lineTo(cell.centerX(), cell.top - grow);
		path.lineTo(cell.right + grow, cell.bottom + grow);
		path.close();
		return path;
	}

	private void drawRectangulars(Canvas canvas) {
		final Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
		inner.setColor(this.mProperties.innerColor);

		final Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
		outer.setColor(this.mProperties.outerColor);

		final Paint activeInner = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeInner.setColor(this.mActiveProperties.innerColor);

		final Paint activeOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeOuter.setColor(this.mActiveProperties.outerColor);

		final int halfGap = this.mProperties.gap / 2;
		final int activeHalfGap = this.mActiveProperties.gap / 2;

		// A vertical row is the horizontal one with x and y traded: width (and the auto width) runs
		// down the view, and height across it.
		final int width = (mOrientation == VERTICAL) ? getHeight() : getWidth();
		final int height = (mOrientation == VERTICAL) ? getWidth() : getHeight();

		int size, activeSize;

		// Any orientation other than the two constants, which XML can supply, skips drawing
		// entirely.
		if (mOrientation == HORIZONTAL || mOrientation == VERTICAL) {
			// Restored at the end so the x and y swap below does not carry over to later drawing
			// on this canvas.
			final int saved = canvas.save();
			if (mOrientation == VERTICAL) {
				final Matrix trade = new Matrix();
				// A row-major 3x3 matrix that maps (x, y) to (y, x), so the horizontal layout
				// below is drawn down the view.
				trade.setValues(new float[] {0, 1, 0, 1, 0, 0, 0, 0, 1});
				canvas.concat(trade);
			}
			// Uses the same auto formula as onDraw, but over the swapped width, so a vertical row
			// fits the view height.
			size = (this.mProperties.width > 0) ? this.mProperties.width : (width / mTotal - (mTotal - 1) * mGapBetween / mTotal);
			final int heightLocal = this.mProperties.height;

			activeSize = (this.mActiveProperties.width > 0) ? this.mActiveProperties.width : (width / mTotal - (mTotal - 1) * mGapBetween / mTotal);
			final int activeHeightLocal = this.mActiveProperties.height;

			int totalSize = (mTotal * size + mGapBetween * (mTotal - 1));
			if (mActivePosition > -1 && activeSize > size) {
				totalSize = totalSize - size + activeSize;
			}

			// Shifted by the larger of halfGap and activeHalfGap, so the first outer rectangle
			// starts no earlier than the centred row start.
			float localStart = width / 2 - totalSize / 2 + ((this.mProperties.gap > 0 && this.mProperties.gap >= this.mActiveProperties.gap) ? halfGap : activeHalfGap);
			// Height is never automatic: the normal height is centred across the row, and the
			// active rectangle is centred on the same line.
			final float localTop = height / 2 - heightLocal / 2;

			for (int i = 0; i < mTotal; i++) {
				canvas.drawRect(new RectF(localStart - halfGap, localTop - halfGap, localStart + size + halfGap, localTop + heightLocal + halfGap), outer);
				canvas.drawRect(new RectF(localStart, localTop, localStart + size, localTop + heightLocal), inner);

				if (i == mActivePosition) {
					// Both differences are halved in integer arithmetic. With 24x24 normal and
					// 26x26 active cells and an active gap of 2, each offset is 1, the active
					// inner rectangle spans localStart - 1 to localStart + 25, and its outer
					// rectangle adds 1 on each side.
					final float vertical = Math.abs(activeSize - size) / 2;
					final float horizontal = Math.abs(activeHeightLocal - heightLocal) / 2;
					// The four branches decide whether those offsets grow or shrink the normal
					// cell to the active rectangle, centred on it. This depends on whether it is
					// larger or smaller than the normal cell in each direction.
					if (activeSize >= size) {
						if (activeHeightLocal >= heightLocal) {
							canvas.drawRect(new RectF(localStart - vertical - activeHalfGap, localTop - activeHalfGap - horizontal, localStart + size + vertical + activeHalfGap, localTop + heightLocal + activeHalfGap + horizontal), activeOuter);
							canvas.drawRect(new RectF(localStart - vertical, localTop - horizontal, localStart + size + vertical, localTop + heightLocal + horizontal), activeInner);
						} else {
							canvas.drawRect(new RectF(localStart - vertical - activeHalfGap, localTop - activeHalfGap + horizontal, localStart + size + activeHalfGap + vertical, localTop + heightLocal + activeHalfGap - horizontal), activeOuter);
							canvas.drawRect(new RectF(localStart - vertical, localTop + horizontal, localStart + size + vertical, localTop + heightLocal - horizontal), activeInner);
						}
					} else {
						if (activeHeightLocal >= heightLocal) {
							canvas.drawRect(new RectF(localStart + vertical - activeHalfGap, localTop - activeHalfGap - horizontal, localStart + size + activeHalfGap - vertical, localTop + heightLocal + activeHalfGap + horizontal), activeOuter);
							canvas.drawRect(new RectF(localStart + vertical, localTop - horizontal, localStart + size - vertical, localTop + heightLocal + horizontal), activeInner);
						} else {
							canvas.drawRect(new RectF(localStart + vertical - activeHalfGap, localTop + horizontal - activeHalfGap, localStart + size + activeHalfGap - vertical, localTop + heightLocal + activeHalfGap - horizontal), activeOuter);
							canvas.drawRect(new RectF(localStart + vertical, localTop + horizontal, localStart + size - vertical, localTop + heightLocal - horizontal), activeInner);
						}
					}
				}
				// The step uses the normal size, so a larger active rectangle reaches into the
				// gaps instead of pushing its neighbours aside.
				localStart += size + mGapBetween;
			}
			// Undoes the concat above, along with anything else saved since that save call.
			canvas.restoreToCount(saved);
		}
	}

	private void drawOvals(Canvas canvas, int width, int height, int size, int activeSize) {
		final Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
		inner.setColor(this.mProperties.innerColor);

		final Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
		outer.setColor(this.mProperties.outerColor);

		final Paint activeInner = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeInner.setColor(this.mActiveProperties.innerColor);

		final Paint activeOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeOuter.setColor(this.mActiveProperties.outerColor);

		final int halfGap = this.mProperties.gap / 2;
		final int activeHalfGap = this.mActiveProperties.gap / 2;

		// The same row length as drawTriangles, so ovals and triangles centre alike.
		int totalSize = (mTotal * size) + (mGapBetween * (mTotal - 1));
		if (mActivePosition > -1 && activeSize > size) {
			totalSize = totalSize - size + activeSize;
		}

		switch (mOrientation) {
			case HORIZONTAL: // center horizontally
				// Both halvings happen in int before the result becomes a float, so an odd length
				// drops half a pixel.
				float localStart = width / 2 - totalSize / 2;

				for (int i = 0; i < mTotal; i++) {
					// The cell spans the full view height, so the outer oval reaches halfGap past
					// the top and bottom edges.
					canvas.drawOval(new RectF(localStart - halfGap, 0 - halfGap, localStart + size + halfGap, height + halfGap), outer);
					canvas.drawOval(new RectF(localStart, 0, localStart + size, height), inner);

					// The active oval is repainted over the normal cell with its own rim and
					// colours; activeSize changes only the centring here.
					if (i == mActivePosition) {
						canvas.drawOval(new RectF(localStart - activeHalfGap, 0 - activeHalfGap, localStart + size + activeHalfGap, height + activeHalfGap), activeOuter);
						canvas.drawOval(new RectF(localStart, 0, localStart + size, height), activeInner);
					}
					localStart += size + mGapBetween;
				}
				break;
			case VERTICAL:
				float localTop = height / 2 - totalSize / 2;

				for (int i = 0; i < mTotal; i++) {
					// Vertical cells are activeSize tall but advance by size + mGapBetween, as
					// drawTriangles does.
					canvas.drawOval(new RectF(0 - halfGap, localTop - halfGap, width + halfGap, localTop + activeSize + halfGap), outer);
					canvas.drawOval(new RectF(0, localTop, width, localTop + activeSize), inner);

					if (i == mActivePosition) {
						canvas.drawOval(new RectF(0 - activeHalfGap, localTop - activeHalfGap, width + activeHalfGap, localTop + activeSize + activeHalfGap), activeOuter);
						canvas.drawOval(new RectF(0, localTop, width, localTop + activeSize), activeInner);
					}
					localTop += size + mGapBetween;
				}
				break;
		}
	}

	/**
	 * Bundles one indicator style with final fields; the view keeps one for normal and one for
	 * active indicators and replaces a whole object through the setters.
	 */
	public static class PropertiesInfo {
		public final int width;
		public final int height;
		public final int gap;
		public final int innerColor;
		public final int outerColor;

		public PropertiesInfo(int width, int height, int gap, int innerColor, int outerColor) {
			// Width and height must be at least -1, and the gap must be 0 or a positive even
			// number, so gap 3 or -2 throws while gap 4 gives a 2 px rim.
			if (width <= -2 || height <= -2 || gap != 0 && (gap <= 0 || gap % 2 != 0)) {
				throw new IllegalArgumentException("Provided arguments are wrong");
			}
			this.width = width;
			this.height = height;
			this.gap = gap;
			this.innerColor = innerColor;
			this.outerColor = outerColor;
		}

		@Override
		public boolean equals(Object o) {
			// Two styles are equal when all five fields match, which the setters use to skip
			// needless redraws.
			if (o == null || !(o instanceof PropertiesInfo)) {
				return false;
			}

			PropertiesInfo info = (PropertiesInfo) o;
			if (this.width == info.width && this.height == info.height && this.gap == info.gap && this.innerColor == info.innerColor && this.outerColor == info.outerColor) {
				return true;
			}
			return false;
		}
	}
}
