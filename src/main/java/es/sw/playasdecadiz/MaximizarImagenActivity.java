/*
 * Shows one image full screen with pinch zoom, using the beach name as the title and its
 * description below. The intent extras supply the URL list, the index to show, the name and the
 * description. The image is loaded with Universal Image Loader, and each failure type is reported
 * in a toast. The share menu item passes the image view to SocialActivity.shareImage.
 */
package es.sw.playasdecadiz;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import es.sw.playasdecadiz.comun.BaseActivity;
import es.sw.playasdecadiz.gallery.TouchImageView;
import es.sw.playasdecadiz.social.SocialActivity;

public class MaximizarImagenActivity extends BaseActivity{

	private TouchImageView imagen;
	private TextView desc;
	String nombre, descripcion;
	String[] imageUrls;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int pagerPosition = 0; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.max_image);

		imagen = (TouchImageView)findViewById(R.id.image_max);
		// Zoom is limited to four times the image's base size.
		imagen.setMaxZoom(4f);
		
		desc = (TextView)findViewById(R.id.text_desc);
		
		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
		// The position defaults to 0, and it must be a valid index into imageUrls or the
		// displayImage call below throws.
		pagerPosition = bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
		nombre = bundle.getString("nombre");
		descripcion = bundle.getString("descripcion");
		
		final ActionBar actionBar = getSupportActionBar();
    	
    	actionBar.setTitle(nombre);

    	actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
    									| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
    	
    	getSupportActionBar().setIcon(R.drawable.ic_home);
		
		desc.setText(descripcion);
	
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		// The loader singleton is initialised before displayImage is called. The imageLoader field
		// holds the same getInstance() object.
		ImageLoader.getInstance().init(config);
		
		// DisplayImageOptions is a set of options for image display. 
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ico_weather_na)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		
		imageLoader.displayImage(imageUrls[pagerPosition], imagen, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				// Each failure type maps to a short English message, which is then shown in a
				// toast.
				switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
				}
				Toast.makeText(MaximizarImagenActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId() == android.R.id.home) {
			finish();
		}else if(item.getItemId() == R.id.menu_share) {
			// The image view's current content is handed to the sharing helper.
			SocialActivity.shareImage(this, imagen);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the share item appear in the action bar.
		getSupportMenuInflater().inflate(R.menu.menu_share, menu);
		return true;
	}


}
