/*
 * Lets the player pick one of four card decks and stores the choice under ".TipoCarte" in the
 * "SolitarioArcade" preferences. On creation the saved value, 1 when none is stored, decides which
 * of the four preview images and arrows is shown. Tapping a deck image changes the selection only
 * in memory, and the Back key is the only place it is written out before the menu is reopened. The
 * preview image and arrow with the same number are always shown together, and the other three
 * pairs are hidden.
 */
package com.game.solitario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public class Impo extends Activity {
	
	/**
	 * Index n of each group belongs to deck n: the arrow marks the chosen deck, the Mazzo image is
	 * the tap target and the Carta image previews it.
	 */
	private ImageView imgfreccia1,imgfreccia2,imgfreccia3,imgfreccia4; 
	private ImageView imgMazzo1,imgMazzo2,imgMazzo3,imgMazzo4; 
	private ImageView imgCarta1,imgCarta2,imgCarta3,imgCarta4; 
	/**
	 * Kept from onCreate so onKeyDown can write the selection without opening the preferences
	 * again.
	 */
	SharedPreferences.Editor prefsEditor;




	/**
	 * Selected deck, 1 to 4; it holds the saved value after onCreate and each tap overwrites it,
	 * but it reaches the preferences only on Back.
	 */
	int TipoCarte=1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impo);
		imgfreccia1 = (ImageView)findViewById(R.id.imgfreccia1);
		imgfreccia2 = (ImageView)findViewById(R.id.imgfreccia2);
		imgfreccia3 = (ImageView)findViewById(R.id.imgfreccia3);
		imgfreccia4 = (ImageView)findViewById(R.id.imgfreccia4);

		imgMazzo1 = (ImageView)findViewById(R.id.imgMazzo1);
		imgMazzo2 = (ImageView)findViewById(R.id.imgMazzo2);
		imgMazzo3 = (ImageView)findViewById(R.id.imgMazzo3);
		imgMazzo4 = (ImageView)findViewById(R.id.imgMazzo4);

		imgCarta1 = (ImageView)findViewById(R.id.imgCarta1);
		imgCarta2 = (ImageView)findViewById(R.id.imgCarta2);
		imgCarta3 = (ImageView)findViewById(R.id.imgCarta3);
		imgCarta4 = (ImageView)findViewById(R.id.imgCarta4);

		SharedPreferences prefs = this.getSharedPreferences("SolitarioArcade", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// A stored value outside 1 to 4 matches no branch below, so every preview and arrow keeps
		// the visibility set in the layout.
		TipoCarte= prefs.getInt(".TipoCarte", 1);
		if (TipoCarte ==1) {
			imgCarta1.setVisibility(View.VISIBLE); 
			imgCarta2.setVisibility(View.INVISIBLE);
			imgCarta3.setVisibility(View.INVISIBLE);
			imgCarta4.setVisibility(View.INVISIBLE);
			imgfreccia1.setVisibility(View.VISIBLE); 
			imgfreccia2.setVisibility(View.INVISIBLE);
			imgfreccia3.setVisibility(View.INVISIBLE);
			imgfreccia4.setVisibility(View.INVISIBLE);

		} else if (TipoCarte ==2) {
			imgCarta1.setVisibility(View.INVISIBLE); 
			imgCarta2.setVisibility(View.VISIBLE);
			imgCarta3.setVisibility(View.INVISIBLE);
			imgCarta4.setVisibility(View.INVISIBLE);
			imgfreccia1.setVisibility(View.INVISIBLE); 
			imgfreccia2.setVisibility(View.VISIBLE);
			imgfreccia3.setVisibility(View.INVISIBLE);
			imgfreccia4.setVisibility(View.INVISIBLE);

		} else if (TipoCarte ==3) {
			imgCarta1.setVisibility(View.INVISIBLE); 
			imgCarta2.setVisibility(View.INVISIBLE);
			imgCarta3.setVisibility(View.VISIBLE);
			imgCarta4.setVisibility(View.INVISIBLE);
			imgfreccia1.setVisibility(View.INVISIBLE); 
			imgfreccia2.setVisibility(View.INVISIBLE);
			imgfreccia3.setVisibility(View.VISIBLE);
			imgfreccia4.setVisibility(View.INVISIBLE);

		} else  if (TipoCarte ==4) {
			imgCarta1.setVisibility(View.INVISIBLE); 
			imgCarta2.setVisibility(View.INVISIBLE);
			imgCarta3.setVisibility(View.INVISIBLE);
			imgCarta4.setVisibility(View.VISIBLE);

			imgfreccia1.setVisibility(View.INVISIBLE); 
			imgfreccia2.setVisibility(View.INVISIBLE);
			imgfreccia3.setVisibility(View.INVISIBLE);
			imgfreccia4.setVisibility(View.VISIBLE);

		}
		
		
		// Each of the four listeners sets the same visibility pattern as the matching branch
		// above, so changing what a deck shows means editing both places.
		imgMazzo1.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				TipoCarte=1;

				imgCarta1.setVisibility(View.VISIBLE); 
				imgCarta2.setVisibility(View.INVISIBLE);
				imgCarta3.setVisibility(View.INVISIBLE);
				imgCarta4.setVisibility(View.INVISIBLE);
				imgfreccia1.setVisibility(View.VISIBLE); 
				imgfreccia2.setVisibility(View.INVISIBLE);
				imgfreccia3.setVisibility(View.INVISIBLE);
				imgfreccia4.setVisibility(View.INVISIBLE);



			}
		});
		imgMazzo2.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				TipoCarte=2;
				imgCarta1.setVisibility(View.INVISIBLE); 
				imgCarta2.setVisibility(View.VISIBLE);
				imgCarta3.setVisibility(View.INVISIBLE);
				imgCarta4.setVisibility(View.INVISIBLE);
				imgfreccia1.setVisibility(View.INVISIBLE); 
				imgfreccia2.setVisibility(View.VISIBLE);
				imgfreccia3.setVisibility(View.INVISIBLE);
				imgfreccia4.setVisibility(View.INVISIBLE);



			}
		});
		imgMazzo3.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				TipoCarte=3;
				imgCarta1.setVisibility(View.INVISIBLE); 
				imgCarta2.setVisibility(View.INVISIBLE);
				imgCarta3.setVisibility(View.VISIBLE);
				imgCarta4.setVisibility(View.INVISIBLE);
				imgfreccia1.setVisibility(View.INVISIBLE); 
				imgfreccia2.setVisibility(View.INVISIBLE);
				imgfreccia3.setVisibility(View.VISIBLE);
				imgfreccia4.setVisibility(View.INVISIBLE);



			}
		});
		imgMazzo4.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				TipoCarte=4;
				imgCarta1.setVisibility(View.INVISIBLE); 
				imgCarta2.setVisibility(View.INVISIBLE);
				imgCarta3.setVisibility(View.INVISIBLE);
				imgCarta4.setVisibility(View.VISIBLE);
				imgfreccia1.setVisibility(View.INVISIBLE); 
				imgfreccia2.setVisibility(View.INVISIBLE);
				imgfreccia3.setVisibility(View.INVISIBLE);
				imgfreccia4.setVisibility(View.VISIBLE);



			}
		});

	}

	public boolean onKeyDown (int keyCode,KeyEvent event) {
		boolean handled = false;
		// A repeat count of 0 reacts only to the first event of a held Back key, so the preference
		// is written and the menu started once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event. getRepeatCount() == 0 ) {
			prefsEditor.putInt(".TipoCarte", TipoCarte);
			
			// commit writes synchronously, so the value is stored before MainActivity starts and
			// can read it.
			prefsEditor.commit();
			Intent menu = new Intent(Impo.this,MainActivity.class); 
			// CLEAR_TOP reuses an existing MainActivity in the task and drops the activities above
			// it instead of stacking a new menu.
			menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(menu);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown (keyCode, event);
		}
		return handled;
	}
}
