package com.prilano.library.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Set of different PageTransformers to use with {@link ViewPager#setPageTransformer(boolean, android.support.v4.view.ViewPager.PageTransformer)}
 */
public class PageTransformers {
	private PageTransformers() {

	}

	public static final class Alpha implements ViewPager.PageTransformer {
		public Alpha() {

		}

		@Override
		public void transformPage(View page, float position) {
			// Opacity falls from 1 at the center to 0 one page away on either side; position 0.5
			// gives 0.5.
			page.setAlpha(Math.abs(Math.abs(position) - 1.0f));
		}
	}

	public static final class Stack implements ViewPager.PageTransformer {
		private final float mScale;

		public Stack(float scale) throws IllegalArgumentException {
			// The negated comparisons also reject NaN.
			if (!(scale >= 0) || !(scale <= 1)) {
				throw new IllegalArgumentException("Argument not valid");
			}

			// Stored as the shrink amount, so a page one position to the right is drawn at the
			// given scale. For example, scale 0.8 stores 0.2.
			mScale = 1 - scale;
		}

		@Override
		public void transformPage(View page, float position) {
			// Only the current page and pages to its right are changed; pages to the left slide
			// normally.
			if (position >= 0) {
				int width = page.getWidth();
				float scaleFactor = 1 - (mScale * position);
				float factor = 1 - position;

				page.setAlpha(factor);
				page.setScaleX(scaleFactor);
				page.setScaleY(scaleFactor);

				// Cancels the pager's slide so the incoming page stays in place while it fades in
				// and grows. At position 0.5 it shifts left by half its width, with scale 0.9 and
				// alpha 0.5.
				page.setTranslationX((factor * width) - width);
			} else {
				// Cleared of what a non-negative position left on it.
				page.setAlpha(1);
				page.setScaleX(1);
				page.setScaleY(1);
				page.setTranslationX(0);
			}
		}
	}

	public static final class ZoomOut implements ViewPager.PageTransformer {
		private final float mScale;
		private final float mAlpha;

		public ZoomOut(float scale, float alpha) {
			// The negated comparisons also reject NaN.
			if (!(scale >= 0) || !(scale <= 1) || !(alpha >= 0) || !(alpha <= 1)) {
				throw new IllegalArgumentException("Arguments not valid");
			}
			mScale = scale;
			mAlpha = alpha;
		}

		@Override
		public void transformPage(View page, float position) {
			final int width = page.getWidth();
			final int height = page.getHeight();

			if (position >= -1 && position <= 1) {
				// Modify the default slide transition to shrink the page as well
				final float scaleFactor = Math.max(mScale, 1 - Math.abs(position));
				final float vertMargin = height * (1 - scaleFactor) / 2;
				final float horzMargin = width * (1 - scaleFactor) / 2;

				// Shift the page to compensate for the margins left by scaling
				if (position < 0) {
					page.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					page.setTranslationX(-horzMargin + vertMargin / 2);
				}

				page.setScaleX(scaleFactor);
				page.setScaleY(scaleFactor);

				// Maps scaleFactor from [scale, 1] onto [alpha, 1]. Scale 0.85, alpha 0.5 and
				// position 0.1 give scaleFactor 0.9 and alpha about 0.67. Scale 1 never shrinks,
				// and the page stays opaque.
				page.setAlpha((mScale == 1) ? 1 : mAlpha + (((scaleFactor - mScale) / (1 - mScale)) * (1 - mAlpha)));
			} else { // [-Infinity,-1) or (1,+Infinity]
				// This page is way off-screen.
				page.setAlpha(0f);
			}
		}
	}
}
