/*
 * Builds the xUtils database configuration and handles schema upgrades. The constructor creates
 * the directory if it is missing, then sets the name and version. It registers itself as the
 * upgrade listener and stores the config in a static field. The constructor must run before
 * getmDaoConfig returns anything but null.
 */
package com.jalnetor.qingcheshulu.db;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class BaseDbHelper implements DbManager.DbUpgradeListener {

    public static DbManager.DaoConfig mDaoConfig;
    /**
     * Raising this value triggers onUpgrade on existing databases, so each new step needs a
     * matching case.
     */
    private static final int DB_VERSION = 2;

    public BaseDbHelper(String path, String name) {

        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        File dbFile = new File(path);
        if (!dbFile.exists()) {
            // mkdir creates only the last path segment, so the parent directory must already
            // exist.
            dbFile.mkdir();
        }
        daoConfig.setDbDir(dbFile);
        daoConfig.setDbName(name);
        daoConfig.setDbVersion(DB_VERSION);
        daoConfig.setDbUpgradeListener(this);
        mDaoConfig = daoConfig;
    }

    public static DbManager.DaoConfig getmDaoConfig() {
        return mDaoConfig;
    }

    /**
     * 数据库版本升级检查
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

        // Runs one step for each version from oldVersion up to newVersion minus one; going from 1
        // to 2 runs case 1 once and adds devicetoken.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 1:
                    try {
                        // If the ALTER fails, the error is printed and the loop goes on to the
                        // next step.
                        db.execNonQuery("ALTER TABLE user ADD COLUMN devicetoken TEXT;");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }


    }
}
