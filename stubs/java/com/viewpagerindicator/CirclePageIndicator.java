// Stand-in for the ViewPagerIndicator library (com.viewpagerindicator), written from the app's callers.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled. It listens to the pager and
 * keeps the pager's last scroll state for getmScrollState.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius and colours are fixed here, while the library's indicator reads them from XML
	 * attributes.
	 */
	private final float radius = 4 * getResources().getDisplayMetrics().density;
	private ViewPager viewPager;
	private int currentPage;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	public CirclePageIndicator(Context context) {
		super(context);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager view) {
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public int getmScrollState() {
		return mScrollState;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
		float step = 3 * radius, cy = getHeight() / 2f;
		float x = (getWidth() - (count - 1) * step) / 2f;
		for (int i = 0; i < count; i++, x += step) {
			paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(i == currentPage ? 0xFFFFFFFF : 0xFFBBBBBB);
			canvas.drawCircle(x, cy, radius, paint);
		}
	}

	/**
	 * Empty here, while the library's version stores the page and offset, redraws, and forwards
	 * the event to a listener set on the indicator.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
	}
}
