package com.meldarel.sciencelife.ui.widget;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Interface that defines the zoomable controller behavior. A ZoomableController controls the scale
 * and translation transform on a view, to allow zooming and panning.
 */
public interface ZoomableController {
	
	/**
	 * The Listener interface. This listener listens to transforms updates.
	 */
	public interface Listener {
		/**
		 * Reports a transform change.
		 *
		 * @param transform the new transform
		 */
		public void onTransformChanged(Matrix transform);
	}

	/**
	 * Sets a listener to listen to transform updates.
	 *
	 * @param listener listener to use
	 */
	void setListener(Listener listener);

	/** Sets whether the controller may perform transformations or not. */
	void setEnabled(boolean enabled);

	/** Gets whether the controller may perform transformations. */
	boolean isEnabled();

	/**
	 * Sets the view's bounds, in its local coordinates.
	 *
	 * @param viewBounds view's bounds
	 */
	void setViewBounds(RectF viewBounds);

	/**
	 * Sets the image's bounds, in its local coordinates, without any scale/translation applied.
	 *
	 * @param imageBounds image's bounds
	 */
	void setImageBounds(RectF imageBounds);

	/** Gets the scale factor that is currently applied to the image. */
	float getScaleFactor();

	/** Gets the current transform. */
	Matrix getTransform();

	/**
	 * Takes the hosting view's touch events so the controller can turn gestures into scale and
	 * translation changes, reported through Listener. The result tells the view whether the event
	 * was handled.
	 */
	boolean onTouchEvent(MotionEvent event);

}
