/*
 * Shows the statistics screen: it reads the best score and level from shared preferences, then
 * counts the stored games through Azioni queries on the DBHelper database. From those counts it
 * fills the text views with won, lost and null results for each of four games, with percentages.
 * AggiornaElenco does the database work and is called once from onCreate.
 */
package com.game.solitario;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

public class Statistiche extends Activity {
	int TotPartite = 0;
	// Vinte Perse Nulle totali per Gioco
	int [] TotVinte = new int[4];
	int [] TotPerse = new int[4];
	int [] TotNulle = new int[4];
	SQLiteDatabase db;
	// da Shared Prefs
	int MaxPunteggio;
	int MaxLivello;
	SharedPreferences.Editor prefsEditor;

	// Nomi Giochi
	private String[] StrGioco = new String[4];
	TextView txtvinte;
	TextView txtperse;
	TextView txtnulle;
	TextView txtgiocate;
	TextView txtlivello;
	TextView txtpunti;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistiche);
		txtvinte=(TextView)findViewById(R.id.txtvinte);
		txtperse=(TextView)findViewById(R.id.txtperse);
		txtnulle=(TextView)findViewById(R.id.txtnulle);
		txtgiocate=(TextView)findViewById(R.id.txtgiocate);
		txtlivello =(TextView)findViewById(R.id.txtLivello);
		txtpunti   =(TextView)findViewById(R.id.txtPunti);
		
		StrGioco[0] = getString(R.string.game_1);
		StrGioco[1] = getString(R.string.game_2);
		StrGioco[2] = getString(R.string.game_orol);
		StrGioco[3] = getString(R.string.game_3);
		
		
		// Recupero punteggio e livello max da shared
		SharedPreferences prefs =getSharedPreferences("SolitarioArcade", MODE_PRIVATE); 
		prefsEditor=prefs.edit();
		// Missing keys default to 0, so a fresh install shows 0 for both score and level.
		MaxPunteggio = prefs.getInt(".MaxPunteggio", 0);
		MaxLivello = prefs.getInt(".MaxLivello", 0);



		txtpunti.setText(MaxPunteggio + "");
		txtlivello.setText(MaxLivello + "");
		// Recupero statistiche
		AggiornaElenco();

	}

	public void AggiornaElenco(){

		// Totali complessivi
		DBHelper databaseHelper = new DBHelper(this);
		db = databaseHelper.getReadableDatabase();
		Cursor c;
		c=Azioni.getAllAzioni(db);
		// The row count of all records is the shared denominator for every percentage below.
		TotPartite=c.getCount();
		c.close();
		txtgiocate.setText(TotPartite+"");
		try{
			for (int i=0;i<4;i++)
			{
				// Outcome codes 1, 0 and -1 select won, lost and null. Only each cursor's row
				// count is kept.
				c=Azioni.getStat(db,1,i+1);	//Vinte Gioco i
				TotVinte[i]=c.getCount();
				c.close();
			}
			for (int i=0;i<4;i++){
				c=Azioni.getStat(db,0,i+1);	//Perse Gioco i
				TotPerse[i]=c.getCount();
				c.close();

			}
			for (int i=0;i<4;i++){
				c=Azioni.getStat(db,-1,i+1);	//Nulle Gioco i
				TotNulle[i]=c.getCount();
				c.close();
			}
		}finally{
			c.close();
			db.close();
		}
		String StrTesto="";
		// With no games the percentage block is skipped, which avoids dividing by zero. The three
		// result views then keep whatever text the layout gave them.
		if (TotPartite>0) {
			for (int i=0;i<4;i++){
				// Integer division truncates, so 7 wins out of 30 games gives 700/30 = 23%. The
				// base is all games, not only that game's own.
				int perc=(TotVinte[i]*100)/TotPartite;
				StrTesto+=StrGioco[i] + ":"+ TotVinte[i] +"   "+ perc+"%"+"\n";
			}
			txtvinte.setText(StrTesto);
			StrTesto="";
			for (int i=0;i<4;i++){
				int perc=(TotPerse[i]*100)/TotPartite;
				StrTesto+=StrGioco[i] +":"+ TotPerse[i] +"  "+ perc +"%" + "\n";
			}
			txtperse.setText(StrTesto);
			StrTesto="";
			for (int i=0;i<4;i++){
				int perc=(TotNulle[i]*100)/TotPartite;
				StrTesto+=StrGioco[i]+":" + TotNulle[i] +"  "+ perc+"%" + "\n";
			}
			txtnulle.setText(StrTesto);
		}
	}


}
