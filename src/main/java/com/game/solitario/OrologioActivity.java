/*
 * Runs one round of a clock patience. Twelve cards from a shuffled 40-card deck are dealt face up
 * in a circle, and the rest are drawn one by one, alternately onto a face-down pile and a face-up
 * pile. Tapping a clock card whose rank equals the last face-up draw turns it down and scores 5
 * points; covering all twelve wins. onCreate prepares the order and images, the go button starts
 * dealCards, each tap on the draw card runs a slide and then placeDrawnCard, and Verifica either
 * tints a match or, once the deck is empty with no match left, starts a 5 s timer that ends the
 * round. The shared counter nCarta drives every phase, all delayed steps run on one Handler, and
 * fine and Chiudi pass score, level and lives on to the next screen.
 */
package com.game.solitario;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

/**
 * setRotation and setTranslationX in onCreate need API 11; this annotation only quiets the lint
 * check, while the SDK_INT test there guards the calls at run time.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OrologioActivity extends Activity implements OnTouchListener  {

	/**
	 * Level number read from the intent. 0 is a game outside the level run, which onStart, Chiudi
	 * and the exit dialog treat differently.
	 */
	int TipoGame;
	/**
	 * Score carried in from the previous screen and passed on in every intent this screen sends;
	 * each covered clock card adds 5.
	 */
	int TotPunti;
	/**
	 * Lives left. Chiudi sends a lost level-run game back to Level only while this is above 1.
	 */
	int Life=1;
	final Random myRandom = new Random();
	Handler handler = new Handler();
	/**
	 * Shuffled deck. Slots 0-11 are dealt to the clock and slots 12-39 are drawn in order; each
	 * slot holds a card index from 0 to 39.
	 */
	int[] MazzoCarte = new int[41];
	int[] PosX = new int[11];
	int[] PosY = new int[11];
	boolean Vinto= true;
	 /**
	  * Rank of each card index. Each rank 0-9 appears four times in a row, so index 27 is rank 6
	  * (27/4). Matching compares these ranks, never the indices.
	  */
	 String[] TutteCarte = {"0", "0", "0", "0", "1", "1", "1", "1", "2", "2", "2", "2",  
			               "3", "3", "3", "3", "4", "4", "4", "4", "5", "5", "5", "5",  
			               "6", "6", "6", "6", "7", "7", "7", "7", "8", "8", "8", "8",  
			               "9", "9", "9", "9"};
	 
	/**
	 * Card style 1-4 from preferences; it selects the back image used when a card is covered or
	 * moved.
	 */
	int TipoMazzo;
	private Button btngo;
	private Button btnOk;
	private ImageView imgcoperta;
	private ImageView imgscoperta;
	private TextView txtpunti;
	private TextView txtlivello;
	private TextView txtlife;
	private FrameLayout framelayer1; 
	private FrameLayout flashFrameLay;
	/**
	 * The 12 clock positions. Each view's tag is its own index, which onTouch reads back.
	 */
	private ImageView[] imgmazzo= new ImageView[12];
	private ImageView[] imgcarta= new ImageView[41];
	/**
	 * Back image that slides from the draw card to a pile; placeDrawnCard blanks it when the move
	 * ends.
	 */
	private ImageView imgmove;
	private ImageView imgCarta;
	/**
	 * Set by MischiaCarte when all four cards of one rank lie on the clock; flashFrameLay is then
	 * shown after the deal and on each draw.
	 */
	private boolean FlashWin=false; 
	
	private Animation animationMazzo;
	/**
	 * Drawable id for each card index, filled by CaricaVett for the chosen style.
	 */
	int[] image = new int[40];
	private boolean Nuovamano = true;
	boolean Abilitato = true;
	private TableLayout tableLayCarte;
	private TableRow tableRow5;
	private TableRow tableRowMazzo3;
	/**
	 * Count of clock cards turned down; fine treats 12 as a win.
	 */
	int CarteCoperte=0;
	int altimg;
	int larghimg;
	/**
	 * True while a clock position shows its face. onTouch sets it false when it covers the card.
	 */
	boolean[] StatoMazzo = new boolean[12];
	AnimationDrawable imgmischiaAnimation; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orologio);

		Intent intent = getIntent();
		 TipoGame=intent.getIntExtra(".Tipo", 0);
		 TotPunti=intent.getIntExtra(".TotPunti", 0);
		 Life=intent.getIntExtra(".Life", 1);
		
		 txtpunti = (TextView) findViewById(R.id.txtpunti);
		 txtlivello = (TextView) findViewById(R.id.txtlivello);
		 txtlife = (TextView) findViewById(R.id.txtlife);
		btngo = (Button) findViewById(R.id.btngo);
		btnOk = (Button) findViewById(R.id.btnOk);
		imgcoperta = (ImageView) findViewById(R.id.imgcoperta);
		imgscoperta = (ImageView) findViewById(R.id.imgscoperta);
		framelayer1 = (FrameLayout) findViewById(R.id.FrameLayer1);  
		flashFrameLay = (FrameLayout) findViewById(R.id.flashFrameLay);  
		tableRow5=  (TableRow) findViewById(R.id.tableRow5); 
		tableRowMazzo3=  (TableRow) findViewById(R.id.tableRowMazzo3); 
		tableLayCarte=  (TableLayout) findViewById(R.id.tableLayCarte); 
		imgmazzo[0]=  (ImageView) findViewById(R.id.imgmazzo0); 
		imgmazzo[1]=  (ImageView) findViewById(R.id.imgmazzo1); 
		imgmazzo[2]=  (ImageView) findViewById(R.id.imgmazzo2); 
		imgmazzo[3]=  (ImageView) findViewById(R.id.imgmazzo3); 
		imgmazzo[4]=  (ImageView) findViewById(R.id.imgmazzo4); 
		imgmazzo[5]=  (ImageView) findViewById(R.id.imgmazzo5); 
		imgmazzo[6]=  (ImageView) findViewById(R.id.imgmazzo6); 
		imgmazzo[7]=  (ImageView) findViewById(R.id.imgmazzo7); 
		imgmazzo[8]=  (ImageView) findViewById(R.id.imgmazzo8); 
		imgmazzo[9]=  (ImageView) findViewById(R.id.imgmazzo9);
		imgmazzo[9].setOnTouchListener(this);
		imgmazzo[10]=  (ImageView) findViewById(R.id.imgmazzo10); 
		imgmazzo[11]=  (ImageView) findViewById(R.id.imgmazzo11); 
		//Crea il touch sulle imgmazzo
		imgmazzo[0].setOnTouchListener(this);
		imgmazzo[1].setOnTouchListener(this);
		imgmazzo[2].setOnTouchListener(this);
		imgmazzo[3].setOnTouchListener(this);
		imgmazzo[4].setOnTouchListener(this);
		imgmazzo[5].setOnTouchListener(this);
		imgmazzo[6].setOnTouchListener(this);
		imgmazzo[7].setOnTouchListener(this);
		imgmazzo[8].setOnTouchListener(this);
		imgmazzo[9].setOnTouchListener(this);
		imgmazzo[10].setOnTouchListener(this);
		imgmazzo[11].setOnTouchListener(this);
		imgmove=  (ImageView) findViewById(R.id.imgmove); 
		imgCarta=  (ImageView) findViewById(R.id.imgCarta); 
		//Crea il tag sulle imgmazzo
		imgmazzo[0].setTag(0);
		imgmazzo[1].setTag(1);
		imgmazzo[2].setTag(2);
		imgmazzo[3].setTag(3);
		imgmazzo[4].setTag(4);
		imgmazzo[5].setTag(5);
		imgmazzo[6].setTag(6);
		imgmazzo[7].setTag(7);
		imgmazzo[8].setTag(8);
		imgmazzo[9].setTag(9);
		imgmazzo[10].setTag(10);
		imgmazzo[11].setTag(11);
		
		 //Recupera le Preferenze
	    SharedPreferences prefs = getSharedPreferences("SolitarioArcade", MODE_PRIVATE);
	    // Fans the 12 positions round the circle at angles from 40 to 320 degrees, with position 0
	    // left unrotated; the small X shifts pull the side cards inward. Older platforms keep the
	    // layout's own placement.
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
	    	imgmazzo[1].setRotation(40);
	    	imgmazzo[1].setTranslationX(+45);
	    	imgmazzo[2].setRotation(60);
	    	imgmazzo[2].setTranslationX(+15);
	    	
	    	imgmazzo[3].setRotation(90);
	    	imgmazzo[4].setRotation(120);
	    	imgmazzo[4].setTranslationX(+15);
	    	imgmazzo[5].setRotation(150);
	    	imgmazzo[5].setTranslationX(+45);
	    	imgmazzo[6].setRotation(180);
	    	imgmazzo[7].setRotation(210);
	    	imgmazzo[7].setTranslationX(-45);
	    	imgmazzo[8].setRotation(240);
	    	imgmazzo[8].setTranslationX(-15);
	    	imgmazzo[9].setRotation(270);
	    	
	    	imgmazzo[10].setRotation(300);
	    	imgmazzo[10].setTranslationX(-15);
	    	imgmazzo[11].setRotation(320);
	    	imgmazzo[11].setTranslationX(-45);
	    }
		txtpunti.setText("");
		//mischia le carte
		MischiaCarte();
		int TipoCarte=prefs.getInt(".TipoCarte", 1); 
		TipoMazzo=TipoCarte; 
		
		//animation per mischiare le carte
		
		   if (TipoCarte==1){
	        	btngo.setBackgroundResource(R.drawable.mischiamazzo1_animation);
	        	}else{
	        	   if (TipoCarte==2){
	        		btngo.setBackgroundResource(R.drawable.mischiamazzo2_animation);
		        	}else{
		        		  if (TipoCarte==3){
		        			btngo.setBackgroundResource(R.drawable.mischiamazzo3_animation);
				        	}else{
				        		   if (TipoCarte==4){
				        				btngo.setBackgroundResource(R.drawable.mischiamazzo4_animation);
						        	}
				        	} 
		        	} 
	        	} 
	
	// Reads back the animation list set by the matching branch above and starts it, so the button
	// keeps cycling until it is pressed.
	imgmischiaAnimation = (AnimationDrawable) btngo.getBackground();
	imgmischiaAnimation.start();  
	
		//recupera altezza e larghezza carte
        BitmapDrawable bd=(BitmapDrawable) getResources().getDrawable(R.drawable.carta);
		// Starts from the style-1 back and swaps in the back for styles 2-4; altimg and larghimg
		// then hold that bitmap's pixel size.
		if (TipoCarte==2){
			bd=(BitmapDrawable) getResources().getDrawable(R.drawable.carta2);
		 }else{
		     if (TipoCarte==3){
		    	 bd=(BitmapDrawable) getResources().getDrawable(R.drawable.carta3);
		      }else{
		    	  if (TipoCarte==4){
		    		  bd=(BitmapDrawable) getResources().getDrawable(R.drawable.carta4); 
		    	  }  
		     }   	
		}
		altimg=bd.getBitmap().getHeight() ; 
		larghimg=bd.getBitmap().getWidth() ; 
    //Carica vett imagini 40 carte
    	CaricaVett(TipoCarte);
		imgcoperta.setVisibility(View.INVISIBLE);  
	// Pauses the shuffle animation while the finger is down. Returning false lets the click
	// listener below still fire.
	btngo.setOnTouchListener(new OnTouchListener() {

		    public boolean onTouch(View v, MotionEvent event) {
		    	switch (event.getAction()) {
		    		case MotionEvent.ACTION_DOWN: imgmischiaAnimation.stop();
		        		break;
		    		case MotionEvent.ACTION_UP: imgmischiaAnimation.start();
		    	    	break;
		    	}
		        return false;
		    }

		});
	    
	    	
	    	// Starts the deal only once, because the button hides itself and cannot be clicked
	    	// again.
	    	btngo.setOnClickListener(new View.OnClickListener() {
	 		public void onClick(View view) {
	 		btngo.setVisibility(View.GONE);
	 	    framelayer1.setVisibility(View.VISIBLE); 
	 		MoveDaiCarte(); 
	 		} 	
	 		});
	    	// Ends the round as a win at once. With CarteCoperte at 12, fine reports a win, and
	    	// the score is set, not added, to 60, the 12 × 5 points of a full clock.
	    	btnOk.setOnClickListener(new View.OnClickListener() {
		 		public void onClick(View view) {
		 			 CarteCoperte=12;
		 			 nCarta=40;
		 			 TotPunti=60;
		 			 Vinto=true;
	 		         fine();
		 		} 	
		 		});
	    	
	 		// Both actions fall through and return false, so the click listener below handles the
	 		// tap.
	 		imgCarta.setOnTouchListener(new OnTouchListener() {

			    public boolean onTouch(View v, MotionEvent event) {
			    	switch (event.getAction()) {
			    		case MotionEvent.ACTION_DOWN: 
			 	    		break;
			    		case MotionEvent.ACTION_UP: 
			    	    	break;
			    	    default:  break;
			    	}
			        return false;
			    }

			});
		    
		    	
		    	imgCarta.setOnClickListener(new View.OnClickListener() {
		 		public void onClick(View view) {
		 			// Below 40 cards used there is still one to draw; otherwise the tap only runs
		 			// Verifica, for a hint or to start the end timer.
		 			if (nCarta<40){
		 				// Stays disabled until placeDrawnCard advances nCarta, so a second tap during
		 				// the 400 ms move cannot start another animation for the same card.
		 				imgCarta.setEnabled(false);
			 			if (FlashWin){
			 			    flashFrameLay.setVisibility(View.VISIBLE);
			 			   }
		 				if (TipoMazzo==1){
		 					imgcoperta.setImageDrawable(getResources().getDrawable(R.drawable.carta));
		 					imgmove.setImageDrawable(getResources().getDrawable(R.drawable.carta));
		 				}else{
		 					if (TipoMazzo==2){
		 					imgcoperta.setImageDrawable(getResources().getDrawable(R.drawable.carta2));
		 					imgmove.setImageDrawable(getResources().getDrawable(R.drawable.carta2));
		 					}else{
		 					   if (TipoMazzo==3){
		 						  imgcoperta.setImageDrawable(getResources().getDrawable(R.drawable.carta3));
		 						  imgmove.setImageDrawable(getResources().getDrawable(R.drawable.carta3));
		 					       }else{
		 					    	  if (TipoMazzo==4){
		 					    		 imgcoperta.setImageDrawable(getResources().getDrawable(R.drawable.carta4));
		 					    		 imgmove.setImageDrawable(getResources().getDrawable(R.drawable.carta4)); 
		 					    }	}}}
		 				// An even nCarta sends the card to the face-down pile and an odd one to
		 				// the face-up pile, so draws alternate: card 12 goes down, card 13 goes
		 				// up. WaitMove is posted first and fires at the same 400 ms that the slide
		 				// lasts.
		 				if ( (nCarta % 2)==0){
		 			   		WaitMove();
		 			   		  int XXstart = imgCarta.getLeft();
		 			          int YYstart = imgCarta.getTop();
		 			          // imgcoperta's left and top are relative to its row, so the row's
		 			          // and the table's offsets are added to bring the target into the
		 			          // same frame as imgCarta's position.
		 			          int XXend = imgcoperta.getLeft()+tableLayCarte.getLeft()+tableRowMazzo3.getLeft();// final x position
		 			          int YYend = imgcoperta.getTop()+tableLayCarte.getTop()+tableRowMazzo3.getTop(); // final y position
		 			          
		 			           // fillAfter keeps imgmove at the pile until placeDrawnCard swaps in the
		 			           // transparent image.
		 			           animationMazzo = new TranslateAnimation(Animation.ABSOLUTE, XXstart, Animation.ABSOLUTE, XXend, Animation.ABSOLUTE, YYstart, Animation.ABSOLUTE, YYend);														
		 			           animationMazzo.setDuration(400);
		 		        	   animationMazzo.setFillAfter(true);
		 		        	   imgmove.startAnimation(animationMazzo);	
		 		        	 }else{
		 		        		 WaitMove();
		 		        		 int XXstart = imgCarta.getLeft();
	 			                 int YYstart = imgCarta.getTop();
	 			                 // Same sum as the face-down branch, aimed at the face-up pile.
	 			                 int XXend = imgscoperta.getLeft()+tableLayCarte.getLeft()+tableRowMazzo3.getLeft();// final x position
	 			                 int YYend = imgscoperta.getTop()+tableLayCarte.getTop()+tableRowMazzo3.getTop(); // final y position
	 			          
	 			                 animationMazzo = new TranslateAnimation(Animation.ABSOLUTE, XXstart, Animation.ABSOLUTE, XXend, Animation.ABSOLUTE, YYstart, Animation.ABSOLUTE, YYend);														
	 			                 animationMazzo.setDuration(400);
	 		        	         animationMazzo.setFillAfter(true);
	 		        	         imgmove.startAnimation(animationMazzo);		 
		 		        	 }
		 		        	 
				  	} else{
				  		 Verifica();
				  	}
		 		} 	
		 		});
	 		}
	@Override
 	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Clearing drops whatever onCreateOptionsMenu inflated, so only these two items show,
	    // rebuilt each time the menu opens. Their ids 2 and 3 are the cases handled in
	    // onOptionsItemSelected.
	    menu.clear();
	    menu.add(0, 2, 1, getString(R.string.help));
	    menu.add(0, 3, 2, getString(R.string.istruzioni));
	    return super.onPrepareOptionsMenu(menu);
	  }
	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
		boolean risposta = false;

		// Item 2 runs Verifica, which tints a matching clock card or may start the end timer. Item
		// 3 opens the instructions in a separate task. Only item 2 reports the selection as
		// handled.
		switch (item.getItemId()) {
    		case 2: 
    			Verifica();
    			risposta = true;
    			break;
    		case 3: 
    			Intent help = new Intent(this, Help.class);
    			help.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    			startActivity(help);
    			break;
		}
		return risposta;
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
	// Refreshes the counters each time the screen becomes visible. The level toast and tableRow5
	// appear only in a level-run game.
	txtpunti.setText(""+TotPunti);
	txtlivello.setText(""+TipoGame);
	txtlife.setText(""+Life);	      
	 //Se il gioco e del 1 nuovo lavello lo dice
	if (TipoGame >0){
		Toast.makeText(getBaseContext(), "Livello"+TipoGame, Toast.LENGTH_SHORT).show();
		tableRow5.setVisibility(View.VISIBLE);
	}
	}
	@Override
	public void onDestroy(){
		// A pending end timer or tint clear must not run after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Cards used so far, which is also the index of the next card in MazzoCarte: 0-12 while
	 * dealing, then 12-40 while drawing. placeDrawnCard handles card n before the increment, so
	 * afterwards nCarta-1 is the last card drawn, and an odd nCarta-1 means that card lies face
	 * up.
	 */
	int nCarta; 
	/**
	 * Fills MazzoCarte[0..39] with a random order of 0-39 by rejection: each new number is checked
	 * against the slots already filled and redrawn on any repeat. It then sets FlashWin if one
	 * rank fills four of the 12 clock slots.
	 */
	public void MischiaCarte(){
	int i=0;
	    while (i<40){
	    	int k=0;
	    	//Genera un numero tra 0 e 39
	    	int currindex=myRandom.nextInt(40);
	    	//controlla che NON sia uguale a quelli gia generati
	    	while (true){
	    		if (MazzoCarte[k]!=currindex){
	    			k++;
	    		}else{
	    			//Duplicato
	    			//Genera un nuovo numero
	    			currindex=myRandom.nextInt(40);
	    			k=0;
	    		}
	    		// Accepts once the scan passes all i filled slots with no repeat; i==0 accepts at
	    		// once because no slot is filled yet. Example: with [7,3] filled and 3 drawn, the
	    		// scan hits slot 1, redraws 12, rescans 7 and 3, reaches k=2 and stores 12 in slot
	    		// 2.
	    		if (k>=i || i==0 || k>=40){
	    			MazzoCarte[i]=currindex;
	    			i++;
	    			break;
	    		}
	    	}
	    }
	//Verifica se nelle 12 carte iniziali un valore compare 4 volte
	    	for (int pos=0 ; pos<11; pos++){
	    		// Counts, for slot pos, the later clock slots with the same rank; reaching 4 means
	    		// all four cards of that rank are on the clock. Setting ik and pos to their limits
	    		// leaves both loops. Example: rank 7 at slots 0, 3, 5 and 9 gives nRip 2, 3 and 4
	    		// while pos is 0.
	    		int nRip=1;
	    		for (int ik=pos+1; ik<12;ik++){
	    			if (Integer.parseInt(TutteCarte[MazzoCarte[pos]]) == Integer.parseInt(TutteCarte[MazzoCarte[ik]])){
                 
	    			 nRip=nRip+1;
	    			 if (nRip>3){
	    				 ik=12;
	    				 pos=11;
	    				 FlashWin=true;
	    			    }
	    		}
	    	}
	       }
	}
	//Move carte verso MAZZO
public void MoveDaiCarte(){
	// Resets nCarta so dealCards fills the positions from 0.
	nCarta=0;
    WaitDaiCarte();
}
public void WaitDaiCarte(){
    // The first card appears 100 ms after the go button is clicked.
    handler.postDelayed(dealCards,100) ;
 
}
/**
 * Deals one card per 100 ms run: it shows MazzoCarte[nCarta]'s face at clock position nCarta,
 * marks it face up and reposts itself. The run that finds nCarta at 12 stops instead, so the deal
 * takes 13 runs, about 1.3 s, and leaves nCarta at 12, ready for the first draw.
 */
private Runnable dealCards = new Runnable() {
     public void run() {
    if (nCarta>=12){
      // Removes any deal run still queued. The draw card is enabled here, once all 12 positions
      // are filled.
      handler.removeCallbacks(dealCards);
      
      imgmazzo[11].setVisibility(View.VISIBLE);
      imgCarta.setEnabled(true); 
      if (FlashWin){
 		 flashFrameLay.setVisibility(View.VISIBLE);
 	   }
      Nuovamano=false;
	  } else {
		  imgmazzo[nCarta].setImageDrawable(getResources().getDrawable(image[MazzoCarte[nCarta]]));
		  imgmazzo[nCarta].setVisibility(View.VISIBLE);  
	      StatoMazzo[nCarta]=true; 
		  nCarta=nCarta +1;
  		  handler.postDelayed(dealCards,100) ;
  		 }
     }
   };
   /**
    * Posted 1 s after FlashColor. It clears the filter on every clock position, not only on the
    * tinted one.
    */
   private Runnable clearFlash = new Runnable() {
        public void run() {
        for (int i=0; i<12; i++){
            imgmazzo[i].clearColorFilter();  
        }
        }
      };
    
      /**
       * Posted by StartTime once the deck is empty and no match remains; it ends the round through
       * fine.
       */
      private Runnable endTimer = new Runnable() {
          public void run() {
         fine();
          }
        }; 
        
        
	@Override
	public boolean onTouch(View v, MotionEvent me) {
		
    	// The tag set in onCreate gives the clock position, 0-11.
    	int nEl=Integer.valueOf(v.getTag().toString());
    	if (me.getAction() == MotionEvent.ACTION_DOWN){
    		 
    		//copre la carta solo se e ancora scoperta
    		// Only a face-up draw matches, as in Verifica: none while nCarta counts the clock cards
    		// dealt, and none when the last card went face down.
    		if (StatoMazzo[nEl] && nCarta>12 && ((nCarta-1) %2)!=0 && Integer.parseInt(TutteCarte[MazzoCarte[nCarta-1]])== Integer.parseInt(TutteCarte[MazzoCarte[nEl]])){
    			// Covers the card with the back of the current style. The card stays tappable, but
    			// StatoMazzo false blocks a second match. Example: a last draw of index 27 (rank
    			// 6) covers a face-up position holding index 24, 25 or 26.
    			if (TipoMazzo==1){
   					imgmazzo[nEl].setImageDrawable(getResources().getDrawable(R.drawable.carta));
   				}else{
   					if (TipoMazzo==2){
   					imgmazzo[nEl].setImageDrawable(getResources().getDrawable(R.drawable.carta2));
   					}else{
   					   if (TipoMazzo==3){
   						imgmazzo[nEl].setImageDrawable(getResources().getDrawable(R.drawable.carta3));
   					       }else{
   					    	  if (TipoMazzo==4){
   					    		imgmazzo[nEl].setImageDrawable(getResources().getDrawable(R.drawable.carta4));
   					    }	}}}
    		    // Each cover adds 5 points, and the 12th cover ends the round as a win through
    		    // fine.
    		    CarteCoperte=CarteCoperte+1;	
    		    TotPunti=TotPunti+5;
    	    	txtpunti.setText(""+TotPunti);
    		    StatoMazzo[nEl]=false; 
    		    if (CarteCoperte>=12){
    		      fine();
    		    }
    		}
    		// With the deck used up, every tap on a clock card rechecks for a match and may start
    		// the end timer.
    		if (nCarta>=40){ 
    		   Verifica();
    		} 
    	}
		return false;
    }        
   
   /**
    * Sets the draw card's back for style TipoCarte and fills image so that image[i] shows card i,
    * following the same order as TutteCarte, four drawables per rank. A style outside 1-4 leaves
    * image unfilled.
    */
   public void CaricaVett(int TipoCarte){
		 if (TipoCarte==1){
		    	imgCarta.setImageDrawable(getResources().getDrawable(R.drawable.carta));
		    	image[0]=R.drawable.c01;
		    	image[1]=R.drawable.c02;
		    	image[2]=R.drawable.c03;
		    	image[3]=R.drawable.c04;
		    	image[4]=R.drawable.c11;
		    	image[5]=R.drawable.c12;
		    	image[6]=R.drawable.c13;
		    	image[7]=R.drawable.c14;
		    	image[8]=R.drawable.c21;
		    	image[9]=R.drawable.c22;
		    	image[10]=R.drawable.c23;
		    	image[11]=R.drawable.c24;
		    	image[12]=R.drawable.c31;
		    	image[13]=R.drawable.c32;
		    	image[14]=R.drawable.c33;
		    	image[15]=R.drawable.c34;
		    	image[16]=R.drawable.c41;
		    	image[17]=R.drawable.c42;
		    	image[18]=R.drawable.c43;
		    	image[19]=R.drawable.c44;
		    	image[20]=R.drawable.c51;
		    	image[21]=R.drawable.c52;
		    	image[22]=R.drawable.c53;
		    	image[23]=R.drawable.c54;
		    	image[24]=R.drawable.c61;
		    	image[25]=R.drawable.c62;
		    	image[26]=R.drawable.c63;
		    	image[27]=R.drawable.c64;
		    	image[28]=R.drawable.c71;
		    	image[29]=R.drawable.c72;
		    	image[30]=R.drawable.c73;
		    	image[31]=R.drawable.c74;
		    	image[32]=R.drawable.c81;
		    	image[33]=R.drawable.c82;
		    	image[34]=R.drawable.c83;
		    	image[35]=R.drawable.c84;
		    	image[36]=R.drawable.c91;
		    	image[37]=R.drawable.c92;
		    	image[38]=R.drawable.c93;
		    	image[39]=R.drawable.c94;
		 }else{
		    	if (TipoCarte==2){
			        imgCarta.setImageDrawable(getResources().getDrawable(R.drawable.carta2));
				    image[0]=R.drawable.cc01;
				    image[1]=R.drawable.cc02;
				    image[2]=R.drawable.cc03;
				    image[3]=R.drawable.cc04;
				    image[4]=R.drawable.cc11;
				    image[5]=R.drawable.cc12;
				    image[6]=R.drawable.cc13;
				    image[7]=R.drawable.cc14;
				    image[8]=R.drawable.cc21;
				    image[9]=R.drawable.cc22;
				    image[10]=R.drawable.cc23;
				    image[11]=R.drawable.cc24;
				    image[12]=R.drawable.cc31;
				    image[13]=R.drawable.cc32;
				    image[14]=R.drawable.cc33;
				    image[15]=R.drawable.cc34;
				    image[16]=R.drawable.cc41;
				    image[17]=R.drawable.cc42;
				    image[18]=R.drawable.cc43;
				    image[19]=R.drawable.cc44;
				    image[20]=R.drawable.cc51;
				    image[21]=R.drawable.cc52;
				    image[22]=R.drawable.cc53;
				    image[23]=R.drawable.cc54;
				    image[24]=R.drawable.cc61;
				    image[25]=R.drawable.cc62;
				    image[26]=R.drawable.cc63;
				    image[27]=R.drawable.cc64;
				    image[28]=R.drawable.cc71;
				    image[29]=R.drawable.cc72;
				    image[30]=R.drawable.cc73;
				    image[31]=R.drawable.cc74;
				    image[32]=R.drawable.cc81;
				    image[33]=R.drawable.cc82;
				    image[34]=R.drawable.cc83;
				    image[35]=R.drawable.cc84;
				    image[36]=R.drawable.cc91;
				    image[37]=R.drawable.cc92;
				    image[38]=R.drawable.cc93;
				    image[39]=R.drawable.cc94;
				        	}else{
				        		if (TipoCarte==3){
						           	imgCarta.setImageDrawable(getResources().getDrawable(R.drawable.carta3));
				        		    	image[0]=R.drawable.ccp01;
	                                	image[1]=R.drawable.ccp02;
					                	image[2]=R.drawable.ccp03;
								    	image[3]=R.drawable.ccp04;
								    	image[4]=R.drawable.ccp11;
								    	image[5]=R.drawable.ccp12;
								    	image[6]=R.drawable.ccp13;
								    	image[7]=R.drawable.ccp14;
								    	image[8]=R.drawable.ccp21;
								    	image[9]=R.drawable.ccp22;
								    	image[10]=R.drawable.ccp23;
								    	image[11]=R.drawable.ccp24;
								    	image[12]=R.drawable.ccp31;
								    	image[13]=R.drawable.ccp32;
								    	image[14]=R.drawable.ccp33;
								    	image[15]=R.drawable.ccp34;
								    	image[16]=R.drawable.ccp41;
								    	image[17]=R.drawable.ccp42;
								    	image[18]=R.drawable.ccp43;
								    	image[19]=R.drawable.ccp44;
								    	image[20]=R.drawable.ccp51;
								    	image[21]=R.drawable.ccp52;
								    	image[22]=R.drawable.ccp53;
								    	image[23]=R.drawable.ccp54;
								    	image[24]=R.drawable.ccp61;
								    	image[25]=R.drawable.ccp62;
								    	image[26]=R.drawable.ccp63;
								    	image[27]=R.drawable.ccp64;
								    	image[28]=R.drawable.ccp71;
								    	image[29]=R.drawable.ccp72;
								    	image[30]=R.drawable.ccp73;
								    	image[31]=R.drawable.ccp74;
								    	image[32]=R.drawable.ccp81;
								    	image[33]=R.drawable.ccp82;
								    	image[34]=R.drawable.ccp83;
								    	image[35]=R.drawable.ccp84;
								    	image[36]=R.drawable.ccp91;
								    	image[37]=R.drawable.ccp92;
								    	image[38]=R.drawable.ccp93;
								    	image[39]=R.drawable.ccp94;
				                }else{
				                	if (TipoCarte==4){
				                		imgCarta.setImageDrawable(getResources().getDrawable(R.drawable.carta4));
						        	    image[0]=R.drawable.cs01;
				                		image[1]=R.drawable.cs02;
				                		image[2]=R.drawable.cs03;
				                	    image[3]=R.drawable.cs04;
						        	    image[4]=R.drawable.cs11;
								    	image[5]=R.drawable.cs12;
								    	image[6]=R.drawable.cs13;
								    	image[7]=R.drawable.cs14;
								    	image[8]=R.drawable.cs21;
								    	image[9]=R.drawable.cs22;
								    	image[10]=R.drawable.cs23;
								    	image[11]=R.drawable.cs24;
								    	image[12]=R.drawable.cs31;
								    	image[13]=R.drawable.cs32;
								    	image[14]=R.drawable.cs33;
								    	image[15]=R.drawable.cs34;
								    	image[16]=R.drawable.cs41;
								    	image[17]=R.drawable.cs42;
								    	image[18]=R.drawable.cs43;
								    	image[19]=R.drawable.cs44;
								    	image[20]=R.drawable.cs51;
								    	image[21]=R.drawable.cs52;
								    	image[22]=R.drawable.cs53;
								    	image[23]=R.drawable.cs54;
								    	image[24]=R.drawable.cs61;
								    	image[25]=R.drawable.cs62;
								    	image[26]=R.drawable.cs63;
								    	image[27]=R.drawable.cs64;
								    	image[28]=R.drawable.cs71;
								    	image[29]=R.drawable.cs72;
								    	image[30]=R.drawable.cs73;
								    	image[31]=R.drawable.cs74;
								    	image[32]=R.drawable.cs81;
								    	image[33]=R.drawable.cs82;
								    	image[34]=R.drawable.cs83;
								    	image[35]=R.drawable.cs84;
								    	image[36]=R.drawable.cs91;
								    	image[37]=R.drawable.cs92;
								    	image[38]=R.drawable.cs93;
								    	image[39]=R.drawable.cs94;
		   					}}}}

	}
   /**
    * The 400 ms delay equals the slide's duration, so the card lands before placeDrawnCard updates
    * the piles.
    */
   public void WaitMove(){
       
	   handler.postDelayed(placeDrawnCard,400) ;
       
   }
   /**
    * Ends one draw. It shows the face-down pile, blanks imgmove and, for an odd nCarta, shows that
    * card's face on the face-up pile, then advances nCarta and re-enables the draw card. A card
    * sent to the face-down pile only shows the back there.
    */
   private Runnable placeDrawnCard = new Runnable() {
     public void run() {
	   imgcoperta.setVisibility(View.VISIBLE);  
 	   imgmove.setImageDrawable(getResources().getDrawable(R.drawable.traspa));
	   if (((nCarta) % 2)!= 0){
 	      imgscoperta.setImageDrawable(getResources().getDrawable(image[MazzoCarte[nCarta]]));
	   }
 	   nCarta=nCarta+1;
 	   imgCarta.setEnabled(true);
 	  // After card 39 the draw card hides, and Verifica decides whether a match is still open or
 	  // the end timer starts.
 	  if (nCarta>=40){
	     imgmove.setVisibility(View.INVISIBLE); 
	     imgCarta.setVisibility(View.INVISIBLE); 
 	     Verifica();
 	  } 
 	   
     }	
     };
   
   
   private void Verifica() {
	   // Looks for a face-up clock card matching the last face-up draw; the first one found is
	   // tinted and stops the scan. With none found and the deck used up, the end timer starts.
	   boolean finito=true;
	    
	  // Until a card is drawn (nCarta past the 12 clock cards) there is nothing to match.
	  for (int i=0; i<12 && nCarta>12;i++){
	    	 if (Integer.parseInt(TutteCarte[MazzoCarte[nCarta-1]]) == Integer.parseInt(TutteCarte[MazzoCarte[i]])){
	    		if (StatoMazzo[i]){
	    			// A match with a face-down draw does not count, the same rule onTouch applies.
	    			if (((nCarta-1) %2)!=0){
	    				FlashColor(i);
	    				finito=false;
	    				i=12;
	    			} 
	    		}
	    	 }
	      }   
	  // Abilitato keeps repeated calls, from taps or from the menu, from queuing more than one end
	  // timer; it is only ever set to false.
	  if (finito && nCarta>=40){
		  if (Abilitato==true){
		  Abilitato=false;
		  StartTime(5); 
		  }
	  }
}
      /**
       * Tints one card. clearFlash then clears the filter on all 12 positions after 1 s, which also
       * removes any other tint still showing.
       */
      public void FlashColor(int i){
	    	// A multiply of full white leaves each channel as it is, so only the added colour
	    	// changes the card.
	    	imgmazzo[i].setColorFilter(new LightingColorFilter(0xFFFFFFFF,0x660044AA));
      	    handler.postDelayed(clearFlash,1000);
      }
      /**
       * Posts endTimer after nsec seconds; Verifica passes 5.
       */
      public void StartTime(int nsec){
   	    handler.postDelayed(endTimer,nsec*1000);
      }
      /**
       * Decides the result from CarteCoperte alone, not from the Vinto field: 12 covered is a win
       * and anything less is a loss.
       */
      public void fine(){
    	 boolean Vinto=true;
    	 if (CarteCoperte<12){
    	     Vinto=false;
    	 }
 	      if (Vinto){
 	      	Toast.makeText(getBaseContext(), "HAI VINTO", Toast.LENGTH_SHORT).show();
 	      }else{
 	      	Toast.makeText(getBaseContext(), "HAI PERSO", Toast.LENGTH_SHORT).show();
 	      }
 	      Chiudi(Vinto);
      }   
      /**
       * Picks the next screen. A level-run win goes to Level with Esito 1, and a level-run loss
       * with more than one life goes to Level with Esito 0. Every other case, including any game
       * with TipoGame 0, returns to MainActivity flagged GameOver. CLEAR_TOP and finish close this
       * screen in every branch.
       */
      void Chiudi(boolean Vinto){
    	  if (TipoGame>=1 && Vinto==true){
			 //Vuol dire che avanza al Livello Successivo
			 Intent level = new Intent(this, Level.class);
			 level.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 level.putExtra(".Tipo", TipoGame);
			 level.putExtra(".TotPunti", TotPunti);
			 level.putExtra(".Life", Life);
	       	 level.putExtra(".Esito", 1);
	       	 startActivity(level); 
	       	 finish();
	      }else{
	    	  if (TipoGame>=1 && Life>1){
	    		//Vuol dire che perde una vita
				 Intent level = new Intent(this, Level.class);
				 level.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 level.putExtra(".Tipo", TipoGame);
				 level.putExtra(".TotPunti", TotPunti);
				 level.putExtra(".Life", Life);
		       	 level.putExtra(".Esito", 0);
		       	 startActivity(level); 
		       	 finish();
	    	  } else{
	    		 //Termina e torna al MenuPrincipale
					Intent menu = new Intent(this, MainActivity.class);
					menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					menu.putExtra(".Tipo", TipoGame);
					menu.putExtra(".TotPunti", TotPunti);
					menu.putExtra(".GameOver", true);
					startActivity(menu); 
					finish();
	    	  }
	    }
       
    }
     /**
      * A first press of Back asks for confirmation instead of leaving; repeats from a held key
      * fall through to the default handling.
      */
     public boolean onKeyDown(int keyCode, KeyEvent event) {
     	boolean risposta= false; 
     	if ((keyCode == KeyEvent.KEYCODE_BACK)
     	         && event.getRepeatCount() == 0) {
     		        alertbox(getString(R.string.Exit) ,getString(R.string._Exit),2);
     			    risposta=true;	
         } else{risposta= super.onKeyDown(keyCode, event);}
     	return risposta;
     }
     /**
      * nbtn 1 shows a dismissable OK message. Any other value shows the exit prompt, which cannot
      * be cancelled and acts only on Yes.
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
     	        public void onClick(DialogInterface dialog, int whichButton){
     	        }
     	        })
     	        .show();
     	}else{
     	   new AlertDialog.Builder(this)
     	     .setMessage(mymessage)
     	     .setTitle(title)
     	     .setCancelable(false)
     	     .setPositiveButton(android.R.string.yes,
     	        new DialogInterface.OnClickListener() {
     	        public void onClick(DialogInterface dialog, int whichButton){
     	        	
     	        // Records the exit with result -1. A game with TipoGame 0 is logged under "3", and
     	        // a level game under its level number.
     	        if (TipoGame==0){
 	        		  Azione("-1","3"); 
 	        		}else{
  	        		  Azione("-1",""+TipoGame); 
 	        	      }
	        	    	
  				   		// Returns to the menu keeping score and lives, without the GameOver flag
  				   		// that Chiudi sets.
  				   		Intent menu = new Intent(OrologioActivity.this, MainActivity.class);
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
     	        public void onClick(DialogInterface dialog, int whichButton){
     	             return;
     	        }
     	    }).create().show();
     	}
      }
     
     /**
      * Writes one row through Azioni.insertAzione, with the date as day/month/year and the time as
      * hour:minute:second. The database is opened writable and closed right after the insert.
      */
     public void Azione(String ValEsito,String NumSolitario){
  	    Time today = new Time(Time.getCurrentTimezone());
  		// Carica l'ora corrente
  	    today.setToNow();
  		//inserisce la data e l'ora
  	    DBHelper databaseHelper = new DBHelper(this);
  		SQLiteDatabase db = databaseHelper.getWritableDatabase();
  		// Time.month counts from 0, hence the +1. %k gives a space-padded hour instead of a
  		// leading zero.
  		Azioni.insertAzione(db,today.monthDay+"/"+(today.month+1)+"/"+today.year, today.format("%k:%M:%S"),ValEsito,NumSolitario);
  		db.close();
  }
}
