package com.jalbelor.lovetoothpad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The header is always exactly one
 * list row (with no height at rest), so data rows start at position 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Callbacks for a pull-down refresh and a load-more request. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The header must be pulled this far past its full height (ratio) before a release refreshes. */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeader;
	private View mHeaderContent;
	private TextView mHintView, mTimeView, mFooterView;
	private ImageView mArrow;
	private ProgressBar mProgress;
	private int mFullHeight;
	private float mLastY = -1;
	private boolean mRefreshEnable = true, mLoadEnable = true;
	private boolean mRefreshing, mLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.BOTTOM);
		mHeaderContent = inflater.inflate(R.layout.xlistview_header, mHeader, false);
		mFullHeight = mHeaderContent.getLayoutParams().height;
		mHeader.addView(mHeaderContent);
		mHeaderContent.setVisibility(View.GONE);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHintView = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
		mTimeView = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_time);
		mArrow = (ImageView) mHeaderContent.findViewById(R.id.xlistview_header_arrow);
		mProgress = (ProgressBar) mHeaderContent.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(mHeader, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterView = (TextView) inflater.inflate(R.layout.xlistview_footer, footer, false);
		footer.addView(mFooterView);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Disabling also ends a running refresh display; the (empty) header row stays in place. */
	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		if (!enable) {
			stopRefresh();
			setHeaderHeight(0);
		}
	}

	/** Shows or hides the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mLoading = false;
		mFooterView.setText("加载更多");
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mTimeView.setText(time);
	}

	/** Shows the refreshing header and calls onRefresh, as if the user had pulled. */
	public void forcRefresh() {
		startRefresh();
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterView.setText("加载更多");
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mFullHeight);
		setSelection(0);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mLoadEnable && !mLoading && !mRefreshing) {
			mLoading = true;
			mFooterView.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	/** Sets the visible header height and the matching arrow, spinner and hint state. */
	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
		// ListView measures a row of height 0 at its natural height: an empty header has none.
		mHeaderContent.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
		boolean ready = lp.height >= mFullHeight * PULL_RATIO;
		mArrow.setVisibility(mRefreshing ? View.INVISIBLE : View.VISIBLE);
		mArrow.setRotation(ready ? 180 : 0);
		mProgress.setVisibility(mRefreshing ? View.VISIBLE : View.INVISIBLE);
		mHintView.setText(mRefreshing ? "正在刷新" : ready ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = mLastY < 0 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || height > 0)) {
				// Half of the finger movement goes to the header, like a rubber band.
				setHeaderHeight(height + (int) (dy / 2));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
				if (mRefreshEnable && ev.getAction() == MotionEvent.ACTION_UP
						&& mHeader.getLayoutParams().height >= mFullHeight * PULL_RATIO) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
				// The pull ends here: the row under the finger is not clicked.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that comes to rest with the footer in view asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
