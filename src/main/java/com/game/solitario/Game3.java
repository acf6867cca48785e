/*
 * Runs one deal of a forty-card patience game on a 4x4 grid with four foundation piles, then hands
 * the result to the level screen or the main screen. onCreate shuffles MazzoCarte and loads the
 * chosen deck's images. The shuffle button starts dealCards, which animates the deal on the shared
 * handler and ends in DaiCarte, whose Cop and Scop arrays hold each slot's face-down and face-up
 * card. Each tap goes through onClick, which turns a card up, keeps a selected source in Dacarta,
 * or moves that card onto a column or pile. When a tap leaves no selection pending,
 * VerificaSconfitta looks for a legal move; if it finds none, a 3 s endTimer starts that any later
 * move cancels, and fine reports the result through Chiudi.
 */
package com.game.solitario;

import android.app.Activity;
import android.app.AlertDialog;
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

public class Game3 extends Activity implements View.OnClickListener {
	/**
	 * Card-back image per deck style, indexed by CarteSel-1, so CarteSel must be 1 to 4.
	 */
	private static int[] TipoMazzo = {R.drawable.carta,		
		R.drawable.carta2,
		R.drawable.carta3,
		R.drawable.carta4};
	
	/**
	 * Image for a slot that holds no card, one per deck style, indexed the same way as TipoMazzo.
	 */
	private static int[] Traspa = {R.drawable.traspa,		
		R.drawable.traspa2,
		R.drawable.traspa3,
		R.drawable.traspa4};
	
	/**
	 * Column edge images in blocks of three per deck style, ordered thickness 0, 1, 2; the index
	 * 3*(CarteSel-1)+thickness picks one, so style 2 with thickness 1 reads entry 4.
	 */
	private static int[] TipoBordo = {R.drawable.spessore0,
			R.drawable.spessore1,
			R.drawable.spessore2,
			R.drawable.spessore0,
			R.drawable.spessore1,
			R.drawable.spessore2,
			R.drawable.spessore0,
			R.drawable.spessore1,
			R.drawable.spessore2,
			R.drawable.spessore0,
			R.drawable.spessore1,
			R.drawable.spessore2};
	
	/**
	 * Rank of each card index as a string: card c has rank c/4 and suit c%4, so card 37 is rank 9
	 * of suit 1. Suit tests below compare indexes with Math.abs(a-b)%4==0, and the same-suit card
	 * one rank higher is index +4.
	 */
	String[] TutteCarte={"0","0","0","0",
			"1","1","1","1",
			"2","2","2","2",
			"3","3","3","3",
			"4","4","4","4",
			"5","5","5","5",
			"6","6","6","6",
			"7","7","7","7",
			"8","8","8","8",
			"9","9","9","9"};
	/**
	 * Carte Disponibili 
	 * campo immagine
	 */
	int [] MazzoCarte= new int[41];
	/**
	 * Face image per card index for the chosen style, filled by CaricaVett for indexes 0 to 39.
	 */
	int [] image= new int[41]; 
	/**
	 * Set to -1 once the card is turned up. Slots 16 to 23 hold the second face-down layer behind
	 * grid slots 0 to 7.
	 */
	int [] Cop= new int [24]; // coperto
	/**
	 * Only the top face-up card of a slot is stored; the run beneath it is implied by NumC. Moves
	 * and turns set it to -1 when the slot loses its face.
	 */
	int [] Scop= new int [24]; // scoperto
	
