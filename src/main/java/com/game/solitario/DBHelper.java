package com.game.solitario;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Solitario" database, whose table and columns are the ones Azioni names.
 */
public class DBHelper extends SQLiteOpenHelper{
	public static final String NOME_DB = "Solitario";
	/**
	 * Raising this number triggers onUpgrade, which drops every recorded result.
	 */
	public static final int VERSIONE_DB = 1;

	//Query SQL per la creazione della tabella Azioni
	private static final String CREATE_TABLE_AZIONI = "create table " + Azioni.TABELLA + " ("
			+ Azioni.ID + " integer primary key autoincrement, "
			+ Azioni.DATA + " TEXT,"
			+ Azioni.ORA + " TEXT,"
			+ Azioni.ESITO + " TEXT,"
			+ Azioni.LIVELLO + " TEXT"
			+ ");";

	public DBHelper (Context context) {

		super (context, NOME_DB , null, VERSIONE_DB);
	}
	

	@Override
	public void onCreate (SQLiteDatabase db) {
		//Creazione delle tabelle del database
		   System.err.println("Dentro create tables");
			db.execSQL (CREATE_TABLE_AZIONI);
	}

	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		System.err.println("Dentro update tables");		
		// There is no migration, so existing rows are lost. The table is dropped first so the
		// create statement cannot hit an existing table.
		db.execSQL("DROP TABLE IF EXISTS " + Azioni.TABELLA);
		onCreate (db);
	}
}
