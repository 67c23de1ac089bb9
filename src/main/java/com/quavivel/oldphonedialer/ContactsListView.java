/*
 * Drives the list's flings with a MomentumAnimator instead of the ListView's own. onTouchEvent
 * feeds a VelocityTracker, and on a fast enough ACTION_UP it cancels the list's drag and calls
 * fling. fling sets the animator's bounds and starts it at the current scroll offset. flingFrame
 * then steps the animator once per animation frame and scrolls the list to match until canContinue
 * reports a rest. Offsets are computed from the first visible row, whose height is taken for every
 * row.
 */
package com.quavivel.oldphonedialer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

/**
 * Contact list whose flings run through the MomentumAnimator set by setDynamics. Enhancing, on by
 * default, lets the dynamics drive a fling; off, the plain ListView fling runs. Paging makes a
 * fling come to rest on a whole page, one list height away.
 */
public class ContactsListView extends ListView {
	// A fling is at rest below this speed (pixels per second) within this distance of its bounds.
	private static final float REST_SPEED = 20;
	private static final float REST_DISTANCE = 0.5f;
	/**
	 * Null until setDynamics; while null, onTouchEvent hands every event to ListView unchanged.
	 */
	private MomentumAnimator dynamics;
	private boolean enhancing = true;
	private boolean paging;
	/**
	 * Obtained on a gesture's first tracked event and recycled on up or cancel, so each gesture
	 * starts with fresh samples.
	 */
	private VelocityTracker velocityTracker;

	private final Runnable flingFrame = new Runnable() {
		@Override
		public void run() {
			dynamics.update(AnimationUtils.currentAnimationTimeMillis());
			// The list cannot overscroll, so it follows the position inside its scroll range
			// while the dynamics pull an overscroll back.
			float position = Math.max(0, Math.min(maxScrollOffset(), dynamics.getPosition()));
			// Scrolls by the difference from the measured offset each frame, so rounding never
			// adds up: position 412.6 with offset 400 scrolls 13.
			scrollListBy(Math.round(position) - scrollOffset());
			// canContinue returns true once the fling is slow and near its bounds; only then does
			// the frame stop reposting itself.
			if (!dynamics.canContinue(REST_SPEED, REST_DISTANCE)) {
				postOnAnimation(this);
			}
		}
	};

	public ContactsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDynamics(MomentumAnimator dynamics) {
		// Stops a fling still running on the old animator before that animator is replaced.
		removeCallbacks(flingFrame);
		this.dynamics = dynamics;
	}

	public void setEnhancing(boolean enhancing) {
		this.enhancing = enhancing;
	}

	public boolean isEnhancing() {
		return enhancing;
	}

	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	public boolean isPaging() {
		return paging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enhancing || dynamics == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			removeCallbacks(flingFrame);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			velocityTracker.computeCurrentVelocity(1000);
			// Moving the finger up scrolls further down the list.
			float velocity = -velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A slow release, or a cancel, goes to ListView as normal.
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				// The list ends its drag without a fling of its own.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				fling(velocity);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void fling(float velocity) {
		int offset = scrollOffset();
		float minBound = 0;
		float maxBound = maxScrollOffset();
		if (paging && getHeight() > 0) {
			// Both bounds on the next page in the fling's direction, so the spring stops it there.
			float page = (float) offset / getHeight();
			// With height 400 and offset 450, page 1.125 becomes 2 (800) for a fling down the list
			// and 1 (400) for one up it, then the result is clamped to the scroll range.
			page = velocity > 0 ? (float) Math.floor(page) + 1 : (float) Math.ceil(page) - 1;
			minBound = maxBound = Math.max(0, Math.min(maxBound, page * getHeight()));
		}
		dynamics.setMinBound(minBound);
		dynamics.setMaxBound(maxBound);
		dynamics.start(offset, velocity, AnimationUtils.currentAnimationTimeMillis());
		postOnAnimation(flingFrame);
	}

	private int rowHeight() {
		View first = getChildAt(0);
		return first == null ? 0 : first.getHeight() + getDividerHeight();
	}

	private int scrollOffset() {
		View first = getChildAt(0);
		return first == null ? 0 : getFirstVisiblePosition() * rowHeight() - first.getTop();
	}

	private int maxScrollOffset() {
		return Math.max(0, getCount() * rowHeight() - getDividerHeight() - getHeight());
	}
}
