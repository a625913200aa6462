/*
 * Each touch event is fed to one GestureDetector. Its fling callback measures the movement from
 * the first event to the last and calls at most one of the overridable swipe methods. Subclasses
 * override only the directions they need.
 */
package com.brarevo.commander.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a fling into one of four swipe calls, by its stronger direction.
 * Each call returns whether the swipe was handled; the defaults handle nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					float diffX = e2.getX() - e1.getX();
					float diffY = e2.getY() - e1.getY();
					// Example: a fling 150 px right and 40 px down at 300 px/s counts as
					// horizontal and calls onSwipeRight. Equal distances go to the vertical
					// branch, and both thresholds must be exceeded, not just reached.
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
							return diffX > 0 ? onSwipeRight() : onSwipeLeft();
					} else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						// Screen y grows downward, so a positive diffY is a swipe to the bottom.
						return diffY > 0 ? onSwipeBottom() : onSwipeTop();
					}
					return false;
				}
			});

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeTop() {
		return false;
	}

	public boolean onSwipeBottom() {
		return false;
	}
}
