/*
 * Shows the details of one service taken from the hosting activity's intent, wires its phone,
 * email, web and share actions, and loads its photo gallery from a web service. onActivityCreated
 * reads the Servicios extra, fills the text views, sets up the shared ImageLoader and display
 * options, registers the call-state listener and starts LoadImagenesServicio last. That task fills
 * listaImagenes in the background. Its post-execute step copies the URLs into imageUrls and
 * attaches ImageGalleryAdapter, which reads imageUrls and options, so both must be set before the
 * adapter runs. The call listener is registered here and unregistered in onDestroyView.
 */
package es.sw.playasdecadiz.mostrar.servicios;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import es.sw.playasdecadiz.MaximizarImagenActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.objects.ImagenPlaya;
import es.sw.playasdecadiz.objects.Servicios;
import es.sw.playasdecadiz.social.SocialActivity;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datos del servicio.
 */
public class Tab0Servicios extends Fragment {
	
	private TextView descServ;
	private TextView direcServ;
	private TextView teleServ;
	private TextView emailServ;
	private TextView webServ;
	private ImageButton mailButton;
	private ImageButton facebookButton;
	private ImageButton twitterButton;

	/**
	 * Service shown by this tab, read from the intent extra "servicio"; the texts, share messages,
	 * email subject and image request id all come from it.
	 */
	private Servicios servicio;
	private PhoneCallListener phoneListener;
	
	private AdView adView;
	
	/**
	 * Gallery image URLs in the same order as listaImagenes, so one gallery position indexes both;
	 * assigned only in onPostExecute.
	 */
	String[] imageUrls;
	DisplayImageOptions options;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private static final int[] ITEM_DRAWABLES = { R.drawable.email,  R.drawable.facebook, R.drawable.twitter };

	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();

	// Tag's JSON
	private static final String TAG_ID = "id";
	/**
	 * Keys of the image service reply: the success flag, the image array, and per image its id,
	 * name, description and URL; TAG_ID is also the request parameter name.
	 */
	private static final String TAG_NAME = "nombre_imagen";
	private static final String TAG_DESC = "desc_imagen";
	private static final String TAG_URL = "url_imagen";
	private static final String TAG_IMAGES = "imagenes_servicios";
	private static final String TAG_SUCCESS = "success";

	// Objeto array JSON de la peticion http
	JSONArray imagenesJSON = null;

	// Lista de imagenes 
	List<ImagenPlaya> listaImagenes = new ArrayList<ImagenPlaya>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container no view is inflated.
		if (container == null) {
			return null;
		}

		RelativeLayout layoutContainer = (RelativeLayout) inflater.inflate(
				R.layout.mostrar_servicio_tab0, container, false);

		return layoutContainer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adView = SocialActivity.startAdview(getActivity());
		
		// Extras carry the service under the key "servicio"; every later step reads that object.
		Bundle b = getActivity().getIntent().getExtras();
		if (getActivity().getIntent().getExtras() != null) {
			servicio = b.getParcelable("servicio");
		}

		descServ = (TextView) getActivity().findViewById(R.id.text_desc_serv);
		direcServ = (TextView) getActivity().findViewById(R.id.text_direc);
		teleServ = (TextView) getActivity().findViewById(R.id.text_tele);
		emailServ = (TextView) getActivity().findViewById(R.id.text_email);
		webServ = (TextView) getActivity().findViewById(R.id.text_web);
		mailButton = (ImageButton) getActivity().findViewById(R.id.email_serv);
		facebookButton = (ImageButton) getActivity().findViewById(R.id.facebook_serv);
		twitterButton = (ImageButton) getActivity().findViewById(R.id.twitter_serv);

		direcServ.setText(servicio.getDireccion());
		// Teléfono con linea subrayada
		SpannableString telefonoText = new SpannableString(servicio.getTelefono());
		// The underline spans the whole number, from index 0 to its length, marking it as the
		// tappable call link.
		telefonoText.setSpan(new UnderlineSpan(), 0, telefonoText.length(), 0);
		teleServ.setText(telefonoText);
		// Email
		SpannableString emailText = new SpannableString(servicio.getEmail());
		emailServ.setText(emailText);
		// Web
		SpannableString webText = new SpannableString(servicio.getWeb());
		webServ.setText(webText);

		descServ.setText(servicio.getDescServ());
		
