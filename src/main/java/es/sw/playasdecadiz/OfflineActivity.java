/*
 * Shows a retry screen for when there is no connection: each button press checks the active
 * network and closes the activity if it is connected, or restores the button and message if not.
 */
package es.sw.playasdecadiz;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Actividad que aparecerá cuando no haya conexión
 */
public class OfflineActivity extends Activity {

	private Button bOnline;
	private ProgressBar progress;
	private TextView texto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline);
		
		bOnline = (Button)findViewById(R.id.boton_online);
		progress = (ProgressBar)findViewById(R.id.progress);
		texto = (TextView)findViewById(R.id.texto_conexion);
		
		bOnline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				bOnline.setVisibility(View.GONE);
				texto.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				
				ConnectivityManager cm = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
				    
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null when no network is active, so the null test
				// must come before isConnected.
				if (netInfo != null && netInfo.isConnected()) {
					// Finishing returns to the activity underneath, with no result passed back.
					OfflineActivity.this.finish();
				} else {
					// This restores the layout's starting state so the user can press the button
					// and retry.
					bOnline.setVisibility(View.VISIBLE);
					texto.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			}
		});
	}
}
