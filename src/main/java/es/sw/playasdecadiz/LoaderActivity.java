package es.sw.playasdecadiz;

import android.os.Bundle;

import es.sw.playasdecadiz.comun.BaseActivity;

public class LoaderActivity extends BaseActivity {

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
