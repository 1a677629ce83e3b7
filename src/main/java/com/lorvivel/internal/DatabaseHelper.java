/*
 * Manages the SDK's on-device SQLite store. The constructor points the helper at its file and
 * fetches the PreferenceStore; when a database is opened, onConfigure builds a key statement from
 * the device's Android ID and a persisted creation time, and then onCreate (new file) or onUpgrade
 * (older file) brings the schema to version 106. onConfigure reads the preferences field set in
 * the constructor, so the helper must be fully constructed before any database is opened through
 * it. onCreate and onUpgrade share createGeofencingSql and otherwise repeat the same table
 * definitions inline, so a column change has to be made in both places. getDatabaseSize is static
 * and counts rows through DataCollectionUtils rather than through an instance.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import java.util.TimeZone;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

/**
 * Opens lorvivel_db.db and keys it in onConfigure. It builds the version-106 schema directly in
 * onCreate and moves older files forward step by step in onUpgrade. The PreferenceStore it holds
 * keeps the creation timestamp that is part of the key.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Store read by onConfigure for the CRT_TMSP timestamp and for appContext, whose content
	 * resolver supplies the Android ID. It is assigned in the constructor after super, and
	 * onConfigure dereferences it without a null check.
	 */
	public PreferenceStore preferences;
	/**
	 * Held in a field because three places run the same statement: onCreate, and the onUpgrade
	 * steps for files older than 79 and older than 83. The "if not exists" clause lets the second
	 * upgrade step run on a file where the first already created the table without throwing.
	 */
	public final String createGeofencingSql =
			"create table if not exists geofencing(id integer primary key autoincrement, timestamp  integer, is_entrance integer, " +
					"user_location_lat real, user_location_lon real, related_node_id text, accuracy real, " +
					"user_distance_from_center real )";

	public DatabaseHelper(Context context) {
		// getDatabasePath places lorvivel_db.db in the app's database directory. 106 is the schema
		// version, and raising it makes the helper call onUpgrade with the stored version as
		// oldVersion. A new step therefore goes in onUpgrade, and the matching create statement
		// goes in onCreate.
		super(context, context.getDatabasePath("lorvivel_db.db").getAbsolutePath(), null, 106);

		StorageFactory.createStore(context, "SomeValue");

		// Must be assigned before the first open through this helper, because onConfigure reads
		// preferences.preferences and preferences.appContext from this object.
		this.preferences = PreferenceStore.getInstance(context);
	}

	/**
	 * Keys the encrypted database with the Android ID followed by the stored creation timestamp.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		// Any exception in building or running the key statement lands in the catch below. In that
		// case the open continues with only the base onConfigure, and no key statement is issued.
		try {
			// -1 is the marker for "no timestamp stored yet". Any real millisecond value read back
			// here is reused, so the key string stays the same from one open to the next as long
			// as CRT_TMSP is kept.
			long databaseCreationTimestamp = preferences.preferences.getLong("CRT_TMSP", -1);
			if (databaseCreationTimestamp == -1) {
				// Only the first open, or an open after CRT_TMSP was removed, reaches this line. A
				// new timestamp gives a different key string from the one used before.
				databaseCreationTimestamp = System.currentTimeMillis();
				// commit() writes synchronously and blocks until the value is stored. The
				// timestamp is therefore saved before it is folded into the key below, so a later
				// open reads back the same number.
				preferences.edit().putLong("CRT_TMSP", databaseCreationTimestamp).commit();
			}
			// If the lookup returns null, StringBuffer.append(String) appends the four characters
			// "null". The key is still built, but from that text.
			String androidID = Settings.Secure.getString(preferences.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

			StringBuffer keyBuffer = new StringBuffer("PRAGMA");
			keyBuffer.append(DataCollectionUtils.isSqliteDatabase(db.getPath()) ? " rekey " : " key ");
			keyBuffer.append("='");
			keyBuffer.append(androidID);
			keyBuffer.append(databaseCreationTimestamp);
			keyBuffer.append("'");

			String sql = "exec: " + keyBuffer.toString();

			// Runs inside onConfigure, so the statement is issued before onCreate or onUpgrade
			// touch any table in the file.
			db.execSQL(keyBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback path: the failure is only printed, and the base class configuration still
			// runs, so opening the database does not stop here.
			super.onConfigure(db);
		}

	}

	/**
	 * Runs only for a file with no stored version. It builds every table at once, and onUpgrade is
	 * not called for that file afterwards. The plain CREATE TABLE statements further down, which
	 * have no IF NOT EXISTS, rely on the file being new.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The rule and node fields are stored as text, while the geometry fields (lat, lng,
		// radius) are numeric.
		db.execSQL("create table if not exists geofences(id integer primary key autoincrement, lorvivel_id text ,lat real ,lng real ,radius integer ,transition_type integer ,expiration_duration integer ,geofence_type integer ,geofence_node1 text ,geofence_node2 text ,rule_id text)");
		db.execSQL("create table if not exists dashboard(id integer primary key autoincrement,position integer , title text not null)");
		db.execSQL("create table if not exists args(id integer primary key autoincrement,arg text , type text , arg_owner_id integer)");
		db.execSQL("create table if not exists constraints(id integer primary key autoincrement,operator text , first_value text , second_value text , arg_id integer)");
		db.execSQL("create table if not exists device_events(id integer primary key autoincrement,tech_name text , human_name text , device_id integer)");
		db.execSQL("create table if not exists deice_actions(id integer primary key autoincrement,action text , human text , device_id integer)");
		db.execSQL("create table if not exists device_triggers(id integer primary key autoincrement,tech_name text , operators text , human_name text , device_id integer)");
		db.execSQL("create table if not exists rule_templates(id integer primary key autoincrement, device_id integer ,rule_id integer ,name text ,recommended integer)");
		db.execSQL("create table if not exists rule_trigger_templates(id integer primary key autoincrement,trigger text , device_id integer , default_operator text , default_first_value integer , default_second_value integer , device_2_id integer , rule_id text)");
		db.execSQL("create table if not exists rule_action_tamplate(id integer primary key autoincrement,device_id integer , default_command text , default_arguments text , rule_id integer)");
		db.execSQL("create table if not exists rules(id integer primary key autoincrement ,rule_id text ,name text)");
		db.execSQL("create table if not exists rule_triggers(id integer primary key autoincrement,action text , node_id text , operator text , first_value text , second_value text , node_2_id text , rule_row_id integer , rule_id integer)");
		db.execSQL("create table if not exists rule_actions(id integer primary key autoincrement,node_id text , command text , rule_row_id integer , arguments text , rule_id text)");
		db.execSQL("create table if not exists lifeline_summary_items(id integer primary key autoincrement,item_type integer , percent REAL , total_minutes integer)");
		// The column names keep their spelling as written, such as latidude, longditude and
		// imge_sync_to_server. Queries elsewhere must use the same spelling to match.
		db.execSQL("create table if not exists lifeline_items(id integer primary key autoincrement,item_type integer , node_id text , display_title text , timestamp integer , activity_minutes integer , detected_activity integer , semantic_icon text , displayed_data text , start_time integer , latidude REAL , longditude REAL , item_id text , display_image text , imge_sync_to_server integer , activity_type integer , is_from_activity_recognition integer, display_value text , display_units text)");
		db.execSQL("create table if not exists recognition(id integer primary key autoincrement,activity_type integer , name text , synced_with_server text , subActivityList text , timezone text , confidence integer , source text , probable_activities text , timestamp integer)");
		db.execSQL("create table if not exists correlations(id integer primary key autoincrement,correlation_id text , first_node_id text , second_node_id text , first_type text , second_type text)");
		// Rows inserted without synced_with_server get the text 'no'. This is the same default
		// that the upgrade path gives when it recreates this table.
		db.execSQL("create table if not exists location_loging(id integer primary key autoincrement,orig_timestamp integer, timestamp  integer , synced_with_server TEXT DEFAULT 'no', location_json_data text)");
		// The primary key is the text google_place_id rather than an autoincrement id. Inserting a
		// second row with the same place id therefore violates the key.
		db.execSQL("create table if not exists google_places(google_place_id text primary key,timestamp  integer , image_ur text)");
		db.execSQL("create table if not exists bluetooth_devices(id integer primary key autoincrement,name text,adress text,type integer,synced_with_server text,rssi int,column_json_bundle text)");
		db.execSQL("create table if not exists bluetooth_detected_devices(id integer primary key autoincrement,name text,adress text,type integer,rssi integer,timezone text , timestamp integer,column_json_bundle text,column_bond_state text)");
		db.execSQL("create table if not exists visible_access_points(id integer primary key autoincrement,timestamp  integer , column_json_bundle text)");
		db.execSQL("create table if not exists visible_devices_in_network(id integer primary key autoincrement,timestamp  integer , location_json_data text)");
		db.execSQL("create table if not exists event_subsribers(id integer primary key autoincrement,app_id text,column_description text,subscription_identifier text,event_id text,lorvivel_id text)");
		db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");
		// The column list here matches the one every onUpgrade step uses when it drops and
		// recreates subscriptions.
		db.execSQL("create table if not exists subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)");
		db.execSQL("create table if not exists table_network_pending_commands(id integer primary key autoincrement,column_json_bundle text)");
		db.execSQL("create table if not exists table_steps_logging(id integer primary key autoincrement,timestamp  integer , steps_trigger text , steps_count integer, steps_filtering integer)");
		db.execSQL("create table if not exists table_feedbacks_history(id integer primary key autoincrement,timestamp  integer , start_time integer , end_time integer , modified_event text , request_id text , original_event text)");
		// lorvivel_id is UNIQUE, so inserting a second row with the same lorvivel_id violates the
		// constraint.
		db.execSQL("create table if not exists notifications_history_table(id integer primary key autoincrement,timestamp  integer , event_definition_lorvivel_id text , event_name text , message text , lorvivel_id text UNIQUE , node_id text , node_image text , nodeName text , owner_image text , onwer_name text , owner_lorvivel_id text , owner_phone text , subscriberId text , subscription_id text , direction text , is_seen integer)");
		db.execSQL("create table if not exists event_params(id integer primary key autoincrement,event_definition_lorvivel_id text , event_code text , type text,name text)");
		db.execSQL("create table if not exists subscription_metadatas(id integer primary key autoincrement,event_definition_lorvivel_id text , node_id text , metadata_type text , metadata_name text , nodeName text,subscriberId text,ownerId text,subscription_id text)");
		db.execSQL("create table if not exists events_collection_log(id integer primary key autoincrement,event_name text , timestamp  integer , detection_timestamp  integer , received_timestamp  integer , server_status integer)");
		// The autoincrement key is geofence_daily_tracker_id. The column named id is an ordinary
		// integer that can repeat across rows.
		db.execSQL("create table if not exists daily_geofence_tracker(geofence_daily_tracker_id integer primary key autoincrement, id integer ,transition_type integer ,geofence_type integer ,geofence_daily_tracker_time_stamp long )");
		db.execSQL("create table if not exists device_state(id integer primary key autoincrement,timestamp integer , state_name text , state_value text , source text )");
		db.execSQL("create table if not exists device_idle(id integer primary key autoincrement,timestamp  integer , device_idle_mode  integer)");
		// lorvivel_id is UNIQUE, so a given lorvivel_id can appear in only one row of
		// capabilities.
		db.execSQL("create table if not exists capabilities(id integer primary key autoincrement,lorvivel_id text UNIQUE , name text, column_display_name text, column_description text, image_ur text)");
		db.execSQL("create table if not exists running_mode(id integer primary key autoincrement,mode text , timestamp integer )");
		db.execSQL("create table if not exists events(id integer primary key autoincrement,event_name text , timestamp integer , detection_timestamp integer , location_json_data text , eventSimulation integer )");
		db.execSQL("create table if not exists logs(id integer primary key autoincrement,timestamp integer, category text, source text, content text )");
		// Uses the shared statement so that a fresh file gets the same geofencing layout that the
		// upgrade steps for versions below 79 and 83 create.
		db.execSQL(createGeofencingSql);
		// Unlike most tables here, the key column is _id. Queries on lorvivel_engagements and
		// monitoring must use _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS lorvivel_engagements (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,feature_name TEXT,instance_id TEXT,action TEXT,value TEXT,trigger TEXT,sdk_version TEXT,app_version TEXT,type INTEGER,data_1 TEXT,data_2 TEXT,data_3 TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS monitoring (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,triggered_at INTEGER,trigger TEXT,action TEXT,action_id TEXT,type TEXT,result TEXT,ext_info TEXT,data_1 TEXT,data_2 TEXT,data_3 TEXT )");
		// These six tables are created without IF NOT EXISTS. Running onCreate against a file that
		// already has any of them throws from execSQL.
		db.execSQL("CREATE TABLE transit (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type TEXT,state TEXT,real_time INTEGER,timestamp INTEGER )");
		db.execSQL("CREATE TABLE awareness (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type TEXT,state TEXT,real_time INTEGER,timestamp INTEGER )");
		db.execSQL("CREATE TABLE screen_state (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,state TEXT,source TEXT,timestamp INTEGER )");
		db.execSQL("CREATE TABLE charging_state (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,state TEXT,source TEXT,timestamp INTEGER )");
		db.execSQL("CREATE TABLE airplane_mode_state (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,state TEXT,source TEXT,timestamp INTEGER )");
		db.execSQL("CREATE TABLE bluetooth_connected (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,event_type TEXT,name TEXT,mac TEXT,device TEXT,type TEXT,uuids TEXT )");
		// Holds integer cred_id values paired with text in column_value. The same statement
		// appears in the upgrade step for versions below 100.
		db.execSQL("create table if not exists cred(id integer primary key autoincrement, cred_id integer ,column_value text )");
		db.execSQL("CREATE TABLE IF NOT EXISTS lorvivel_user_attributes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,value_type INTEGER,value_array TEXT,param_name TEXT,param_value TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS lorvivel_discovered_networks (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,nuid TEXT,gateway_ip TEXT,gateway_mac TEXT,dns_ip TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS lorvivel_discovered_devices (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,nuid TEXT,gateway_ip TEXT,gateway_mac TEXT,dns_ip TEXT)");
	}

	/**
	 * Sums the row counts of all tables listed in sqlite_master.
	 */
	public static long getDatabaseSize(Context context) {
		// Running total of rows; it stays 0 when the cursor is null or sqlite_master lists no
		// tables.
		long totalRows = 0;
		String columns[] = { "name" };
		String selectionArgs[] = { "table" };

		// Lists every entry in sqlite_master whose type is 'table'. With AUTOINCREMENT in use,
		// SQLite's own sqlite_sequence table is among them, so its rows are counted as well.
		TableQuery.TableQueryBuilder builder = new TableQuery.TableQueryBuilder("sqlite_master");
		builder.columns = columns;
		builder.selection = "type = ?";
		builder.selectionArgs = selectionArgs;
		TableQuery tableQuery = builder.build();

		// Goes through DataCollectionUtils rather than an instance of this helper, which lets the
		// method be static and take only a Context.
		Cursor cursor = DataCollectionUtils.queryRecords(context, tableQuery);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// Adds each table's count as it goes. For example, tables holding 3, 0 and
						// 5 rows give 8. The result is a row count, not a size in bytes.
						totalRows = totalRows + DataCollectionUtils.getRowCount(context, cursor.getString(cursor.getColumnIndex("name")));
						cursor.moveToNext();
					}

				}
			} catch (Exception e) {
				e.toString();
			} finally {
				// The cursor is closed on every path once it is non-null, including after an
				// exception.
				cursor.close();
			}
		}
		return totalRows;

	}

	/**
	 * Runs every guarded step in order in a single pass, from the oldest to the newest. For
	 * example, a file at version 40 skips the steps for 39 and below and runs everything from the
	 * step for 42 onward. Many steps drop and recreate a table, which discards its rows, and a
	 * later recreation replaces whatever an earlier step added to that table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Early steps also test newVersion. Because the constructor always passes 106, newVersion
		// is 106 here, and only oldVersion decides which steps run.
		if ((oldVersion < 2) && (newVersion >= 2))

		{
			db.execSQL("create table if not exists visible_devices_in_network(id integer primary key autoincrement,timestamp  integer , location_json_data text)");

		}

		if ((oldVersion < 3) && (newVersion >= 3)) {

			// ALTER TABLE ADD COLUMN with a DEFAULT fills existing rows with that value, so old
			// recognition rows read 'no' here.
			String alterTableQuery = "ALTER TABLE recognition ADD COLUMN synced_with_server TEXT DEFAULT 'no'";
			db.execSQL(alterTableQuery);

		}

		if ((oldVersion < 4) && (newVersion >= 4)) {

			// Existing rows get the text '[]' in subActivityList.
			String alterTableQuery = "ALTER TABLE recognition ADD COLUMN subActivityList TEXT DEFAULT '[]'";
			db.execSQL(alterTableQuery);

		}

		if ((oldVersion < 5) && (newVersion >= 5)) {
			db.execSQL("create table if not exists event_subsribers(id integer primary key autoincrement,app_id text,column_description text,subscription_identifier text,event_id text,lorvivel_id text)");

		}

		if ((oldVersion < 6) && (newVersion >= 6)) {
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");

		}

		if ((oldVersion < 7) && (newVersion >= 7)) {
			db.execSQL("create table if not exists table_network_pending_commands(id integer primary key autoincrement,column_json_bundle text)");

		}

		if ((oldVersion < 8) && (newVersion >= 8)) {
			// Dropping before creating is what makes the new column list apply; the create
			// statement alone would keep the old table, because of IF NOT EXISTS.
			db.execSQL("drop table if exists events_definitions;");
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");

		}

		if ((oldVersion < 10) && (newVersion >= 10)) {
			db.execSQL("create table if not exists table_steps_logging(id integer primary key autoincrement,timestamp  integer , steps_trigger text , steps_count integer, steps_filtering integer)");

		}

		if ((oldVersion < 12) && (newVersion >= 12)) {

			String alterTableQuery = "ALTER TABLE bluetooth_detected_devices ADD COLUMN column_bond_state TEXT DEFAULT 'none'";
			db.execSQL(alterTableQuery);
		}

		if ((oldVersion < 14) && (newVersion >= 14)) {

			String alterTableQuery = "ALTER TABLE bluetooth_devices ADD COLUMN synced_with_server TEXT DEFAULT 'no'";
			db.execSQL(alterTableQuery);

		}

		if ((oldVersion < 15) && (newVersion >= 15)) {
			db.execSQL("create table if not exists table_feedbacks_history(id integer primary key autoincrement,timestamp  integer , start_time integer , end_time integer , modified_event text , request_id text , original_event text)");

		}

		if ((oldVersion < 16) && (newVersion >= 16)) {
			// The default is the device's time zone ID at the moment of the upgrade, such as
			// "Europe/Paris". Every existing row in both tables takes that value, whatever zone it
			// was recorded in.
			String timezone = TimeZone.getDefault().getID();
			String alterTableQuery1 = "ALTER TABLE recognition ADD COLUMN timezone TEXT DEFAULT '" + timezone + "'";
			db.execSQL(alterTableQuery1);
			String alterTableQuery2 = "ALTER TABLE bluetooth_detected_devices ADD COLUMN timezone TEXT DEFAULT '" + timezone + "'";
			db.execSQL(alterTableQuery2);
		}

		// Runs only when oldVersion is exactly 16. A file below 16 gets table_feedbacks_history
		// from the step for 15 with request_id already present, so adding the column again would
		// fail.
		if ((oldVersion < 17) && (oldVersion > 15) && (newVersion >= 17)) {

			String alterTableQuery3 = "ALTER TABLE table_feedbacks_history ADD COLUMN request_id TEXT DEFAULT 'none'";
			db.execSQL(alterTableQuery3);
		}

		if ((oldVersion < 19) && (newVersion >= 19)) {

			db.execSQL("drop table if exists events_definitions;");
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");

		}

		if ((oldVersion < 20) && (newVersion >= 20)) {

			db.execSQL("drop table if exists events_definitions;");
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");

		}

		if ((oldVersion < 21) && (newVersion >= 21)) {

			String alterTableQuery4 = "ALTER TABLE nodes ADD COLUMN related_node_id TEXT DEFAULT 'none'";
			db.execSQL(alterTableQuery4);
			// Because of IF NOT EXISTS, this leaves an existing subscriptions table as it is; the
			// drops in the steps for 23, 24 and later replace it.
			db.execSQL("create table if not exists subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)");

		}

		if ((oldVersion < 22) && (newVersion >= 22)) {

			db.execSQL("drop table if exists events_definitions;");
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");

		}

		if ((oldVersion < 23) && (newVersion >= 23)) {

			db.execSQL("drop table if exists events_definitions;");
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");
			db.execSQL("drop table if exists subscriptions;");
			db.execSQL("create table if not exists subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)");
		}

		if ((oldVersion < 24) && (newVersion >= 24)) {

			db.execSQL("drop table if exists subscriptions;");
			db.execSQL("create table if not exists subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)");
		}

		if ((oldVersion < 25) && (newVersion >= 25)) {
			// Recreates nodes with a UNIQUE lorvivel_id. The step for 55 repeats the same drop and
			// create, and the step for 105 removes the table.
			db.execSQL("drop table if exists nodes;");
			db.execSQL("create table if not exists nodes(id integer primary key autoincrement, vendor text, node_type text, page_id integer ,type integer ,lorvivel_id text UNIQUE ,node_data text ,pending integer, sent integer, device_id text, image_path text, image_sync_to_serve integer, auth_url text, related_node_id text, server_status integer, server_response_code integer, server_response_timestamp integer, isMe integer, created_at long, server_last_update integer)");

		}

		if ((oldVersion < 26) && (newVersion >= 26)) {

			db.execSQL("create table if not exists lables_definitions(id integer primary key autoincrement,column_value text,column_display_name text,lorvivel_id text,column_priority integer,column_thoumb_url text,image_ur text,node_type text)");

		}

		// Runs only for a file at exactly version 26, which already has the table from the step
		// for 26. Files below 26 get it created once by that step in the same pass.
		if ((oldVersion == 26) && (newVersion >= 27)) {

			db.execSQL("drop table if exists lables_definitions;");
			db.execSQL("create table if not exists lables_definitions(id integer primary key autoincrement,column_value text,column_display_name text,lorvivel_id text,column_priority integer,column_thoumb_url text,image_ur text,node_type text)");

		}

		if ((oldVersion < 28) && (newVersion >= 28)) {

			// Files at 28 or 29 skip this step, because the table already exists there; the step
			// below handles them.
			db.execSQL("create table if not exists notifications_history_table(id integer primary key autoincrement,timestamp  integer , event_definition_lorvivel_id text , event_name text , message text , lorvivel_id text UNIQUE , node_id text , node_image text , nodeName text , owner_image text , onwer_name text , owner_lorvivel_id text , owner_phone text , subscriberId text , subscription_id text , direction text , is_seen integer)");
		}

		// Only an upgrade that starts at version 28 or 29 drops and recreates
		// notifications_history_table, which discards its rows. Files below 28 got the table from
		// the step just above in the same pass.
		if ((oldVersion >= 28) && (oldVersion < 30) && (newVersion >= 30)) {

			db.execSQL("drop table if exists notifications_history_table;");
			db.execSQL("create table if not exists notifications_history_table(id integer primary key autoincrement,timestamp  integer , event_definition_lorvivel_id text , event_name text , message text , lorvivel_id text UNIQUE , node_id text , node_image text , nodeName text , owner_image text , onwer_name text , owner_lorvivel_id text , owner_phone text , subscriberId text , subscription_id text , direction text , is_seen integer)");
		}

		// In the same way, only an upgrade that starts at version 30 drops and recreates
		// subscriptions.
		if ((oldVersion >= 30) && (oldVersion < 31) && (newVersion >= 31)) {

			db.execSQL("drop table if exists subscriptions;");
			db.execSQL("create table if not exists subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)");
		}

		if ((oldVersion < 32) && (newVersion >= 32)) {

			db.execSQL("drop table if exists lables_definitions;");
			db.execSQL("create table if not exists lables_definitions(id integer primary key autoincrement,column_value text,column_display_name text,lorvivel_id text,column_priority integer,column_thoumb_url text,image_ur text,node_type text)");
		}

		if ((oldVersion < 33) && (newVersion >= 33)) {

			db.execSQL("drop table if exists subscriptions;");
			db.execSQL("create table if not exists subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)");
		}
		// Only creates event_params if it is missing, so existing rows survive.
		if ((oldVersion < 34) && (newVersion >= 34)) {
			db.execSQL("create table if not exists event_params(id integer primary key autoincrement,event_definition_lorvivel_id text , event_code text , type text,name text)");
		}
		if ((oldVersion < 35) && (newVersion >= 35)) {
			db.execSQL("create table if not exists subscription_metadatas(id integer primary key autoincrement,event_definition_lorvivel_id text , node_id text , metadata_type text , metadata_name text , nodeName text,subscriberId text,ownerId text,subscription_id text)");
		}
		if ((oldVersion < 36) && (newVersion >= 36)) {

			db.execSQL("drop table if exists events_definitions;");
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");
		}
		if ((oldVersion < 37) && (newVersion >= 37)) {

			db.execSQL("drop table if exists events_definitions;");
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");
		}

		if ((oldVersion < 38) && (newVersion >= 38)) {

			db.execSQL("drop table if exists events_definitions;");
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");

		}
		if ((oldVersion < 39) && (newVersion >= 39)) {

			db.execSQL("drop table if exists event_subsribers;");
			db.execSQL("create table if not exists event_subsribers(id integer primary key autoincrement,app_id text,column_description text,subscription_identifier text,event_id text,lorvivel_id text)");

		}

		if ((oldVersion < 40) && (newVersion >= 40)) {

			db.execSQL("drop table if exists event_subsribers;");
			db.execSQL("create table if not exists event_subsribers(id integer primary key autoincrement,app_id text,column_description text,subscription_identifier text,event_id text,lorvivel_id text)");

			db.execSQL("drop table if exists authorized_apps;");

		}
		// From here most steps test oldVersion alone, which gives the same result as the earlier
		// form because newVersion is always 106.
		if ((oldVersion < 42)) {

			db.execSQL("drop table if exists event_subsribers;");
			db.execSQL("create table if not exists event_subsribers(id integer primary key autoincrement,app_id text,column_description text,subscription_identifier text,event_id text,lorvivel_id text)");

		}
		if ((oldVersion < 43)) {

			db.execSQL("drop table if exists table_steps_logging;");
			db.execSQL("create table if not exists table_steps_logging(id integer primary key autoincrement,timestamp  integer , steps_trigger text , steps_count integer, steps_filtering integer)");
			db.execSQL("drop table if exists event_subsribers;");
			db.execSQL("create table if not exists event_subsribers(id integer primary key autoincrement,app_id text,column_description text,subscription_identifier text,event_id text,lorvivel_id text)");

		}
		if ((oldVersion < 45)) {

			db.execSQL("drop table if exists events_definitions;");
			db.execSQL("create table if not exists events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)");

		}
		if ((oldVersion < 46)) {
			db.execSQL("drop table if exists visible_access_points;");
			db.execSQL("create table if not exists visible_access_points(id integer primary key autoincrement,timestamp  integer , column_json_bundle text)");

		}
		// Uses IF EXISTS, so the step succeeds whether or not misc_events is present.
		if ((oldVersion < 47)) {

			db.execSQL("drop table if exists misc_events;");

		}
		if ((oldVersion < 48)) {

			db.execSQL("drop table if exists visible_access_points;");
			db.execSQL("create table if not exists visible_access_points(id integer primary key autoincrement,timestamp  integer , column_json_bundle text)");

		}
		if ((oldVersion < 50) && (newVersion >= 50)) {
			db.execSQL("create table if not exists events_collection_log(id integer primary key autoincrement,event_name text , timestamp  integer , detection_timestamp  integer , received_timestamp  integer , server_status integer)");

		}
		if ((oldVersion < 51)) {

			// Drops all stored location rows, then recreates the table with the same layout
			// onCreate uses, including the 'no' default for synced_with_server.
			db.execSQL("drop table if exists location_loging;");
			db.execSQL("create table if not exists location_loging(id integer primary key autoincrement,orig_timestamp integer, timestamp  integer , synced_with_server TEXT DEFAULT 'no', location_json_data text)");

		}

		if ((oldVersion < 55)) {

			db.execSQL("drop table if exists nodes;");
			db.execSQL("create table if not exists nodes(id integer primary key autoincrement, vendor text, node_type text, page_id integer ,type integer ,lorvivel_id text UNIQUE ,node_data text ,pending integer, sent integer, device_id text, image_path text, image_sync_to_serve integer, auth_url text, related_node_id text, server_status integer, server_response_code integer, server_response_timestamp integer, isMe integer, created_at long, server_last_update integer)");

		}

		if ((oldVersion < 57)) {

			db.execSQL("drop table if exists misc_events;");

		}

		if ((oldVersion < 59)) {
			db.execSQL("drop table if exists subscriptions;");
			db.execSQL("create table if not exists subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)");
		}

		if ((oldVersion < 60)) {
			db.execSQL("drop table if exists subscriptions;");
			db.execSQL("create table if not exists subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)");

		}

		if ((oldVersion < 61)) {
			// Recreates recognition with the current columns, which replaces the columns added one
			// by one in the steps for 3, 4 and 16. The step for 77 drops it again.
			db.execSQL("drop table if exists recognition;");
			db.execSQL("create table if not exists recognition(id integer primary key autoincrement,activity_type integer , name text , synced_with_server text , subActivityList text , timezone text , confidence integer , source text , probable_activities text , timestamp integer)");

		}

		if ((oldVersion < 62)) {

			db.execSQL("drop table if exists misc_events;");

		}

		if ((oldVersion < 65)) {
			db.execSQL("drop table if exists device_idle;");
			db.execSQL("create table if not exists device_idle(id integer primary key autoincrement,timestamp  integer , device_idle_mode  integer)");
		}
		if ((oldVersion < 66)) {
			db.execSQL("drop table if exists device_state;");
			db.execSQL("create table if not exists device_state(id integer primary key autoincrement,timestamp integer , state_name text , state_value text , source text )");

		}

		if ((oldVersion < 68)) {
			db.execSQL("drop table if exists device_state;");
			db.execSQL("create table if not exists device_state(id integer primary key autoincrement,timestamp integer , state_name text , state_value text , source text )");

		}

		if ((oldVersion < 69)) {
			db.execSQL("drop table if exists devices;");

		}

		if ((oldVersion < 70)) {

			db.execSQL("create table if not exists capabilities(id integer primary key autoincrement,lorvivel_id text UNIQUE , name text, column_display_name text, column_description text, image_ur text)");

		}

		if ((oldVersion < 71)) {

			db.execSQL("create table if not exists running_mode(id integer primary key autoincrement,mode text , timestamp integer )");

		}
		if ((oldVersion < 73)) {

			db.execSQL("drop table if exists capabilities;");
			db.execSQL("create table if not exists capabilities(id integer primary key autoincrement,lorvivel_id text UNIQUE , name text, column_display_name text, column_description text, image_ur text)");
		}
		if ((oldVersion < 74)) {

			db.execSQL("ALTER TABLE autorized_apps RENAME TO authorized_apps");

		}

		if ((oldVersion < 75)) {

			db.execSQL("drop table if exists bluetooth_devices;");
			db.execSQL("create table if not exists bluetooth_devices(id integer primary key autoincrement,name text,adress text,type integer,synced_with_server text,rssi int,column_json_bundle text)");

		}

		if ((oldVersion < 76)) {

			db.execSQL("create table if not exists events(id integer primary key autoincrement,event_name text , timestamp integer , detection_timestamp integer , location_json_data text , eventSimulation integer )");

		}

		if ((oldVersion < 77)) {

			db.execSQL("drop table if exists recognition;");
			db.execSQL("create table if not exists recognition(id integer primary key autoincrement,activity_type integer , name text , synced_with_server text , subActivityList text , timezone text , confidence integer , source text , probable_activities text , timestamp integer)");

		}
		if ((oldVersion < 78)) {

			db.execSQL("create table if not exists logs(id integer primary key autoincrement,timestamp integer, category text, source text, content text )");

		}
		if ((oldVersion < 79)) {

			// Guarded only by oldVersion below 79; the step for 83 runs the same statement, which
			// IF NOT EXISTS turns into no change.
			db.execSQL(createGeofencingSql);

		}

		if ((oldVersion < 81)) {

			db.execSQL("drop table if exists device_idle;");
			db.execSQL("create table if not exists device_idle(id integer primary key autoincrement,timestamp  integer , device_idle_mode  integer)");

		}

		if ((oldVersion < 83)) {
			// Brings geofencing in for files at 79 to 82, then recreates device_idle, which drops
			// any idle records.
			db.execSQL(createGeofencingSql);
			db.execSQL("drop table if exists device_idle;");
			db.execSQL("create table if not exists device_idle(id integer primary key autoincrement,timestamp  integer , device_idle_mode  integer)");

		}

		if ((oldVersion < 84))

		{
			db.execSQL("CREATE TABLE IF NOT EXISTS lorvivel_engagements (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,feature_name TEXT,instance_id TEXT,action TEXT,value TEXT,trigger TEXT,sdk_version TEXT,app_version TEXT,type INTEGER,data_1 TEXT,data_2 TEXT,data_3 TEXT )");

		}

		if ((oldVersion < 85)) {
			db.execSQL("drop table if exists table_network_pending_commands;");
			db.execSQL("create table if not exists table_network_pending_commands(id integer primary key autoincrement,column_json_bundle text)");
		}
		if ((oldVersion < 86)) {
			// These tables are removed and are not recreated later in this method.
			db.execSQL("drop table if exists events_collection_log;");
			db.execSQL("drop table if exists bluetooth_devices;");
			db.execSQL("drop table if exists ratatouille_events;");
		}
		if ((oldVersion < 87)) {
			db.execSQL("delete from misc_events");

		}
		if ((oldVersion < 88)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS monitoring (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,triggered_at INTEGER,trigger TEXT,action TEXT,action_id TEXT,type TEXT,result TEXT,ext_info TEXT,data_1 TEXT,data_2 TEXT,data_3 TEXT )");


		}
		if ((oldVersion < 89)) {
			// Dropping first replaces any older lorvivel_engagements layout with the one from
			// onCreate, at the cost of its rows.
			db.execSQL("DROP TABLE IF EXISTS lorvivel_engagements");

			db.execSQL("CREATE TABLE IF NOT EXISTS lorvivel_engagements (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,feature_name TEXT,instance_id TEXT,action TEXT,value TEXT,trigger TEXT,sdk_version TEXT,app_version TEXT,type INTEGER,data_1 TEXT,data_2 TEXT,data_3 TEXT )");
		}
		if(oldVersion < 99) {
			// Unlike most steps, these five use plain CREATE TABLE, so this step expects the
			// tables not to exist yet in a file below 99. onCreate uses the same statements for
			// new files.
			db.execSQL("CREATE TABLE transit (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type TEXT,state TEXT,real_time INTEGER,timestamp INTEGER )");
			db.execSQL("CREATE TABLE awareness (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type TEXT,state TEXT,real_time INTEGER,timestamp INTEGER )");

			db.execSQL("CREATE TABLE screen_state (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,state TEXT,source TEXT,timestamp INTEGER )");
			db.execSQL("CREATE TABLE charging_state (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,state TEXT,source TEXT,timestamp INTEGER )");
			db.execSQL("CREATE TABLE airplane_mode_state (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,state TEXT,source TEXT,timestamp INTEGER )");
			// table_steps_logging is recreated here for the third time, after the steps for 10 and
			// 43, and each recreation empties it.
			db.execSQL("drop table if exists table_steps_logging;");
			db.execSQL("create table if not exists table_steps_logging(id integer primary key autoincrement,timestamp  integer , steps_trigger text , steps_count integer, steps_filtering integer)");
			db.execSQL("drop table if exists ratatouille_logging;");
			db.execSQL("drop table if exists ratatouille_events;");

		}
		if(oldVersion < 100) {
			// The same pair of statements as at the end of onCreate, run for any file older than
			// 100.
			db.execSQL("CREATE TABLE bluetooth_connected (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,event_type TEXT,name TEXT,mac TEXT,device TEXT,type TEXT,uuids TEXT )");
			db.execSQL("create table if not exists cred(id integer primary key autoincrement, cred_id integer ,column_value text )");
		}
		if(oldVersion < 101) {
			db.execSQL("CREATE TABLE IF NOT EXISTS lorvivel_user_attributes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,value_type INTEGER,value_array TEXT,param_name TEXT,param_value TEXT)");
		}
		if(oldVersion < 102) {
			// These two tables share one column layout; only the table name differs.
			db.execSQL("CREATE TABLE IF NOT EXISTS lorvivel_discovered_networks (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,nuid TEXT,gateway_ip TEXT,gateway_mac TEXT,dns_ip TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS lorvivel_discovered_devices (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,nuid TEXT,gateway_ip TEXT,gateway_mac TEXT,dns_ip TEXT)");
		}
		if(oldVersion < 103) {
			// Final cleanup for files below 103. IF EXISTS on each drop lets this run whichever of
			// these tables are present.
			db.execSQL("drop table if exists misc_events;");
			db.execSQL("drop table if exists devices;");
			db.execSQL("drop table if exists authorized_apps;");
			db.execSQL("drop table if exists capabilities;");
		}
		if(oldVersion < 104) {
			db.execSQL("drop table if exists events_definitions;");
		}
		if(oldVersion < 105) {
			// After this step an upgraded file has no nodes table, and onCreate does not create
			// one either.
			db.execSQL("drop table if exists nodes;");
		}
		if(oldVersion < 106) {
			// Last step. lables_definitions is removed after being recreated by the steps for 26,
			// 27 and 32, and onCreate does not create it.
			db.execSQL("drop table if exists lables_definitions;");
		}
	}
}