		// Initialises the process-wide ImageLoader with a default configuration built from the
		// application context, which outlives this activity.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity().getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		
		// The launcher icon shows while loading, for an empty URI and on failure; images are
		// cached in memory and on disk and decoded as RGB_565, two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory()
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// All three share buttons send the same title (login_titulo, " - ", service name) and text
		// (texto_social_lugar, name, "?", texto_social_descargate); only the index passed to
		// compartir differs: mail 0, Facebook 1, Twitter 2.
		mailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SocialActivity.compartir(getActivity(),0,getString(R.string.login_titulo) + " - " + servicio.getNombreServ(),getString(R.string.texto_social_lugar) + servicio.getNombreServ()+ "?" + getString(R.string.texto_social_descargate));
			}
		});
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SocialActivity.compartir(getActivity(),1,getString(R.string.login_titulo) + " - " + servicio.getNombreServ(),getString(R.string.texto_social_lugar) + servicio.getNombreServ()+ "?" + getString(R.string.texto_social_descargate));
			}
		});
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override			
			public void onClick(View v){
				SocialActivity.compartir(getActivity(),2,getString(R.string.login_titulo) + " - " + servicio.getNombreServ(),getString(R.string.texto_social_lugar) + servicio.getNombreServ()+ "?" + getString(R.string.texto_social_descargate));
			}
		});

		// Watches call state so the app is brought back after a call ends; onDestroyView stops
		// this listening.
		phoneListener = new PhoneCallListener();
		TelephonyManager telephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);

		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Llamar por teléfono
		teleServ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_CALL dials straight away; the number is the displayed text, so "123 456"
				// becomes the URI "tel:123 456".
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + teleServ.getText().toString()));
				startActivity(callIntent);
			}
		});

		// Enviar email
		emailServ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the shown address, "Amigos de " plus the service name and a colon, and an
				// empty string.
				SocialActivity.sendemail(getActivity(), emailServ.getText().toString(), "Amigos de " + servicio.getNombreServ() + ":", "");
			}
		});

		// Iniciar navegador con la url de la pagina web
		webServ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SocialActivity.openBrowser(getActivity(), webServ.getText().toString());
			}
		});

		// Started after options is built, because the adapter attached when the task ends displays
		// images with those options.
		new LoadImagenesServicio().execute();
	}

	/**
	 * Opens the full-screen viewer with every gallery URL, the tapped position, and that image's
	 * name and description; imageUrls is already set because the click listener is attached only
	 * after it is assigned.
	 */
	private void startMaximizarImagen(int position, ImagenPlaya imagen) {
		Intent intent = new Intent(getActivity(), MaximizarImagenActivity.class);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		intent.putExtra("nombre", imagen.getNombre());
		intent.putExtra("descripcion", imagen.getDescripcion());
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// El listener de llamadas deja de escuchar con la vista; si no, volvería a la app sin actividad
		((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroyView();
	}

	/**
	 * Downloads the current service's image list in the background, then binds the gallery; the
	 * task takes no arguments and its result is always null.
	 */
	class LoadImagenesServicio extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			// Fetches only when the list is empty, so a second run on the same fragment instance
			// reuses the images already loaded.
			if (listaImagenes.isEmpty()) {

				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				JSONObject json = new JSONObject();
				try {
					// The service id goes out as the "id" parameter of a GET request.
					params.add(new BasicNameValuePair(TAG_ID, String.valueOf(servicio.get_id())));
					json = jsonParser.makeHttpRequest("//beaches-app.example/app/functions/get_imagenes_servicios.php", "GET", params);
					// Only a success value of 1 fills the list; any other value leaves it empty
					// and the gallery gets zero items.
					if (json.getInt(TAG_SUCCESS) == 1) {
						imagenesJSON = json.getJSONArray(TAG_IMAGES);
						JSONObject imagenObj;
						for (int i = 0; i < imagenesJSON.length(); i++) {
							imagenObj = imagenesJSON.getJSONObject(i);
							String id = imagenObj.getString(TAG_ID);
							String nombre = imagenObj.getString(TAG_NAME);
							String desc = imagenObj.getString(TAG_DESC);
							String url = imagenObj.getString(TAG_URL);

							// The id arrives as a string and is parsed here: "12" becomes 12,
							// while a non-numeric id throws NumberFormatException.
							ImagenPlaya imagen = new ImagenPlaya(Integer.parseInt(id), nombre, desc, url);

							listaImagenes.add(imagen);
						}
					}
				} catch (JSONException ex) {
					// A parse error stops the loop; images added before it stay in the list and
					// onPostExecute still shows them.
					return null;
				}catch (RuntimeException ex) {
					// Runtime failures, such as that NumberFormatException, end the task the same
					// way.
					return null;
				}
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			// Tras salir de la pestaña el fragmento ya no tiene actividad ni galería
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Copies each URL in list order, so index i matches listaImagenes.get(i);
					// three images give an array of length 3.
					String[] imageUrls = new String[listaImagenes.size()];
					for (int i = 0; i < listaImagenes.size(); i++) {
						imageUrls[i] = listaImagenes.get(i).getUrl();
					}

					// Stored in the field before setAdapter, since getCount and getView read the
					// field, not this local.
					Tab0Servicios.this.imageUrls = imageUrls;

					Gallery gallery = (Gallery) getActivity().findViewById(R.id.gallery);
					gallery.setAdapter(new ImageGalleryAdapter());
					gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							startMaximizarImagen(position, listaImagenes.get(position));
						}
					});
				}
			});
		}
	}

	/**
	 * Adapter over imageUrls: item and id are both the position, and each cell is an ImageView
	 * filled asynchronously by the image loader.
	 */
	private class ImageGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			// A recycled view is reused; otherwise a cell is inflated from item_gallery_image,
			// whose root must be an ImageView for this cast.
			if (imageView == null) {
				imageView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
			}
			imageLoader.displayImage(imageUrls[position], imageView, options);

			return imageView;
		}
	}
	
	/**
	 * Restarts the app at its launch activity once a call ends. isPhoneCalling remembers an
	 * off-hook state: IDLE does nothing, OFFHOOK sets the flag, the next IDLE restarts and clears
	 * it; ringing only logs.
	 */
	private class PhoneCallListener extends PhoneStateListener {

		private boolean isPhoneCalling = false;

		String LOG_TAG = "LOGGING 123";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (TelephonyManager.CALL_STATE_RINGING == state) {
				// phone ringing
				Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
			}

			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				// active
				Log.i(LOG_TAG, "OFFHOOK");

				isPhoneCalling = true;
			}

			if (TelephonyManager.CALL_STATE_IDLE == state) {
				// run when class initial and phone call ended,
				// need detect flag from CALL_STATE_OFFHOOK
				Log.i(LOG_TAG, "IDLE");

				if (isPhoneCalling) {

					Log.i(LOG_TAG, "restart app");

					// restart app
					Intent restartIntent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
					restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(restartIntent);

					isPhoneCalling = false;
				}

			}
		}
	}
}
