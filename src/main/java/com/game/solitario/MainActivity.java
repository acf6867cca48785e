package com.game.solitario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * The menu every screen returns to. Each button opens its screen; the games open as free play
 * (no extras, so .Tipo 0) and the arcade opens Game1 at level 1.
 */
public class MainActivity extends Activity {

	private Button btnsavedplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Apri(R.id.btnplay1, Game1.class);
		Apri(R.id.btnplay2, Game3.class);
		Apri(R.id.btnplay3, Game2.class);
		Apri(R.id.btnplayOro, OrologioActivity.class);
		Apri(R.id.btnset1, Impo.class);
		Apri(R.id.btnset2, Statistiche.class);
		Apri(R.id.btnset3, Help.class);

		// Arcade: level 1 from zero points; the games' default of one life applies.
		findViewById(R.id.btnplay4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent gioco = new Intent(MainActivity.this, Game1.class);
				gioco.putExtra(".Tipo", 1);
				gioco.putExtra(".TotPunti", 0);
				startActivity(gioco);
			}
		});

		// Resume: Level reads the saved points, level and lives when .Esito is -1.
		btnsavedplay = (Button) findViewById(R.id.btnsavedplay);
		btnsavedplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent level = new Intent(MainActivity.this, Level.class);
				level.putExtra(".Esito", -1);
				startActivity(level);
			}
		});

		// The games send .GameOver with the final points when a free game ends or the last life
		// is lost.
		Intent intent = getIntent();
		if (intent.getBooleanExtra(".GameOver", false)) {
			Toast.makeText(getBaseContext(), "GAME OVER " + getString(R.string.punti) + " "
					+ intent.getIntExtra(".TotPunti", 0), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Level sets .Salvata when saving and clears it on Continue.
		boolean salvata = getSharedPreferences("SolitarioArcade", MODE_PRIVATE).getBoolean(".Salvata", false);
		btnsavedplay.setVisibility(salvata ? View.VISIBLE : View.GONE);
	}

	private void Apri(int idBottone, final Class<?> schermata) {
		findViewById(idBottone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, schermata));
			}
		});
	}
}
