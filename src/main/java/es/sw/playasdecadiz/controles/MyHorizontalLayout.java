package es.sw.playasdecadiz.controles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import es.sw.playasdecadiz.objects.ImagenPlaya;

/**
 * A horizontal row of images, one per ImagenPlaya added, loaded from its url with Universal
 * Image Loader (which must be initialised first).
 */
public class MyHorizontalLayout extends LinearLayout {

	public MyHorizontalLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public MyHorizontalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void add(ImagenPlaya imagen) {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setContentDescription(imagen.getNombre());
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(imagen.getUrl(), imageView);
	}
}
