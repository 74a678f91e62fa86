/*
 * Robolectric tests for Pages (a pager with back and next buttons and an indicator row), for
 * PageIndicators, and for the page transformers. A Pages is built either by hand, copying what
 * inflation does, or from the library's example layout. The drawing tests use native graphics so
 * that pixels can be read back from a bitmap. Each drawing check samples colours at points worked
 * out from the indicator sizes and gaps given in the comments.
 */
package com.prilano.library.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilano.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A minimal adapter with count blank views, where each view is also the key object for its
     * page.
     */
    private static PagerAdapter pages(final int count) {
        return new PagerAdapter() {
            @Override public int getCount() { return count; }
            @Override public boolean isViewFromObject(View view, Object o) { return view == o; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                final View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object o) { container.removeView((View) o); }
        };
    }

    /** What the inflater does with a Pages tag and its four children. */
    private Pages inflatePages() {
        final Pages pages = new Pages(activity, Robolectric.buildAttributeSet().build());
        final ExtendedViewPager content = new ExtendedViewPager(activity, Robolectric.buildAttributeSet().build());
        content.setId(R.id.pages_content);
        final LinearLayout indicators = new LinearLayout(activity);
        indicators.setId(R.id.pages_indicators);
        final ImageView back = new ImageView(activity);
        back.setId(R.id.pages_back);
        final ImageView next = new ImageView(activity);
        next.setId(R.id.pages_next);
        // Only the content gets a fixed size, 300 x 400, so the swipes from x 250 to x 30 land
        // inside it.
        pages.addView(content, 300, 400);
        pages.addView(indicators);
        pages.addView(back);
        pages.addView(next);
        // Called by hand because the children are added after construction. It has to run after
        // they are added, so that Pages can find them by these ids.
        pages.onFinishInflate();
        activity.setContentView(pages);
        shadowOf(Looper.getMainLooper()).idle();
        return pages;
    }

    /** The library example's layout: a Pages, then PageIndicators. */
    private ViewGroup inflateExample() {
        // Inflated with no parent, so the root's own layout parameters from XML are not applied.
        return (ViewGroup) activity.getLayoutInflater().inflate(
                activity.getResources().getIdentifier("pages_example", "layout", activity.getPackageName()), null);
    }

    /** Three indicators, the second active, drawn 300 x 60. */
    private static Bitmap drawn(PageIndicators indicators) {
        indicators.setTotal(3);
        indicators.setActivePosition(1);
        indicators.layout(0, 0, 300, 60);
        final Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        indicators.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void swipeLeft(View view) {
        // Drags from x 250 to x 30 in 20 px steps, 20 ms apart, and lifts at 240 ms. The 220 px
        // drag across a 300 px page is expected to move the pager to the next page.
        final long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int x = 230; x >= 30; x -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + (250 - x), MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 30, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesStepWithButtonsAndSwipesOnlyWhenEnabled() {
        final Pages pages = inflatePages();
        pages.setAdapter(pages(1));
        // A single page hides both buttons and leaves the indicator row empty.
        assertEquals(View.GONE, pages.getBack().getVisibility());
        assertEquals(View.GONE, pages.getNext().getVisibility());
        assertEquals(0, pages.getIndicators().getChildCount());

        // The adapter is set on the content directly, and the buttons then step through its 3
        // pages one at a time.
        pages.getContent().setAdapter(pages(3));
        pages.getNext().performClick();
        assertEquals(1, pages.getContent().getCurrentItem());
        pages.getBack().performClick();
        assertEquals(0, pages.getContent().getCurrentItem());

        // With scrolling turned off, the same swipe stays on page 0; turned back on, it reaches
        // page 1.
        pages.setScrollingEnabled(false);
        swipeLeft(pages.getContent());
        assertEquals(0, pages.getContent().getCurrentItem());
        pages.setScrollingEnabled(true);
        swipeLeft(pages.getContent());
        assertEquals(1, pages.getContent().getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageIndicatorsDrawTheActivePage() {
        // both constructors take the defaults
        new PageIndicators(activity, Robolectric.buildAttributeSet().build());
        final PageIndicators indicators = new PageIndicators(activity);
        indicators.setShape(PageIndicators.SHAPE_RECTANGLE);
        final Bitmap bitmap = drawn(indicators);
        // three 87 px cells 20 px apart, centred
        assertEquals(PageIndicators.DEFAULT_INNER_COLOR, bitmap.getPixel(44, 20));
        assertEquals(PageIndicators.DEFAULT_ACTIVE_INNER_COLOR, bitmap.getPixel(151, 20));
        assertEquals(PageIndicators.DEFAULT_INNER_COLOR, bitmap.getPixel(258, 20));
        assertEquals(0, bitmap.getPixel(100, 20));

        // vertical: the same row down a view 60 wide and 300 tall
        indicators.setOrientation(PageIndicators.VERTICAL);
        indicators.layout(0, 0, 60, 300);
        final Bitmap vertical = Bitmap.createBitmap(60, 300, Bitmap.Config.ARGB_8888);
        indicators.draw(new Canvas(vertical));
        assertEquals(PageIndicators.DEFAULT_INNER_COLOR, vertical.getPixel(20, 44));
        assertEquals(PageIndicators.DEFAULT_ACTIVE_INNER_COLOR, vertical.getPixel(20, 151));
        assertEquals(0, vertical.getPixel(20, 100));

        // a larger active cell, 60 x 30 over 40 x 20 cells from x 60, 120 and 180, y 20: centred
        // on its cell, x 110 to 170 and y 15 to 45
        indicators.setOrientation(PageIndicators.HORIZONTAL);
        // The third value is 0, so no border shows and the whole cell takes its inner colour.
        indicators.setProperties(new PageIndicators.PropertiesInfo(40, 20, 0, 0xFF888888, 0xFF000088));
        indicators.setActiveProperties(new PageIndicators.PropertiesInfo(60, 30, 0, 0xFFFF0000, 0xFF00AA00));
        final Bitmap larger = drawn(indicators);
        // Points near opposite corners of the enlarged active cell are red. x 175 is to its right
        // and y 50 is below it, so both are transparent.
        assertEquals(0xFFFF0000, larger.getPixel(112, 43));
        assertEquals(0xFFFF0000, larger.getPixel(167, 17));
        assertEquals(0, larger.getPixel(175, 30));
        assertEquals(0, larger.getPixel(140, 50));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageIndicatorsDrawOvalsByDefault() {
        // Ovals are the default shape. The samples sit near the cell centres, and (2, 2) lies
        // outside the curve of the first oval.
        final Bitmap bitmap = drawn(new PageIndicators(activity));
        // three 87 px ovals the full height, 20 px apart, centred
        assertEquals(PageIndicators.DEFAULT_INNER_COLOR, bitmap.getPixel(43, 20));
        assertEquals(PageIndicators.DEFAULT_ACTIVE_INNER_COLOR, bitmap.getPixel(150, 20));
        assertEquals(0, bitmap.getPixel(2, 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageIndicatorsDrawTrianglesAndBordersInTheirColours() {
        final PageIndicators indicators = new PageIndicators(activity);
        indicators.setProperties(new PageIndicators.PropertiesInfo(40, 24, 8, 0xFF888888, 0xFF000088));
        indicators.setActiveProperties(new PageIndicators.PropertiesInfo(40, 24, 8, 0xFFFF0000, 0xFF00AA00));
        // 40 px cells from x 70, 130 and 190, the full height, with a border of 4 px
        Bitmap bitmap = drawn(indicators);
        // x 90 and 150 are cell centres, so they show the inner colours. x 67 and 127 lie 3 px
        // left of the cell edges at 70 and 130, within the border, so they show the outer colours.
        assertEquals(0xFF888888, bitmap.getPixel(90, 30));
        assertEquals(0xFF000088, bitmap.getPixel(67, 30));
        assertEquals(0xFFFF0000, bitmap.getPixel(150, 30));
        assertEquals(0xFF00AA00, bitmap.getPixel(127, 30));

        // triangles pointing up, their border along the sides
        indicators.setShape(PageIndicators.SHAPE_TRIANGLE);
        bitmap = drawn(indicators);
        // At y 45 the middle of each triangle is filled. At y 50, x 72 and 132 lie on the left
        // sides' border, and (75, 10) is beside the narrow top, outside the shape.
        assertEquals(0xFF888888, bitmap.getPixel(90, 45));
        assertEquals(0xFF000088, bitmap.getPixel(72, 50));
        assertEquals(0xFFFF0000, bitmap.getPixel(150, 45));
        assertEquals(0xFF00AA00, bitmap.getPixel(132, 50));
        assertEquals(0, bitmap.getPixel(75, 10));
    }

    @Test
    public void pagesTakeTheirIndicatorsFromXml() {
        final Pages pages = (Pages) inflateExample().getChildAt(0);
        // no pages hide the indicators, until pages come
        pages.setAdapter(pages(0));
        assertEquals(View.GONE, pages.getIndicators().getVisibility());
        pages.setAdapter(pages(3));
        assertEquals(View.VISIBLE, pages.getIndicators().getVisibility());
        assertEquals(3, pages.getIndicators().getChildCount());
        // The first indicator stands for the active page and is opaque white. The others are white
        // with alpha 0x33.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) ((ImageView) pages.getIndicators().getChildAt(0)).getDrawable()).getColor());
        assertEquals(0x33FFFFFF, ((ColorDrawable) ((ImageView) pages.getIndicators().getChildAt(1)).getDrawable()).getColor());
    }

    @Test
    public void pageIndicatorsTakeTheirAttributesFromXml() {
        final PageIndicators indicators = (PageIndicators) inflateExample().getChildAt(1);
        assertEquals(3, indicators.getTotal());
        assertEquals(0, indicators.getActivePosition());
        assertEquals(PageIndicators.SHAPE_RECTANGLE, indicators.getShape());
        assertEquals(0xFFB0BEC5, indicators.getProperties().innerColor);
        assertEquals(0xFF000000, indicators.getProperties().outerColor);
        assertEquals(0xFFC8102E, indicators.getActiveProperties().innerColor);
        assertEquals(0xFFFFFFFF, indicators.getActiveProperties().outerColor);
    }

    @Test
    public void pageTransformersFadeAndScale() {
        final View page = new View(activity);
        page.layout(0, 0, 200, 100);
        new PageTransformers.Alpha().transformPage(page, -0.25f);
        assertEquals(0.75f, page.getAlpha(), 1e-6);
        new PageTransformers.Stack(0.8f).transformPage(page, 0.5f);
        assertEquals(0.9f, page.getScaleX(), 1e-6);
        assertEquals(-100f, page.getTranslationX(), 1e-6);
        new PageTransformers.ZoomOut(0.85f, 0.5f).transformPage(page, 1.5f);
        assertEquals(0f, page.getAlpha(), 1e-6);
    }
}
