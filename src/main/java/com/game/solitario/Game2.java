/*
 * Runs one round of a tap-to-deal card game: a shuffled 40-card deck is dealt one card at a time
 * into a scrolling row of slots, and tapping a card whose two neighbours share a value or share a
 * card number mod 4 makes it replace its left neighbour, after which the row closes the gap.
 * MischiaCarte fills MazzoCarte, a deck tap animates a card and posts placeDealtCard, and slot
 * taps edit CarteTavolo, CarteTraspa and CarteScoperte, which together describe the row. Verifica
 * either tints the first available move as a hint or, once all 40 cards are dealt and no move
 * remains, starts a 5-second timer that calls fine. fine judges the round, and Chiudi hands score,
 * level and lives to the next screen.
 */
package com.game.solitario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class Game2 extends Activity implements OnClickListener {

	private HorizontalScrollView hsv;
	private TableRow tableRowMazzo;
	private TableRow tableRow1;
	private TableRow tableRowAd;
	private ImageView imgmazzo;
	private ImageView imgmove;
	private ImageView imagemove;
	private TextView txtpunti;
	private TextView txtlivello;
	private TextView txtlife;
	private FrameLayout Framelayout;
	private Button btngo;
	private Button btnhelp;
    private Animation animationCarta;
    private int status;
    private AdView adView;
	
	// valori valgono destra/sinistra sopra/sotto
	String TutteCarte[] = { 
			"0", "0", "0", "0", 
			"1", "1", "1", "1", 
			"2", "2", "2", "2", 
			"3", "3", "3", "3", 
			"4", "4", "4", "4", 
			"5", "5", "5", "5", 
			"6", "6", "6", "6", 
			"7", "7", "7", "7", 
			"8", "8", "8", "8", 
			"9", "9", "9", "9" 
		 };

	/**
	 * Deal order: entries 0 to 39 hold a permutation of card numbers 0 to 39, and the card dealt
	 * by the nth deck tap is entry n-1. A card number n has value TutteCarte[n], so numbers 4v to
	 * 4v+3 share value v.
	 */
	int MazzoCarte[] = new int[41];
	/**
	 * Table row, 1-based: slots 1 to CarteScoperte hold the card numbers shown by imgct at the
	 * same index; entries past CarteScoperte are not cleared when a jump shifts the row left.
	 */
	int CarteTavolo[] = new int[41];
	/**
	 * True marks a slot that ignores taps. Slot k turns false when a card lands in slot k+1, so
	 * only cards with a neighbour on both sides can be tapped.
	 */
	boolean CarteTraspa [] = new boolean[41];
	
	/**
	 * 0 for a free game, otherwise the level number; it picks the route in Chiudi and the log key
	 * in alertbox.
	 */
	int TipoGame = 0;
	/**
	 * Score: +6 per jump, -1 per help button press.
	 */
	int TotPunti = 0;
	/**
	 * Passed on unchanged to the next screen; Chiudi only tests whether it is above 1.
	 */
	int Life = 1;
	
	final Random myRandom = new Random();
	/**
	 * Shared by the three delayed runnables placeDealtCard, clearFlash and endTimer.
	 */
	Handler handler = new Handler();

	/**
	 * Slot views 1 to 40; index 0 stays null. Each view's tag is its index so onClick can find the
	 * slot.
	 */
	private ImageView[] imgct = new ImageView[41];
	/**
	 * Face drawable id per card number, filled by CaricaVett for the chosen deck style.
	 */
	int image[] = new int[41];

	/**
	 * Cards taken from the deck so far, 0 to 40.
	 */
	int CarteGiocate = 0;
	/**
	 * Cards on the table: rises with each deal and falls with each jump.
	 */
	int CarteScoperte = 0;
	
	AnimationDrawable imgmischiaAnimation;
	
	/**
	 * Lets Verifica post the end timer only once.
	 */
	boolean Abilitato=true;
	boolean Cliccato=false;
	boolean clicked=false;
	/**
	 * Card back size, used as slot size: larghimg times a slot index gives that slot's right edge
	 * in scroll coordinates.
	 */
	int larghimg,altimg;

	/**
	 * Wires the screen in order: reads extras, binds slot views, shuffles, applies the deck style,
	 * then installs listeners; CaricaVett needs imgmazzo already bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game2);

		Intent intent = getIntent();
		// Without extras this is a free game (0) with score 0 and one life.
		TipoGame = intent.getIntExtra(".Tipo", 0);
		TotPunti = intent.getIntExtra(".TotPunti", 0);
		Life = intent.getIntExtra(".Life", 1);

		hsv = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		tableRowMazzo = (TableRow) findViewById(R.id.tableRowMazzo);
		tableRow1 = (TableRow) findViewById(R.id.tableRow1);
		
		imgmazzo = (ImageView) findViewById(R.id.imgmazzo);
		imgmove = (ImageView) findViewById(R.id.imgmove);
		txtpunti = (TextView) findViewById(R.id.txtpunti);
		txtlivello = (TextView) findViewById(R.id.txtlivello);
		txtlife = (TextView) findViewById(R.id.txtlife);
		imgct[1] = (ImageView) findViewById(R.id.imgct1);
		imgct[2] = (ImageView) findViewById(R.id.imgct2);
		imgct[3] = (ImageView) findViewById(R.id.imgct3);
		imgct[4] = (ImageView) findViewById(R.id.imgct4);
		imgct[5] = (ImageView) findViewById(R.id.imgct5);
		imgct[6] = (ImageView) findViewById(R.id.imgct6);
		imgct[7] = (ImageView) findViewById(R.id.imgct7);
		imgct[8] = (ImageView) findViewById(R.id.imgct8);
		imgct[9] = (ImageView) findViewById(R.id.imgct9);
		imgct[10] = (ImageView) findViewById(R.id.imgct10);
		imgct[11] = (ImageView) findViewById(R.id.imgct11);
		imgct[12] = (ImageView) findViewById(R.id.imgct12);
		imgct[13] = (ImageView) findViewById(R.id.imgct13);
		imgct[14] = (ImageView) findViewById(R.id.imgct14);
		imgct[15] = (ImageView) findViewById(R.id.imgct15);
		imgct[16] = (ImageView) findViewById(R.id.imgct16);
		imgct[17] = (ImageView) findViewById(R.id.imgct17);
		imgct[18] = (ImageView) findViewById(R.id.imgct18);
		imgct[19] = (ImageView) findViewById(R.id.imgct19);
		imgct[20] = (ImageView) findViewById(R.id.imgct20);
		imgct[21] = (ImageView) findViewById(R.id.imgct21);
		imgct[22] = (ImageView) findViewById(R.id.imgct22);
		imgct[23] = (ImageView) findViewById(R.id.imgct23);
		imgct[24] = (ImageView) findViewById(R.id.imgct24);
		imgct[25] = (ImageView) findViewById(R.id.imgct25);
		imgct[26] = (ImageView) findViewById(R.id.imgct26);
		imgct[27] = (ImageView) findViewById(R.id.imgct27);
		imgct[28] = (ImageView) findViewById(R.id.imgct28);
		imgct[29] = (ImageView) findViewById(R.id.imgct29);
		imgct[30] = (ImageView) findViewById(R.id.imgct30);
		imgct[31] = (ImageView) findViewById(R.id.imgct31);
		imgct[32] = (ImageView) findViewById(R.id.imgct32);
		imgct[33] = (ImageView) findViewById(R.id.imgct33);
		imgct[34] = (ImageView) findViewById(R.id.imgct34);
		imgct[35] = (ImageView) findViewById(R.id.imgct35);
		imgct[36] = (ImageView) findViewById(R.id.imgct36);
		imgct[37] = (ImageView) findViewById(R.id.imgct37);
		imgct[38] = (ImageView) findViewById(R.id.imgct38);
		imgct[39] = (ImageView) findViewById(R.id.imgct39);
		imgct[40] = (ImageView) findViewById(R.id.imgct40);
		
		// Slot 1 gets no click listener: it has no left neighbour, so it can only be the target of
		// a jump.
		imgct[2].setOnClickListener(this);
		imgct[3].setOnClickListener(this);
		imgct[4].setOnClickListener(this);
		imgct[5].setOnClickListener(this);
		imgct[6].setOnClickListener(this);
		imgct[7].setOnClickListener(this);
		imgct[8].setOnClickListener(this);
		imgct[9].setOnClickListener(this);
		imgct[10].setOnClickListener(this);
		imgct[11].setOnClickListener(this);
		imgct[12].setOnClickListener(this);
		imgct[13].setOnClickListener(this);
		imgct[14].setOnClickListener(this);
		imgct[15].setOnClickListener(this);
		imgct[16].setOnClickListener(this);
		imgct[17].setOnClickListener(this);
		imgct[18].setOnClickListener(this);
		imgct[19].setOnClickListener(this);
		imgct[20].setOnClickListener(this);
		imgct[21].setOnClickListener(this);
		imgct[22].setOnClickListener(this);
		imgct[23].setOnClickListener(this);
		imgct[24].setOnClickListener(this);
		imgct[25].setOnClickListener(this);
		imgct[26].setOnClickListener(this);
		imgct[27].setOnClickListener(this);
		imgct[28].setOnClickListener(this);
		imgct[29].setOnClickListener(this);
		imgct[30].setOnClickListener(this);
		imgct[31].setOnClickListener(this);
		imgct[32].setOnClickListener(this);
		imgct[33].setOnClickListener(this);
		imgct[34].setOnClickListener(this);
		imgct[35].setOnClickListener(this);
		imgct[36].setOnClickListener(this);
		imgct[37].setOnClickListener(this);
		imgct[38].setOnClickListener(this);
		imgct[39].setOnClickListener(this);
		imgct[40].setOnClickListener(this);
		
		// Tags mirror the array index; onClick parses them back through toString().
		imgct[1].setTag(1);
		imgct[2].setTag(2);
		imgct[3].setTag(3);
		imgct[4].setTag(4);
		imgct[5].setTag(5);
		imgct[6].setTag(6);
		imgct[7].setTag(7);
		imgct[8].setTag(8);
		imgct[9].setTag(9);
		imgct[10].setTag(10);
		imgct[11].setTag(11);
		imgct[12].setTag(12);
		imgct[13].setTag(13);
		imgct[14].setTag(14);
		imgct[15].setTag(15);
		imgct[16].setTag(16);
		imgct[17].setTag(17);
		imgct[18].setTag(18);
		imgct[19].setTag(19);
		imgct[20].setTag(20);
		imgct[21].setTag(21);
		imgct[22].setTag(22);
		imgct[23].setTag(23);
		imgct[24].setTag(24);
		imgct[25].setTag(25);
		imgct[26].setTag(26);
		imgct[27].setTag(27);
		imgct[28].setTag(28);
		imgct[29].setTag(29);
		imgct[30].setTag(30);
		imgct[31].setTag(31);
		imgct[32].setTag(32);
		imgct[33].setTag(33);
		imgct[34].setTag(34);
		imgct[35].setTag(35);
		imgct[36].setTag(36);
		imgct[37].setTag(37);
		imgct[38].setTag(38);
		imgct[39].setTag(39);
		imgct[40].setTag(40);

		btngo = (Button) findViewById(R.id.btngo);
		btnhelp = (Button) findViewById(R.id.btnhelp);
		
		SharedPreferences prefs = this.getSharedPreferences("SolitarioArcade",
				Context.MODE_PRIVATE);

		txtpunti.setText("" + TotPunti);
		
		Framelayout = (FrameLayout) findViewById(R.id.FrameLayout);
		
		// Shuffle before any deal; the deck stays hidden until the shuffle button is tapped.
		MischiaCarte();
		imgmazzo.setVisibility(View.GONE);
		// Deck style 1 to 4, default 1; it selects the shuffle animation here, the card back below
		// and the faces in CaricaVett.
		int TipoCarte = prefs.getInt(".TipoCarte", 1);
		if (TipoCarte == 1) {
			btngo.setBackgroundResource(R.drawable.mischiamazzo1_animation);
		}else if (TipoCarte == 2) {
			btngo.setBackgroundResource(R.drawable.mischiamazzo2_animation);
		}else if (TipoCarte == 3) {
			btngo.setBackgroundResource(R.drawable.mischiamazzo3_animation);
		} else if (TipoCarte == 4) {
			btngo.setBackgroundResource(R.drawable.mischiamazzo4_animation);
		}
		imgmischiaAnimation = (AnimationDrawable) btngo.getBackground();
		imgmischiaAnimation.start();

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.carta);
		if (TipoCarte == 2) {
			bd = (BitmapDrawable) getResources().getDrawable(R.drawable.carta2);
		}else if (TipoCarte == 3) {
			bd = (BitmapDrawable) getResources().getDrawable(R.drawable.carta3);
		}else if (TipoCarte == 4) {
			bd = (BitmapDrawable) getResources().getDrawable(R.drawable.carta4);
		}
		altimg = bd.getBitmap().getHeight();
		larghimg = bd.getBitmap().getWidth();

		CaricaVett(TipoCarte);

		// All slots start untappable; placeDealtCard unlocks them one by one.
		for (int i = 0; i < 41; i++) {
			CarteTraspa[i] = true;
		}
	    
		// Pressing pauses the shuffle animation and releasing restarts it; returning false leaves
		// the tap to the click listener below.
		btngo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgmischiaAnimation.stop();
					break;
				case MotionEvent.ACTION_UP:
					imgmischiaAnimation.start();
					break;
				default:
					break;
				}

				return false;
			}

		});

		btngo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swapping the shuffle button for the deck is what lets dealing start.
				btngo.setVisibility(View.GONE);
				imgmazzo.setVisibility(View.VISIBLE);
			}
		});

		btnhelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A hint costs one point even when Verifica finds no move; with the deck empty and
				// no move left, the same call starts the end timer.
				TotPunti--;
				txtpunti.setText("" + TotPunti);
				Toast.makeText(getBaseContext(), "-1", Toast.LENGTH_SHORT).show();
				Verifica();
			}
		});

		
		imgmazzo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Cliccato stays true until placeDealtCard runs, so taps made while the card is moving
				// are dropped.
				if (CarteGiocate <= 40 && !Cliccato) {
					Cliccato=true;
					CarteGiocate++;
					CarteScoperte++;
					WaitMove();
					
					// The start point is the deck's position inside the layout; the end subtracts
					// the horizontal scroll so the card flies to where the slot appears on screen.
					int XXstart =  tableRowMazzo.getLeft()+imgmazzo.getLeft();
					int YYstart =  tableRowMazzo.getTop()+imgmazzo.getTop();
					int XXend = imgct[CarteScoperte].getLeft()-hsv.getScrollX();
					int YYend = -imgct[CarteScoperte].getTop()-(altimg/2);
					
					// During the flight imgmove shows the face of the card being dealt, the same
					// one placeDealtCard will store.
					imgmove.setImageDrawable(getResources().getDrawable(image[MazzoCarte[CarteGiocate - 1]]));
					
			        animationCarta = new TranslateAnimation( 
			        	    Animation.ABSOLUTE,XXstart,   
				            Animation.ABSOLUTE,XXend, 
				            Animation.ABSOLUTE,YYstart,   
				            Animation.ABSOLUTE,YYend);
			        animationCarta.setDuration(250); 
			        // Fill-after holds the moving card at its target until placeDealtCard blanks
			        // imgmove and draws the card in its slot.
			        animationCarta.setFillAfter(true);
		        	imgmove.startAnimation(animationCarta);
		                	
				}
				
				// After the 40th deal the deck is hidden; from then on the end check runs only
				// from a slot tap, the help button or the hint menu item.
				if (CarteGiocate==40) {
					imgmazzo.setVisibility(View.INVISIBLE);
				}
			} // On Click
		}); 
	}
	
	/**
	 * Runs 350 ms after a deck tap and reads the counters at that moment: it stores the dealt card
	 * in slot CarteScoperte, shows its face there and unlocks the previous slot, which now has a
	 * right neighbour. Example: on the third deal with no jumps yet, both counters are 3, so slot
	 * 3 gets MazzoCarte[2] and slot 2 becomes tappable.
	 */
	private Runnable placeDealtCard = new Runnable() {

		@Override
		public void run() {
			// sposta flag Traspa
			CarteTavolo[CarteScoperte] = MazzoCarte[CarteGiocate - 1];
			imgmove.setImageDrawable(getResources().getDrawable(R.drawable.traspa));
			if (CarteScoperte>0) CarteTraspa[CarteScoperte-1]=false;
			// The scroll that follows puts the slot's right edge at the view's right edge: with
			// 100-px cards in a 480-px view, slot 12 scrolls to x 720; negative results for early
			// slots are clamped to 0 by the scroll view.
			imgct[CarteScoperte].setImageDrawable(getResources().getDrawable(image[MazzoCarte[CarteGiocate - 1]]));
			// scroll
			hsv.scrollTo(larghimg * CarteScoperte - hsv.getWidth(), imgct[CarteScoperte].getTop());
			
			Cliccato=false;
		}
	};


	/**
	 * Handles a tap on slots 2 to 40. Neighbours match when their TutteCarte values are equal or
	 * their card numbers differ by a multiple of 4, that is, have the same remainder mod 4; both
	 * sides of the | are evaluated.
	 */
	@Override
	public void onClick(View v) {
		
		int nEl = Integer.parseInt(v.getTag().toString());

		if (CarteTraspa[nEl] == false && !clicked) {
			
			clicked=true;
			// Example: slots 1 to 4 hold 5, 12, 9, 20 and slot 2 is tapped. Values 1 and 2 differ,
			// but |5 - 9| = 4 and 4 % 4 == 0, so 12 moves onto slot 1, the loop shifts 9 and 20
			// into slots 2 and 3, and CarteScoperte drops from 4 to 3.
			if ((Integer.parseInt(TutteCarte[CarteTavolo[nEl - 1]]) == Integer.parseInt(TutteCarte[CarteTavolo[nEl + 1]])) | 
					(Math.abs(CarteTavolo[nEl - 1] - CarteTavolo[nEl + 1]) % 4 == 0)) {
								
				// The tapped card replaces its left neighbour, which leaves the table.
				imgct[nEl - 1].setImageDrawable(getResources().getDrawable(image[CarteTavolo[nEl]]));				
				imgct[nEl].setImageDrawable(getResources().getDrawable(R.drawable.traspa));
				CarteTavolo[nEl - 1] = CarteTavolo[nEl];
							
				TotPunti=TotPunti+6;
				txtpunti.setText("" + TotPunti);				
				
				// gestione Carte scoperte elimino elemento
				for (int i = nEl; i < CarteScoperte; i++) {
					// Each pass moves slot i+1 into slot i and blanks the source view, so the row
					// ends with no gap and one slot shorter.
					CarteTavolo[i] = CarteTavolo[i + 1];
					imgct[i].setImageDrawable(getResources().getDrawable(image[CarteTavolo[i + 1]]));
					imgct[i + 1].setImageDrawable(getResources().getDrawable(R.drawable.traspa));
				}
				// The old last slot is now empty, and the card now last has no right neighbour:
				// neither reacts to clicks until the next card lands.
				CarteTraspa[CarteScoperte]=true;
				CarteScoperte--;
				CarteTraspa[CarteScoperte]=true;
				// scroll
				hsv.scrollTo(larghimg * nEl - hsv.getWidth(), imgct[nEl].getTop());
			
			}	
			clicked=false;
		}
	
		// Once the deck is empty every slot tap, even one that made no jump, checks for remaining
		// moves.
		if (CarteGiocate >= 40) {
			Verifica();
		}
		

	}
	

	// ************************************************
	// MENU
	// ************************************************
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt before each display; clear() also drops the items onCreateOptionsMenu inflated,
		// so only these two show. Ids 2 and 3 must match the cases in onOptionsItemSelected.
		menu.clear();
		menu.add(0, 2, 1, getString(R.string.help));
		menu.add(0, 3, 2, getString(R.string.istruzioni));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 2:
			// Same check as the help button, without the point cost.
			Verifica();
			return true;
		case 3:
			Intent help = new Intent(this, Help.class);
			help.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(help);
			return false;
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game2, menu);
		return true;
	}


	@Override
	public void onDestroy() {
		// A pending end timer or hint clear must not run after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		// Refreshes the score, level and life labels on every start, and adds the banner to
		// tableRowAd on the first. The level row shows only for level games (TipoGame > 0).
		super.onStart();
		
		
		tableRow1.setVisibility(View.INVISIBLE);
		txtpunti.setText("" + TotPunti);
		txtlivello.setText("" + TipoGame);
		txtlife.setText("" + Life);
		if (TipoGame>0) {
			tableRow1.setVisibility(View.VISIBLE);
			Toast.makeText(getBaseContext(), "Livello"+TipoGame, Toast.LENGTH_SHORT).show();
		}
		

		//AD MOB
		if (adView == null) {
			// Created once per activity instance; onDestroy releases it.
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			
			tableRowAd = (TableRow) findViewById(R.id.tableRowAd);

			tableRowAd.addView(adView);

			AdRequest adRequest = new AdRequest.Builder()
			.build();

			adView.loadAd(adRequest);
		}

		
		
	}


	// ************************************************
	public void MischiaCarte() {

		// Fills MazzoCarte[0..39] by rejection: each draw is compared with entries 0 to i-1, and a
		// repeat triggers a new draw and a rescan from 0, so the result is a permutation of 0 to
		// 39. Example: with 7 and 3 stored, a draw of 3 matches at k = 1, is redrawn as 15, then
		// passes both entries and is stored at i = 2.
		for (int i = 0; i < 40; i++) {
			int RndNum = myRandom.nextInt(40);
			int k = 0;
			// estrae finché il numero non è già presente nelle prime i carte
			while (true) {
				if (MazzoCarte[k] == RndNum) {
					RndNum = myRandom.nextInt(40);
					k = 0;
				} else {
					k++;
				}
				// The test follows the comparison, so entry i-1 is compared before k reaches i;
				// for i == 0 the value is stored on the first pass.
				if (k >= i || i == 0 || k >= 40) {
					MazzoCarte[i] = RndNum;
					break;
				}
			}
		}

	}

	/**
	 * Sets the deck back image and maps each card number 0 to 39 to a face drawable for deck style
	 * 1 to 4; the four faces of a value sit at indices 4v to 4v+3, matching TutteCarte. Any other
	 * style leaves image and the deck image unchanged.
	 */
	public void CaricaVett(int TipoCarte) {
		// Carica Image in vett-a struttura solo i valori

		if (TipoCarte == 1) {
			imgmazzo.setImageDrawable(getResources().getDrawable(R.drawable.carta));
			image[0] = R.drawable.c01;
			image[1] = R.drawable.c02;
			image[2] = R.drawable.c03;
			image[3] = R.drawable.c04;
			image[4] = R.drawable.c11;
			image[5] = R.drawable.c12;
			image[6] = R.drawable.c13;
			image[7] = R.drawable.c14;
			image[8] = R.drawable.c21;
			image[9] = R.drawable.c22;
			image[10] = R.drawable.c23;
			image[11] = R.drawable.c24;
			image[12] = R.drawable.c31;
			image[13] = R.drawable.c32;
			image[14] = R.drawable.c33;
			image[15] = R.drawable.c34;
			image[16] = R.drawable.c41;
			image[17] = R.drawable.c42;
			image[18] = R.drawable.c43;
			image[19] = R.drawable.c44;
			image[20] = R.drawable.c51;
			image[21] = R.drawable.c52;
			image[22] = R.drawable.c53;
			image[23] = R.drawable.c54;
			image[24] = R.drawable.c61;
			image[25] = R.drawable.c62;
			image[26] = R.drawable.c63;
			image[27] = R.drawable.c64;
			image[28] = R.drawable.c71;
			image[29] = R.drawable.c72;
			image[30] = R.drawable.c73;
			image[31] = R.drawable.c74;
			image[32] = R.drawable.c81;
			image[33] = R.drawable.c82;
			image[34] = R.drawable.c83;
			image[35] = R.drawable.c84;
			image[36] = R.drawable.c91;
			image[37] = R.drawable.c92;
			image[38] = R.drawable.c93;
			image[39] = R.drawable.c94;
		} else if (TipoCarte == 2) {
			imgmazzo.setImageDrawable(getResources().getDrawable(R.drawable.carta2));
			image[0] = R.drawable.cc01;
			image[1] = R.drawable.cc02;
			image[2] = R.drawable.cc03;
			image[3] = R.drawable.cc04;
			image[4] = R.drawable.cc11;
			image[5] = R.drawable.cc12;
			image[6] = R.drawable.cc13;
			image[7] = R.drawable.cc14;
			image[8] = R.drawable.cc21;
			image[9] = R.drawable.cc22;
			image[10] = R.drawable.cc23;
			image[11] = R.drawable.cc24;
			image[12] = R.drawable.cc31;
			image[13] = R.drawable.cc32;
			image[14] = R.drawable.cc33;
			image[15] = R.drawable.cc34;
			image[16] = R.drawable.cc41;
			image[17] = R.drawable.cc42;
			image[18] = R.drawable.cc43;
			image[19] = R.drawable.cc44;
			image[20] = R.drawable.cc51;
			image[21] = R.drawable.cc52;
			image[22] = R.drawable.cc53;
			image[23] = R.drawable.cc54;
			image[24] = R.drawable.cc61;
			image[25] = R.drawable.cc62;
			image[26] = R.drawable.cc63;
			image[27] = R.drawable.cc64;
			image[28] = R.drawable.cc71;
			image[29] = R.drawable.cc72;
			image[30] = R.drawable.cc73;
			image[31] = R.drawable.cc74;
			image[32] = R.drawable.cc81;
			image[33] = R.drawable.cc82;
			image[34] = R.drawable.cc83;
			image[35] = R.drawable.cc84;
			image[36] = R.drawable.cc91;
			image[37] = R.drawable.cc92;
			image[38] = R.drawable.cc93;
			image[39] = R.drawable.cc94;
		} else if (TipoCarte == 3) {
			imgmazzo.setImageDrawable(getResources().getDrawable(R.drawable.carta3));
			image[0] = R.drawable.ccp01;
			image[1] = R.drawable.ccp02;
			image[2] = R.drawable.ccp03;
			image[3] = R.drawable.ccp04;
			image[4] = R.drawable.ccp11;
			image[5] = R.drawable.ccp12;
			image[6] = R.drawable.ccp13;
			image[7] = R.drawable.ccp14;
			image[8] = R.drawable.ccp21;
			image[9] = R.drawable.ccp22;
			image[10] = R.drawable.ccp23;
			image[11] = R.drawable.ccp24;
			image[12] = R.drawable.ccp31;
			image[13] = R.drawable.ccp32;
			image[14] = R.drawable.ccp33;
			image[15] = R.drawable.ccp34;
			image[16] = R.drawable.ccp41;
			image[17] = R.drawable.ccp42;
			image[18] = R.drawable.ccp43;
			image[19] = R.drawable.ccp44;
			image[20] = R.drawable.ccp51;
			image[21] = R.drawable.ccp52;
			image[22] = R.drawable.ccp53;
			image[23] = R.drawable.ccp54;
			image[24] = R.drawable.ccp61;
			image[25] = R.drawable.ccp62;
			image[26] = R.drawable.ccp63;
			image[27] = R.drawable.ccp64;
			image[28] = R.drawable.ccp71;
			image[29] = R.drawable.ccp72;
			image[30] = R.drawable.ccp73;
			image[31] = R.drawable.ccp74;
			image[32] = R.drawable.ccp81;
			image[33] = R.drawable.ccp82;
			image[34] = R.drawable.ccp83;
			image[35] = R.drawable.ccp84;
			image[36] = R.drawable.ccp91;
			image[37] = R.drawable.ccp92;
			image[38] = R.drawable.ccp93;
			image[39] = R.drawable.ccp94;
			
		} else if (TipoCarte == 4) {
			imgmazzo.setImageDrawable(getResources().getDrawable(R.drawable.carta4));
			image[0] = R.drawable.cs01;
			image[1] = R.drawable.cs02;
			image[2] = R.drawable.cs03;
			image[3] = R.drawable.cs04;
			image[4] = R.drawable.cs11;
			image[5] = R.drawable.cs12;
			image[6] = R.drawable.cs13;
			image[7] = R.drawable.cs14;
			image[8] = R.drawable.cs21;
			image[9] = R.drawable.cs22;
			image[10] = R.drawable.cs23;
			image[11] = R.drawable.cs24;
			image[12] = R.drawable.cs31;
			image[13] = R.drawable.cs32;
			image[14] = R.drawable.cs33;
			image[15] = R.drawable.cs34;
			image[16] = R.drawable.cs41;
			image[17] = R.drawable.cs42;
			image[18] = R.drawable.cs43;
			image[19] = R.drawable.cs44;
			image[20] = R.drawable.cs51;
			image[21] = R.drawable.cs52;
			image[22] = R.drawable.cs53;
			image[23] = R.drawable.cs54;
			image[24] = R.drawable.cs61;
			image[25] = R.drawable.cs62;
			image[26] = R.drawable.cs63;
			image[27] = R.drawable.cs64;
			image[28] = R.drawable.cs71;
			image[29] = R.drawable.cs72;
			image[30] = R.drawable.cs73;
			image[31] = R.drawable.cs74;
			image[32] = R.drawable.cs81;
			image[33] = R.drawable.cs82;
			image[34] = R.drawable.cs83;
			image[35] = R.drawable.cs84;
			image[36] = R.drawable.cs91;
			image[37] = R.drawable.cs92;
			image[38] = R.drawable.cs93;
			image[39] = R.drawable.cs94;
		}

	}


	
	/**
	 * Called by endTimer. The round counts as won when two or fewer cards remain on the table:
	 * CarteScoperte 2 wins, 3 loses.
	 */
	public void fine() {
		boolean Vinto=true;
		if (CarteScoperte>2) Vinto=false;
		
		if (Vinto) {
			Toast.makeText(getBaseContext(), "HAI VINTO", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(getBaseContext(), "HAI PERSO", Toast.LENGTH_SHORT).show();
		}
		
		Chiudi(Vinto);
		
	}
	
	
	/**
	 * Clears the hint tint 1 s after FlashColor on every slot, since a jump within that second
	 * may leave the flashed slot beyond CarteScoperte.
	 */
	private Runnable clearFlash = new Runnable() {

		@Override
		public void run() {
			// Starts at 1 because imgct[0] is null.
			for (int i = 1; i < imgct.length; i++) {
				
				imgct[i].clearColorFilter();
				
			}
		}
	};

	/**
	 * Scans slots 2 to CarteScoperte - 1, the ones with both neighbours, using the same match rule
	 * as onClick, and tints the first hit. When none is found and all 40 cards are dealt, it posts
	 * the 5-second end timer; with cards still in the deck it does nothing more.
	 */
	private void Verifica() {
		boolean finito = true;

		for (int i = 2; i < CarteScoperte; i++) {
			if ((Integer.parseInt(TutteCarte[CarteTavolo[i - 1]]) == Integer
					.parseInt(TutteCarte[CarteTavolo[i + 1]])) |
					(Math.abs(CarteTavolo[i - 1] - CarteTavolo[i + 1]) % 4 == 0)) {
				FlashColor(i);
				finito = false;
				break;
			}
		}
		
		if (finito) {
			if (CarteGiocate>=40 && Abilitato) {
				Abilitato=false;
				StartTime(5);
			}
		}
		
	}


	/**
	 * Delays placing the dealt card by 350 ms, 100 ms past the end of the 250 ms flight.
	 */
	public void WaitMove() {

		handler.postDelayed(placeDealtCard, 350);

	}

	/**
	 * Picks the next screen: a won level goes to Level with .Esito 1, a lost level with Life above
	 * 1 goes to Level with .Esito 0, and everything else, including any free game won or lost,
	 * goes to MainActivity flagged .GameOver. finish() closes this round in every branch.
	 */
	void Chiudi(boolean Vinto) {

		if (TipoGame>=1 && Vinto) {
			// VINCE IL LIVELLO
			Intent level = new Intent(this, Level.class);
			level.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			level.putExtra(".Tipo", TipoGame);
			level.putExtra(".TotPunti", TotPunti);
			level.putExtra(".Life", Life);
			level.putExtra(".Esito", 1);
			startActivity(level);
			finish();
		
			
		} else if (TipoGame >= 1 && Life > 1) {
			// PERDE MA PERO HA PIU VITE			
			Intent level = new Intent(this, Level.class);
			level.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			level.putExtra(".Tipo", TipoGame);
			level.putExtra(".TotPunti", TotPunti);
			level.putExtra(".Life", Life);
			level.putExtra(".Esito", 0);
			startActivity(level);
			finish();
			
		} else {
			Intent menu = new Intent(this, MainActivity.class);
			menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			menu.putExtra(".Tipo", TipoGame);
			menu.putExtra(".TotPunti", TotPunti);
			menu.putExtra(".GameOver", true);
			startActivity(menu);
			finish();
		}

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back-press event opens the quit dialog and is consumed; repeats and other
	    // keys get the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {       
	        alertbox(getString(R.string.Exit), getString(R.string._Exit), 2);
	        return true;
	    }else{
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	
	/**
	 * nbtn 1 shows an OK-only dialog; any other value shows a non-cancelable yes/no quit dialog.
	 */
	protected void alertbox(String title, String mymessage, int nbtn) {
		if (nbtn == 1) {
			new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title)
			.setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// cancel is default
				}
			}).show();
		}else {
			new AlertDialog.Builder(this)
			.setMessage(mymessage)
			.setTitle(title)
			
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Aggiorna DB
					if (TipoGame==0) {
						Azione("-1", "4"); // Perso su Life
					}else {
						Azione("-1", "" + TipoGame); // Perso su livello
					}
					
					Intent menu = new Intent(Game2.this, MainActivity.class);
					menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					menu.putExtra(".Tipo", TipoGame);
					menu.putExtra(".TotPunti", TotPunti);
					menu.putExtra(".Life", Life);
					startActivity(menu);
					finish();
				}
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//cancel is default
				}
			}).create().show();
		}

	}
	
	
	/**
	 * Scrolls slot i into view and tints it: LightingColorFilter multiplies each channel by white,
	 * keeping the picture, and adds the given colour. clearFlash removes the tint after 1000 ms; a
	 * second hint within that second posts another clear.
	 */
	public void FlashColor(int i) {

		hsv.scrollTo(larghimg * i - hsv.getWidth(), imgct[i].getTop());
		imgct[i].setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x660044AA));

		handler.postDelayed(clearFlash, 1000);
	}
	
	
	/**
	 * Appends one row to the action log through Azioni.insertAzione: the date as day/month/year
	 * with the zero-based Time.month shifted by one, the time as 24-hour H:MM:SS with %k
	 * space-padding the hour. The database is opened and closed on each call.
	 */
	public void Azione(String ValEsito, String NumSolitario) {
		String dateStamp = null;
		String timeStamp= null;
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();	
		
		DBHelper databaseHelper = new DBHelper(this);
		
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		dateStamp= today.monthDay + "/" +(today.month + 1)+ "/" +today.year;
		timeStamp= today.format("%k:%M:%S");
		Azioni.insertAzione(db, dateStamp, timeStamp, ValEsito, NumSolitario);
		db.close();
		
	}

	/**
	 * Converts seconds to milliseconds: StartTime(5) posts endTimer 5000 ms ahead.
	 */
	public void StartTime(int nsec) {
		
		handler.postDelayed(endTimer, nsec*1000);

	}
	

	/**
	 * Posted at most once per round, since Verifica only starts it while Abilitato is true.
	 */
	private Runnable endTimer = new Runnable() {

		@Override
		public void run() {
			fine();
		}
	};
	
}
