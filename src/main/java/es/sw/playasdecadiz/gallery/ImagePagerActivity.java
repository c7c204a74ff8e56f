package es.sw.playasdecadiz.gallery;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.BaseActivity;
import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Galería con las fotos de todas las playas, una por página
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPager pager;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	JSONParser jsonParser = new JSONParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_pager);
		pager = (ViewPager) findViewById(R.id.pager);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.tit_galeria_fotos);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setIcon(R.drawable.ic_home);

		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		new LoadImagenes().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Trae las direcciones de las fotos de todas las playas
	 */
	class LoadImagenes extends AsyncTask<String, String, List<String>> {

		@Override
		protected List<String> doInBackground(String... args) {
			List<String> urls = new ArrayList<String>();
			JSONObject json = jsonParser.makeHttpRequest(CommonUtilities.url_all_imagenes, "GET",
					new ArrayList<NameValuePair>());
			try {
				if (json.getInt("success") == 1) {
					JSONArray imagenes = json.getJSONArray("imagenes_playas");
					for (int i = 0; i < imagenes.length(); i++) {
						urls.add(imagenes.getJSONObject(i).getString("url_imagen"));
					}
				}
			} catch (JSONException e) {
				urls = null;
			}
			return urls;
		}

		@Override
		protected void onPostExecute(List<String> urls) {
			if (urls == null) {
				Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
			} else {
				pager.setAdapter(new ImagenesAdapter(urls));
			}
		}
	}

	/**
	 * Cada página es una foto que se puede ampliar
	 */
	private class ImagenesAdapter extends PagerAdapter {

		private final List<String> urls;

		ImagenesAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TouchImageView imagen = new TouchImageView(ImagePagerActivity.this);
			imagen.setMaxZoom(4f);
			imageLoader.displayImage(urls.get(position), imagen, options);
			container.addView(imagen);
			return imagen;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
