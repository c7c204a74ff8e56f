/*
 * Launch step that opens the Facebook login screen at once and keeps no screen of its own.
 */
package es.sw.playasdecadiz;

import android.content.Intent;
import android.os.Bundle;

import es.sw.playasdecadiz.comun.BaseActivity;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;

public class LoaderActivity extends BaseActivity {

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LoginFacebookActivity.class));
		// Removes this activity so Back skips it.
		finish();
	}
}
