/*
 * Turns touch events into calls on a CoordinateListener: a one-finger drag reports incremental
 * shifts, a second tap within 300 ms sets the target, and lifting a finger either moves to that
 * point or clears. Two fingers report a zoom factor against the finger span captured when the
 * second finger went down. The mode, last position, pinch data and tap time are shared across
 * events and updated under the instance lock.
 */
package app.map.overlay;

import android.view.MotionEvent;
import android.view.View;

import app.files.Point2D;
import numeric.MathUtil;

/**
 * Control de toques en pantalla para mover el punto de destino
 */
public class MapTouchListener implements View.OnTouchListener {

	private CoordinateListener listener = null;
	private final int touchFree = 1;
	private final int touchStarted = 2;
	private final int touchMoved = 4;
	private final int touchPinchStarted = 3;
	private final int touchPinchZoom = 5;
	private int touchMode = touchFree;
	private double lastX, lastY;
	private double pinchSpan;
	private Point2D pinchCenter;
	private long lastTapTime;

	/**
	 * Calcula la distancia entre los puntos del toque
	 * 
	 * @param event Evento tactil
	 * @return Distancia entre los puntos
	 */
	private double pointerDistance(MotionEvent event) {
		if (event.getPointerCount() == 1) {
			return 0.0;
		}

		final double dx = (double) event.getX(0) - event.getX(1);
		final double dy = (double) event.getY(0) - event.getY(1);

		return MathUtil.combineSquares(dy, dy, dx * dx);
	}

	/**
	 * Establece el objeto de escucha de eventos de direccion
	 * 
	 * @param ocl CoordinateListener object
	 */
	public void setListener(CoordinateListener ocl) {
		this.listener = ocl;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		synchronized (this) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// true si no es el segundo toque de un doble toque
					boolean singleTap = (lastTapTime == 0);

					// With a previous tap at 1000 ms and this one at 1250 ms, the 250 ms gap keeps
					// this as a double tap.
					if (!singleTap && System.currentTimeMillis() - lastTapTime > 300) {
						singleTap = true;
					}

					if (singleTap) {
						lastTapTime = System.currentTimeMillis();
					} else {
						if (listener != null) {
							listener.setTarget(event.getX(), event.getY());
						}

						// Resetting to zero makes a third tap start a new sequence rather than
						// chain another double tap.
						lastTapTime = 0;
					}

					touchMode = touchStarted;

					lastX = event.getX();
					lastY = event.getY();

					break;

				// segundo dedo apoyado
				case MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT):
					// Matched only when the finger going down has pointer index 1, because the
					// case value carries that index in the pointer-index bits.
					touchMode = touchPinchStarted;
					pinchSpan = pointerDistance(event);
					pinchCenter = new Point2D(
						0.5 * ((double) event.getX(0) + event.getX(1)),
						0.5 * ((double) event.getY(0) + event.getY(1)));

					break;

				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					// A touch that never moved, or a release within 200 ms of the recorded tap,
					// counts as a move request.
					if (touchMode == touchStarted || System.currentTimeMillis() - lastTapTime < 200) {
						if (listener != null) {
							listener.moveTo(event.getX(), event.getY());
						}
					} else {
						if (listener != null) {
							listener.clear();
						}
					}

					touchMode = touchFree;

					break;

				case MotionEvent.ACTION_MOVE:
					if (touchMode == touchPinchStarted || touchMode == touchPinchZoom) {
						final double span = pointerDistance(event);

						// pointerDistance returns zero with a single pointer, so the event is
						// skipped.
						if (span == 0.0) {
							break;
						}

						// A starting span of 200 px that widens to 300 px gives a factor of 1.5.
						final double factor = pointerDistance(event) / pinchSpan;
						final boolean zoomed = (listener != null) ? listener.isNear(
							pinchCenter.xCoord, pinchCenter.yCoord, (float) factor) : false;

						if (zoomed) {
							// Once the listener applies the zoom, later factors are measured from
							// the current span.
							pinchSpan = pointerDistance(event);
						}

						touchMode = touchPinchZoom;
					} else if (touchMode == touchMoved || touchMode == touchStarted) {
						final double dx = event.getX() - lastX;
						final double dy = event.getY() - lastY;

						lastX = event.getX();
						lastY = event.getY();

						if (listener != null) {
							listener.shiftBy(dx, dy);
						}

						touchMode = touchMoved;
					}

					break;

				default:
					break;
			}
		}

		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}

}
