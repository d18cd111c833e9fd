/*
 * Opens the SQLite file "colorvGroup.db" at version CURRENT_DB_VERSION through ORMLite and creates
 * the User table when the file is first made. AbstractDao obtains this helper from
 * OpenHelperManager.
 */
package cn.galvivo.pgcvideomaker.module_login.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import app.util.Logger;

public class ModelHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Passed to the base helper; raising it makes Android call onUpgrade with the stored and new
     * versions on the next open.
     */
    public final static int CURRENT_DB_VERSION = 1;
    private static final String TAG = "ModelHelper";

    public ModelHelper(Context context) {
        super(context, "colorvGroup.db", null, CURRENT_DB_VERSION);
        Logger.logWithTag( TAG,"ModelHelper");
    }

    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        Logger.logWithTag( TAG, "onCreate");
        try {
            // A failure here is logged and not rethrown, so opening the database still succeeds
            // without the table.
            TableUtils.createTable(connectionSource, User.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.logWithTag(ModelHelper.class.getName(), "Unable to create datbases = " + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            return;
        }
        if (oldVersion == 1) {
            try {
                update1to2(database);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
    }

    private void update1to2(SQLiteDatabase database) throws SQLException {
    }
}
