/*
 * Opens the SQLite database FireAlert2.db at schema version 30. A new database gets the
 * ModelVersion001 schema and then runs the same upgrade loop that existing databases use, starting
 * from version 1. The upgrade loop applies each registered MigrationStep whose key lies above the
 * old version and at or below the new one, in ascending order.
 */
package de.melravo.android.firealert2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import de.melravo.android.firealert2.db.migrate.MigrationStep;
import de.melravo.android.firealert2.db.migrate.ModelVersion001;
import de.melravo.android.firealert2.db.migrate.ModelVersion010;
import de.melravo.android.firealert2.db.migrate.ModelVersion020;
import de.melravo.android.firealert2.db.migrate.ModelVersion030;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "FireAlert2.db";
	private static final int INITIAL_DATABASE_VERSION = 1;
	private static final int TARGET_DATABASE_VERSION = 30;
	private Logger LOG = LoggerFactory.getLogger(OpenHelper.class);
	/**
	 * Maps each schema version to the step that produces it. Upgrading from 1 to 30 checks keys 2
	 * through 30 and applies the steps for 10, 20 and 30, in that order.
	 */
	private static SparseArray<MigrationStep> upgradeSteps = new SparseArray<MigrationStep>();
    static {
    	upgradeSteps.put(10, new ModelVersion010());
    	upgradeSteps.put(20, new ModelVersion020());
    	upgradeSteps.put(30, new ModelVersion030());
    }

	
  public OpenHelper(Context mContext) {
      super(mContext, DATABASE_NAME, null, TARGET_DATABASE_VERSION);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
	  LOG.info("Initial create of DataBase");
      MigrationStep modelVersion001 = new ModelVersion001();
      modelVersion001.applyVersion(db);
	  // Replays every registered step after the base schema, so a fresh install ends with the same
	  // tables as a database that was upgraded one version at a time.
	  onUpgrade(db, INITIAL_DATABASE_VERSION, TARGET_DATABASE_VERSION);
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  LOG.info("Update DataBase from old version {} to new version {}", oldVersion, newVersion);
	  for(int i=oldVersion+1; i<=newVersion; i++) {
		  MigrationStep upd = upgradeSteps.get(i);
		  // Versions with no registered step, such as 11 to 19, are skipped and change nothing.
		  if(null!=upd) {
			  upd.applyVersion(db);
		  }
	  }
  }

    public static String getDataBaseFileName() {
        return DATABASE_NAME;
    }
}
