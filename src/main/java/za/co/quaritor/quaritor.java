/*
 * Keeps video categories and videos in a local SQLite file for a Cordova app's JavaScript side.
 * execute matches the action name and, for data actions, stores the JSON argument in a field
 * before calling the action's method. Each method copies that field and runs a worker on Cordova's
 * thread pool, which builds SQL text, runs it through the db helper and replies through the
 * callback. initStorage must run before any data action, because only it assigns db. Text values
 * are written URL-encoded and are returned still encoded.
 */
package za.co.quaritor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Cordova plugin that keeps video categories and videos in a local SQLite file for the JavaScript
 * side. Data actions run on Cordova's thread pool and answer through the given callback. Arguments
 * reach the workers through the argument fields rather than as parameters.
 */
public class quaritor extends CordovaPlugin {
	
	/*===== Variables and Objects ===========================================================*/ 
		
    private static final String TAG = "SASLStorage: ";
    /**
     * Assigned only by initStorage, and replaced on each call to it; until then it is null, so
     * every data worker depends on initStorage having run first.
     */
    private DatabaseHelper db;
    
    private SQLiteDatabase myDataBase; 
	/**
	 * Application context taken in initialize; it supplies the package name for DB_PATH and the
	 * context for the db helper.
	 */
	private Context myContext;
	
	/**
	 * Static, so every instance of the plugin shares the file name and directory; the file path is
	 * DB_PATH + DB_NAME.
	 */
	private static String DB_NAME = "edeaf_sasl.db";
	/**
	 * Empty until initialize fills it, so a file check made before then would look for a bare
	 * relative "edeaf_sasl.db".
	 */
	private static String DB_PATH = "";
	
	private XmlPullParserFactory pullParserFactory;
	private boolean dbExists = false;
	
	/**
	 * Each of these fields holds the raw JSON argument of one action. The action's method takes
	 * the field's value when execute calls it, so its worker keeps that call's argument even when
	 * a later call stores a new one before the worker runs.
	 */
	private String appID = "";
	/**
	 * Snapshot of the insertCategories argument; see the field note above appID.
	 */
	private String categoryData = "";
	/**
	 * Written by the getVideoListPaging action; no method in this class reads it.
	 */
	private String videoListPaging = "";
	/**
	 * Snapshot of the insertVideoList argument.
	 */
	private String videoListData = "";
	/**
	 * Snapshot of the getVideoList argument.
	 */
	private String videoListQuery = "";
	/**
	 * Snapshot of the updateViewStatus argument.
	 */
	private String viewedVideo = "";
	
	private JSONArray videoCountArray;
	
	
	/*===== Plugin Initialization ===========================================================*/ 
    
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    	
    	Log.d(TAG, "initialize");
    	
        super.initialize(cordova, webView);
        
        myContext = cordova.getActivity().getApplicationContext();
		
		// Builds the app's private databases directory from the package name, for example package
		// "a.b" gives "/data/data/a.b/databases/".
		DB_PATH = "/data/data/" + myContext.getPackageName() + "/databases/";
		Log.d(TAG, DB_PATH);
		
