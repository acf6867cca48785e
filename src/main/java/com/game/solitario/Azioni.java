package com.game.solitario;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Static helpers for the "azioni" table. Each method works on a database the caller has opened,
 * and the caller also closes it. DBHelper creates the table from these names.
 */
public class Azioni {

	// Colonne associate alla tabella.
	public static final String ID 			= "_id";
	public static final String DATA 	= "data";
	public static final String ORA 	= "ora";
	public static final String ESITO 	= "esito";
	public static final String LIVELLO 	= "livello";
	
	
	/**
	 * Cursor column indexes follow this order: 0 is _id and 4 is livello.
	 */
	public static final String COLONNE[] = new String[]{ID,DATA,ORA,ESITO,LIVELLO};

	
	//Nome della tabella in SQL
	public static final String TABELLA = "azioni";
	public static void insertAzione (SQLiteDatabase db,String Data,String Ora,String Esito,String Livello) {
		ContentValues initialValues = new ContentValues ();
		//Se si esegue la insert senza specificare l'id, questo viene assegnato automaticamente
		initialValues.put(DATA,Data);
		initialValues.put(ORA,Ora);
		initialValues.put(ESITO,Esito);
		initialValues.put(LIVELLO,Livello);
		

		db.insert (TABELLA,null,initialValues);
	}
	

	/**
	 * Rows come back newest first, because _id grows with every insert.
	 */
	public static Cursor getAllAzioni (SQLiteDatabase db) {
		// Ottiene un cursore per tutte le azioni presenti nel database

		return db.query (TABELLA, COLONNE , null , null , null , null ,ID+" DESC", null);
	}
	public static boolean deleteAzione (SQLiteDatabase db, long id) {

		// Returns true only if a row was removed, so an unknown id gives false.
		return db. delete (TABELLA ,ID + "=" + id, null) > 0;
	}
	public static Cursor getAzioni (SQLiteDatabase db, long id) throws SQLException {


		// _id is unique, so at most one row comes back. The cursor is already on that row, and
		// moveToFirst returns false when nothing matches.
		Cursor mCursor = db. query (true , TABELLA , COLONNE ,ID + "=" + id , null , null , null , null , "20");
		if (mCursor != null) {
			mCursor . moveToFirst ();
		}
		return mCursor; 
	}
	public static boolean updateAzione (SQLiteDatabase db, long id, String Data,String Ora, String Esito, String Livello) {
		ContentValues args = new ContentValues();
		args.put(DATA,Data);
		args.put(ORA,Ora);
		args.put(ESITO,Esito);
		args.put(LIVELLO,Livello);
		
		return db. update (TABELLA , args,ID + "=" + id , null) > 0;
	}
	public static boolean deleteAll (SQLiteDatabase db) {
		// Returns false when the table was already empty.
		return db.delete (TABELLA, null, null) > 0;
	}
	
	public static Cursor getStat (SQLiteDatabase db,int Esito, int Livello) throws SQLException {
		// Both columns are TEXT, so the values are compared as quoted strings. For example, Esito
		// 1 and Livello 3 match rows written by Azione("1","3").
		Cursor mCursor = db.query (true , TABELLA , COLONNE ,LIVELLO + "=" + "'"+Livello+"'" +" and "+ ESITO+"="+"'"+Esito+"'" , null, null , null , null, null);
		if (mCursor != null) {
			mCursor . moveToFirst ();
		}
		return mCursor; 
	}
}
