package com.game.solitario;

import android.app.Activity;
import android.os.Bundle;

/**
 * The instructions of the four solitaires.
 */
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
