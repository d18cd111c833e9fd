/*
 * Generic ORMLite data access for one model type, with subclasses supplying a sample instance of
 * the table class and the model's id. getDao opens the shared ModelHelper on first use and caches
 * a Dao. The create, update and delete methods go through that Dao, catch SQLException and report
 * failure as false or a lower count rather than throwing. The id from getId decides between insert
 * and update: null means a new row.
 */
package cn.galvivo.pgcvideomaker.module_login.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.util.Logger;

public abstract class AbstractDao<Model> {
    private static final String TAG = "AbstractDao";
    private ModelHelper helper;
    /**
     * findAll and findByOrder read this field directly, so getDao must have run before they are
     * called, as UserDbManager's constructor ensures.
     */
    protected Dao<Model, Integer> dao;

    private ModelHelper getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(AppContext.INSTANCE.getAppContext(), ModelHelper.class);
        }
        return helper;
    }
    public abstract Model getModelInstance();

    public boolean create(Model model) {
        if (model == null) {
            return false;
        }
        // Only models without an id are inserted; a model that already has one returns false
        // without touching the database. A true result needs exactly one row written.
        if (getId(model) == null) {
            try {
                return getDao().create(model) == 1;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public abstract Object getId(Model model);

    /**
     * Returns how many models were inserted, and a failure does not stop the rest, e.g. three
     * models of which one already has an id give 2.
     */
    public int create(List<Model> models) {
        int success = 0;
        for (Model model : models) {
            if (create(model)) {
                success++;
            }
        }
        return success;
    }

    public boolean createOrUpdate(Model model) {
        boolean isSuccess = false;
        Object id = getId(model);
        try {
            Logger.logWithTag(TAG, "createOrUpdate, id = " + id);
            int result;
            if (id == null) {
                result = getDao().create(model);
                Logger.logWithTag(TAG, "createOrUpdate, id = " + id + ", result = " + result);
                isSuccess = result == 1;
            } else {
                result = getDao().update(model);
                Logger.logWithTag(TAG, "createOrUpdate, id = " + id + ", result = " + result);
                // An update that changes 0 rows still counts as success, so a model whose row is
                // missing reports true without being inserted.
                isSuccess = result == 0 || result == 1;
            }
        } catch (SQLException e) {
            Logger.logWithTag(TAG, "createOrUpdate, e = " + e);
            e.printStackTrace();
        }
        return isSuccess;
    }

    public void debug(String message) {
        Logger.printDebug(message);
    }

    /**
     * True only when exactly one row was removed.
     */
    public boolean delete(Model model) {
        try {
            return getDao().delete(model) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int delete(List<Model> models) {
        int success = 0;
        for (Model model : models) {
            if (delete(model)) {
                success++;
            }
        }
        return success;
    }
    public List<Model> findAll() {
        List<Model> models = new ArrayList<Model>();
        try {
            models = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return models;
    }

    public List<Model> findByOrder(String columnName, boolean ascending) {
        List<Model> models = new ArrayList<Model>();
        try {
            // Any SQLException leaves the empty list created above as the result.
            models = dao.queryBuilder().orderBy(columnName, ascending).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return models;
    }


    public Dao<Model, Integer> getDao() {
        if (dao == null) {
            try {
                // The table class comes from a new getModelInstance result, so that method must
                // return a non-null object of the table class. If this throws, dao stays null and
                // the next call tries again.
                dao = getHelper().getDao(
                        (Class<Model>) getModelInstance().getClass());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dao;
    }
    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public Model queryForId(int id) {
        try {
            return getDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Models without an id are never updated. As in createOrUpdate, a result of 0 rows counts as
     * success.
     */
    public boolean update(Model model) {
        Object id = getId(model);
        if (id != null) {
            try {
                int result = getDao().update(model);
                return result == 0 || result == 1;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
