/*
 * Keeps the app's data in one SQLite file in the app's private storage: storm warnings, the
 * device's own locations, a table of every location seen, warning types, and three header/content
 * text tables. The constructor creates any missing tables and then adds columns that older files
 * lack. Each public method opens the shared handle, runs its statements, and closes it again. So
 * when one helper calls another, the inner call closes the handle the outer one opened, and the
 * outer one must reopen it. Warnings refer to a location by location id plus region, which is
 * resolved against the alllocations table on every read.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.DatenschutzPoint;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.FAQPoint;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.ImpressumPoint;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.WarnType;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.Warnmeldung;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.exceptions.NoHauptPLZException;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class Database {

	/**
	 * Context used to open both database files, this one and the older one read by
	 * getPLZFromOldDB.
	 */
	private Context ctx;
	
	/**
	 * Shared handle, null until the first openDatabase; every method that closes it leaves it
	 * closed for the next caller.
	 */
	private SQLiteDatabase mSQLiteDatabase;
	private static final String DATABASE_NAME = "Database.class"; // Dateiname der Datenbank
	private static final String TABLE_WARNMELDUNGEN	= "warnmeldungen"; // Tabelle mit den Warnmeldungen
	private static final String TABLE_LOCATIONS		= "mylocations"; // Tabelle mit den an das Device registrierten PLZ und Regionen
	private static final String TABLE_WARNTYPES		= "mywarntypes"; // Tabelle mit den Wetterarten und ihren Beschreibungen
	/**
	 * Holds every location ever added through insertPLZ; warnings are resolved against this table,
	 * and the sync never clears it.
	 */
	private static final String TABLE_ALLLOCATIONS	= "alllocations";
	private static final String TABLE_IMPRESSUM		= "impressum";
	private static final String TABLE_FAQLIST		= "faqs";
	private static final String TABLE_DATENSCHUTZ	= "datenschutz";

	private static final String ROW_ID			= "id";
	private static final String ROW_LOCATION	= "location";
	private static final String ROW_PLZ			= "plz";
	private static final String ROW_REGION		= "region";
	private static final String ROW_KFZ			= "kfz";
	private static final String ROW_KREIS		= "kreis";
	private static final String ROW_LAND		= "land";
	private static final String ROW_WARNNAME	= "warnname";
	private static final String ROW_WARNDESC	= "warndesc";
	private static final String ROW_DWDCARD		= "dwd";

	private static final String ROW_MELDUNG		= "warnmeldung";
	private static final String ROW_HEADLINEMELDUNG		= "warnheader";
	private static final String ROW_MELDEZEIT	= "warntimestamp";
	private static final String ROW_MELDUNGVON	= "warnvon";
	private static final String ROW_MELDUNGBIS	= "warnbis";

	/**
	 * The delivered and showed columns hold 0 or 1 and are read back as true only when the value
	 * is exactly 1.
	 */
	private static final String ROW_ZUGESTELLT 	= "delivered";
	private static final String ROW_ANGESEHEN	= "showed";
	/**
	 * Read back as true for any non-zero value.
	 */
	private static final String ROW_ACTIVE		= "activated";

	private static final String ROW_HEADER 		= "header";
	private static final String ROW_CONTENT 	= "content";

	/**
	 * initTables must run first, because updateOn19 queries the tables it creates; both run each
	 * time an instance is built.
	 */
	public Database(Context context){
		this.ctx = context;
		initTables();
		updateOn19();
	}
	
	
	/** ***********************************************************************
	 * Methoden zum Oeffnen und Schliessen der Datenbank
	 *************************************************************************  */
	private void openDatabase(){
		Log.v("[Database]", "openDatabase()");
		// Reopens only when there is no handle or it has been closed, so a nested call made while
		// the handle is open reuses it.
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase = ctx.openOrCreateDatabase(DATABASE_NAME, 
				Context.MODE_PRIVATE, null);
		}
	}
	
	private void closeDatabase(){
		Log.v("[Database]", "closeDatabase()");
		// The isOpen check makes a second close, such as after a helper already closed the handle,
		// do nothing.
		if (mSQLiteDatabase.isOpen()){
			mSQLiteDatabase.close();
		}
	}
	

	/** ***********************************************************************
	 * Methoden, die die Tabellen der Datenbank anlegen, wenn nicht vorhanden
	 *************************************************************************  */	
	private void initTables(){
		openDatabase();
		// Because id is INTEGER PRIMARY KEY it is the rowid, so an insert without an id gets the
		// next rowid, and insertUnwettermeldung returns that value.
		mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " 
			+ TABLE_WARNMELDUNGEN 
			+ " (" + 
			ROW_ID 				+ " INTEGER PRIMARY KEY, " + 
			ROW_PLZ 			+ " VARCHAR(5), " + 
			ROW_LOCATION 		+ " INT, " + 
			ROW_REGION 			+ " VARCHAR(3), " + 
			ROW_HEADLINEMELDUNG	+ " VARCHAR, " + 
			ROW_MELDUNG 		+ " VARCHAR, " +
			ROW_MELDEZEIT 		+ " VARCHAR, " +
			ROW_MELDUNGVON 		+ " VARCHAR, " +
			ROW_MELDUNGBIS 		+ " VARCHAR, " +
			ROW_ZUGESTELLT 		+ " INTEGER(1), " +
			ROW_ANGESEHEN 		+ " INTEGER(1));");
		
		// No key or unique constraint, so the same location can be stored twice.
		mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " 
			+ TABLE_LOCATIONS
			+ " (" + 
			ROW_PLZ 		+ " VARCHAR (5),"
			+ ROW_KFZ 		+ " VARCHAR, " +
			ROW_LOCATION 	+ " INT, " + 
			ROW_REGION 		+ " VARCHAR (3), " + 
			ROW_KREIS 		+ " VARCHAR, " + 
			ROW_LAND 		+ " VARCHAR, " + 
			ROW_DWDCARD 	+ " VARCHAR(3));");
	
		// Same columns as mylocations, except that the region has no length given.
		mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " 
			+ TABLE_ALLLOCATIONS
			+ " (" + 
			ROW_PLZ 		+ " VARCHAR (5),"
			+ ROW_KFZ 		+ " VARCHAR, " +
			ROW_LOCATION 	+ " INT, " + 
			ROW_REGION 		+ " VARCHAR, " + 
			ROW_KREIS 		+ " VARCHAR, " + 
			ROW_LAND 		+ " VARCHAR, " + 
			ROW_DWDCARD 	+ " VARCHAR(3));");
		
		
		// Here id is a plain column, not a key, so updateWarnType changes every row that carries
		// the given id.
		mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ TABLE_WARNTYPES
				+ " (" +
				ROW_ID					+ " INTEGER," +
				ROW_WARNNAME 			+ " VARCHAR, " + 
				ROW_WARNDESC 			+ " VARCHAR, " + 
				ROW_ACTIVE 				+ " INTEGER(1));");

		// The impressum, faqs and datenschutz tables share the same id/header/content shape.
		mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ TABLE_IMPRESSUM
				+ " (" +
				ROW_ID					+ " INTEGER," +
				ROW_HEADER 				+ " VARCHAR, " +
				ROW_CONTENT 			+ " VARCHAR);");

		mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ TABLE_FAQLIST
				+ " (" +
				ROW_ID					+ " INTEGER," +
				ROW_HEADER 				+ " VARCHAR, " +	
				ROW_CONTENT 			+ " VARCHAR);");

		mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ TABLE_DATENSCHUTZ
				+ " (" +
				ROW_ID					+ " INTEGER," +
				ROW_HEADER 				+ " VARCHAR, " +	
				ROW_CONTENT 			+ " VARCHAR);");
		closeDatabase();
	}
	
	/** ***********************************************************************
	 * Fehlende Spalten werden den bestehenden Tabellen hinzugefuegt.
	 *************************************************************************  */	
	private void updateOn19(){
		openDatabase();
		// Each entry is the table name, the column name and the SQL type used if the column has to
		// be added.
		ArrayList<String[]> aRowsToCheck = new ArrayList<String[]>();
		// Tabellenname | Spaltenname | Typ
		aRowsToCheck.add(new String[]{TABLE_WARNMELDUNGEN, ROW_HEADLINEMELDUNG, "VARCHAR"});
		aRowsToCheck.add(new String[]{TABLE_WARNMELDUNGEN, ROW_LOCATION, "INT"});
		aRowsToCheck.add(new String[]{TABLE_LOCATIONS, ROW_LOCATION, "INT"});
		aRowsToCheck.add(new String[]{TABLE_ALLLOCATIONS, ROW_LOCATION, "INT"});
		
		for (String[] sData : aRowsToCheck){
			// Selecting "*" is only used to read the column names.
			Cursor cursor = mSQLiteDatabase.query(sData[0], 
				new String[]{"*"}, 
				null, 
				null, 
				null, 
				null, 
				null);

			// getColumnIndex returns -1 for a column the table lacks, and a query on an empty
			// table still reports all its columns.
			boolean bMissing = cursor.getColumnIndex(sData[1]) == -1;
			cursor.close();
			if (bMissing){
				Log.v("[Database]", "Column: " + sData[1] + " in " + sData[0] + " added!");
				// Rows that already exist get NULL in the new column; getInt reads NULL as 0.
				mSQLiteDatabase.execSQL("ALTER TABLE " + sData[0] + 
						" ADD COLUMN " + sData[1] + " " + sData[2]);
			}
		}
		closeDatabase();
	}
	
	/** ***********************************************************************
	 * Liest die PLZ und Regionen aus der Datenbank der alten App-Version.
	 *************************************************************************  */	
	@SuppressWarnings("deprecation")
	public ArrayList<HashMap<String, String>> getPLZFromOldDB(){
		// Each map holds the keys "PLZ" and "REGION" taken from the other file's PLZ table.
		ArrayList<HashMap<String, String>> aMyLocations = new ArrayList<HashMap<String, String>>();
		// openOrCreateDatabase creates an empty file if none exists; the query below then needs a
		// PLZ table in that file.
		SQLiteDatabase oldDatabase = ctx.openOrCreateDatabase(
				"unwetterapp.sqlite3", 
				Context.MODE_PRIVATE, 
				null);
		
		Cursor cursor = oldDatabase.query("PLZ", 
				new String[]{"PLZ", "REGION"}, 
				null, 
				null, 
				null, 
				null, 
				null);
		
	    // On an empty table moveToFirst is false, and the method returns an empty list.
	    if (cursor.moveToFirst()) {
	        do {
				HashMap<String, String> aTmp = new HashMap<String, String>();
				aTmp.put("PLZ", cursor.getString(0));
				aTmp.put("REGION", cursor.getString(1));
				
				aMyLocations.add(aTmp);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	    oldDatabase.close();
	    return aMyLocations;
	}
	

	/** ***********************************************************************
	 * Methode zum Aktualisieren der Datensaetze, die ueber den Sync ueber-
	 * mittelt werden. Alte Datensaetze werden vor dem Neueintrag geloescht.
	 *************************************************************************  */	
	public void updateImpressumFromSync(ArrayList<ImpressumPoint> aDatabase){
		// The table is emptied and closed first, then each item is inserted on its own open/close
		// cycle, outside any transaction. Because insert reports a failure as -1 instead of
		// throwing, the remaining items are still inserted.
		openDatabase();
		mSQLiteDatabase.delete(TABLE_IMPRESSUM, null, null);
		closeDatabase();
		
		for (ImpressumPoint oPoint : aDatabase){
			insertImpressum(oPoint);
		}
	}

	/**
	 * Same delete-then-insert pattern as updateImpressumFromSync.
	 */
	public void updateDatenschutzFromSync(ArrayList<DatenschutzPoint> aDatabase){
		openDatabase();
		mSQLiteDatabase.delete(TABLE_DATENSCHUTZ, null, null);
		closeDatabase();
		
		for (DatenschutzPoint oPoint : aDatabase){
			insertDatenschutz(oPoint);
		}
	}
	
	/**
	 * Same delete-then-insert pattern as updateImpressumFromSync.
	 */
	public void updateFAQListFromSync(ArrayList<FAQPoint> aDatabase){
		openDatabase();
		mSQLiteDatabase.delete(TABLE_FAQLIST, null, null);
		closeDatabase();
		
		for (FAQPoint oPoint : aDatabase){
			insertFaq(oPoint);
		}
	}
	
	/**
	 * Only mylocations is cleared. Each insertPLZ also adds the location to alllocations when it
	 * is missing there, so that table only grows.
	 */
	public void updatePLZLocationsFromSync(ArrayList<PLZLocation> aDatabase){
		openDatabase();
		mSQLiteDatabase.delete(TABLE_LOCATIONS, null, null);
		closeDatabase();
		
		for (PLZLocation oPoint : aDatabase){
			insertPLZ(oPoint);
		}
	}
	
	/**
	 * Same delete-then-insert pattern. The active flags in the sync data replace whatever the user
	 * set before.
	 */
	public void updateWarnTypesFromSync(ArrayList<WarnType> aDatabase){
		openDatabase();
		mSQLiteDatabase.delete(TABLE_WARNTYPES, null, null);
		closeDatabase();
		
		for (WarnType oPoint : aDatabase){
			insertWarntyp(oPoint);
		}
	}
	

	/** ***********************************************************************
	 * Methoden, um Daten aus der DB zu holen
	 *************************************************************************  */	


	/** ***********************************************************************
	 * UNWETTERWARNUNGEN
	 *************************************************************************  */	
	public Warnmeldung getWarnmeldung(int id){
		openDatabase();
		// When no row has this id, the method returns this default-built object, not null.
		Warnmeldung oWarnmeldung = new Warnmeldung();
		Cursor cursor = mSQLiteDatabase.query(TABLE_WARNMELDUNGEN, 
				new String[]{ 
					ROW_ID,
					ROW_LOCATION,
					ROW_REGION,
					ROW_MELDUNG,
					ROW_MELDEZEIT,
					ROW_MELDUNGVON,
					ROW_MELDUNGBIS,
					ROW_ZUGESTELLT,
					ROW_ANGESEHEN,
					ROW_HEADLINEMELDUNG
				},
				ROW_ID + " = ?", 
				new String[] { String.valueOf(id) }, 
				null, 
				null, 
				null);
				
		if (cursor.moveToFirst()){
			oWarnmeldung = new Warnmeldung(cursor.getInt(0));
			// getPLZLocationFromAllTable opens and closes the shared handle, so the closeDatabase
			// below finds it closed and does nothing. It throws IllegalArgumentException when no
			// location matches.
			oWarnmeldung.setPLZLocation(getPLZLocationFromAllTable(cursor.getInt(1), cursor.getString(2)));
			oWarnmeldung.setWarnmeldung(cursor.getString(3));
			oWarnmeldung.setMeldedatum(cursor.getString(4));
			oWarnmeldung.setMeldungVon(cursor.getString(5));
			oWarnmeldung.setMeldungBis(cursor.getString(6));
			// A stored 1 means true; 0 or NULL means false.
			oWarnmeldung.isDelivered(cursor.getInt(7)==1);
			oWarnmeldung.isShow(cursor.getInt(8)==1);
			oWarnmeldung.setWarnmeldungHeadline(cursor.getString(9));
		}
		cursor.close();
		closeDatabase();
		return oWarnmeldung;
	}

	public ArrayList<Warnmeldung> getAllWarnmeldungen(){
		ArrayList<Warnmeldung> aWarnmeldungen = new ArrayList<Warnmeldung>();
		// The cursor gets a handle of its own, because the lookup for each row opens and closes the
		// shared one; a cursor on that handle could not load rows past its first window.
		SQLiteDatabase oWarnDatabase = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// Sorted by id descending, so the row with the highest id, normally the one inserted last,
		// comes first.
		Cursor cursor = oWarnDatabase.query(TABLE_WARNMELDUNGEN, 
				new String[]{ 
					ROW_ID,
					ROW_LOCATION,
					ROW_REGION,
					ROW_MELDUNG,
					ROW_MELDEZEIT,
					ROW_MELDUNGVON,
					ROW_MELDUNGBIS,
					ROW_ZUGESTELLT,
					ROW_ANGESEHEN,
					ROW_HEADLINEMELDUNG}, 
				null, 
				null, 
				null, 
				null, 
				ROW_ID + " DESC");
		if (cursor.moveToFirst()) {
	        do {
				Warnmeldung oWarnmeldung = new Warnmeldung(cursor.getInt(0));
				// Each row reads the whole alllocations table again and opens and closes the
				// shared handle.
				oWarnmeldung.setPLZLocation(getPLZLocationFromAllTable(cursor.getInt(1), cursor.getString(2)));
				oWarnmeldung.setWarnmeldung(cursor.getString(3));
				oWarnmeldung.setMeldedatum(cursor.getString(4));
				oWarnmeldung.setMeldungVon(cursor.getString(5));
				oWarnmeldung.setMeldungBis(cursor.getString(6));
				oWarnmeldung.isDelivered(cursor.getInt(7)==1);
				oWarnmeldung.isShow(cursor.getInt(8)==1);
				oWarnmeldung.setWarnmeldungHeadline(cursor.getString(9));
				aWarnmeldungen.add(oWarnmeldung);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
		// Closes the separate handle opened above, not the shared one.
		oWarnDatabase.close();
		return aWarnmeldungen;
	}


	/** ***********************************************************************
	 * IMPRESSUM
	 *************************************************************************  */	
	public ArrayList<ImpressumPoint> getImpressumList(){
		ArrayList<ImpressumPoint> aImpressum = new ArrayList<ImpressumPoint>();
		openDatabase();
		// No ORDER BY, so entries come back in the order SQLite returns them, not sorted by id.
		Cursor cursor = mSQLiteDatabase.query(TABLE_IMPRESSUM, 
				new String[]{ 
					ROW_ID,
					ROW_HEADER,
					ROW_CONTENT}, 
				null, 
				null, 
				null, 
				null, 
				null);
		if (cursor.moveToFirst()) {
	        do {
				ImpressumPoint oImpressum = new ImpressumPoint(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
				aImpressum.add(oImpressum);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
		closeDatabase();
		return aImpressum;
	}
	
	
	/** ***********************************************************************
	 * DATENSCHUTZ
	 *************************************************************************  */	
	public ArrayList<DatenschutzPoint> getDatenschutzList(){
		ArrayList<DatenschutzPoint> aDatenschutz = new ArrayList<DatenschutzPoint>();
		openDatabase();
		// Same unsorted read as getImpressumList.
		Cursor cursor = mSQLiteDatabase.query(TABLE_DATENSCHUTZ, 
				new String[]{ 
					ROW_ID,
					ROW_HEADER,
					ROW_CONTENT}, 
				null, 
				null, 
				null, 
				null, 
				null);
		if (cursor.moveToFirst()) {
	        do {
				DatenschutzPoint oDatenschutz = new DatenschutzPoint(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
				aDatenschutz.add(oDatenschutz);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
		closeDatabase();
		return aDatenschutz;
	}

	
	
	/** ***********************************************************************
	 * FAQs
	 *************************************************************************  */	
	public ArrayList<FAQPoint> getFAQList(){
		ArrayList<FAQPoint> aFAQs = new ArrayList<FAQPoint>();
		openDatabase();
		// Same unsorted read as getImpressumList.
		Cursor cursor = mSQLiteDatabase.query(TABLE_FAQLIST, 
				new String[]{ 
					ROW_ID,
					ROW_HEADER,
					ROW_CONTENT}, 
				null, 
				null, 
				null, 
				null, 
				null);
		if (cursor.moveToFirst()) {
	        do {
				FAQPoint oFaq = new FAQPoint(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
				aFAQs.add(oFaq);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
		closeDatabase();
		return aFAQs;
	}
	
	
	/** ***********************************************************************
	 * WARNTYP, welche moeglich sind und welche vom Geraet gewaehlt wurden
	 *************************************************************************  */	
	public ArrayList<WarnType> getMyWarnTypes(){
		ArrayList<WarnType> aWarnings = new ArrayList<WarnType>();
		openDatabase();

		Cursor cursor = mSQLiteDatabase.query(TABLE_WARNTYPES, 
				new String[]{ 
					ROW_ID, 
					ROW_WARNNAME, 
					ROW_WARNDESC, 
					ROW_ACTIVE}, 
				null, 
				null, 
				null, 
				null, 
				null);
		if (cursor.moveToFirst()) {
	        do {
				// The flag is true for any non-zero stored value, so the 1/0 written by
				// insertWarntyp and updateWarnType round-trips.
				WarnType oWarnType = new WarnType(
						cursor.getInt(0), 
						cursor.getString(1), 
						cursor.getString(2), 
						cursor.getInt(3)!=0);
				aWarnings.add(oWarnType);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
		closeDatabase();
		return aWarnings;
	}
	
	/**
	 * Writes only the active flag, stored as 1 or 0. If no row has the type's id, nothing changes
	 * and nothing is reported.
	 */
	public void updateWarnType(WarnType oWarnType){
		openDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put(ROW_ACTIVE, oWarnType.isWarnTypeActive() ? 1 : 0);
		mSQLiteDatabase.update(
				TABLE_WARNTYPES, 
				cValues, 
				ROW_ID + " = ?", 
				new String[] { String.valueOf(oWarnType.getWarnTypeID()) });
		closeDatabase();
	}

	/** ***********************************************************************
	 * Hauptstandort: der erste Eintrag der eigenen Orte
	 *************************************************************************  */	
	public PLZLocation getHauptPLZ() throws NoHauptPLZException{
		// The main location is the first row of mylocations in query order. An empty table makes
		// get(0) throw IndexOutOfBoundsException, which becomes NoHauptPLZException.
		try { 
			ArrayList<PLZLocation> aMyLocations = getMyLocations();
			return aMyLocations.get(0);
		}
		catch (IndexOutOfBoundsException e){
			throw new NoHauptPLZException();
		}
	}
	
	/**
	 * Reads the whole alllocations table and returns the first entry whose location id and region
	 * both match. For example, id 7 with region "A" does not match a stored id 7 with region "B".
	 */
	public PLZLocation getPLZLocationFromAllTable(int iLocationID, String sRegion){
		ArrayList<PLZLocation> aPLZ = getLocations(false);

		for (int i = 0 ; i < aPLZ.size() ; i++){
			PLZLocation oPLZLocation = aPLZ.get(i);
			if (oPLZLocation.getLocationID() == iLocationID && oPLZLocation.getRegionID().equals(sRegion)){
				return oPLZLocation;
			}
		}
		throw new IllegalArgumentException("Location not in Database!");
	}
	
	/**
	 * Same scan as getPLZLocationFromAllTable, but it answers false instead of throwing.
	 */
	public boolean hasInAllLocation(int iLocationID, String sRegion){
		ArrayList<PLZLocation> aPLZ = getLocations(false);

		for (int i = 0 ; i < aPLZ.size() ; i++){
			PLZLocation oPLZLocation = aPLZ.get(i);
			if (oPLZLocation.getLocationID() == iLocationID && oPLZLocation.getRegionID().equals(sRegion)){
				return true;
			}
		}
		return false;
	}
	
	/** ***********************************************************************
	 * Orte bzw. PLZ, welche an das Geraet zugestellt werden sollen
	 *************************************************************************  */	
	public ArrayList<PLZLocation> getMyLocations(){
		return getLocations(true);
	}
	
	/**
	 * true reads mylocations and false reads alllocations. The column order matches the order of
	 * the PLZLocation constructor arguments.
	 */
	private ArrayList<PLZLocation> getLocations(boolean aMYPLZ){
		ArrayList<PLZLocation> aPLZ = new ArrayList<PLZLocation>();
		openDatabase();

		Cursor cursor = mSQLiteDatabase.query(aMYPLZ ? TABLE_LOCATIONS : TABLE_ALLLOCATIONS, 
				new String[]{ 
					ROW_PLZ, 
					ROW_KFZ,
					ROW_LOCATION,
					ROW_REGION,
					ROW_KREIS,
					ROW_LAND,
					ROW_DWDCARD}, 
				null, 
				null, 
				null, 
				null, 
				null);
		if (cursor.moveToFirst()) {
	        do {
				PLZLocation oPLZL = new PLZLocation(
						cursor.getString(0), 
						cursor.getString(1), 
						cursor.getInt(2),
						cursor.getString(3),
						cursor.getString(4), 
						cursor.getString(5), 
						cursor.getString(6));
				aPLZ.add(oPLZL);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
		closeDatabase();
		return aPLZ;
	}

	
	
	/** ***********************************************************************
	 * Delete - Methoden, um Daten aus der DB zu loeschen
	 *************************************************************************  */	
	public void deleteUnwetterwarnungen(){
		openDatabase();
		// Deletes every stored warning.
		mSQLiteDatabase.delete(TABLE_WARNMELDUNGEN, null, null);
		closeDatabase();
	}
	
	public void deleteUnwetterwarnung(Warnmeldung oWarnmeldung){
		openDatabase();
		// Matches only on the warning id; no other column is checked.
		mSQLiteDatabase.delete(
				TABLE_WARNMELDUNGEN, 
				ROW_ID + " = ?", 
				new String[] { String.valueOf(oWarnmeldung.getWarnmeldungID()) });
		closeDatabase();
	}
	
	
	public void deletePLZ(PLZLocation oPLZ){
		// Deletes the own entry with this location id and region; an entry with the same id in
		// another region stays.
		openDatabase();
		mSQLiteDatabase.delete(
				TABLE_LOCATIONS, 
				ROW_LOCATION + " = ? AND " + ROW_REGION + " = ?", 
				new String[] { String.valueOf(oPLZ.getLocationID()), oPLZ.getRegionID() });
		closeDatabase();
	}
	
	

	/** ***********************************************************************
	 * INSERT Methoden, um Daten in der DB zu speichern
	 *************************************************************************  */	
	private void insertDatenschutz(DatenschutzPoint oDatenschutzPoint){
		openDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put(ROW_ID, oDatenschutzPoint.getDatenschutzID());
		// A null title is stored as an empty string; the content is stored as given.
		cValues.put(ROW_HEADER, oDatenschutzPoint.getTitle() == null ? "" : oDatenschutzPoint.getTitle());
		cValues.put(ROW_CONTENT, oDatenschutzPoint.getBeschreibung());
		mSQLiteDatabase.insert(TABLE_DATENSCHUTZ, null, cValues);
		closeDatabase();
	}
	
	private void insertImpressum(ImpressumPoint oImpressumPoint){
		openDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put(ROW_ID, oImpressumPoint.getImpressumID());
		cValues.put(ROW_HEADER, oImpressumPoint.getTitle() == null ? "" : oImpressumPoint.getTitle());
		cValues.put(ROW_CONTENT, oImpressumPoint.getBeschreibung());
		mSQLiteDatabase.insert(TABLE_IMPRESSUM, null, cValues);
		closeDatabase();
	}
	
	private void insertFaq(FAQPoint oFaqPoint){
		openDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put(ROW_ID, oFaqPoint.getFAQID());
		// Unlike the impressum and datenschutz inserts, a null title is stored as NULL here.
		cValues.put(ROW_HEADER, oFaqPoint.getTitle());
		cValues.put(ROW_CONTENT, oFaqPoint.getBeschreibung());
		mSQLiteDatabase.insert(TABLE_FAQLIST, null, cValues);
		closeDatabase();
	}
	
	private void insertWarntyp(WarnType oWarntyp){
		openDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put(ROW_ID, oWarntyp.getWarnTypeID());
		cValues.put(ROW_WARNNAME,	oWarntyp.getWarnTypeName());
		cValues.put(ROW_WARNDESC, 	oWarntyp.getWarnTypeSubTitle());
		// ContentValues stores the boolean as 1 or 0, which getMyWarnTypes reads back with != 0.
		cValues.put(ROW_ACTIVE,		oWarntyp.isWarnTypeActive());
		mSQLiteDatabase.insert(TABLE_WARNTYPES, null, cValues);
		closeDatabase();
	}
	
	/**
	 * No id is put, so SQLite assigns the rowid. The method returns that new id, or -1 if the
	 * insert fails.
	 */
	public long insertUnwettermeldung(Warnmeldung oWarnmeldung){
		openDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put(ROW_HEADLINEMELDUNG,oWarnmeldung.getWarnmeldungHeadline());
		cValues.put(ROW_MELDUNG,		oWarnmeldung.getWarnmeldung());
		cValues.put(ROW_MELDEZEIT, 		oWarnmeldung.getMeldedatumAsString());
		cValues.put(ROW_MELDUNGVON,		oWarnmeldung.getMeldungVonAsString());
		cValues.put(ROW_MELDUNGBIS,		oWarnmeldung.getMeldungBisAsString());
		
		cValues.put(ROW_PLZ, 			oWarnmeldung.getPLZLocation().getPLZ());
		cValues.put(ROW_LOCATION,		oWarnmeldung.getPLZLocation().getLocationID());
		cValues.put(ROW_REGION,			oWarnmeldung.getPLZLocation().getRegionID());
		// Stored as 1 or 0; getWarnmeldung turns it back into true only for 1.
		cValues.put(ROW_ZUGESTELLT,		oWarnmeldung.hasDelivered());
		cValues.put(ROW_ANGESEHEN,		oWarnmeldung.hasShow());
		long iRow = mSQLiteDatabase.insert(TABLE_WARNMELDUNGEN, null, cValues);
		closeDatabase();
		return iRow;
	}
	
	@SuppressWarnings("ALL")
	public void insertPLZ(PLZLocation oPLZLocation){
		openDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put(ROW_PLZ, 			oPLZLocation.getPLZ());
		cValues.put(ROW_LOCATION,		oPLZLocation.getLocationID());
		cValues.put(ROW_KFZ,			oPLZLocation.getKFZZeichen());
		cValues.put(ROW_REGION,			oPLZLocation.getRegionID());
		cValues.put(ROW_KREIS, 			oPLZLocation.getKreis());
		cValues.put(ROW_LAND,			oPLZLocation.getBundesland());
		// Stores the region's toString form in the dwd column.
		cValues.put(ROW_DWDCARD,		oPLZLocation.getDWDRegion().toString());
		// This insert into mylocations always runs, so adding the same location twice gives two
		// own rows.
		mSQLiteDatabase.insert(TABLE_LOCATIONS, null, cValues);

		// hasInAllLocation schliesst die Datenbank, daher erneut oeffnen
		if (!hasInAllLocation(oPLZLocation.getLocationID(), oPLZLocation.getRegionID())){
			openDatabase();
			// Reuses the same values, so the alllocations row is identical to the own row just
			// written.
			mSQLiteDatabase.insert(TABLE_ALLLOCATIONS, null, cValues);
		}
		// Closes the handle on both paths, whether or not the second insert ran.
		closeDatabase();
	}
}
