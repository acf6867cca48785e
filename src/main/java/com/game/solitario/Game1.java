/*
 * Runs one hand of a 40-card solitaire in which the shuffled cards are sorted into ten groups of
 * four by rank. Groups 0–8 take ranks 1–9, and group 9, which holds the last four shuffled cards,
 * acts as the draw pile and takes rank 0. onCreate shuffles MazzoCarte and sizes the layout from
 * the card-back bitmap. Tapping btngo starts dealCards, which animates the deal through the
 * Handler and then puts the first pile card on the draggable imgmazzo[9]. Each release of a drag
 * goes to onTouch, which swaps the dropped card into its group and hands back the displaced card,
 * until fine reveals the groups, sets Vinto and lets Chiudi pick the next screen. The touch
 * callbacks and both runnables share MazzoCarte, statogruppo and the colI/rigI cursor.
 */
package com.game.solitario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class Game1 extends Activity implements View.OnTouchListener {

	/**
	 * Drag states for onTouch, kept in the status field.
	 */
	private static final int START_DRAGGING = 0;
	private static final int STOP_DRAGGING = 1;
	private static final int MOVE_DRAGGING = 2;

	// Randoms
	final Random myRandom = new Random();
	/**
	 * Created with the activity on its main thread, so dealCards and collectCards run there and
	 * reschedule themselves through it.
	 */
	Handler handler = new Handler();
	/**
	 * TipoGame is the level number from the intent, with 0 meaning a free game. TotPunti rises by
	 * one for each card dropped on its group and is passed to the next screen.
	 */
	int TipoGame, TotPunti;

	// Mazzo di carte
	int MazzoCarte[] = new int[41];

	// Posizione carte a terra
	int PosX[] = new int[11];
	/**
	 * Drop target of each group. dealCards sets it when the group's fourth card has been animated,
	 * and onTouch's hit test reads it.
	 */
	int PosY[] = new int[11];

	// Punteggio, vite e livello giocatore + stato partita (vinta/persa)
	int Life = 1;
	/**
	 * Starts true and is cleared only by fine, at the first card found in the wrong group. Chiudi
	 * reads it to choose the next screen.
	 */
	boolean Vinto = true;
	
	private TextView txtpunti;
	private TextView txtlivello;
	private TextView txtlife;

	// Tipi carte
	String TutteCarte[] = { "0", "0", "0", "0", "1", "1", "1", "1", "2", "2",
			"2", "2", "3", "3", "3", "3", "4", "4", "4", "4", "5", "5", "5",
			"5", "6", "6", "6", "6", "7", "7", "7", "7", "8", "8", "8", "8",
			"9", "9", "9", "9" };

	// Immagini Gioco
	int altimg, larghimg, colI, rigI, scartoX, status;
	/**
	 * imgmazzo[9] is the card the player drags. dealCards pads each other entry to its group's end
	 * point once that group is dealt.
	 */
	private ImageView imgmazzo[] = new ImageView[11];
	/**
	 * Indexed [group 0–9][column 1–4]. Column 0 is never bound, so every loop over it runs from 1
	 * to 4.
	 */
	private ImageView imgcarta[][] = new ImageView[10][5];
	int valcarta[][] = new int[10][5];
	/**
	 * Per-group counter. For groups 0–8 it counts the cards dropped there. For group 9 it counts
	 * the pile cards taken, so the current pile card is MazzoCarte[statogruppo[9] + 35]. A value
	 * of 5 in group 9 ends the hand in onTouch.
	 */
	int statogruppo[] = new int[11];

	// Elementi Gioco
	int image[] = new int[40];
	private Button btngo;
	private TableLayout tableLay;
	private TableRow tableRow1;
	private TableRow tableRow2;
	private TableRow tableRow3;
	private TableRow tableRow4;
	private TableRow tableRow5;
	private TableRow tableRow6;
	private FrameLayout framelayer1;
	private ImageView imgmove;

	// Animazioni
	AnimationDrawable imgmischiaAnimation;
	/**
	 * Shared by both runnables and rebuilt for every card that moves.
	 */
	private Animation animationMazzo;

	// Misure schermo
	private int screenW;

	// Flag
	boolean Mosso = false;
	/**
	 * True until the first pile card is drawn, by dealCards' final step or by a tap on
	 * imgmazzo[9]. The tap listener does nothing once this is false.
	 */
	private boolean Nuovamano = true;

	// Adver
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game1);

		Intent intent = getIntent();
		// When the caller omits the extras, the defaults are a free game (0), zero points and one
		// life.
		TipoGame = intent.getIntExtra(".Tipo", 0);
		TotPunti = intent.getIntExtra(".TotPunti", 0);
		Life = intent.getIntExtra(".Life", 1);

		// Layout e bottoni
		tableLay = (TableLayout) findViewById(R.id.tableLay);
		tableRow1 = (TableRow) findViewById(R.id.tableRow1);
		tableRow2 = (TableRow) findViewById(R.id.tableRow2);
		tableRow3 = (TableRow) findViewById(R.id.tableRow3);
		tableRow4 = (TableRow) findViewById(R.id.tableRow4);
		tableRow5 = (TableRow) findViewById(R.id.tableRow5);
		tableRow6 = (TableRow) findViewById(R.id.tableRow6);

		txtpunti = (TextView) findViewById(R.id.txtpunti);
		txtlivello = (TextView) findViewById(R.id.txtlivello);
		txtlife = (TextView) findViewById(R.id.txtlife);
		btngo = (Button) findViewById(R.id.btngo);
		imgcarta[1][1] = (ImageView) findViewById(R.id.imgCarta1);
		imgcarta[1][2] = (ImageView) findViewById(R.id.imgCarta2);
		imgcarta[1][3] = (ImageView) findViewById(R.id.imgCarta3);
		imgcarta[1][4] = (ImageView) findViewById(R.id.imgCarta4);
		imgcarta[2][1] = (ImageView) findViewById(R.id.imgCarta5);
		imgcarta[2][2] = (ImageView) findViewById(R.id.imgCarta6);
		imgcarta[2][3] = (ImageView) findViewById(R.id.imgCarta7);
		imgcarta[2][4] = (ImageView) findViewById(R.id.imgCarta8);
		imgcarta[3][1] = (ImageView) findViewById(R.id.imgCarta9);
		imgcarta[3][2] = (ImageView) findViewById(R.id.imgCarta10);
		imgcarta[3][3] = (ImageView) findViewById(R.id.imgCarta11);
		imgcarta[3][4] = (ImageView) findViewById(R.id.imgCarta12);
		imgcarta[4][1] = (ImageView) findViewById(R.id.imgCarta13);
		imgcarta[4][2] = (ImageView) findViewById(R.id.imgCarta14);
		imgcarta[4][3] = (ImageView) findViewById(R.id.imgCarta15);
		imgcarta[4][4] = (ImageView) findViewById(R.id.imgCarta16);
		imgcarta[5][1] = (ImageView) findViewById(R.id.imgCarta17);
		imgcarta[5][2] = (ImageView) findViewById(R.id.imgCarta18);
		imgcarta[5][3] = (ImageView) findViewById(R.id.imgCarta19);
		imgcarta[5][4] = (ImageView) findViewById(R.id.imgCarta20);
		imgcarta[6][1] = (ImageView) findViewById(R.id.imgCarta21);
		imgcarta[6][2] = (ImageView) findViewById(R.id.imgCarta22);
		imgcarta[6][3] = (ImageView) findViewById(R.id.imgCarta23);
		imgcarta[6][4] = (ImageView) findViewById(R.id.imgCarta24);
		imgcarta[7][1] = (ImageView) findViewById(R.id.imgCarta25);
		imgcarta[7][2] = (ImageView) findViewById(R.id.imgCarta26);
		imgcarta[7][3] = (ImageView) findViewById(R.id.imgCarta27);
		imgcarta[7][4] = (ImageView) findViewById(R.id.imgCarta28);
		imgcarta[8][1] = (ImageView) findViewById(R.id.imgCarta29);
		imgcarta[8][2] = (ImageView) findViewById(R.id.imgCarta30);
		imgcarta[8][3] = (ImageView) findViewById(R.id.imgCarta31);
		imgcarta[8][4] = (ImageView) findViewById(R.id.imgCarta32);
		imgcarta[9][1] = (ImageView) findViewById(R.id.imgCarta33);
		imgcarta[9][2] = (ImageView) findViewById(R.id.imgCarta34);
		imgcarta[9][3] = (ImageView) findViewById(R.id.imgCarta35);
		imgcarta[9][4] = (ImageView) findViewById(R.id.imgCarta36);

		imgcarta[0][1] = (ImageView) findViewById(R.id.imgCarta37);
		imgcarta[0][2] = (ImageView) findViewById(R.id.imgCarta38);
		imgcarta[0][3] = (ImageView) findViewById(R.id.imgCarta39);
		imgcarta[0][4] = (ImageView) findViewById(R.id.imgCarta40);

		imgmazzo[0] = (ImageView) findViewById(R.id.imgmazzo0);
		imgmazzo[1] = (ImageView) findViewById(R.id.imgmazzo1);
		imgmazzo[2] = (ImageView) findViewById(R.id.imgmazzo2);
		imgmazzo[3] = (ImageView) findViewById(R.id.imgmazzo3);
		imgmazzo[4] = (ImageView) findViewById(R.id.imgmazzo4);
		imgmazzo[5] = (ImageView) findViewById(R.id.imgmazzo5);
		imgmazzo[6] = (ImageView) findViewById(R.id.imgmazzo6);
		imgmazzo[7] = (ImageView) findViewById(R.id.imgmazzo7);
		imgmazzo[8] = (ImageView) findViewById(R.id.imgmazzo8);
		imgmazzo[9] = (ImageView) findViewById(R.id.imgmazzo9);
		// Only imgmazzo[9] is draggable. The activity's onTouch returns false, so the click
		// listener set below still fires on a tap.
		imgmazzo[9].setOnTouchListener(this);
		imgmazzo[10] = (ImageView) findViewById(R.id.imgmazzo10);

		framelayer1 = (FrameLayout) findViewById(R.id.FrameLayer1);

		SharedPreferences prefs = getSharedPreferences("SolitarioArcade", MODE_PRIVATE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen width is used to centre the card rows and the home spot of the dragged card.
		screenW = metrics.widthPixels;

		txtpunti.setText("");

		// Shuffle first, because dealing and every later lookup index into MazzoCarte.
		MischiaCarte();
		// Card style 1–4 selects the shuffle-button animation here and, in CaricaVett, the backs
		// and faces. The default is style 1.
		int TipoCarte = prefs.getInt(".TipoCarte", 1);

		// Parametri interfaccia grafica
		if (TipoCarte == 1) {
			btngo.setBackgroundResource(R.drawable.mischiamazzo1_animation);
		} else if (TipoCarte == 2) {
			btngo.setBackgroundResource(R.drawable.mischiamazzo2_animation);
		} else if (TipoCarte == 3) {
			btngo.setBackgroundResource(R.drawable.mischiamazzo3_animation);
		} else if (TipoCarte == 4) {
			btngo.setBackgroundResource(R.drawable.mischiamazzo4_animation);
		}

		imgmischiaAnimation = (AnimationDrawable) btngo.getBackground();
		imgmischiaAnimation.start();

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.carta);
		if (TipoCarte == 2)
			bd = (BitmapDrawable) getResources().getDrawable(R.drawable.carta2);
		else if (TipoCarte == 3)
			bd = (BitmapDrawable) getResources().getDrawable(R.drawable.carta3);
		else if (TipoCarte == 4)
			bd = (BitmapDrawable) getResources().getDrawable(R.drawable.carta4);
		// Card height and width come from the chosen back bitmap. All positions in dealing,
		// dragging and hit-testing are derived from these two values.
		altimg = bd.getBitmap().getHeight();
		larghimg = bd.getBitmap().getWidth();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Left margin that centres five card widths, shifted left by a quarter card. For example,
		// a 720 px screen and 100 px cards give (720 − 500) / 2 − 25 = 85.
		scartoX = (screenW - (larghimg * 5)) / 2 - larghimg / 4;

		CaricaVett(TipoCarte);

		// Pauses the button's animation while it is pressed and restarts it on release.
		btngo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgmischiaAnimation.stop();
					break;
				case MotionEvent.ACTION_UP:
					imgmischiaAnimation.start();
					break;
				}
				// Not consuming the event lets the button's click listener run.
				return false;
			}
		});

		// Pulsante mischia carte ed inizio gioco
		btngo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hides the button and shows the table layer before the deal. MoveDaiCarte resets
				// the deal cursor.
				btngo.setVisibility(Button.GONE);
				framelayer1.setVisibility(View.VISIBLE);
				MoveDaiCarte();
			}
		});

		imgmazzo[9].setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Nuovamano) {
					// With statogruppo[9] at 0 this makes it 1, so the card shown is
					// MazzoCarte[36]. These steps mirror the end of dealCards.
					statogruppo[9] = statogruppo[9] + 1;
					int currcarta = statogruppo[9] + 36 - 1;
					Toast.makeText(getBaseContext(),
							"You touch" + MazzoCarte[currcarta],
							Toast.LENGTH_SHORT).show();
					imgmazzo[9].setImageDrawable(getResources().getDrawable(
							image[MazzoCarte[currcarta]]));
					// Column 5 − count blanks the pile slot the drawn card left, so the first draw
					// clears column 4.
					imgcarta[9][5 - statogruppo[9]].setImageDrawable(getResources().getDrawable(R.drawable.traspa));
					imgcarta[9][statogruppo[9]].setVisibility(View.INVISIBLE);
					
					// The hand ends in fine once four pile cards have been counted.
					if (statogruppo[9] < 4) {
						System.out.println(statogruppo[9]);
						imgcarta[9][statogruppo[9]].setVisibility(View.INVISIBLE);

					} else {
						fine();
					}
					Nuovamano = false;
				}
			}
		});

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing drops the items inflated in onCreateOptionsMenu, so only the instructions item
		// (id 3) is shown. It is rebuilt each time the menu is prepared.
		menu.clear();
		menu.add(0, 3, 2, getString(R.string.istruzioni));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent help = null;
		switch (item.getItemId()) {
		// Id 3 matches the item added in onPrepareOptionsMenu and opens the help screen as a
		// separate task.
		case 3:
            help = new Intent(this, Help.class);
            help.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(help);
		}

		// Returns false for every item, including the handled one.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game2, menu);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Refreshes the score, level and lives each time the screen comes to the front.
		txtpunti.setText("" + TotPunti);
		txtlivello.setText("" + TipoGame);
		txtlife.setText("" + Life);

		// Level mode only: shows the level number and makes tableRow5 visible.
		if (TipoGame > 0) {
			Toast.makeText(getBaseContext(), "Livello" + TipoGame, Toast.LENGTH_SHORT).show();
			tableRow5.setVisibility(View.VISIBLE);
		}

		// Create an ad, once for the screen's life; onDestroy destroys it.
		if (adView == null) {
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			// Add the AdView to the view hierarchy.
			tableRow6.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}

	}

	@Override
	public void onDestroy() {
		// Releases the banner created in onStart.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {

		int DeltaY, DeltaX, XXend, YYend, CurrRiga, currcartanew, tmpcarta;

		// Home spot of the dragged card, to which it snaps back after each drop. It is
		// horizontally centred (720 px screen, 100 px card → 310) and two and a half card heights
		// below the top of tableRow3.
		DeltaX = screenW / 2 - larghimg / 2;
		DeltaY = tableRow3.getTop() + tableLay.getTop();

		XXend = DeltaX;
		YYend = DeltaY + (altimg * 2) + (altimg / 2);

		// Se carta inizio trascinamento -> salva coordinate carta
		if (me.getAction() == MotionEvent.ACTION_DOWN
				&& v.getId() == R.id.imgmazzo9
				&& ((int) me.getRawX() > larghimg * 2)
				&& ((int) me.getRawY() > altimg * 3)) {
				// A drag starts only when the press lands more than two card widths right and
				// three card heights below the screen origin.
				status = START_DRAGGING;
		}

		// Se carta finisce trascinamento -> controlla carta su cui atterra ed
		// aggiorna se necessario
		if (me.getAction() == MotionEvent.ACTION_UP) {
			// On release the drop is scored only if the card moved and the finger is over the
			// group matching its rank.
			status = STOP_DRAGGING;
			Log.i("Drag", "Stopped Dragging");

			// Current pile card: a count of 1 gives index 36, a count of 2 gives index 37.
			int currcarta = statogruppo[9] + 36 - 1;
			// The hit test measures heights from tableRow2's top, because PosY was stored without
			// that offset.
			DeltaY = tableRow2.getTop();

			// The target group comes from the rank. Card id 13 has rank "3" and goes to group 2;
			// any rank-0 card goes to group 9.
			if (Integer.parseInt(TutteCarte[MazzoCarte[currcarta]]) != 0)
				CurrRiga = Integer.parseInt(TutteCarte[MazzoCarte[currcarta]]) - 1;
			else
				CurrRiga = 9;
			System.out.println(MazzoCarte[currcarta]);

			System.out.println(CurrRiga);
			System.out.println((int) me.getRawY() + (altimg / 2));
			System.out.println(PosY[CurrRiga] + (DeltaY));
			System.out.println((int) me.getRawX() + larghimg / 2);
			System.out.println(PosX[CurrRiga] + (DeltaX));

			// Expanding the bounds, the finger must be strictly between PosX and PosX + larghimg
			// horizontally. Vertically it must be between PosY + DeltaY − altimg/2 and PosY +
			// DeltaY + altimg. Mosso requires at least one move event since the press.
			if ((Mosso)
					&& // Controllo se è andata su una carta valida + incolonnata
					((int) me.getRawX() - larghimg / 2 > PosX[CurrRiga]
							- larghimg / 2)
					&& ((int) me.getRawX() - larghimg / 2 < PosX[CurrRiga]
							+ larghimg / 2)
					&& ((int) me.getRawY() - altimg > PosY[CurrRiga] - altimg
							* 3 / 2 + DeltaY)
					&& ((int) me.getRawY() - altimg < PosY[CurrRiga]
							+ DeltaY)) {
				Log.i("cambio", "carta");
				TotPunti++;
				txtpunti.setText("" + TotPunti);

				// The count is raised before it is used, so the first card for a group uses its
				// first slot.
				statogruppo[CurrRiga] = statogruppo[CurrRiga] + 1;
				if (CurrRiga < 9) {

					// Group slot for this card. Group 2 with the count now 1 gives slot 8, then 9,
					// 10 and 11.
					currcartanew = (CurrRiga * 4) + statogruppo[CurrRiga] - 1;
			        
					// The swap puts the dropped card into its group's slot. The group card it
					// replaces moves to index currcarta and becomes the new pile card.
					// statogruppo[9] does not change, so the next drag picks up the displaced
					// card.
					tmpcarta = MazzoCarte[currcartanew];
					MazzoCarte[currcartanew] = MazzoCarte[currcarta];
					MazzoCarte[currcarta] = tmpcarta;

					// The placed card is shown in column 5 - count, in place of the group card it
					// swapped with, so faces fill in from column 4 backward and the group keeps
					// its four cards in view.
					imgcarta[CurrRiga][5 - statogruppo[CurrRiga]]
							.setImageDrawable(getResources().getDrawable(
									image[MazzoCarte[currcartanew]]));

					imgcarta[CurrRiga][5 - statogruppo[CurrRiga]]
							.setVisibility(View.VISIBLE);

					// Shows the displaced card on the drag view and snaps it back to the home
					// spot.
					imgmazzo[9].setImageDrawable(getResources().getDrawable(
							image[MazzoCarte[currcarta]]));
					imgmazzo[9].setPadding(XXend, YYend, 0, 0);

				} else {

					// Rank-0 path: no swap is made and the pile advances instead. Once the count
					// reaches 5, all four pile cards are used and fine ends the hand.
					if (statogruppo[CurrRiga] < 5) {
						// Next pile card. A count of 2 gives 36 + 1 = 37, the same index onTouch
						// computes on the next release as statogruppo[9] + 35.
						currcartanew = (CurrRiga * 4) + statogruppo[CurrRiga] - 1;

						// Shows the dropped zero in group 9's row, in column 5 − count.
						if (statogruppo[9] > 1) {
						imgcarta[CurrRiga][5 - statogruppo[CurrRiga]].setImageDrawable(getResources().getDrawable(
								image[MazzoCarte[currcarta]]));
						} else
							imgcarta[CurrRiga][5 - statogruppo[CurrRiga]].setImageDrawable(getResources().getDrawable(
									R.drawable.traspa));
						
						imgmazzo[9].setImageDrawable(getResources().getDrawable(
										image[MazzoCarte[currcartanew]]));
						imgmazzo[9].setPadding(XXend, YYend, 0, 0);
					} else 
						fine();
				}
			} else
				imgmazzo[9].setPadding(XXend, YYend, 0, 0);

			// Cleared on every release, so a later tap without movement cannot count as a drop.
			Mosso = false;

		} else if ((me.getAction() == MotionEvent.ACTION_MOVE)
				&& (status == START_DRAGGING)) {

			System.out.println((int) me.getRawX());
			System.out.println((imgmazzo[9].getLeft() + XXend));

			System.out.println("Dragging");
			// Marks that a move happened, which the release test requires.
			Mosso = true;

			// Padding moves the image inside the view. The card is centred on the finger
			// horizontally with its bottom edge at the finger, measured from the table's corner.
			imgmazzo[9]
					.setPadding((int) me.getRawX() - larghimg / 2 - tableLay.getLeft(), 
							    (int) me.getRawY() - altimg - tableLay.getTop(), 0, 0);
		}

		// Not consuming the event keeps the view's own handling, including its click listener.
		return false;
	}

	// Metodo mischia carte a caso
	public void MischiaCarte() {

		int k, currindex = 0, i;

		// Rejection sampling. Each draw is compared with entries 0 to i − 1, and a repeat forces a
		// new draw and a rescan from k = 0. Entries 0–39 therefore end up holding each of 0–39
		// once. The last entries need many retries, since the final draw succeeds with probability
		// 1/40.
		for (i = 0; i < 40; i++) {
			k = 0;
			currindex = myRandom.nextInt(40);
			boolean trovato = false;
			while (trovato == false) {
				if (MazzoCarte[k] == currindex) {
					currindex = myRandom.nextInt(40);
					k = 0;
				} else
					k++;
				
				// The scan stops when k reaches i, so only filled entries are compared. At i = 0 a
				// single check against MazzoCarte[0] is made and the next draw is accepted.
				if ((k < i) && (i != 0) && (k < 40))
						trovato = false;
				else
					trovato = true;
			}
			MazzoCarte[i] = currindex;
		}
	}

	public void MoveDaiCarte() {
		// Points the shared cursor at the first card of group 0. collectCards also uses colI and
		// rigI.
		rigI = 0;
		colI = 0;
		WaitDaiCarte();
	}

	public void WaitDaiCarte() {
		// The first deal step waits 100 ms, and each later step reposts itself after 20 ms.
		handler.postDelayed(dealCards, 100);
	}

	// Metodo per muovere mazzo carte
	private Runnable dealCards = new Runnable() {
		
		// Kept across runs so the step that finishes a group can still read the last target it
		// computed.
		int XXstart, YYstart, XXend, YYend, DeltaX, DeltaY;

		public void run() {

			// Reached when rigI becomes 10, since colI is reset to 0 after every group. The
			// non-short-circuit | evaluates both sides and gives the same result as ||.
			if ((colI >= 4) | (rigI >= 10)) {
				handler.removeCallbacks(dealCards);
				imgmazzo[9].setVisibility(View.VISIBLE);
				DeltaX = screenW / 2 - larghimg / 2;
				DeltaY = tableRow3.getTop() + tableLay.getTop();
				XXend = DeltaX;
				YYend = (DeltaY) + (altimg * 2) + (altimg / 2);
				
				
				 // After the deal, the pile card appears at the home spot and the first pile card
				 // is drawn, as in the imgmazzo[9] tap listener.
				 imgmazzo[9].setPadding(XXend, YYend, 0, 0);
				
				 statogruppo[9] = statogruppo[9] + 1;
				 int currcarta = statogruppo[9] + 36 - 1;
				 imgmazzo[9].setImageDrawable(getResources().getDrawable(image[MazzoCarte[currcarta]]));
				 imgcarta[9][5 - statogruppo[9]].setImageDrawable(
						 getResources().getDrawable(R.drawable.traspa));
				 imgcarta[9][statogruppo[9]].setVisibility(View.INVISIBLE);
				 if (statogruppo[9] < 4) {
				 System.out.println(statogruppo[9]);
				 imgcarta[9][statogruppo[9]].setVisibility(View.INVISIBLE);
				
				 } else {
				 fine();
				 }
				 
				Nuovamano = false;
				
			} else {
				// Groups 0–4 are laid out along tableRow1 and groups 5–9 along tableRow2.
				DeltaX = (scartoX + tableLay.getLeft()
						+ tableRow1.getLeft() - larghimg);
				DeltaY = (tableLay.getTop() + tableRow1.getTop() - altimg / 2);

				// TranslateAnimation ABSOLUTE values are pixel offsets from the view's laid-out
				// position. The start and end values are therefore differences computed from the
				// card's own left and top.
				XXstart = imgcarta[rigI][colI + 1].getLeft() - larghimg;
				YYstart = imgcarta[rigI][colI + 1].getTop() - altimg; 

				// Second line: group 7 lands at DeltaX + 2·larghimg + 20. Each card in a group is
				// 15 px lower than the one before (colI·15), giving a fanned stack.
				if ((rigI > 4) && (rigI < 10)) {

					DeltaX = (scartoX + tableLay.getLeft()
							+ tableRow2.getLeft() - larghimg);
					DeltaY = (tableLay.getTop() + tableRow2.getTop() + 30 - altimg / 2);

					XXend = DeltaX + larghimg * (rigI - 5) + 20 - XXstart;
					YYend = DeltaY
							+ altimg / 2 + 30 + (colI * 15) - YYstart;
				} else {
					if (rigI < 9) {
						XXend = DeltaX + larghimg * rigI + 20 - XXstart;
						YYend = DeltaY + (colI * 15) - YYstart;
					}
				}

				XXstart = imgcarta[rigI][colI + 1].getLeft() - larghimg;
				YYstart = imgcarta[rigI][colI + 1].getTop() - altimg;
				
				// The 10 ms duration makes each move nearly instant. FillAfter leaves the card
				// drawn at its target once the animation ends.
				animationMazzo = new TranslateAnimation(
						Animation.ABSOLUTE, XXstart,
						Animation.ABSOLUTE, XXend, 
						Animation.ABSOLUTE, YYstart,
						Animation.ABSOLUTE, YYend);
				animationMazzo.setDuration(10);
				animationMazzo.setFillAfter(true);
				
				imgcarta[rigI][colI + 1].startAnimation(animationMazzo);
				
				colI = colI + 1;
				// After the fourth card of a group, the step records the group's drop target and
				// moves to the next group.
				if ((rigI >= 10) && (colI >= 4)) {
					handler.removeCallbacks(dealCards);
					imgmazzo[9].setVisibility(View.VISIBLE);
				} else if ((colI >= 4) && (rigI < 10)) {
					
					imgmazzo[rigI].setPadding(XXend, YYend, 0, 0);
					// Adding XXstart back cancels the offset and gives the group's laid-out x plus
					// one card width. PosY likewise uses the fourth card's y (YYend was computed
					// with colI = 3) plus one card height.
					PosX[rigI] = XXend + XXstart + larghimg;
					PosY[rigI] = YYend + YYstart + altimg;

					rigI = rigI + 1;
					colI = 0;
					handler.postDelayed(dealCards, 20);
				} else
					handler.postDelayed(dealCards, 20);
			}
		}
	};

	// Inizializza posizioni carte (di default il dorso delle carte)
	public void CaricaVett(int TipoCarte) {

		// Sets every table card to the chosen back and fills image[] with one face drawable per
		// card id. Ids 4k to 4k+3 form the block for rank k, matching TutteCarte.
		if (TipoCarte == 1) {
			for (int i = 0; i < 10; i++) {
				for (int j = 1; j < 5; j++) {
					imgcarta[i][j].setImageDrawable(getResources().getDrawable(
							R.drawable.carta));
				}
			}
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
			for (int i = 0; i < 10; i++) {
				for (int j = 1; j < 5; j++) {
					imgcarta[i][j].setImageDrawable(getResources().getDrawable(
							R.drawable.carta2));
				}
			}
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
			for (int i = 0; i < 10; i++) {
				for (int j = 1; j < 5; j++) {
					imgcarta[i][j].setImageDrawable(getResources().getDrawable(
							R.drawable.carta3));
				}
			}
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
			for (int i = 0; i < 10; i++) {
				for (int j = 1; j < 5; j++) {
					imgcarta[i][j].setImageDrawable(getResources().getDrawable(
							R.drawable.carta4));
				}
			}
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

	public void fine() {

		int icol, i, currcarta;

		// Only groups 0–8 are checked, and group 9 is never compared. Group i must hold rank i + 1
		// in slots i·4 to i·4+3; for example, group 2 needs rank 3 in slots 8–11. Each checked
		// card is turned face up.
		for (i = 0; i < 9; i++) {
			for (icol = 1; icol < 5; icol++) {

				currcarta = i * 4 + icol - 1;

				imgcarta[i][icol].setImageDrawable(getResources().getDrawable(
						image[MazzoCarte[currcarta]]));
				if (Integer.parseInt(TutteCarte[MazzoCarte[currcarta]]) != i + 1) {
					Vinto = false;
					// Setting icol to 5 and i to 10 ends both loops at the first mismatch, so
					// later cards stay face down.
					icol = 5;
					i = 10;
				}
			}
		}
		
		// Stops further drags or taps on the pile card once the hand is decided.
		imgmazzo[9].setEnabled(false);
		
		if (Vinto) {
			Toast.makeText(getBaseContext(), "HAI VINTO", Toast.LENGTH_SHORT)
					.show();
			// Both outcomes go through Chiudi, which reads Vinto to choose the next screen.
			Chiudi();
		} else {
			Toast.makeText(getBaseContext(), "HAI PERSO", Toast.LENGTH_SHORT)
					.show();
			Chiudi();
		}

	}
	
	public void RiordinaCarte() {
		// Starts the collecting animation. WaitChiudiCarte sets the cursor to row 0, column 1.
		WaitChiudiCarte();
	}

	// Metodo per raccogliere le carte nel mazzo
	private Runnable collectCards = new Runnable() {

		int XXstart, YYstart, XXend, YYend, DeltaX, DeltaY;

		public void run() {

			// Every card flies to one point: two card widths plus 20 px right of the table's left
			// edge, at the height of the pile's home spot.
			DeltaY = tableRow3.getTop() + tableLay.getTop();
			DeltaX = tableLay.getLeft();

			// The run stops as soon as the cursor reaches column 4 of row 9 and calls Chiudi
			// without animating that card.
			if ((colI >= 4) && (rigI >= 9)) {
				handler.removeCallbacks(collectCards);
				Chiudi();
			} else {
				
				XXstart = imgcarta[rigI][colI].getLeft();
				YYstart = imgcarta[rigI][colI].getTop();
				XXend = DeltaX + (larghimg * 2) + 20; 
				YYend = (DeltaY) + (altimg * 2) + (altimg / 2);

				animationMazzo = new TranslateAnimation(
						Animation.ABSOLUTE, XXstart,
						Animation.ABSOLUTE, XXend, 
						Animation.ABSOLUTE, YYstart,
						Animation.ABSOLUTE, YYend);
				// Each card moves in 100 ms and stays at its end point.
				animationMazzo.setDuration(100);
				animationMazzo.setFillAfter(true);
				// If starting the animation throws, a toast reports the row and column, and the
				// sequence continues.
				try {
					imgcarta[rigI][colI].startAnimation(animationMazzo);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(),
							"error" + rigI + " col: " + colI,
							Toast.LENGTH_SHORT).show();
				}

				colI = colI + 1;
				// After column 4 the cursor wraps to column 1 of the next row. Past the last row,
				// the pile card is hidden and the screen closes.
				if ((rigI >= 9) && (colI > 4)) {
					imgmazzo[9].setVisibility(View.GONE);
					handler.removeCallbacks(collectCards);
					Chiudi();
				} else if ((colI > 4) && (rigI < 9)) {
					
					rigI = rigI + 1;
					colI = 1;
					handler.postDelayed(collectCards, 150);
				} else
					handler.postDelayed(collectCards, 150);
			}
		}
	};

	public void WaitChiudiCarte() {
		// The post comes before the cursor reset. The reset still happens first, because the
		// runnable runs 150 ms later on the handler's thread.
		handler.postDelayed(collectCards, 150);
		colI = 1;
		rigI = 0;
	}
	
	void Chiudi() {

		
		// Level 3 won → Level with Esito 1. Level 3 lost with Life 2 → Level with Esito 0 and the
		// same Life. A free game (TipoGame 0), won or lost, or a level lost with one life left,
		// returns to MainActivity with GameOver set.
		if (TipoGame >= 1 && Vinto == true) {
			Intent level = new Intent(this, Level.class);
			// CLEAR_TOP removes the activities above Level, if it is already in the back stack,
			// before it is shown.
			level.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			level.putExtra(".Tipo", TipoGame);
			level.putExtra(".TotPunti", TotPunti);
			level.putExtra(".Life", Life);
			level.putExtra(".Esito", 1); 
			startActivity(level);
			finish();
		} else if (TipoGame >= 1 && Life > 1) {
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

		// Only the first Back press (repeat count 0) opens the exit prompt. Returning true stops
		// the default Back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			alertbox(getString(R.string.Exit), getString(R.string._Exit),
					2);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void alertbox(String title, String mymessage, int nbtn) {
		
		// nbtn 1 shows an info box with a single OK button. Any other value shows a non-cancelable
		// yes/no prompt.
		if (nbtn == 1) {
			new AlertDialog.Builder(this)
					.setMessage(mymessage)
					.setTitle(title)
					.setCancelable(true)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
		} else {
			new AlertDialog.Builder(this)
					.setMessage(mymessage)
					.setTitle(title)
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Leaving the game is recorded with outcome "-1" and the game
									// number. A free game is recorded as game "1".
									if (TipoGame == 0)
										Azione("-1", "1");
									else
										Azione("-1",
												"" + TipoGame);

									// Returns to the menu with the current score and lives,
									// without the GameOver extra.
									Intent menu = new Intent(Game1.this,
											MainActivity.class);
									menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									menu.putExtra(".Tipo", TipoGame);
									menu.putExtra(".TotPunti", TotPunti);
									menu.putExtra(".Life", Life);
									startActivity(menu);
									finish();

								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Stay in the game.
								}
							}).create().show();
		}

	}

	public void Azione(String ValEsito, String NumSolitario) {
		// The date is stored as day/month/year, with month + 1 because Time counts months from 0.
		// The time uses %k:%M:%S, so the hour is space-padded.
		Time today = new Time(Time.getCurrentTimezone());

		today.setToNow();
		// Opens a writable database, inserts one record through Azioni.insertAzione, and closes it
		// again on each call.
		DBHelper databaseHelper = new DBHelper(this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Azioni.insertAzione(
				db,
				new StringBuilder().append(today.monthDay).append("/")
						.append(today.month + 1).append("/").append(today.year)
						.toString(), today.format("%k:%M:%S"), ValEsito,
				NumSolitario);
		db.close();
	}

}
