/*
 * Shows a static legal information screen from the condiciones layout under a Sherlock action bar,
 * whose home icon closes the screen and returns to the previous one.
 */
package es.sw.playasdecadiz;

import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class CondicionesLegalesActivity extends  SherlockActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate and setContentView, so older devices have the
    	// Sherlock theme in place before the action bar and views are built.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	setTheme(R.style.Theme_Sherlock);}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condiciones);
		//-------------------------------------------------------
		// Configuración de la parte superior del activity
		//-------------------------------------------------------
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Informaci\ufffdn legal");
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setIcon(R.drawable.ic_home);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Al hacer clic en el botón home del action bar, se realiza la acción correspondiente
		if (item.getItemId() == android.R.id.home) {
			finish();}
		// The selected item still reaches the superclass after finish is called.
		return super.onOptionsItemSelected(item);
		}
}
