package es.sw.playasdecadiz.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, zooms it with a pinch between 1 and
 * setMaxZoom times that size, and pans it with one finger while zoomed. The image never leaves
 * a gap at a side it covers, and stays centred on an axis it does not fill.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private float saveScale = 1f;
	private float maxScale = 3f;
	private boolean arrastrando = false;
	private ScaleGestureDetector detectorEscala;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setScaleType(ScaleType.MATRIX);
		detectorEscala = new ScaleGestureDetector(context, new ScaleListener());
		reiniciar();
	}

	public void setMaxZoom(float x) {
		maxScale = x;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reiniciar();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reiniciar();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detectorEscala.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			arrastrando = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (arrastrando && !detectorEscala.isInProgress() && saveScale > 1f) {
				matrix.postTranslate(x - last.x, y - last.y);
				ajustarTraslacion();
			}
			break;
		default:
			// A lifted finger ends the pan until the next touch, so the image does not jump to
			// the finger that is left.
			arrastrando = false;
		}
		last.set(x, y);
		return true;
	}

	/** Back to zoom 1: the whole image fitted and centred in the view. */
	private void reiniciar() {
		Drawable d = getDrawable();
		// setImageDrawable can run from the super constructor, before the fields exist.
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0)
			return;
		saveScale = 1f;
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	private void ajustarTraslacion() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(correccion(r.left, r.right, getWidth()), correccion(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float correccion(float inicio, float fin, float tamanoVista) {
		if (fin - inicio <= tamanoVista)
			return (tamanoVista - (fin - inicio)) / 2 - inicio;
		if (inicio > 0)
			return -inicio;
		if (fin < tamanoVista)
			return tamanoVista - fin;
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float nuevaEscala = Math.max(1f, Math.min(maxScale, saveScale * detector.getScaleFactor()));
			float factor = nuevaEscala / saveScale;
			saveScale = nuevaEscala;
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			ajustarTraslacion();
			return true;
		}
	}
}