		Log.d(TAG, "SASLStorage initialized");
        
    }
	
	
	/*===== Handle calls from JavaScript ====================================================*/ 
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) 
			throws JSONException {
		
    	// Each branch either replies through callbackContext or hands it to a worker that does.
    	// The method always returns true, so an unknown action is accepted silently and gets no
    	// reply.
    	if(action.equals("initStorage")) {
    		
    		Log.d(TAG, "execute: initStorage");
    		// Recomputed here with the same formula as initialize, so the path is set even if this
    		// call comes first.
    		DB_PATH = "/data/data/" + myContext.getPackageName() + "/databases/";
    		Log.d(TAG, DB_PATH);
    		
			// A new helper is made on each initStorage; the previous one is dropped without being
			// closed.
			db = new DatabaseHelper(myContext, DB_NAME);	    	
			try {
				
				// Only the file's presence is checked. createDataBase is called just when it is
				// missing, and its IOException is swallowed, so success is reported either way.
				if(!this.checkIfDBExists()){
					this.createDataBase();
				}
				
			} catch (IOException e) {}
			
			callbackContext.success("initStorage success");
    		
		} else if(action.equals("getCategories")) {   
					
			// Replies from its worker with a JSON array text.
			this.getCategories(callbackContext);
							
		} else if(action.equals("insertCategories")) {			
			// insertCategories takes categoryData when it is called, so the value must be stored
			// before the call.
			categoryData = data.getString(0); 
			// The reply comes from the worker after all rows are written.
			this.insertCategories(callbackContext);						
			
		 } else if(action.equals("getVideoCount")) {  
				
			// Replies with an object text holding total_videos.
			this.getVideoCount(callbackContext);
			 
		} else if(action.equals("getVideoListPaging")) {			
			// Only stores the argument; no reply is sent, so the JavaScript callback for this
			// action never fires.
			videoListPaging = data.getString(0);			
			
		} else if(action.equals("getVideoList")) {			
			// Stored before the call because getVideoList copies the field as it starts.
			videoListQuery = data.getString(0); 
			this.getVideoList(callbackContext);						
			
		} else if(action.equals("insertVideoList")) {			
			// Stored before the call because insertVideoList copies the field as it starts.
			videoListData = data.getString(0); 
			this.insertVideoList(callbackContext);						
			
		} else if(action.equals("clearVideos")) {
			
			// Replies after the delete has run.
			this.clearVideos(callbackContext);					
			
		} else if(action.equals("updateViewStatus")) {		
			// This action has no reply; updateViewStatus is given no callback.
			viewedVideo = data.getString(0); 
			this.updateViewStatus();
		
		}
        
        return true;
	}

	
	/*===== SQLLite Operations ==============================================================*/
	
	/*  ----- Helper Method ----- */
	private void createDataBase() throws IOException {
    	
		// Opens the database through the helper and closes it again. initStorage calls this only
		// when the file is missing, so creating the file is left to the helper's open path.
		db.getReadableDatabase();
		db.close();
	}
	
	  
    /**
     * Runs one query for the category list and then one count query per category. Each category
     * object is added to the array as a JSON string, so the reply is an array of strings that
     * JavaScript parses twice. For example, category "3" with two videos gives
     * ["{\"id\":\"3\",...,\"count\":2}"]. Names, types and sortings come back URL-encoded, as
     * insertCategories stored them.
     */
    public void getCategories(final CallbackContext callbackContext){
        
    	cordova.getThreadPool().execute(new Runnable(){
    		 public void run(){
    			 JSONArray categoriesArray = new JSONArray();
    			 try {
    	    			Log.d(TAG, "Get Categories");
    	    			ArrayList<String> itemArray = new ArrayList<String>();
    	    			
    	    			
    	    			// GROUP BY keeps one row per category_id. The column order matters,
    	    			// because the loop below reads the columns by index 0 to 3.
    	    			String sqlQuery = "select DISTINCT category_id, category_name, category_list_type, category_list_sorting from sasl_categories GROUP BY(category_id);";
    	    						    	    			
    	    			// Each inner list is one row, with its column values as strings in select
    	    			// order.
    	    			ArrayList<ArrayList<String>> queryResult = db.getAllCategories(sqlQuery);

						for(int iCount = 0; iCount < queryResult.size(); iCount++){

							itemArray = queryResult.get(iCount);
							JSONObject object = new JSONObject();
							String category_id = itemArray.get(0);
							String category_name = itemArray.get(1);
							String category_type = itemArray.get(2);
							String category_sorting = itemArray.get(3);
							
							object.put("id", category_id);
							object.put("name", category_name);
							object.put("type", category_type);
							object.put("sorting", category_sorting);
							
							// The id is escaped because it is stored raw, unlike the URL-encoded
							// name fields.
							String item_SQLQuery = "SELECT COUNT(video_id) from sasl_videos WHERE category_id = '"+escapeSql(category_id)+"';";
							ArrayList<String> itemQueryResult = db.getCategoryAvailableVideosCount(item_SQLQuery);
							int videosCount = 0;
							
							try{
								// An empty result list or a non-numeric value throws here, and the
								// count then stays 0.
								videosCount = Integer.parseInt(itemQueryResult.get(0)); 
							} catch (Exception e){
								// count stays 0 when the result is missing or not a number
							}
							
							object.put("count", videosCount);
							
							// The object is added as text rather than as a JSONObject, which makes
							// each element a string in the reply.
							categoriesArray.put(object.toString()); 
							    							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					
					// Replies with success even after a JSONException, carrying only the
					// categories built before the failure.
					callbackContext.success(categoriesArray.toString());    			
    		 }
    	});
    }
    
    
    /**
     * Expects categoryData as an object whose "cat_list" value is JSON text with a "data" array.
     * Each element needs id, name, type and sorting. A missing key ends the loop, but earlier
     * rows stay written and success is still reported.
     */
    public void insertCategories(final CallbackContext callbackContext){
    	// Copied now so that a later insertCategories call, which overwrites the field, cannot
    	// change what this worker parses.
    	final String categoryData = this.categoryData;
    	cordova.getThreadPool().execute(new Runnable(){
   		 public void run(){
   			 	 
			try {
				
				Log.d(TAG, "Insert Categories");
				// The argument is parsed in layers: cat_list holds JSON text, which holds data,
				// which is itself array text. An example is
				// {"cat_list":"{\"data\":[{\"id\":\"1\",\"name\":\"A\",\"type\":\"t\",\"sorting\":\"s\"}]}"}.
				JSONObject jsonObject = new JSONObject(categoryData);
				String dataStr = jsonObject.getString("cat_list");
				
				try {
					JSONObject dataJsonObject = new JSONObject(dataStr);
					String dataJsonStr = dataJsonObject.getString("data");
					JSONArray dataJSONArray = new JSONArray (dataJsonStr);
					
					for (int iCount = 0; iCount < dataJSONArray.length(); iCount++) {
						
						JSONObject categoryJson = dataJSONArray.getJSONObject(iCount);
						String category_id = categoryJson.getString("id");
						String category_name = categoryJson.getString("name");
						String category_type = categoryJson.getString("type");
						String category_sorting = categoryJson.getString("sorting");
						String sql = "";
						
						// The raw id is passed here; checkItemInDB does its own quote escaping.
						boolean itemExists = checkItemInDB("sasl_categories", "category_id", category_id);
						Log.d(TAG, "item in DB: "+itemExists);						
						String str_Name = "";
						String str_Type = "";
						String str_Sorting = "";
						
						try {							
							// Values are stored URL-encoded; for example "Sign Lang's" becomes
							// "Sign+Lang%27s". Because the quote becomes %27, these values need no
							// escapeSql before being put in SQL.
							str_Name = URLEncoder.encode(category_name, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}
						
						try {							
							str_Type = URLEncoder.encode(category_type, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}
						
						try {							
							str_Sorting = URLEncoder.encode(category_sorting, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}						
						
						// Upsert by id: a new id is inserted, and a known id has its three text
						// columns overwritten.
						if(!itemExists){
							sql = "INSERT INTO sasl_categories (category_id, category_name, category_list_type, category_list_sorting) VALUES " +
									"('"+escapeSql(category_id)+"', '"+str_Name+"', '"+str_Type+"', '"+str_Sorting+"');";
							db.insertQuery(sql);
						} else {
							sql = "UPDATE sasl_categories set category_name= '"+str_Name+"', " +
									"category_list_type = '"+str_Type+"', " +
									"category_list_sorting = '"+str_Sorting+"' " +
									"WHERE category_id= '"+escapeSql(category_id)+"';";
							db.updateQuery(sql);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
   			 
   			 // Reached after either catch as well, so JavaScript sees success even when the
   			 // argument could not be parsed.
   			 callbackContext.success();
   			 
    	 }
    	});
    }
    
    
    /**
     * Counts every row of sasl_videos, whatever its category or view status.
     */
    public void getVideoCount(final CallbackContext callbackContext){
        
    	cordova.getThreadPool().execute(new Runnable(){
    		 public void run(){
    			 String strVideoCount = "";
    			 try {
				
					Log.d(TAG, "Video Count");
					JSONObject finalObject = new JSONObject();
	    			
	    			String sqlQuery = "SELECT COUNT(video_id) from sasl_videos;";
	    			// The helper's result list holds the count as text in its first element.
	    			ArrayList<String> queryResult = db.getAvailableVideosCount(sqlQuery);
						
					//totalVideos
					finalObject.put("total_videos", queryResult.get(0));
					// On a JSONException the reply stays the empty string.
					strVideoCount = finalObject.toString();
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 			
				
				// An empty result list would throw at get(0), outside the JSONException catch, and
				// no reply would then be sent.
				callbackContext.success(strVideoCount);
    	 }
    	});
    }
    
    
    /**
     * Builds one of four SELECT statements, depending on whether cat_id is empty and whether
     * restrictions is "all", and then turns each row into a JSON string.
     */
    public void getVideoList(final CallbackContext callbackContext){
    	final String videoListQuery = this.videoListQuery;
    	// Covers only the handing of the job to the thread pool; anything thrown inside run is not
    	// caught here.
    	try {
			cordova.getThreadPool().execute(new Runnable(){
				 public void run(){
					 
					try {
						// videoListQuery must hold cat_id, sorting and restrictions. An empty
						// cat_id means all categories.
						JSONObject jObject = new JSONObject(videoListQuery);
						
						//Category_id
						String cat_id = jObject.getString("cat_id");
						
						//Sorting
						String sorting = jObject.getString("sorting");
						
						//Restrictions (view status filter)
						String restrictions = jObject.getString("restrictions");
						
						//Some Variables
						String inSql = "ORDER BY sasl_videos.video_title DESC";
						// Stays empty only if no branch runs, but one of the four always assigns
						// it.
						String sqlQuery = "";
						
		    			ArrayList<String> itemArray = new ArrayList<String>();
						
						//Create Object for Items
						JSONArray videosArray = new JSONArray();						
						
						// In both branches, "" or "alpha" sorts by title ascending and "index"
						// sorts by id numerically. Any other value keeps the title-descending
						// default, so sorting "date" gives titles Z to A.
						if(cat_id.equals("")){
							if(sorting.equals("")){
								inSql = "ORDER BY sasl_videos.video_title ASC";
							} else if(sorting.equals("alpha")){
								inSql = "ORDER BY sasl_videos.video_title ASC";
							} else if(sorting.equals("index")){
								// Casting to UNSIGNED gives NUMERIC affinity in SQLite, so ids
								// such as "2" and "10" sort as numbers (2 before 10) rather than
								// as text.
								inSql = "ORDER BY CAST(sasl_videos.video_id AS UNSIGNED) ASC";
							}
							
							// The value "all" leaves view status unfiltered. Any other value must
							// match view_status exactly; for example "0" gives only unviewed
							// videos.
							if(restrictions.equals("all")){
								// The join through WHERE drops videos whose category_id has no row
								// in sasl_categories. The column order fixes the indexes read
								// below.
								sqlQuery = "select CAST(sasl_videos.video_id AS UNSIGNED), " +
																	"sasl_videos.video_title, " +
																	"sasl_videos.video_description, " +
																	"sasl_videos.video_snippet_id, " +
																	"sasl_videos.video_uploaded_date, " +
																	"sasl_videos.video_embed_url, " +
																	"sasl_videos.video_duration, " +
																	"sasl_videos.video_is_premium, " +
																	"sasl_videos.category_id, " +
																	"sasl_videos.video_type, " +
																	"sasl_videos.video_keyphrases, " +
																	"sasl_videos.view_status, " +
																	"sasl_categories.category_name " +									
																	"from sasl_videos, sasl_categories " +
																	"WHERE sasl_categories.category_id = sasl_videos.category_id " +
																	inSql+";"; 
							} else {
								// Same select as the unfiltered branch, with view_status matched
								// against the escaped restrictions value.
								sqlQuery = "select CAST(sasl_videos.video_id AS UNSIGNED), " +
																	"sasl_videos.video_title, " +
																	"sasl_videos.video_description, " +
																	"sasl_videos.video_snippet_id, " +
																	"sasl_videos.video_uploaded_date, " +
																	"sasl_videos.video_embed_url, " +
																	"sasl_videos.video_duration, " +
																	"sasl_videos.video_is_premium, " +
																	"sasl_videos.category_id, " +
																	"sasl_videos.video_type, " +
																	"sasl_videos.video_keyphrases, " +
																	"sasl_videos.view_status, " +
																	"sasl_categories.category_name " +								
																	"from sasl_videos, sasl_categories " +
																	"WHERE sasl_categories.category_id = sasl_videos.category_id " +
																	"AND sasl_videos.view_status = '"+escapeSql(restrictions)+"' " +
																	inSql+";"; 
							}
						
						} else {
							// The same sort choices as in the all-categories branch.
							if(sorting.equals("")){
								inSql = "ORDER BY sasl_videos.video_title ASC";
							} else if(sorting.equals("alpha")){
								inSql = "ORDER BY sasl_videos.video_title ASC";
							} else if(sorting.equals("index")){
								inSql = "ORDER BY CAST(sasl_videos.video_id AS UNSIGNED) ASC";
							}
							
							if(restrictions.equals("all")){
								// Limits the rows to the one escaped cat_id.
								sqlQuery = "select CAST(sasl_videos.video_id AS UNSIGNED), " +
																	"sasl_videos.video_title, " +
																	"sasl_videos.video_description, " +
																	"sasl_videos.video_snippet_id, " +
																	"sasl_videos.video_uploaded_date, " +
																	"sasl_videos.video_embed_url, " +
																	"sasl_videos.video_duration, " +
																	"sasl_videos.video_is_premium, " +
																	"sasl_videos.category_id, " +
																	"sasl_videos.video_type, " +
																	"sasl_videos.video_keyphrases, " +
																	"sasl_videos.view_status, " +
																	"sasl_categories.category_name " +								
																	"from sasl_videos, sasl_categories " +
																	"WHERE sasl_categories.category_id = sasl_videos.category_id " +
																	"AND sasl_videos.category_id='"+escapeSql(cat_id)+"' "+inSql+";"; 
							} else {
								// Filters by both category and view status.
								sqlQuery = "select CAST(sasl_videos.video_id AS UNSIGNED), " +
																	"sasl_videos.video_title, " +
																	"sasl_videos.video_description, " +
																	"sasl_videos.video_snippet_id, " +
																	"sasl_videos.video_uploaded_date, " +
																	"sasl_videos.video_embed_url, " +
																	"sasl_videos.video_duration, " +
																	"sasl_videos.video_is_premium, " +
																	"sasl_videos.category_id, " +
																	"sasl_videos.video_type, " +
																	"sasl_videos.video_keyphrases, " +
																	"sasl_videos.view_status, " +
																	"sasl_categories.category_name " +								
																	"from sasl_videos, sasl_categories " +
																	"WHERE sasl_categories.category_id = sasl_videos.category_id " +
																	"AND sasl_videos.category_id='"+escapeSql(cat_id)+"' " +
																	"AND sasl_videos.view_status = '"+escapeSql(restrictions)+"' " +
																	inSql+";"; 
							}
						}
						
     					// Rows come back as string lists in select order: index 0 is the numeric
     					// id and index 12 is the category name.
     					ArrayList<ArrayList<String>> queryResult = db.getAllVideos(sqlQuery);
						
						for(int iCount = 0; iCount < queryResult.size(); iCount++){
							
							itemArray = queryResult.get(iCount);
							JSONObject object = new JSONObject();
							// The id column holds the CAST result, as text.
							String cat_video_id = itemArray.get(0);
							String cat_video_title = itemArray.get(1);
							
							// category_image is always empty. Columns 4 and 6 (upload date,
							// duration) and 11 (view_status) are read but not put into the object.
							object.put("category_image", "");
							object.put("id", cat_video_id);
							object.put("name", cat_video_title);
							// Text fields are returned URL-encoded, as insertVideoList stored
							// them.
							object.put("description", itemArray.get(2));
							object.put("snippetID", itemArray.get(3));
							object.put("embedURL", itemArray.get(5));
							object.put("is_premium", itemArray.get(7));
							object.put("category", itemArray.get(8));						
							object.put("type", itemArray.get(9));
							object.put("key_phrases", itemArray.get(10));
							object.put("category_name", itemArray.get(12));
							// Echoes the requested sorting value on every item.
							object.put("sorting", sorting);
							
							// Rows whose title is empty are left out of the reply.
							if(!"".equals(cat_video_title)){
								try {
									// Each video is added as JSON text, so the reply is an array
									// of strings.
									videosArray.put(object.toString());
								} catch (ArrayIndexOutOfBoundsException e) {
									callbackContext.success("");
								} 
							} 
							
							
						}
						
						try {
							callbackContext.success(videosArray.toString());
						} catch (Exception e) {
							callbackContext.success("");
						} 
						
						
					} catch (JSONException e) {
						// A missing key or bad JSON replies with an error carrying the message,
						// unlike the insert actions, which still report success.
						callbackContext.error(e.getMessage());
					} 					
					
				}
			});
		} catch (Exception e) {
		} 
        
    }
    
    
    /**
     * Expects videoListData as an object with "video_list" (JSON text holding a "data" array) and
     * "view_status". Each element needs all nine keys read below.
     */
    public void insertVideoList(final CallbackContext callbackContext){
    	// Copied now so that a later insertVideoList call cannot change what this worker parses.
    	final String videoListData = this.videoListData;
    	cordova.getThreadPool().execute(new Runnable(){
   		 public void run(){
			try {
				// The argument has two levels: video_list holds JSON text whose data value is
				// array text, while view_status is a plain string.
				JSONObject jObject = new JSONObject(videoListData);
				
				//Data
				String dataStr = jObject.getString("video_list");
				
				//Restriction
				String viewStatus = jObject.getString("view_status");
				
				try {
					JSONObject jsonObject = new JSONObject(dataStr);
					String data = jsonObject.getString("data");
					JSONArray dataArray = new JSONArray (data);
					
					for (int iCount = 0; iCount < dataArray.length(); iCount++) {
						
						JSONObject videoJson = dataArray.getJSONObject(iCount);
						// category is quote-escaped but not URL-encoded, so it is stored as sent,
						// which lets it match the raw category_id written by insertCategories.
						String category = escapeSql(videoJson.getString("category"));
						String id = videoJson.getString("id");
						String name = videoJson.getString("name");
						String embedURL = videoJson.getString("embedURL");
						String is_premium = videoJson.getString("is_premium");
						String snippetID = videoJson.getString("snippetID");
						String description = videoJson.getString("description");
						String key_phrases = videoJson.getString("key_phrases");
						String type = videoJson.getString("type");
						String sql = "";
						
						// The raw id is checked here and escaped separately below for the SQL
						// text.
						boolean itemExists = checkItemInDB("sasl_videos", "video_id", id);
						// The id is stored raw (escaped only for the SQL literal), so
						// updateViewStatus and the existence check can match it exactly.
						String safeId = escapeSql(id);
						String str_Name = "";
						String str_Desc = "";
						String str_Snippet = "";
						String str_URL = "";
						String str_Premium = "";
						String str_Type = "";
						String str_Key_Phrases = "";
						
						try {							
							// URL-encoding also turns quotes into %27, so these values go into the
							// SQL without escapeSql.
							str_Name = URLEncoder.encode(name, "UTF-8");							
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}
						
						try {
							str_Desc = URLEncoder.encode(description, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}
						
						try {
							str_Snippet = URLEncoder.encode(snippetID, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}
						  
						try {
							str_URL = URLEncoder.encode(embedURL, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}
						
						try {
							str_Premium = URLEncoder.encode(is_premium, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}
						
						try {
							str_Type = URLEncoder.encode(type, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}
						
						try {
							str_Key_Phrases = URLEncoder.encode(key_phrases, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						    // UTF-8 is always supported
						}
						
						// Only a view_status of "1" stores '1'; "0" and any other value store '0'.
						// For example "2" is stored as '0'. The upload date and duration are
						// always written as empty strings.
						if(!itemExists){
							
							if(viewStatus.equals("1")){
								sql = "INSERT INTO sasl_videos (video_id, video_title, video_description, video_snippet_id, video_uploaded_date, " +
										"video_embed_url, video_duration, video_is_premium, category_id, video_type, video_keyphrases, view_status) VALUES " +
										"('"+safeId+"', " +
										"'"+str_Name+"', " +
										"'"+str_Desc+"', " +
										"'"+str_Snippet+"', " +
										"'', " +
										"'"+str_URL+"', " +
										"'', " +
										"'"+str_Premium+"', " +
										"'"+category+"'," +
										"'"+str_Type+"', " +
										"'"+str_Key_Phrases+"', " +
										"'1');";
								db.insertQuery(sql);
							} else if (viewStatus.equals("0")){
								sql = "INSERT INTO sasl_videos (video_id, video_title, video_description, video_snippet_id, video_uploaded_date, " +
										"video_embed_url, video_duration, video_is_premium, category_id, video_type, video_keyphrases, view_status) VALUES " +
										"('"+safeId+"', " +
										"'"+str_Name+"', " +
										"'"+str_Desc+"', " +
										"'"+str_Snippet+"', " +
										"'', " +
										"'"+str_URL+"', " +
										"'', " +
										"'"+str_Premium+"', " +
										"'"+category+"'," +
										"'"+str_Type+"', " +
										"'"+str_Key_Phrases+"', " +
										"'0');";
								db.insertQuery(sql);
							} else {
								sql = "INSERT INTO sasl_videos (video_id, video_title, video_description, video_snippet_id, video_uploaded_date, " +
										"video_embed_url, video_duration, video_is_premium, category_id, video_type, video_keyphrases, view_status) VALUES " +
										"('"+safeId+"', " +
										"'"+str_Name+"', " +
										"'"+str_Desc+"', " +
										"'"+str_Snippet+"', " +
										"'', " +
										"'"+str_URL+"', " +
										"'', " +
										"'"+str_Premium+"', " +
										"'"+category+"'," +
										"'"+str_Type+"', " +
										"'"+str_Key_Phrases+"', " +
										"'0');";
								db.insertQuery(sql);
							}
							
						} else {
							// An update overwrites every column, view_status included, so
							// reloading a video with "0" clears a view that updateViewStatus
							// recorded.
							if(viewStatus.equals("1")){
								sql = "UPDATE sasl_videos SET video_title='"+str_Name+"', " +
										"video_description='"+str_Desc+"', " +
										"video_snippet_id='"+str_Snippet+"', " +
										"video_uploaded_date='', " +
										"video_embed_url='"+str_URL+"', " +
										"video_duration='', " +
										"video_is_premium='"+str_Premium+"', " +
										"category_id='"+category+"', " +
										"video_type='"+str_Type+"', " +
										"video_keyphrases='"+str_Key_Phrases+"', " +
										"view_status = '1' " +
										"WHERE video_id = '"+safeId+"';";
								db.updateQuery(sql);
								
							} else if(viewStatus.equals("0")){
								sql = "UPDATE sasl_videos SET video_title='"+str_Name+"', " +
										"video_description='"+str_Desc+"', " +
										"video_snippet_id='"+str_Snippet+"', " +
										"video_uploaded_date='', " +
										"video_embed_url='"+str_URL+"', " +
										"video_duration='', " +
										"video_is_premium='"+str_Premium+"', " +
										"category_id='"+category+"', " +
										"video_type='"+str_Type+"', " +
										"video_keyphrases='"+str_Key_Phrases+"', " +
										"view_status = '0' " +
										"WHERE video_id = '"+safeId+"';";
								db.updateQuery(sql);
								
							} else {
								sql = "UPDATE sasl_videos SET video_title='"+str_Name+"', " +
										"video_description='"+str_Desc+"', " +
										"video_snippet_id='"+str_Snippet+"', " +
										"video_uploaded_date='', " +
										"video_embed_url='"+str_URL+"', " +
										"video_duration='', " +
										"video_is_premium='"+str_Premium+"', " +
										"category_id='"+category+"', " +
										"video_type='"+str_Type+"', " +
										"video_keyphrases='"+str_Key_Phrases+"', " +
										"view_status = '0' " +										
										"WHERE video_id = '"+safeId+"';";
								db.updateQuery(sql);
							}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Reached after either catch as well, so JavaScript sees success even when parsing
			// stopped partway.
			callbackContext.success();
   			 
    	 }
    	});
    	
    }
    
    
    /**
     * Deletes every video but leaves the categories, so getCategories then reports a count of 0
     * for each category.
     */
    public void clearVideos(final CallbackContext callbackContext){
        
    	cordova.getThreadPool().execute(new Runnable(){
    		 public void run(){
					Log.d(TAG, "Clear Videos");
					
					//Delete all videos from videos table
	    			String sqlQuery = "DELETE from sasl_videos;";
	    			db.deleteQuery(sqlQuery);
					
					callbackContext.success();

			}
    	});
    	
    }
    
    
    /**
     * Takes no callback, so JavaScript never receives a reply. viewedVideo must hold an object with
     * "video_id".
     */
    public void updateViewStatus(){        
    	// Copied now so that a later updateViewStatus call cannot change which video this worker
    	// marks.
    	final String viewedVideo = this.viewedVideo;
    	cordova.getThreadPool().execute(new Runnable(){
    		 public void run(){
			try {
				JSONObject jsonObject = new JSONObject(viewedVideo);				
				String video_id = jsonObject.getString("video_id");
				
				//Update into sasl_videos table
				String sqlQuery = "UPDATE sasl_videos SET view_status = '1' " +
						"WHERE video_id = '"+escapeSql(video_id)+"';";
				
    			// Setting '1' makes the video appear under the restriction "1" in getVideoList. A
    			// JSON failure is only printed, and no reply exists in either case.
    			db.updateQuery(sqlQuery);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}		 			
    	}
    	});
    }
    
    
    /*====== Helper Methods =========================================================*/      
    
    public boolean checkItemInDB(String table_name, String column_name, String value) {
    	//string query
    	String query = "SELECT * FROM "+table_name+" WHERE "+column_name+" = '"+escapeSql(value)+"';";
    	// The value returned by this call is not kept; the count query below goes through the
    	// helper.
    	db.getWritableDatabase();
    	// Table and column names are joined into the SQL as given, and only the value is escaped;
    	// every caller in this class passes fixed names.
    	int rowCount = db.getRowCountQuery(query);
    	boolean itemExists = false;
    	
    	// Any count above zero means the id exists, so duplicate rows still give true.
    	if(rowCount > 0){
    		itemExists = true;
    	}
    	
    	return itemExists;
   }
    
  /* Doubles single quotes so a value can sit inside a quoted SQL literal */
  private static String escapeSql(String value){
		// Doubles each single quote; for example O'Neil becomes O''Neil. A null is returned as
		// null, which string concatenation then writes into SQL as the text null.
		return value == null ? null : value.replace("'", "''");
	}
    
  /**
   * Tries to open the file read-only and returns true only if that open succeeded, closing the
   * connection first. An SQLiteException, such as for a missing file, gives false.
   */
  private boolean checkDataBase(){	 
		SQLiteDatabase checkDB = null;	 
		try{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
			checkDB.disableWriteAheadLogging();
		}catch(SQLiteException e){
			//Database does't exist yet.
		}	 
		if(checkDB != null){ 
			checkDB.close();	 
		}	    	 
		return checkDB != null;
	}

  /**
   * Checks only that the file exists, not that it is a valid database, so any existing file at
   * that path makes initStorage skip createDataBase.
   */
  private boolean checkIfDBExists(){
		File dbFile = new File(DB_PATH + DB_NAME);		
		return dbFile.exists();
	}
}
