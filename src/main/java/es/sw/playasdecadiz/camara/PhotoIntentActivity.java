package es.sw.playasdecadiz.camara;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hace una foto con la cámara, la guarda en el álbum de la aplicación y la muestra
 */
public class PhotoIntentActivity extends BaseActivity {

	private static final int ACCION_HACER_FOTO = 1;
	private static final String NOMBRE_ALBUM = "PlayasDeCadiz";

	private ImageView imagen;
	private String rutaFoto;

	/**
	 * Las fotos van a la carpeta pública de imágenes
	 */
	static class AlbumImagenesDirFactory extends AlbumStorageDirFactory {
		@Override
		public File getAlbumStorageDir(String nombreAlbum) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), nombreAlbum);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_intent);
		imagen = (ImageView) findViewById(R.id.imagen_foto);
		findViewById(R.id.boton_hacer_foto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hacerFoto();
			}
		});

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Foto");
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setIcon(R.drawable.ic_home);

		if (savedInstanceState == null) {
			hacerFoto();
		} else {
			rutaFoto = savedInstanceState.getString("rutaFoto");
		}
	}

	private void hacerFoto() {
		File album = new AlbumImagenesDirFactory().getAlbumStorageDir(NOMBRE_ALBUM);
		album.mkdirs();
		File foto = new File(album, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		rutaFoto = foto.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(foto));
		startActivityForResult(intent, ACCION_HACER_FOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACCION_HACER_FOTO && resultCode == RESULT_OK) {
			imagen.setImageBitmap(BitmapFactory.decodeFile(rutaFoto));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("rutaFoto", rutaFoto);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
