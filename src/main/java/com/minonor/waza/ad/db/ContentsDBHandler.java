/*
 * Stores content rows in one SQLite table, tb_contents, in waza_ad.db, and reads them back as maps
 * keyed by column name. SQLColumns holds the column names and types as parallel arrays plus the
 * CREATE statement built from them, which ContentsDatabaseHelper runs on first use. Callers must
 * call open() to load the shared database field before any query or write, and close() afterwards.
 * The map-returning reads go through queryContents, whose default order is numeric cont_sq
 * descending. The count and last-seq helpers go through queryInt. Rows are split by cont_kind_cd:
 * "KND001" for the news lists and "KND002" for the ad lists.
 */
package com.minonor.waza.ad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentsDBHandler {
	
	
	private Context context;
	private ContentsDatabaseHelper dbHelper;
	
	/**
	 * Null until open() runs, and every query and write dereferences it. After close() it still
	 * points at the closed database until open() is called again.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Both selections filter on cont_kind_cd (index 4) and are identical strings; only the
	 * argument arrays paired with them differ, "KND001" for getNewsList and "KND002" for
	 * getAdList.
	 */
	private static String newsSelection = SQLColumns.columnNames[4] + "=?";
	private static String[] newsKindArgs
	= {"KND001"};
	
	private static String adSelection = SQLColumns.columnNames[4] + "=?";
	private static String[] adKindArgs
	= {"KND002"};

	
	/**
	 * columnNames and columnTypes must stay aligned index by index, and the rest of the class
	 * refers to columns by index (4 is cont_kind_cd, 21 is device_use_yn). Inserting or reordering
	 * an entry shifts every one of those references.
	 */
	public abstract static class SQLColumns implements BaseColumns{
		
		public final static String[] columnNames = {
			"_id",
			"cont_sq",
			"cont_title",
			"cont_sub_title",
			"cont_kind_cd",
			"cont_type_cd",
			"ad_mthd_cd",
			"cont_amt",
			"app_package",
			"app_id",
			"app_data",
			"image_url",
			"image_blob",
			"icon_url",
			"icon_blob",
			"icon_list_url",
			"icon_list_blob",
			"landing_url",
			"ctgr_nm",
			"cont_by_nm",
			"reg_ts",
			"device_use_yn",
			"device_cont_sq",
			"view_type"
			};
		
		public final static  String[] columnTypes = {
			"INTEGER",
			"TEXT",
			"TEXT",
			"TEXT",
			"TEXT",
			"TEXT",
			"TEXT",
			"REAL",
			"TEXT",
			"TEXT",
			"TEXT",
			"TEXT",
			"BLOB",
			"TEXT",
			"BLOB",
			"TEXT",
			"BLOB",
			"TEXT",
			"TEXT",
			"TEXT",
			"TEXT",	
			"TEXT",
			"TEXT",	
			"TEXT"
		};
		
		/**
		 * cont_sq is TEXT but UNIQUE NOT NULL, _id INTEGER PRIMARY KEY becomes SQLite's rowid
		 * alias, and cont_amt defaults to 0. A column added to the arrays exists in the table only
		 * if it is also appended here.
		 */
		public final static String createTableSql = 
				"CREATE TABLE tb_contents" +
				" (" + columnNames[0] + " " + columnTypes[0] + " PRIMARY KEY" +
				", " + columnNames[1] + " " + columnTypes[1] + " UNIQUE NOT NULL" +
				", " + columnNames[2] + " " + columnTypes[2] +
				", " + columnNames[3] + " " + columnTypes[3] +
				", " + columnNames[4] + " " + columnTypes[4] +
				", " + columnNames[5] + " " + columnTypes[5] +
				", " + columnNames[6] + " " + columnTypes[6] +
				", " + columnNames[7] + " " + columnTypes[7] + " DEFAULT 0" +				
				", " + columnNames[8] + " " + columnTypes[8] +
				", " + columnNames[9] + " " + columnTypes[9] +				
				", " + columnNames[10] + " " + columnTypes[10] +	
				", " + columnNames[11] + " " + columnTypes[11] +	
				", " + columnNames[12] + " " + columnTypes[12] +	
				", " + columnNames[13] + " " + columnTypes[13] +	
				", " + columnNames[14] + " " + columnTypes[14] +	
				", " + columnNames[15] + " " + columnTypes[15] +	
				", " + columnNames[16] + " " + columnTypes[16] +  
				", " + columnNames[17] + " " + columnTypes[17] +   
				", " + columnNames[18] + " " + columnTypes[18] +  
				", " + columnNames[19] + " " + columnTypes[19] +
				", " + columnNames[20] + " " + columnTypes[20] +
				", " + columnNames[21] + " " + columnTypes[21] +
				", " + columnNames[22] + " " + columnTypes[22] +	
				", " + columnNames[23] + " " + columnTypes[23] + 	
				" )"; 		
	}
	
	/**
	 * Building the helper does not open the database; that happens in open().
	 */
	public ContentsDBHandler(Context context) {
		super();
		this.context = context;
		dbHelper = new ContentsDatabaseHelper(context);
	}
	
	/**
	 * Returns the number of rows changed; following SQLiteDatabase.update, a null selection
	 * changes every row.
	 */
	public int update(ContentValues values, String selection, String[] args){
		
		return database.update("tb_contents", values, selection, args);
	}
	
	/**
	 * Runs a raw query and returns the first column of the first row as an int, or 0.
	 */
	
	public int queryInt(String sql, String[] args){
		
		int queryResult = 0;  
		Cursor cursor = database.rawQuery(sql, args);
				
        if (cursor != null) {
        	// Only the first row's first column is read. An empty result leaves 0, so a caller
        	// cannot tell "no row" from a stored 0.
        	if(cursor.getCount() > 0){
                cursor.moveToFirst();
                queryResult = cursor.getInt(0);	
        	}
        	cursor.close();
		}
        
		return queryResult;
		
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example when cont_sq
	 * repeats an existing value and breaks its UNIQUE constraint.
	 */
	public long insert(ContentValues values){
		
		return database.insert("tb_contents", null, values);
	}
	
	
	/**
	 * Shared read path for the map-building methods. A null columns array selects every column and
	 * a null limit adds no LIMIT clause. The returned cursor already sits on its first row, and
	 * the caller must close it.
	 */
	public Cursor queryContents(String[] columns, String selection,
			String[] selectionArgs, String orderBy, String limit){
		
		String orderClause = "";
		
		// cont_sq is stored as TEXT, so text ordering would put "9" ahead of "10" in descending
		// order; the cast sorts 10 first.
		if(orderBy == null || orderBy.isEmpty()){
			orderClause = "CAST(" + SQLColumns.columnNames[1] + " AS INTEGER) DESC";
		} else {
			orderClause = orderBy;
		}
		
		if(columns == null){
			columns = SQLColumns.columnNames;
		}
		
		Cursor cursor
		= database.query("tb_contents", columns, selection, selectionArgs, 
				null, null, orderClause, limit);
    
		if (cursor != null) {
			cursor.moveToFirst();
		}
		
        return cursor;
        
	}
		
	/**
	 * Returns this so creation and opening can be chained. getWritableDatabase runs
	 * ContentsDatabaseHelper.onCreate when the database file does not exist yet.
	 */
	public ContentsDBHandler open(){
		
		database = dbHelper.getWritableDatabase();
		
		return this;

	}
		
	/**
	 * Matches contSeq against cont_sq as text and returns the first match's cont_kind_cd, or ""
	 * when no row matches.
	 */
	public String getKindCodeBySeq(String contSeq){
		
		String cont_kind_cd = "";
		String [] whereArgs = {contSeq};
		String [] columns = {ContentsDBHandler.SQLColumns.columnNames[4]};
		
		String selection = SQLColumns.columnNames[1] + "=?";
		
		Cursor cursor = 
		database.query("tb_contents", columns, selection, whereArgs, null, null, null, "1");
	    if(cursor != null && cursor.moveToFirst()){
	    	cont_kind_cd = cursor.getString(0);
	    }
	    cursor.close();

	    return cont_kind_cd;
	}
	
	/**
	 * Returns the first row whose app_package and ad_mthd_cd equal the arguments, as a map, or
	 * null when none matches. SystemActionReceiver relies on that null to skip the redeem call.
	 * _id and the blob columns are not copied.
	 */
	public HashMap<String, Object> getContentByPackageAndMethod(String pkgName, String method){
		
		String selection = SQLColumns.columnNames[8] + "=? AND " +
					SQLColumns.columnNames[6] + "=? ";
		
		String[] selectionArgs = {pkgName, method};
		String limit = "1";
		HashMap<String, Object> contentData = null;
		
		//query contents
		Cursor cursor = 
				queryContents(null, selection, selectionArgs, null, limit);
		if (cursor != null) {
			if(cursor.moveToFirst()){
				// With limit "1" this loop runs at most once, so contentData is assigned once.
				do {
		            // Passing values
		            long cont_sq = cursor.getLong(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[1]));
		            String cont_title = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[2]));
		            String cont_sub_title = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[3]));
		            String cont_kind_cd = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[4]));
		            String cont_type_cd = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[5]));
		            long cont_amt = cursor.getLong(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[7]));
		            String app_id = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[9]));
		            String app_data = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[10]));
		            String image_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[11]));
		            String icon_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[13]));
		            String icon_list_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[15]));
		            String landing_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[17]));
		            String ctgr_nm = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[18]));
		            String cont_by_nm = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[19]));
		            String reg_ts = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[20]));
		            String device_use_yn = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[21]));
		            String device_cont_sq = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[22]));
		            String view_type = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[23]));

		            contentData = new HashMap<String, Object>();
		            contentData.put("cont_sq", cont_sq);
		            contentData.put("cont_title", cont_title);
		            contentData.put("cont_sub_title", cont_sub_title);
		            contentData.put("cont_kind_cd", cont_kind_cd);
		            contentData.put("cont_type_cd", cont_type_cd);
		            // The method and package come from the arguments, which equal the stored
		            // values because the selection required it.
		            contentData.put("ad_mthd_cd", method);
		            contentData.put("cont_amt", cont_amt);
		            contentData.put("app_package", pkgName);
		            contentData.put("app_id", app_id);
		            contentData.put("app_data", app_data);
		            contentData.put("image_url", image_url);
		            contentData.put("icon_url", icon_url);
		            contentData.put("icon_list_url", icon_list_url);
		            contentData.put("landing_url", landing_url);
		            contentData.put("ctgr_nm", ctgr_nm);
		            contentData.put("cont_by_nm", cont_by_nm);
		            contentData.put("reg_ts", reg_ts);
		            contentData.put("device_use_yn", device_use_yn);
		            contentData.put("device_cont_sq", device_cont_sq);
		            contentData.put("view_type", view_type);
		 
		        } while (cursor.moveToNext());				
			}
			cursor.close();
		}
		
		return contentData;
	}
	
	/**
	 * With no orderBy, queryContents sorts by numeric cont_sq descending, so this returns the
	 * limit KND001 rows with the highest cont_sq.
	 */
	public List<HashMap<String, Object>> getNewsList(int limit){

		return getContentList(
				newsSelection, newsKindArgs, null, limit
				);
	}
	
	/**
	 * Returns up to adCount + newsCount rows in random order. Ads are taken only from KND002 rows
	 * whose device_use_yn is "Y", and news rows fill any ad slots left empty.
	 */
	public List<HashMap<String, Object>> getRandomContents(int newsCount, int adCount){

		List<HashMap<String, Object>> allContents = new ArrayList<HashMap<String, Object>>();

		//query ads
		String deviceUseSelection = SQLColumns.columnNames[4] + "=? AND " + SQLColumns.columnNames[21] + "=?";
		String[] adDeviceUseKindArgs
		= {"KND002", "Y"};
		// " RANDOM() " as the order makes SQLite pick random rows before the LIMIT applies.
		List<HashMap<String, Object>> adList = 
			getContentList(deviceUseSelection, adDeviceUseKindArgs, " RANDOM() ", adCount);


		//query news, filling the slots the ads left empty
		newsCount = adCount + newsCount - adList.size();
		// Example: newsCount 3 and adCount 2 with one eligible ad gives newsCount = 2 + 3 - 1 = 4,
		// so five rows still come back if enough KND001 rows exist.
		List<HashMap<String, Object>> newsList = 
		getContentList(newsSelection, newsKindArgs, " RANDOM() ", newsCount);

		allContents.addAll(adList);
		allContents.addAll(newsList);
		
		//shuffle
		List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
		int size = allContents.size();
		// size is captured first because allContents shrinks each pass. Each pass moves one
		// element, chosen uniformly among those left, into resultList. Math.random() is below 1,
		// so randomIndex stays inside the current list size.
		for( int i=0; i < size; i++){
			int randomIndex = (int) (Math.random()*allContents.size()) ;
			resultList.add(allContents.get(randomIndex));
			allContents.remove(randomIndex);
		}
		
		return resultList;
	}
	
	/**
	 * Maps every returned row by column name, leaving out _id and the blob columns, and returns an
	 * empty list when nothing matches. A null orderBy falls back to numeric cont_sq descending in
	 * queryContents.
	 */
	public List<HashMap<String, Object>> getContentList(String selection,
			String[] selectionArgs, String orderBy, int limit){
		
		List<HashMap<String, Object>> contentList = new ArrayList<HashMap<String, Object>>();
				
		//query contents
		String limitStr = String.valueOf(limit);
		// The int limit becomes a LIMIT string; 0 yields no rows, and in SQLite a negative LIMIT
		// means no limit.
		Cursor cursor = 
				queryContents(null, selection, selectionArgs, orderBy, limitStr);
		if (cursor.moveToFirst()) {
			do {
	            // Passing values
	            long cont_sq = cursor.getLong(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[1]));
	            String cont_title = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[2]));
	            String cont_sub_title = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[3]));
	            String cont_kind_cd = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[4]));
	            String cont_type_cd = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[5]));
	            String ad_mthd_cd = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[6]));
	            long cont_amt = cursor.getLong(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[7]));
	            String app_package = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[8]));
	            String app_id = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[9]));
	            String app_data = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[10]));
	            String image_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[11]));
	            String icon_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[13]));
	            String icon_list_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[15]));
	            String landing_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[17]));
	            String ctgr_nm = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[18]));
	            String cont_by_nm = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[19]));
	            String reg_ts = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[20]));
	            String device_use_yn = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[21]));
	            String device_cont_sq = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[22]));
	            String view_type = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[23]));

	            HashMap<String, Object> contentData = new HashMap<String, Object>();
	            contentData.put("cont_sq", cont_sq);
	            contentData.put("cont_title", cont_title);
	            contentData.put("cont_sub_title", cont_sub_title);
	            contentData.put("cont_kind_cd", cont_kind_cd);
	            contentData.put("cont_type_cd", cont_type_cd);
	            contentData.put("ad_mthd_cd", ad_mthd_cd);
	            contentData.put("cont_amt", cont_amt);
	            contentData.put("app_package", app_package);
	            contentData.put("app_id", app_id);
	            contentData.put("app_data", app_data);
	            contentData.put("image_url", image_url);
	            contentData.put("icon_url", icon_url);
	            contentData.put("icon_list_url", icon_list_url);
	            contentData.put("landing_url", landing_url);
	            contentData.put("ctgr_nm", ctgr_nm);
	            contentData.put("cont_by_nm", cont_by_nm);
	            contentData.put("reg_ts", reg_ts);
	            contentData.put("device_use_yn", device_use_yn);
	            contentData.put("device_cont_sq", device_cont_sq);
	            contentData.put("view_type", view_type);
	            // Adding new content to list
	            contentList.add(contentData);
	 
	        } while (cursor.moveToNext());				
		}
		cursor.close();
		
		return contentList;
	}
	
	/**
	 * Returns the numerically highest cont_sq of the given kind, or 0 when that kind has no rows.
	 * Integer.parseInt throws NumberFormatException if that cont_sq is non-numeric or outside the
	 * int range.
	 */
	public Integer getLastSeqByKind(String cont_kind_cd){
		
		int queryResult = 0;
		String[] whereArgs = {cont_kind_cd};
		String[] columns = {SQLColumns.columnNames[1]};
		String selection = SQLColumns.columnNames[4] + "=?";
		String orderBy = "CAST(" + SQLColumns.columnNames[1] + " AS INTEGER) DESC";		
		
		Cursor cursor = database.query("tb_contents", columns, selection, 
				whereArgs, null, null, orderBy, "1");
		
	    if(cursor != null && cursor.moveToFirst()){
	    	queryResult =  Integer.parseInt(cursor.getString(0));
	    }
	    cursor.close();
	    
		return queryResult;

	}

	/**
	 * Ordered like getNewsList, by numeric cont_sq descending, but over KND002 rows.
	 */
	public List<HashMap<String, Object>> getAdList(int limit) {
		
		return getContentList(adSelection, adKindArgs, null, limit);
		
	}
	
	/**
	 * Closes the database the helper opened; open() must run again before any further query or
	 * write.
	 */
	public void close(){
		
		dbHelper.close();
	}
	
	/**
	 * Returns the row whose cont_sq text equals contSeq, mapped like getContentList, or null when
	 * none matches. Unlike getContentByPackageAndMethod, ad_mthd_cd and app_package are read from
	 * the row.
	 */
	public HashMap<String, Object> getContentBySeq(String contSeq){
		
		String selection = SQLColumns.columnNames[1] + "=?";
		String[] selectionArgs = {contSeq};
		String limit = "1";
		HashMap<String, Object> contentData = null;
		
		//query contents
		Cursor cursor = 
				queryContents(null, selection, selectionArgs, null, limit);
		if (cursor != null) {
			if(cursor.moveToFirst()){
				do {
		            // Passing values
		            long cont_sq = cursor.getLong(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[1]));
		            String cont_title = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[2]));
		            String cont_sub_title = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[3]));
		            String cont_kind_cd = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[4]));
		            String cont_type_cd = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[5]));
		            String ad_mthd_cd = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[6]));
		            long cont_amt = cursor.getLong(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[7]));
		            String app_package = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[8]));
		            String app_id = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[9]));
		            String app_data = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[10]));
		            String image_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[11]));
		            String icon_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[13]));
		            String icon_list_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[15]));
		            String landing_url = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[17]));
		            String ctgr_nm = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[18]));
		            String cont_by_nm = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[19]));
		            String reg_ts = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[20]));
		            String device_use_yn = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[21]));
		            String device_cont_sq = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[22]));
		            String view_type = cursor.getString(cursor.getColumnIndexOrThrow(SQLColumns.columnNames[23]));

		            contentData = new HashMap<String, Object>();
		            contentData.put("cont_sq", cont_sq);
		            contentData.put("cont_title", cont_title);
		            contentData.put("cont_sub_title", cont_sub_title);
		            contentData.put("cont_kind_cd", cont_kind_cd);
		            contentData.put("cont_type_cd", cont_type_cd);
		            contentData.put("ad_mthd_cd", ad_mthd_cd);
		            contentData.put("cont_amt", cont_amt);
		            contentData.put("app_package", app_package);
		            contentData.put("app_id", app_id);
		            contentData.put("app_data", app_data);
		            contentData.put("image_url", image_url);
		            contentData.put("icon_url", icon_url);
		            contentData.put("icon_list_url", icon_list_url);
		            contentData.put("landing_url", landing_url);
		            contentData.put("ctgr_nm", ctgr_nm);
		            contentData.put("cont_by_nm", cont_by_nm);
		            contentData.put("reg_ts", reg_ts);
		            contentData.put("device_use_yn", device_use_yn);
		            contentData.put("device_cont_sq", device_cont_sq);
		            contentData.put("view_type", view_type);
		 
		        } while (cursor.moveToNext());				
			}
			cursor.close();
		}
		
		return contentData;
	}
	
	/**
	 * Runs a statement with no bound arguments, so any values must already be written into the SQL
	 * text.
	 */
	public int queryIntSql(String query){
		
		return queryInt(query, null);
		
	}
	/**
	 * get seq of the most recently registered ad
	 * 
	 * @return seq
	 */
	
	public int getLastSeqAD(){
		
		// Orders by reg_ts as text rather than by cont_sq, so the result can differ from
		// getLastSeqByKind("KND002"). With no KND002 rows it returns 0.
		return queryIntSql("SELECT cont_sq from tb_contents WHERE cont_kind_cd='KND002' ORDER BY reg_ts DESC LIMIT 1");
		
	}

	/**
	 * get seq of the most recently registered news
	 */
	
	public int getLastSeqNews(){
		
		// Same as getLastSeqAD but for KND001 rows, again ordered by reg_ts text and returning 0
		// when none exist.
		return queryIntSql("SELECT cont_sq from tb_contents WHERE cont_kind_cd='KND001' ORDER BY reg_ts DESC LIMIT 1");		
	}
	
	/**
	 * get max cont_sq in db  
	 */
	
	public int getMaxRowInt(){
		
		// cont_sq has TEXT affinity, so it is cast for MAX to compare the values as numbers.
		return queryIntSql("SELECT MAX(CAST(cont_sq AS INTEGER)) from tb_contents");
		
	}

	/**
	 * get total ad in db
	 * 
	 * @return totalCount
	 */
	
	public int getTotalAdCount(){
		
		// cont_sq is NOT NULL, so COUNT(cont_sq) equals the number of KND002 rows.
		return queryIntSql("SELECT COUNT(cont_sq) FROM tb_contents WHERE cont_kind_cd ='KND002'" );
				
	}
	
	/**
	 * get total news in db
	 */
	
	public int getTotalNewsCount(){
		
		return queryIntSql("SELECT COUNT(cont_sq) FROM tb_contents WHERE cont_kind_cd ='KND001'" );
		
	}
	
	/**
	 * get total row in db
	 * 
	 * @return totalCount
	 */
	
	public int getTotalRowCount(){
		
		// Counts every row regardless of kind, so it equals the KND001 count plus the KND002 count
		// only when no other kind codes are stored.
		return queryIntSql("SELECT COUNT(cont_sq) FROM tb_contents");
				
	}
	
	/**
	 * onCreate runs only when the database file is created. A change to the column arrays
	 * therefore reaches existing installs only by raising the version passed here, and onUpgrade
	 * then drops every stored row before recreating the table.
	 */
	static class ContentsDatabaseHelper extends SQLiteOpenHelper{

		public ContentsDatabaseHelper(Context context) {
			super(context, "waza_ad.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQLColumns.createTableSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS tb_contents");
			onCreate(db);
		}
		
	}
}