	/**
	 * Cards lying beneath the face-up top in a built run. A run holds one suit in rising rank, so
	 * the card under the top is the top's index plus 4, or minus 36 under a rank 9. This lets
	 * MettiAsso and SpostaSuAsso rebuild the new top from the count alone.
	 */
	int [] NumC= new int [24]; // numero delle carte
	/**
	 * Reaching 10 means the pile holds a full suit: rank 1 through 9, then rank 0.
	 */
	int [] NumCarteMazzo= new int[4]; // numero di carte su ogni slot dei 4 assi
	/**
	 * Holds 0, card index 0, until MettiAsso places the pile's first card; VerificaSconfitta also
	 * reads that value for unstarted piles.
	 */
	int [] Asso= new int[4]; // carta in cima a ogni slot degli assi
	/**
	 * Slots picked as the move source and the move target; -1 means none is picked. Finished
	 * actions reset both to -1, which is what lets onClick run the automatic loss check.
	 */
	int Dacarta= -1,Acarta=-1;
	/**
	 * TipoGame 0 is free play and any higher value is a level number; Life is passed on unchanged
	 * to the next screen.
	 */
	int TipoGame=0,Life=1;
	/**
	 * True from the end of DaiCarte until a win. Loss results, endTimer and the post-tap check in
	 * onClick all depend on it.
	 */
	boolean Abilitato=false;
	///////////////////////////
	final Random myRandom = new Random();
	/**
	 * Main-thread queue shared by dealCards, clearFlash and endTimer, so onDestroy can drop all
	 * three with one call.
	 */
	Handler handler = new Handler();
	private TextView txtpunti,txtlivello,txtlife;
	AnimationDrawable imgmischiaAnimation;
	private Button btngo,btnverifica;
	/**
	 * Slots 0 to 15 form the 4x4 grid; for k below 8, slot k+16 takes the place of grid slot k
	 * once that slot's own face-down card is turned up.
	 */
	private ImageView[] imgct= new ImageView[24]; // vettore delle carte
	/**
	 * Each edge image shows thickness 2, 1 or 0, as DaiCarte and RiduciSpessore set it.
	 */
	private ImageView[] imgbord= new ImageView[16]; // vettore delle spessore dei bordi
	private ImageView[] imgbordasso= new ImageView[4]; // vettore dei bordi asso
	private ImageView[] imgasso= new ImageView[4]; // vettore immagini asso
	private ImageView imgmove; // carta che si muove
	private TableRow tableRow1,tableRow2,tableRow3,tableRow4,tableRow5,tableRow6,tableRow5bis;
	private TableLayout tableLay1;
	private Animation animationMazzo;
	private FrameLayout layout;
	private FrameLayout.LayoutParams params;
	/**
	 * Set by VerificaVincita when every pile is full and cleared when no move is found; fine and
	 * Chiudi read it.
	 */
	boolean Vinto=false;
	/**
	 * Reset by MoveDaiCarte; dealCards keeps its own counters with the same names, and those drive
	 * the deal.
	 */
	int rigI, colI;
	/**
	 * Pixel size of the chosen card-back bitmap, used for every position computed during the deal,
	 * and the deck style 1 to 4 read from preferences.
	 */
	int larghimg,altimg,CarteSel=1; 
	/**
	 * Running score, received from the caller and passed on by Chiudi and by the exit dialog.
	 */
	int TotPunti=0;
	private AdView adView;
	/**
	 * Reads level, score and lives from the starting intent. It tags each card view with its slot
	 * number and each pile with a0 to a3, so onClick can tell them apart. It then loads the deck
	 * style from preferences before sizing, loading and shuffling. The deal reads view positions
	 * such as getTop, which are set only after layout, and it starts from the shuffle button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game3);	
		Intent intent = getIntent();
		// Defaults are free play, zero points and one life.
		TipoGame=intent.getIntExtra(".Tipo", 0);
		TotPunti=intent.getIntExtra(".TotPunti", 0);
		Life=intent.getIntExtra(".Life", 1);
		txtpunti=(TextView)this.findViewById(R.id.txtpunti);
		txtlivello=(TextView)this.findViewById(R.id.txtlivello);
		txtlife=(TextView)this.findViewById(R.id.txtlife);
		btngo=(Button)this.findViewById(R.id.btngo);
		btnverifica=(Button)this.findViewById(R.id.btnverifica);
		imgmove=(ImageView)this.findViewById(R.id.imgmove);
		imgct[0]=(ImageView)this.findViewById(R.id.img11);
		imgct[1]=(ImageView)this.findViewById(R.id.img12);
		imgct[2]=(ImageView)this.findViewById(R.id.img13);
		imgct[3]=(ImageView)this.findViewById(R.id.img14);
		imgct[4]=(ImageView)this.findViewById(R.id.img21);
		imgct[5]=(ImageView)this.findViewById(R.id.img22);
		imgct[6]=(ImageView)this.findViewById(R.id.img23);
		imgct[7]=(ImageView)this.findViewById(R.id.img24);
		imgct[8]=(ImageView)this.findViewById(R.id.img31);
		imgct[9]=(ImageView)this.findViewById(R.id.img32);
		imgct[10]=(ImageView)this.findViewById(R.id.img33);
		imgct[11]=(ImageView)this.findViewById(R.id.img34);
		imgct[12]=(ImageView)this.findViewById(R.id.img41);
		imgct[13]=(ImageView)this.findViewById(R.id.img42);
		imgct[14]=(ImageView)this.findViewById(R.id.img43);
		imgct[15]=(ImageView)this.findViewById(R.id.img44);
		imgct[16]=(ImageView)this.findViewById(R.id.img51);
		imgct[17]=(ImageView)this.findViewById(R.id.img52);
		imgct[18]=(ImageView)this.findViewById(R.id.img53);
		imgct[19]=(ImageView)this.findViewById(R.id.img54);
		imgct[20]=(ImageView)this.findViewById(R.id.img61);
		imgct[21]=(ImageView)this.findViewById(R.id.img62);
		imgct[22]=(ImageView)this.findViewById(R.id.img63);
		imgct[23]=(ImageView)this.findViewById(R.id.img64);
		imgasso[0]=(ImageView)this.findViewById(R.id.imgAsso1);
		imgasso[1]=(ImageView)this.findViewById(R.id.imgAsso2);
		imgasso[2]=(ImageView)this.findViewById(R.id.imgAsso3);
		imgasso[3]=(ImageView)this.findViewById(R.id.imgAsso4);
		imgasso[0].setTag("a0");
		imgasso[1].setTag("a1");
		imgasso[2].setTag("a2");
		imgasso[3].setTag("a3");
		imgct[0].setOnClickListener(this);
		imgct[1].setOnClickListener(this);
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
		imgasso[0].setOnClickListener(this);
		imgasso[1].setOnClickListener(this);
		imgasso[2].setOnClickListener(this);
		imgasso[3].setOnClickListener(this);
		imgct[0].setTag(0);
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
		tableRow1=(TableRow)this.findViewById(R.id.tableRow1);
		tableRow2=(TableRow)this.findViewById(R.id.tableRow2);
		tableRow3=(TableRow)this.findViewById(R.id.tableRow3);
		tableRow4=(TableRow)this.findViewById(R.id.tableRow4);
		tableRow5=(TableRow)this.findViewById(R.id.tableRow5);
		tableRow6=(TableRow)this.findViewById(R.id.tableRow6);
		tableLay1=(TableLayout)this.findViewById(R.id.tableLay1);
		imgbord[0]=(ImageView)this.findViewById(R.id.imgbord11);
		imgbord[1]=(ImageView)this.findViewById(R.id.imgbord12);
		imgbord[2]=(ImageView)this.findViewById(R.id.imgbord13);
		imgbord[3]=(ImageView)this.findViewById(R.id.imgbord14);
		imgbord[4]=(ImageView)this.findViewById(R.id.imgbord21);
		imgbord[5]=(ImageView)this.findViewById(R.id.imgbord22);
		imgbord[6]=(ImageView)this.findViewById(R.id.imgbord23);
		imgbord[7]=(ImageView)this.findViewById(R.id.imgbord24);
		imgbord[8]=(ImageView)this.findViewById(R.id.imgbord31);
		imgbord[9]=(ImageView)this.findViewById(R.id.imgbord32);
		imgbord[10]=(ImageView)this.findViewById(R.id.imgbord33);
		imgbord[11]=(ImageView)this.findViewById(R.id.imgbord34);
		imgbord[12]=(ImageView)this.findViewById(R.id.imgbord41);
		imgbord[13]=(ImageView)this.findViewById(R.id.imgbord42);
		imgbord[14]=(ImageView)this.findViewById(R.id.imgbord43);
		imgbord[15]=(ImageView)this.findViewById(R.id.imgbord44);
		imgbordasso[0]=(ImageView)this.findViewById(R.id.imgbordA1);
		imgbordasso[1]=(ImageView)this.findViewById(R.id.imgbordA2);
		imgbordasso[2]=(ImageView)this.findViewById(R.id.imgbordA3);
		imgbordasso[3]=(ImageView)this.findViewById(R.id.imgbordA4);
		SharedPreferences settings = getSharedPreferences("SolitarioArcade", MODE_PRIVATE);
		// The deck style defaults to 1, and CarteSel-1 indexes the per-style tables, so only 1 to
		// 4 work.
		int TipoCarte = settings.getInt(".TipoCarte", 1);
		CarteSel=TipoCarte;
        if (TipoCarte==1)
    		btngo.setBackgroundResource(R.drawable.mischiamazzo1_animation);
    	else if (TipoCarte==2)
    		btngo.setBackgroundResource(R.drawable.mischiamazzo2_animation);
    	else if (TipoCarte==3)
    		btngo.setBackgroundResource(R.drawable.mischiamazzo3_animation);
    	else if (TipoCarte==4)
    		btngo.setBackgroundResource(R.drawable.mischiamazzo4_animation);
		// The cast holds only when one of the four branches above has set an animation list as the
		// background.
		imgmischiaAnimation = (AnimationDrawable) btngo.getBackground();
		imgmischiaAnimation.start();
		// Card width and height come from the card-back bitmap of the chosen style and feed the
		// layout math for dealing and edge placement.
		BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(TipoMazzo[CarteSel-1]);
		altimg=bd.getBitmap().getHeight();
		larghimg=bd.getBitmap().getWidth();
		txtpunti.setText(""+TotPunti);
		// Besides the face table, CaricaVett puts the placeholder images on the four piles.
		CaricaVett(CarteSel);
		MischiaCarte(); 
		// Pauses the shuffle animation while the button is pressed; returning false lets the click
		// listener still run.
		btngo.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	imgmischiaAnimation.stop();
                    break;
                case MotionEvent.ACTION_UP:
                	imgmischiaAnimation.start();
                    break;
			}
			return false;
			}});
		btngo.setOnClickListener(new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// Hiding the button lets the deal start only once per screen, which dealCards needs
			// because its counter n is never reset.
			btngo.setVisibility(FrameLayout.GONE);
			MoveDaiCarte();
		}});
		btnverifica.setOnClickListener(new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// Shows a -1 notice and then runs the check in hint mode. That mode tints the first
			// playable card, or ends the game at once if none is found.
			Toast.makeText(getBaseContext(),"-1", Toast.LENGTH_SHORT).show();
			VerificaSconfitta(1);
		}});
	}
	@Override
	public void onDestroy() {
	    // A pending loss timer or tint clear must not run after the screen is gone.
	    handler.removeCallbacksAndMessages(null);
	    if (adView != null) {
	        adView.destroy();
        }
	super.onDestroy();
	}
	/**
	 * Refreshes the score, level and lives labels each time the screen becomes visible.
	 */
	@Override
	public void onStart(){
		super.onStart();
		txtpunti.setText(""+TotPunti);
		txtlivello.setText(""+TipoGame);
		txtlife.setText(""+Life);
		// Row 6 is hidden in free play and shown, with a level notice, when TipoGame is above 0.
		tableRow6.setVisibility(View.INVISIBLE);
		if (TipoGame>0){
			tableRow6.setVisibility(View.VISIBLE);	
			Toast.makeText(getBaseContext(),"Livello"+TipoGame, Toast.LENGTH_SHORT).show();
		}
		// One banner for the screen's life; onDestroy destroys it.
		if (adView == null) {
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			tableRow5bis=(TableRow)this.findViewById(R.id.tableRow5bis);
			tableRow5bis.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}//end metodo
	/**
	 * Handles every tap on a slot or a pile. A pile tap tries to move the selected slot's face-up
	 * card onto it. A slot tap either turns up an exposed face-down card or takes part in a
	 * two-tap move: the first tap picks the source and the second the target. Any attempted move
	 * or turn removes a pending endTimer, even one that turns out illegal.
	 */
	@Override
	public void onClick(View v) {
		// Pile tags are a0 to a3; slot tags are Integers, whose text never starts with a.
		if (v.getTag().toString().substring(0,1).equals("a")){
			int nAsso=Integer.parseInt(v.getTag().toString().substring(1,2));
			// An empty pile accepts only a rank 1 card; MettiAsso then also checks its suit
			// against the pile number.
			if (Dacarta>=0 && Scop[Dacarta]>=0 && NumCarteMazzo[nAsso]==0 && Integer.parseInt(TutteCarte[Scop[Dacarta]])==1){
				MettiAsso(nAsso); // mettiamo l'asso
				handler.removeCallbacks(endTimer);
			}
			else if (NumCarteMazzo[nAsso]>0 && Dacarta>=0){
				try {
					SpostaSuAsso(nAsso); // muoviamo seguendo la sequenza
					handler.removeCallbacks(endTimer);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(),"error", Toast.LENGTH_SHORT).show();
				}

			}
		}
		else
		{
			int nEl = Integer.parseInt(v.getTag().toString());
			// The first tap picks the source; any later tap becomes the target.
			if (Dacarta<0)
				{
				Dacarta=nEl;
				Acarta=-1;
				}
			else 
				Acarta=nEl;
			// A slot with a face-down card and no face is turned up whatever was selected, and the
			// selection is dropped.
			if (Scop[nEl]<0 && Cop[nEl]>=0){
				ScopriCarta(nEl); // si scopre carta
				handler.removeCallbacks(endTimer);
				Dacarta=-1;
				Acarta=-1;
			}
			else 
			{	
				// A red tint marks the selected source; it is cleared when a second slot tap
				// arrives.
				imgct[Dacarta].setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFAA0000)); 
				// Tapping the source again makes it the target as well. SpostaCarta then finds no
				// rank r with (r+1)%10 equal to r, so the tap only clears the selection.
				if (Dacarta>=0 && Acarta>=0){
					imgct[Dacarta].clearColorFilter();	
					SpostaCarta(nEl); // si sposta carta				
					handler.removeCallbacks(endTimer);
					Dacarta=-1;
					Acarta=-1;
				}
			}
		}
		// Runs the silent loss check only after a finished action with no pending selection, and
		// only once dealing has ended.
		if (Dacarta==-1 && Acarta==-1 && Abilitato==true)
			VerificaSconfitta(0);
	}//end method
	//////////////////////////////////MENU SISTEMA///////////////////////////////////////////
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Called before each showing of the menu, so this clear removes what onCreateOptionsMenu
		// inflated and leaves only the two items with ids 2 and 3.
		menu.clear();	
		menu.add(0, 2, 1, this.getString(R.string.help));
		menu.add(0, 3, 2, this.getString(R.string.istruzioni));			
		return super.onPrepareOptionsMenu(menu);
	}//end metodo
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eseguito = false;
		Intent intent;
		switch (item.getItemId()) {	
		// Item 2 runs the loss check in hint mode, the same as the verify button without its
		// notice.
		case 2: 
			VerificaSconfitta(1);
			eseguito = true;
			break;	
		// Help opens in a new task; eseguito stays false for this item, so the method reports it
		// as not handled.
		case 3: //istruzioni
			intent=new Intent(this, Help.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(intent);
			break;
		}
		return eseguito;
	}//end method
	/**
	 * Its inflated items are removed by onPrepareOptionsMenu before the menu shows.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_game3, menu);
		return true;
	}////////////////////////////////////////////////////////////////////////////
	public void MischiaCarte(){ /// si genera un codice casuale per ogni situazione evitando doppioni 
		// Builds a permutation of 0 to 39 by rejection. Each draw is compared with the slots
		// already filled, 0 to i-1; a match draws again and restarts the scan from slot 0.
		for (int i = 0; i < 40; i++) {
			int k=0,currindex = myRandom.nextInt(40);
			while (k<40){
				if (MazzoCarte[k]==currindex){
					currindex = myRandom.nextInt(40);
					k=0;
				}
				else {
					k++;
				}
				// Stops once all earlier slots have been passed without a match; for slot 0 it
				// stops after one pass of the loop body.
				if (k>=i || i==0)
					break;
			}
			MazzoCarte[i] = currindex;
		}
	}
	/**
	 * Fills image for indexes 0 to 39 in rank-then-suit order, matching TutteCarte, and puts a
	 * see-through placeholder on each of the four piles. A style outside 1 to 4 leaves every entry
	 * untouched.
	 */
	public void CaricaVett(int TipoCarte){
		if (TipoCarte==1){
			image[0]=R.drawable.c01; image[1]=R.drawable.c02; image[2]=R.drawable.c03; image[3]=R.drawable.c04;
			image[4]=R.drawable.c11; image[5]=R.drawable.c12; image[6]=R.drawable.c13; image[7]=R.drawable.c14;
			image[8]=R.drawable.c21; image[9]=R.drawable.c22; image[10]=R.drawable.c23; image[11]=R.drawable.c24;
			image[12]=R.drawable.c31; image[13]=R.drawable.c32; image[14]=R.drawable.c33; image[15]=R.drawable.c34;
			image[16]=R.drawable.c41; image[17]=R.drawable.c42; image[18]=R.drawable.c43; image[19]=R.drawable.c44;
			image[20]=R.drawable.c51; image[21]=R.drawable.c52; image[22]=R.drawable.c53; image[23]=R.drawable.c54;
			image[24]=R.drawable.c61; image[25]=R.drawable.c62; image[26]=R.drawable.c63; image[27]=R.drawable.c64;
			image[28]=R.drawable.c71; image[29]=R.drawable.c72; image[30]=R.drawable.c73; image[31]=R.drawable.c74;
			image[32]=R.drawable.c81; image[33]=R.drawable.c82; image[34]=R.drawable.c83; image[35]=R.drawable.c84;
			image[36]=R.drawable.c91; image[37]=R.drawable.c92; image[38]=R.drawable.c93; image[39]=R.drawable.c94;
			imgasso[0].setImageDrawable(this.getResources().getDrawable(R.drawable.c11_traspa)); // asso
			imgasso[1].setImageDrawable(this.getResources().getDrawable(R.drawable.c12_traspa)); // asso 2
			imgasso[2].setImageDrawable(this.getResources().getDrawable(R.drawable.c13_traspa)); // asso 3
			imgasso[3].setImageDrawable(this.getResources().getDrawable(R.drawable.c14_traspa)); // asso 4
		}
		else if (TipoCarte==2){
			image[0]=R.drawable.cc01; image[1]=R.drawable.cc02; image[2]=R.drawable.cc03; image[3]=R.drawable.cc04;
			image[4]=R.drawable.cc11; image[5]=R.drawable.cc12; image[6]=R.drawable.cc13; image[7]=R.drawable.cc14;
			image[8]=R.drawable.cc21; image[9]=R.drawable.cc22; image[10]=R.drawable.cc23; image[11]=R.drawable.cc24;
			image[12]=R.drawable.cc31; image[13]=R.drawable.cc32; image[14]=R.drawable.cc33; image[15]=R.drawable.cc34;
			image[16]=R.drawable.cc41; image[17]=R.drawable.cc42; image[18]=R.drawable.cc43; image[19]=R.drawable.cc44;
			image[20]=R.drawable.cc51; image[21]=R.drawable.cc52; image[22]=R.drawable.cc53; image[23]=R.drawable.cc54;
			image[24]=R.drawable.cc61; image[25]=R.drawable.cc62; image[26]=R.drawable.cc63; image[27]=R.drawable.cc64;
			image[28]=R.drawable.cc71; image[29]=R.drawable.cc72; image[30]=R.drawable.cc73; image[31]=R.drawable.cc74;
			image[32]=R.drawable.cc81; image[33]=R.drawable.cc82; image[34]=R.drawable.cc83; image[35]=R.drawable.cc84;
			image[36]=R.drawable.cc91; image[37]=R.drawable.cc92; image[38]=R.drawable.cc93; image[39]=R.drawable.cc94;
			imgasso[0].setImageDrawable(this.getResources().getDrawable(R.drawable.cc11_traspa)); // asso
			imgasso[1].setImageDrawable(this.getResources().getDrawable(R.drawable.cc12_traspa)); // asso 2
			imgasso[2].setImageDrawable(this.getResources().getDrawable(R.drawable.cc13_traspa)); // asso 3
			imgasso[3].setImageDrawable(this.getResources().getDrawable(R.drawable.cc14_traspa)); // asso 4
		}
		else if (TipoCarte==3){
			image[0]=R.drawable.ccp01; image[1]=R.drawable.ccp02; image[2]=R.drawable.ccp03; image[3]=R.drawable.ccp04;
			image[4]=R.drawable.ccp11; image[5]=R.drawable.ccp12; image[6]=R.drawable.ccp13; image[7]=R.drawable.ccp14;
			image[8]=R.drawable.ccp21; image[9]=R.drawable.ccp22; image[10]=R.drawable.ccp23; image[11]=R.drawable.ccp24;
			image[12]=R.drawable.ccp31; image[13]=R.drawable.ccp32; image[14]=R.drawable.ccp33; image[15]=R.drawable.ccp34;
			image[16]=R.drawable.ccp41; image[17]=R.drawable.ccp42; image[18]=R.drawable.ccp43; image[19]=R.drawable.ccp44;
			image[20]=R.drawable.ccp51; image[21]=R.drawable.ccp52; image[22]=R.drawable.ccp53; image[23]=R.drawable.ccp54;
			image[24]=R.drawable.ccp61; image[25]=R.drawable.ccp62; image[26]=R.drawable.ccp63; image[27]=R.drawable.ccp64;
			image[28]=R.drawable.ccp71; image[29]=R.drawable.ccp72; image[30]=R.drawable.ccp73; image[31]=R.drawable.ccp74;
			image[32]=R.drawable.ccp81; image[33]=R.drawable.ccp82; image[34]=R.drawable.ccp83; image[35]=R.drawable.ccp84;
			image[36]=R.drawable.ccp91; image[37]=R.drawable.ccp92; image[38]=R.drawable.ccp93; image[39]=R.drawable.ccp94;
			imgasso[0].setImageDrawable(this.getResources().getDrawable(R.drawable.ccp11_traspa)); // asso
			imgasso[1].setImageDrawable(this.getResources().getDrawable(R.drawable.ccp12_traspa)); // asso 2
			imgasso[2].setImageDrawable(this.getResources().getDrawable(R.drawable.ccp13_traspa)); // asso 3
			imgasso[3].setImageDrawable(this.getResources().getDrawable(R.drawable.ccp14_traspa)); // asso 4
		}
		else if (TipoCarte==4){
			image[0]=R.drawable.cs01; image[1]=R.drawable.cs02; image[2]=R.drawable.cs03; image[3]=R.drawable.cs04;
			image[4]=R.drawable.cs11; image[5]=R.drawable.cs12; image[6]=R.drawable.cs13; image[7]=R.drawable.cs14;
			image[8]=R.drawable.cs21; image[9]=R.drawable.cs22; image[10]=R.drawable.cs23; image[11]=R.drawable.cs24;
			image[12]=R.drawable.cs31; image[13]=R.drawable.cs32; image[14]=R.drawable.cs33; image[15]=R.drawable.cs34;
			image[16]=R.drawable.cs41; image[17]=R.drawable.cs42; image[18]=R.drawable.cs43; image[19]=R.drawable.cs44;
			image[20]=R.drawable.cs51; image[21]=R.drawable.cs52; image[22]=R.drawable.cs53; image[23]=R.drawable.cs54;
			image[24]=R.drawable.cs61; image[25]=R.drawable.cs62; image[26]=R.drawable.cs63; image[27]=R.drawable.cs64;
			image[28]=R.drawable.cs71; image[29]=R.drawable.cs72; image[30]=R.drawable.cs73; image[31]=R.drawable.cs74;
			image[32]=R.drawable.cs81; image[33]=R.drawable.cs82; image[34]=R.drawable.cs83; image[35]=R.drawable.cs84;
			image[36]=R.drawable.cs91; image[37]=R.drawable.cs92; image[38]=R.drawable.cs93; image[39]=R.drawable.cs94;
			imgasso[0].setImageDrawable(this.getResources().getDrawable(R.drawable.cs11_traspa)); // asso
			imgasso[1].setImageDrawable(this.getResources().getDrawable(R.drawable.cs12_traspa)); // asso 2
			imgasso[2].setImageDrawable(this.getResources().getDrawable(R.drawable.cs13_traspa)); // asso 3
			imgasso[3].setImageDrawable(this.getResources().getDrawable(R.drawable.cs14_traspa)); // asso 4
		}
	}//funzione dai le carte alle caselle
	/**
	 * Sets the game state once the animation has finished. The first 24 shuffled cards become the
	 * face-down layers of all 24 slots, and the last 16 become the face-up cards of grid slots 0
	 * to 15, each with its edge image placed beneath. It ends by setting Abilitato, which turns on
	 * loss checks.
	 */
	void DaiCarte(){ 
		int n=0,nriga=0,DeltaY=0,i=0,NFile;
		// The moving card is made see-through and hidden, since dealing is over.
		imgmove.setImageDrawable(this.getResources().getDrawable(Traspa[CarteSel-1]));
		imgmove.setVisibility(ImageView.GONE);
		txtpunti.setText(""+TotPunti);
		txtlivello.setText(""+TipoGame);
		txtlife.setText(""+Life);
		for (int irig=0;irig<24;irig++){
			Cop[irig]=MazzoCarte[n]; //ogni carta è coperta e la prime 24 sono nelle caselle
			n++;
		}
		for (int irig=0;irig<16;irig++){
			if (n<40){
				Scop[irig]=MazzoCarte[n];
				imgct[irig].setImageDrawable(this.getResources().getDrawable(image[MazzoCarte[n]]));
				// Grid row 1 to 4 of slot n-24; for example, card position 30 goes to slot 6 in
				// row 2.
				nriga=((n-24)/4)+1;
				if (nriga==1){
					DeltaY=tableRow1.getTop();
				}
				else if (nriga==2){
						DeltaY=tableRow2.getTop();
				}
				else if (nriga==3){
						DeltaY=tableRow3.getTop();
				}
				else if (nriga==4){
						DeltaY=tableRow4.getTop();
				}
				DeltaY+=this.tableLay1.getTop();
				i=(n-24)%4;
				// Gives thickness 2 to slots 0 to 7, which have two face-down cards beneath, and 1
				// to slots 8 to 15. For slot 9, (9/8)+1 is 2, and 3-2 gives 1.
				NFile=3-(((n-24)/8)+1);
				// The index reduces to 3*(CarteSel-1)+NFile; with CarteSel 2 and NFile 2 it is
				// 2*2+1*1=5, the thickness 2 entry of the second block.
				imgbord[n-24].setImageDrawable(this.getResources().getDrawable(TipoBordo[CarteSel*NFile+(CarteSel-1)*(3-NFile)]));
				// The padding shifts the edge image to the slot's x position and one card height
				// below its row top.
				imgbord[n-24].setPadding(imgasso[0].getLeft()+imgct[n-24].getLeft()+this.tableRow1.getLeft()+((this.tableRow1.getWidth()-larghimg*5)/10), 
						altimg+DeltaY, 0, 0);
				n++;			
			}		
		}//end for
		Abilitato=true;
	}//end metodo
  	/**
  	 * Starts the deal when the shuffle button is pressed.
  	 */
  	public void MoveDaiCarte(){
  		rigI=0; colI=0;
		WaitDaiCarte();
	}//end metodo
	
    	/**
    	 * Deals one card per run and reposts itself every 20 ms. Each run slides imgmove over 10
    	 * ms from one card size above and left of the origin toward a point worked out from the
    	 * table and row positions. Runs 0 to 15 put card backs on the grid, runs 16 to 23 only
    	 * animate, and runs 24 to 39 show the face of MazzoCarte[n] on grid slot n-24. The 41st
    	 * run stops and calls DaiCarte, about 950 ms after the button press.
    	 */
    	private Runnable dealCards = new Runnable(){ 
    		// These counters live in the runnable and are never reset, so a second start would go
    		// straight to DaiCarte.
    		int n=0;
        	int XXstart,XXend,YYstart,YYend,DeltaY,DeltaX;
        	int rigI=0,colI=0;
      		public void run() {
      		DeltaY=tableLay1.getTop()+tableRow1.getTop()+altimg*(rigI+1)+(tableRow1.getHeight()-altimg*4)/8;
      		DeltaX=imgasso[0].getLeft()+tableLay1.getLeft()+larghimg*(colI+1)+tableRow1.getLeft()+((tableRow1.getWidth()-larghimg*5)/8);
      			XXstart=-larghimg;YYstart=-altimg;
        		if (n>=40){ 
        			handler.removeCallbacks(dealCards);
            		DaiCarte();
        		}
        		else{ 
        		// After four columns, the target moves down a row.
        		if (colI>3){
        			colI=0;
        			rigI=rigI+1;
        		}
        		XXend=DeltaX-larghimg*colI; 
        		YYend=DeltaY;
    			animationMazzo = new TranslateAnimation( TranslateAnimation.ABSOLUTE, XXstart, TranslateAnimation.ABSOLUTE, XXend,
        				TranslateAnimation.ABSOLUTE,YYstart,TranslateAnimation.ABSOLUTE,YYend);
    			animationMazzo.setDuration(10); //millisecondi
    			// FillAfter keeps imgmove at its end point until the next animation replaces it.
    			animationMazzo.setFillAfter(true);
    			imgmove.startAnimation(animationMazzo);
    			colI=colI+1;
          		handler.postDelayed(dealCards, 20);
          		if (n<16)
          			imgct[n].setImageDrawable(getResources().getDrawable(TipoMazzo[CarteSel-1]));
          		else if (n==24)
          		{
          			// At the face-up phase, the row and column restart at the top left.
          			rigI=0;
          			colI=0;
          			// From here on, the moving card shows the face it carries.
          			imgmove.setImageDrawable(getResources().getDrawable(image[MazzoCarte[n]]));
          			imgct[n-24].setImageDrawable(getResources().getDrawable(image[MazzoCarte[n]]));
          		}
          		else if (n>24){
          			imgmove.setImageDrawable(getResources().getDrawable(image[MazzoCarte[n]]));
          			imgct[n-24].setImageDrawable(getResources().getDrawable(image[MazzoCarte[n]]));
          		}
          		n++;
          		if (n==16)
          		{
          			// After the 16 card backs, the row and column restart for the second layer.
          			rigI=0;
          			colI=0;
          		}
        		}
      		}
    	};
    	/**
    	 * Shows the card back on imgmove and schedules the first deal run after 150 ms.
    	 */
    	public void WaitDaiCarte(){
    		imgmove.setImageDrawable(this.getResources().getDrawable(TipoMazzo[CarteSel-1]));
    		handler.postDelayed(dealCards, 150);
    	}//end metodo
    	///////////////////////////////////////GESTIONE CARTE MOVIMENTI//////////////////////////////////////////////   
    	void RiduciSpessore(int Ncarta,int NCDa){
        	// Resets the edge image of a slot whose face-up card has just left while a face-down
        	// card remains. Slots 16 to 23 map onto grid slots 0 to 7. Thickness becomes 1 for a
        	// grid slot below 8, which still has its slot k+16 layer behind it, and 0 otherwise.
        	// For example, slot 18 uses grid slot 2 with thickness 0, since NCDa 18 is not below
        	// 8.
        	int i=0,i1=0,nriga=0,DeltaY=0;
    		if (Ncarta>15)
    			Ncarta=Ncarta-16; 
    		if (NCDa<8)
    			i=1;
    		else
    			i=0;
    		nriga=(Ncarta/4)+1;
    		i1=Ncarta%4;  
    		if (nriga==1){
				DeltaY=tableRow1.getTop();
			}
    		else if (nriga==2){
    			DeltaY=tableRow2.getTop();
    		}
    		else if (nriga==3){
    			DeltaY=tableRow3.getTop();
    		}
    		else if (nriga==4){
    			DeltaY=tableRow4.getTop();
    		}
    		DeltaY+=this.tableLay1.getTop();
    	imgbord[Ncarta].setImageDrawable(this.getResources().getDrawable(TipoBordo[CarteSel*i+(CarteSel-1)*(3-i)]));
    	imgbord[Ncarta].setPadding(imgasso[0].getLeft()+imgct[Ncarta].getLeft()+this.tableRow1.getLeft()+((this.tableRow1.getWidth()-larghimg*5)/9), 
				altimg+DeltaY, 0, 0);
    	}//end method
    	void ScopriCarta(int numEl){ // scopre la carta coperta della casella
    		Dacarta=numEl;
    		// Turning up grid slot k below 8 moves play to slot k+16. That view replaces slot k
    		// and gets the card as its face, leaving slot k with neither card.
    		if (Dacarta<8){
    			imgct[Dacarta].setVisibility(ImageView.GONE);
    			imgct[Dacarta+16].setVisibility(ImageView.VISIBLE);
    			Scop[Dacarta+16]=Cop[Dacarta];Cop[Dacarta]=-1;Dacarta+=16;
    		}
    		else{
    			Scop[numEl]=Cop[numEl];
    			Cop[numEl]=-1;
    		}
    		imgct[Dacarta].setImageDrawable(this.getResources().getDrawable(image[Scop[Dacarta]]));
        	// Clears the selection this method set.
        	Dacarta=-1; 
    	}//End method
        /**
         * Moves the selected face-up card onto the target slot's face-up card when it is one rank
         * lower in the same suit. Ranks wrap, so a 9 goes on a 0, and a rank 0 card never moves.
         * For example, card 22, rank 5 suit 2, goes on card 26, rank 6 suit 2, since (5+1)%10 is 6
         * and 26-22 is 4. After an illegal move only the selection is cleared.
         */
        void SpostaCarta(int numEl){
        	Acarta=numEl;
        	// Both slots need a face. Index 0 is excluded for the source; card 0 is rank 0, which
        	// cannot move anyway.
        	if (Scop[Dacarta]>0 && Scop[Acarta]>=0){
        		if (!(Integer.parseInt(TutteCarte[Scop[Dacarta]])==0) && ((Integer.parseInt(TutteCarte[Scop[Dacarta]])+1)%10)== Integer.parseInt(TutteCarte[Scop[Acarta]])
        				&& Math.abs(Scop[Dacarta]-Scop[Acarta])%4==0){ 			
    	       		Scop[Acarta]=Scop[Dacarta];
    	       		NumC[Acarta]=NumC[Acarta]+1;
        			imgct[Acarta].setImageDrawable(this.getResources().getDrawable(image[Scop[Acarta]]));
        			// If a face-down card remains, the slot shows its back and a thinner edge;
        			// otherwise it shows as empty.
        			if (Cop[Dacarta]>=0){
        				Scop[Dacarta]=-1;
        				imgct[Dacarta].setImageDrawable(this.getResources().getDrawable(TipoMazzo[CarteSel-1]));
        				RiduciSpessore(Dacarta,Dacarta);
        			}
        			else
        			{
        				imgct[Dacarta].setImageDrawable(this.getResources().getDrawable(Traspa[CarteSel-1]));
        				Scop[Dacarta]=-1;
        			}
        		}
    			Dacarta=-1;	Acarta=-1;
        	}
    	}//End method
        /**
         * Starts pile nAsso with the selected rank 1 card if its suit equals the pile number; for
         * example, card 6 only fits pile 2, since 6-2 is 4. The slot's run count then drops. If
         * cards remain in the run, the next one up, index +4, becomes the face; otherwise the slot
         * falls back to its face-down card or to empty.
         */
        void MettiAsso(int nAsso){
        	if (Integer.parseInt(TutteCarte[Scop[Dacarta]])==1 && Math.abs(Scop[Dacarta]-(nAsso))%4==0){
        		Asso[nAsso]=Scop[Dacarta];
	    		NumCarteMazzo[nAsso]=NumCarteMazzo[nAsso]+1;
        		NumC[Dacarta]=NumC[Dacarta]-1;
        		imgasso[nAsso].setImageDrawable(this.getResources().getDrawable(image[Asso[nAsso]])); // mettiamo l'asso
        		// NumC was 0 for a lone card, so -1 here means the slot's run is used up.
        		if (NumC[Dacarta]>=0){
        			Scop[Dacarta]=Scop[Dacarta]+4;
        			imgct[Dacarta].setImageDrawable(this.getResources().getDrawable(image[Scop[Dacarta]]));
        			imgct[Dacarta].clearColorFilter();
        		}
        		else{
        			NumC[Dacarta]=0;
        			if (Cop[Dacarta]>=0){
        				Scop[Dacarta]=-1;
        				imgct[Dacarta].setImageDrawable(this.getResources().getDrawable(TipoMazzo[CarteSel-1]));
        				imgct[Dacarta].clearColorFilter();
        				RiduciSpessore(Dacarta,Dacarta);
        			}
        			else
        			{
        				imgct[Dacarta].setImageDrawable(this.getResources().getDrawable(Traspa[CarteSel-1]));
        				Scop[Dacarta]=-1;
        			}
        			} 
        	}
        	Dacarta=-1; Acarta=-1;
        }//End method
        /**
         * Adds the selected face-up card to a started pile when it is one rank above the pile top
         * in the same suit, with a rank 0 following a 9. It scores the card and rebuilds the
         * slot's face from its run count, as MettiAsso does.
         */
        void SpostaSuAsso(int nAsso){
	    		// Since | binds tighter than &&, the suit test applies to both rank cases. For
	    		// example, card 1, rank 0 suit 1, fits on a pile topped by card 37, rank 9 suit 1,
	    		// because 37-1 is 36.
	    		if ((Integer.parseInt(TutteCarte[Scop[Dacarta]])==0 && Integer.parseInt(TutteCarte[Asso[nAsso]])==9)|
	    				Integer.parseInt(TutteCarte[Scop[Dacarta]])-1 == Integer.parseInt(TutteCarte[Asso[nAsso]]) 
	    				&& Math.abs(Scop[Dacarta]-(Asso[nAsso]))%4==0){
		    		Asso[nAsso]=Scop[Dacarta];
		    		NumCarteMazzo[nAsso]=NumCarteMazzo[nAsso]+1;
		    		NumC[Dacarta]=NumC[Dacarta]-1;	    		
		    		// Every card after the ace scores 2, the last one included, before a win sends the
		    		// points on. MettiAsso adds no points.
		    		TotPunti+=2;
		    		txtpunti.setText(""+TotPunti);
		    		// The tenth card can win the game. VerificaVincita may finish the activity,
		    		// and the lines below still run on this call.
		    		if (NumCarteMazzo[nAsso]>=10)
		    		{
		    			VerificaVincita();
		    		}
		    		imgasso[nAsso].setImageDrawable(this.getResources().getDrawable(image[Asso[nAsso]]));
		    		if (NumC[Dacarta]>=0){
		    			// Scop still holds the card just moved, so this picks the card under it:
		    			// index +4 for ranks 0 to 8, and for rank 9 the rank 0 of that suit, 36
		    			// below; card 37 leaves card 1.
		    			if (Integer.parseInt(TutteCarte[Scop[Dacarta]])!=9)
		    				Scop[Dacarta]=Scop[Dacarta]+4;
		    			else
		    				Scop[Dacarta]=Scop[Dacarta]-36;
		    			imgct[Dacarta].setImageDrawable(this.getResources().getDrawable(image[Scop[Dacarta]]));
		    			imgct[Dacarta].clearColorFilter();
		    		}
		    		else{
		    			NumC[Dacarta]=0;
		    			if (Cop[Dacarta]>=0){
		    				Scop[Dacarta]=-1;
		    				imgct[Dacarta].setImageDrawable(this.getResources().getDrawable(TipoMazzo[CarteSel-1]));
		    				imgct[Dacarta].clearColorFilter();
		    				RiduciSpessore(Dacarta,Dacarta);
		    			}
		    			else
		    			{
		    				imgct[Dacarta].setImageDrawable(this.getResources().getDrawable(Traspa[CarteSel-1]));
		    				Scop[Dacarta]=-1;
		    			}
		    		}
	    		}
	    		Dacarta=-1; Acarta=-1;
        }//End method
        /**
         * Declares a win only when all four piles hold 10 cards; setting i to 5 ends the loop at
         * the first short pile. A win turns Abilitato off before fine, so a pending endTimer and
         * later checks do nothing.
         */
        void VerificaVincita(){
        	Vinto=true;
        	for (int i=0;i<4;i++)
        		if (NumCarteMazzo[i]<10)
        		{
        			Vinto=false;
        			i=5;
        		}
        	if (Vinto==true){
        		txtpunti.setText(""+TotPunti);
        		Abilitato=false;
        		fine();
        	}
        }//end metodo
        /**
         * Shows the outcome from Vinto and leaves the screen through Chiudi.
         */
        void fine(){
			if (Vinto==true)
				Toast.makeText(getBaseContext(),"HAI VINTO", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getBaseContext(),"HAI PERSO", Toast.LENGTH_SHORT).show();
			Chiudi(Vinto);
        }
        /**
         * Looks for any legal action and ends the game when none exists. The checks run in order:
         * a grid slot to turn up, an exposed slot 16 to 23 to turn up, a rank 1 card for a pile, a
         * card that extends a pile top, and a card that fits on another column. In hint mode,
         * TipoVer 1, the first playable slot found is tinted, and finding no move ends the game at
         * once; in mode 0, finding none starts the 3 s endTimer. Loops stop early by pushing their
         * indexes past the bound.
         */
        void VerificaSconfitta(int TipoVer){
        	boolean Sconfitta=true;
        	for (int i=0;i<16;i++){
        		if (Scop[i]<0 && Cop[i]>=0){
        			Sconfitta=false;
        			if (TipoVer==1) FlashColor(i);
        			i=16; 
        		}
        	}
        	for (int i=16;i<24;i++){
        		// Slot k+16 is exposed only once grid slot k has neither a face nor a face-down
        		// card.
        		if (Scop[i]<0 && Cop[i]>=0 && Scop[i-16]<0 && Cop[i-16]<0){
        			Sconfitta=false;
        			if (TipoVer==1) FlashColor(i);
        			i=25; 
        		}
        	}
        	if (Sconfitta){
        		for (int i=0;i<4;i++){
        			for (int j=0;j<16;j++){
	        			if (Scop[j]==-1)
	        				continue; 
	        		 	// Any face-up rank 1 card counts, since its suit matches exactly one i.
	        		 	if (Integer.parseInt(TutteCarte[Scop[j]])==1 && Math.abs(Scop[j]-(i))%4==0){
	        				Sconfitta=false;
	        				if (TipoVer==1) FlashColor(j);
	        				j=25;i=5;
	        		 	}
        			}
        		}
        	}
        	if (Sconfitta){
        		for (int i=0;i<4;i++){
        			for (int j=16;j<24;j++){
	        			if (Scop[j]!=-1 && Scop[j-16] ==-1 && Integer.parseInt(TutteCarte[Scop[j]])==1 && Math.abs(Scop[j]-(i))%4==0){
	        				Sconfitta=false;
	        				if (TipoVer==1) FlashColor(j);
	        				j=25;i=5;
	        		 	}
        			}
        		}
        	}
        	if (Sconfitta)
        		for (int i=0;i<4;i++)
        		{
        			for (int j=0;j<16;j++){
	        			if (Scop[j]==-1)
	        				continue; 
		        		// Same pile rule as SpostaSuAsso, with | binding tighter than && so the
		        		// suit test covers both rank cases; an unstarted pile compares against
		        		// card index 0.
		        		if (((Integer.parseInt(TutteCarte[Scop[j]])==0 && Integer.parseInt(TutteCarte[Asso[i]])==9) | 
		        		Integer.parseInt(TutteCarte[Scop[j]])-1 == Integer.parseInt(TutteCarte[Asso[i]])) && Math.abs(Scop[j]-(Asso[i]))%4==0){ 			
		        				Sconfitta=false;
		        				if (TipoVer==1) FlashColor(j);
		        				j=25;i=5;
		        		}
        			}
        		}
        	if (Sconfitta)
        		for (int i=0;i<4;i++)
        			for (int j=16;j<24;j++){
	        			if (Scop[j]!=-1 && Scop[j-16] ==-1 && ((Integer.parseInt(TutteCarte[Scop[j]])==0 && Integer.parseInt(TutteCarte[Asso[i]])==9) | 
		        			Integer.parseInt(TutteCarte[Scop[j]])-1 == Integer.parseInt(TutteCarte[Asso[i]])) && Math.abs(Scop[j]-(Asso[i]))%4==0){ 			
		        					Sconfitta=false;
		        					if (TipoVer==1) FlashColor(j);
		        					j=25;i=5;
	        			}
        			}
        	if (Sconfitta){
        		for (int i=0;i<24;i++){
        			for (int j=0;j<24;j++){
        				if (Scop[i]==-1 || Scop[j]==-1 || i==j)
        					continue;
        				// Pairs of slots are tested with the SpostaCarta rule; the check below
        				// drops any pair where a slot 16 to 23 still has a face on its grid
        				// partner.
        				if ((i<16 && j<16) | (i>15 && Scop[i-16]==-1) | (j>15 && Scop[j-16]==-1)){
        					if (!(Integer.parseInt(TutteCarte[Scop[i]])==0) && ((Integer.parseInt(TutteCarte[Scop[i]])+1)%10)== Integer.parseInt(TutteCarte[Scop[j]])
        							&& Math.abs(Scop[i]-Scop[j])%4==0){ 
        						if (!(i>15 && Scop[i-16]!=-1 || j>15 && Scop[j-16]!=-1)){
        							Sconfitta=false;
        							if (TipoVer==1) FlashColor(i);
        							i=24;j=24;
        						}
        					}
        				}
        			}
        		}
        	}
        	// Before the deal is done the state arrays hold no cards, so nothing found is no loss.
        	if (Sconfitta && Abilitato){
        		// Hint mode ends the game now. Otherwise the player has 3 s, and any attempted
        		// move or turn in that time cancels the timer.
        		Vinto=false;
        		if (TipoVer==1)
        			fine();
        		else
        			StartTime(3);
        	}
        }//end metodo
        public void  FlashColor(int i) {
            // Bluish hint tint. clearFlash clears it after 1 s.
            imgct[i].setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x660044AA)); 
            handler.postDelayed(clearFlash, 1000);
    	}//end metodo
        /**
         * Clears the tint of all 24 slots, including the red tint of a source that is still
         * selected.
         */
        private Runnable clearFlash = new Runnable(){ 
          	public void run() {
          		for (int i=0;i<24;i++)
          			imgct[i].clearColorFilter();
        	}
        };
        /**
         * Chooses the next screen. In level mode, a win goes to Level with Esito 1, and a loss
         * with more than one life goes to Level with Esito 0. Every other case goes to
         * MainActivity flagged as game over, including free play even on a win. Life is passed on
         * as received, and CLEAR_TOP with finish removes this screen.
         */
        void Chiudi(boolean Vinto){
			Intent intent;
			if (TipoGame>=1 && Vinto==true){
		    		intent=new Intent(this,Level.class);
		    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(".Tipo", TipoGame);
					intent.putExtra(".TotPunti", TotPunti);
					intent.putExtra(".Life", Life);
					intent.putExtra(".Esito", 1);
					startActivity(intent);
					finish();
			}
			else if (TipoGame>=1 && Life>1){
				intent=new Intent(this,Level.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(".Tipo", TipoGame);
				intent.putExtra(".TotPunti", TotPunti);
				intent.putExtra(".Life", Life);
				intent.putExtra(".Esito", 0);
				startActivity(intent);
				finish();
			}
			else{
				intent=new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(".Tipo", TipoGame);
				intent.putExtra(".TotPunti", TotPunti);
				intent.putExtra(".GameOver", true);
				startActivity(intent);
				finish();
			}
        }//end metodo  
        /**
         * Back on its first press asks for confirmation before leaving; held-key repeats and all
         * other keys get the default handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
                boolean lReturn = false;
                switch (keyCode)
                {
                case KeyEvent.KEYCODE_BACK:
                      if (event.getRepeatCount() == 0)
                      {
                    	  alertbox(this.getString(R.string.Exit),this.getString(R.string._Exit),2);
                            lReturn = true;
                      }
                      else
                            lReturn = super.onKeyDown(keyCode, event);
                      break;
                default:
                      lReturn = super.onKeyDown(keyCode, event);
                      break;
                }//end switch
                return lReturn;
          }//en metodo
        /**
         * nbtn 1 gives a plain notice with OK. Any other value gives the exit confirmation: yes
         * logs the exit and returns to MainActivity with score and lives, while no just closes the
         * dialog.
         */
        protected void alertbox(String title, String mymessage,int nbtn)
        {
        	if (nbtn==1){
        		new AlertDialog.Builder(this)
        		.setMessage(mymessage)
        		.setTitle(title)
        		.setCancelable(true)
        		.setPositiveButton(android.R.string.ok,
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton){}})
        		.show();
        	}
        	else{
        		new AlertDialog.Builder(this)
    		    .setMessage(mymessage)
    		    .setTitle(title)
    		    .setCancelable(false)
    		    .setPositiveButton(android.R.string.yes,
    		    new DialogInterface.OnClickListener() 
    		    {
    			    public void onClick(DialogInterface dialog, int whichButton)
    			    {
    			    		// Free play is logged as solitaire 2 and a level by its own number,
    			    		// with -1 as the recorded outcome.
    			    		if (TipoGame==0)
    			    			Azione("-1","2");
    			    		else
    			    			Azione("-1",TipoGame+"");
    			    		Intent intent = new Intent(Game3.this, MainActivity.class);
    				    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				    	intent.putExtra(".Tipo", TipoGame);
    						intent.putExtra(".TotPunti", TotPunti);
    						intent.putExtra(".Life", Life);
    				    	startActivity(intent);
    					    finish();
    			    }})
    		    .setNegativeButton(android.R.string.no, 
    		    new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int whichButton)
    		    {}})
    		    .create().show();
        	}
        }//end metodo
        /**
         * Appends a row through Azioni.insertAzione with the current local date as day/month/year,
         * the time as hours:minutes:seconds, the outcome and the game number, then closes the
         * database.
         */
        public void Azione(String ValEsito,String NumSolitario){
			   Time today = new Time(Time.getCurrentTimezone());
		        today.setToNow();
		        DBHelper databaseHelper =  new DBHelper(this);
		        SQLiteDatabase db = databaseHelper.getWritableDatabase();
		        // Time.month counts from 0, hence the +1.
		        Azioni.insertAzione(db, today.monthDay+"/"+(today.month+1)+"/"+today.year, today.format("%k:%M:%S"), ValEsito,NumSolitario);
		        db.close();
		   }//END METODO AZIONE 
        /**
         * Each call posts another endTimer; a single removeCallbacks call removes them all.
         */
        public void StartTime(int nsec){
        	handler.postDelayed(endTimer, nsec*1000);
        }
        /**
         * Ends the game only while still enabled, so a win reached during the wait makes it do
         * nothing.
         */
        private Runnable endTimer = new Runnable(){ 
      		public void run() {
      			if (Abilitato==true)
      				fine();
        	}
        };
}//end class
