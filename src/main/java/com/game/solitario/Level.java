/*
 * Shows the result of a finished round, updates score, lives and level, logs the round, and sends
 * the player on to the next game. The Intent extras ".TotPunti", ".Tipo", ".Life" and ".Esito"
 * carry the round; Esito 1 is a win, 0 a loss and -1 resumes a game stored in the preferences. A
 * win multiplies the score by the level and adds a life and a level, a loss removes a life, and
 * either outcome writes a row through Azione. The best score is kept in the preferences. Continue
 * may show an interstitial ad first and then calls ContinuaGame, which picks the game by level
 * modulo 4.
 */
package com.game.solitario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Level extends Activity {

	private TextView txtpunti, txtlivello,txtlife,txtbonus,txtwin,txtvitebonus;
	private TableRow tableRowAdW;
	Button btncontinue;
	Button btnsave;

	private AdView adView;
	/**
	 * TipoGame is the level number, Esito the round result code, and MaxLivello the level stored
	 * with a new best score.
	 */
	int Life=1,TipoGame,Esito=0,TotPunti,MaxPunteggio=0,MaxLivello=0;
	SharedPreferences.Editor prefsEditor;
	InterstitialAd mInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);      
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_level);

		//Recupero parametri dall'Intent
		Intent intent = getIntent();
		TotPunti = intent.getIntExtra(".TotPunti",0); 
		TipoGame = intent.getIntExtra(".Tipo",0); 
		Life=intent.getIntExtra(".Life", 1);
		Esito = intent.getIntExtra(".Esito",0);

		//Recupero Preferences
		SharedPreferences prefs = this.getSharedPreferences("SolitarioArcade", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		MaxPunteggio=prefs.getInt(".MaxPunteggio", 0);

		try {
			mInterstitialAd = new InterstitialAd(Level.this);
			mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		    mInterstitialAd.setAdListener(new AdListener() {
		      public void onAdClosed() {
		    	  ContinuaGame();
		      }
		    });

		} catch (Exception e) {

		}
		// A resumed game ignores the Intent's score, level and lives and takes the values that the
		// Save button stored.
		if (Esito==-1) {
			TotPunti=prefs.getInt(".PuntiSave", 0);
			TipoGame=prefs.getInt(".TipoSave", 0);
			Life=prefs.getInt(".LifeSave", 1);

		}

		txtpunti= (TextView)findViewById(R.id.txtpunti);
		txtlivello= (TextView)findViewById(R.id.txtlivello);
		txtlife= (TextView)findViewById(R.id.txtvite);
		txtbonus= (TextView)findViewById(R.id.txtbonus);
		txtwin= (TextView)findViewById(R.id.textwin);
		btncontinue= (Button)findViewById(R.id.btncontinue);
		btnsave= (Button)findViewById(R.id.btnsave);
		txtvitebonus= (TextView)findViewById(R.id.txtvitebonus);

		txtpunti.setText(""+TotPunti);
		txtlivello.setText(""+TipoGame);  
		txtlife.setText(""+Life);
		tableRowAdW = (TableRow) findViewById(R.id.tableRowAdW);

		// The views are filled before the updates below. A win at level 3 with 200 points shows
		// 200 and level 3, then TotPunti becomes 600, Life rises by one and TipoGame becomes 4 for
		// the next round.
		if (Esito==1) {
			txtwin.setText(getString(R.string.YouWin));
			txtpunti.setText(""+TotPunti);
			txtlivello.setText(""+TipoGame);
			txtlife.setText(""+Life);
			txtbonus.setText("x"+TipoGame);


			TotPunti=TotPunti*TipoGame;

			Azione("1",""+TipoGame);
			Life++;
			TipoGame++;
			txtvitebonus.setText("+ 1");

		} else if (Esito==0){
			// Lives drop before they are shown: a loss with 1 life shows 0, and the Save button
			// then does nothing because it requires Life above 0.
			Life--;
			txtwin.setText(getString(R.string.YouLose));
			txtpunti.setText(""+TotPunti);
			txtlivello.setText(""+TipoGame);
			txtlife.setText(""+Life);
			txtbonus.setText("x 0");
			txtvitebonus.setText("+ 0");

			// Both outcomes log through Azione with the level just played, taken before any
			// increment, so a won level 3 is stored as "1" and "3".
			Azione("0",""+TipoGame);
		} else if (Esito==-1) {

			txtwin.setText(getString(R.string.SavedPlay));
			txtpunti.setText(""+TotPunti);
			txtlivello.setText(""+TipoGame);
			txtlife.setText(""+Life);
			txtbonus.setText("");
			txtvitebonus.setText("");
			btnsave.setVisibility(View.INVISIBLE);
		} 

		// The comparison comes after the win multiplier, so the stored best score is the
		// multiplied one.
		if (MaxPunteggio<TotPunti) {
			MaxPunteggio =TotPunti;
			
			// After a win TipoGame has already been increased, so subtracting 1 records the level
			// that produced the score; after a loss or a resume it is unchanged.
			if (Esito>0) {
				MaxLivello = TipoGame-1;				
			} else {
				MaxLivello = TipoGame;
			}
			prefsEditor.putInt(".MaxPunteggio", TotPunti);
			prefsEditor.putInt(".MaxLivello", MaxLivello);
			prefsEditor.commit();
		}


		btncontinue.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) 
				{
				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so the click listener below still
				// receives the tap.
				return false;
			}
		});

		btncontinue.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) { 
				// When the interstitial is loaded, ContinuaGame runs from the ad listener's
				// onAdClosed; if it is not loaded, or show throws, the game continues at once.
				if (mInterstitialAd.isLoaded()) {
					try {
						mInterstitialAd.show();
					} catch (Exception e) {
						ContinuaGame();
					}
				} else {
					ContinuaGame();
				}
			}
		}); 	

		btnsave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) { 
				// Saving stores score, level and lives with ".Salvata" set, then returns to the
				// menu with the same values as extras.
				if (Life>0) {
					prefsEditor.putInt(".PuntiSave", TotPunti);
					prefsEditor.putInt(".TipoSave", TipoGame);
					prefsEditor.putInt(".LifeSave", Life);
					prefsEditor.putBoolean(".Salvata", true);
					prefsEditor.commit();
					Toast.makeText(getBaseContext(), "Saved", Toast.LENGTH_SHORT).show();
					Intent menu = new Intent(Level.this,MainActivity.class); 
					menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					menu.putExtra(".Tipo",TipoGame); 
					menu.putExtra(".TotPunti",TotPunti); 
					menu.putExtra(".Life",Life); 
					startActivity(menu);
					finish();
				}
			}
		});
	}

	//Begin admob
	  private void requestNewInterstitial() {

			try {
				AdRequest adRequest = (new AdRequest.Builder()).build();
				mInterstitialAd.loadAd(adRequest);
				
			}
			catch (Exception e) {
		      
		    }
		  }

	@Override
	public void onStart() {
		super.onStart();
		// The banner is built on the first start, and an interstitial is requested so it may be
		// loaded by the time Continue is tapped.
		if (adView == null) {
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
			adView.setAdSize(AdSize.SMART_BANNER);
			tableRowAdW.addView(adView);
			AdRequest adRequest = (new AdRequest.Builder()).build();
			adView.loadAd(adRequest);
		}
		try {
			requestNewInterstitial();
		}
		catch (Exception e) {
	      
	    }
	}




	@Override
	public void onDestroy()
	{
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
	//Fine admob

	public boolean onKeyDown (int keyCode,KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event. getRepeatCount() == 0 ) {

			// A resumed game returns to the menu at once, while a finished round first asks for
			// confirmation through the two-button dialog.
			if (Esito==-1) {
				Intent menu = new Intent(Level.this,MainActivity.class); 
				menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(menu);
				finish();
			} else {
				 alertbox(getString(R.string.Exit), getString(R.string._Exit),2);
			}
			
			handled = true;
		} else {
			handled = super.onKeyDown (keyCode, event);
		}
		return handled;
	}

	/**
	 * nbtn 1 gives a cancellable dialog with OK only. Any other value gives a non-cancellable
	 * Yes/No dialog whose Yes returns to the menu carrying level, score and lives, and whose No
	 * just closes it. Only 2 is passed in this file.
	 */
	protected void alertbox(String title, String mymessage,int nbtn) {
		if (nbtn==1) {
			new AlertDialog.Builder(this) 
			.setMessage(mymessage) 
			.setTitle(title)
			.setCancelable(true) 
			.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					//Empty
				}
			})
			.show();
		} else {
			new AlertDialog.Builder(this) 
			.setMessage(mymessage) 
			.setTitle(title)
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					Intent menu = new Intent(Level.this,MainActivity.class); 
					menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					menu.putExtra(".Tipo",TipoGame); 
					menu.putExtra(".TotPunti",TotPunti); 
					menu.putExtra(".Life",Life); 
					startActivity(menu);
					finish();

				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
       
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            //Empty
		        }

		    })
			.create()
			.show();
		}
	}

	public void Azione (String ValEsito,String NumSolitario) {
		// Time.month counts from 0, so 1 is added before storing; the time is formatted as a
		// space-padded 24-hour hour, then minutes and seconds.
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		DBHelper databaseHelper = new DBHelper(this);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
	
		Azioni.insertAzione(db, ""+today.monthDay+"/"+(today.month+1)+"/"+today.year,
				today.format("%k:%M:%S"),
				ValEsito,
				NumSolitario);
		// The database is opened for this single insert and closed right after, so each logged
		// round opens its own connection.
		db.close();
	}
	
	private void ContinuaGame () {
		// The level picks the game cyclically: remainder 0 opens Game2, 1 opens Game1, 2 opens
		// Game3 and 3 opens OrologioActivity. So level 5 opens Game1 and level 4 opens Game2.
		switch (TipoGame%4) {
		case 0:
			Intent gioco2 = new Intent(Level.this,Game2.class); 
			gioco2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			gioco2.putExtra(".Tipo",TipoGame); 
			gioco2.putExtra(".TotPunti",TotPunti); 
			gioco2.putExtra(".Life",Life);
			startActivity(gioco2);
			finish();
			break;

		case 1:
			Intent gioco1 = new Intent(Level.this,Game1.class); 
			gioco1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			gioco1.putExtra(".Tipo",TipoGame); 
			gioco1.putExtra(".TotPunti",TotPunti); 
			gioco1.putExtra(".Life",Life);
			startActivity(gioco1);
			finish();
			break;

		case 2: 
			Intent gioco3 = new Intent(Level.this,Game3.class); 
			gioco3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			gioco3.putExtra(".Tipo",TipoGame); 
			gioco3.putExtra(".TotPunti",TotPunti); 
			gioco3.putExtra(".Life",Life);
			startActivity(gioco3);
			finish();
			break;
		case 3: 
			Intent gioco4 = new Intent(Level.this,OrologioActivity.class); 
			gioco4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			gioco4.putExtra(".Tipo",TipoGame); 
			gioco4.putExtra(".TotPunti",TotPunti); 
			gioco4.putExtra(".Life",Life);
			startActivity(gioco4);
			finish();
			break;
		}
		//Resetto Preferences Game salvato	
		prefsEditor.putBoolean(".Salvata", false);
		// This runs after finish(), which does not stop the method, so continuing always clears
		// the saved-game flag, even when the game being played is the resumed save.
		prefsEditor.commit();
	}
}
