/*
 * Data access for User rows through a single shared instance, created on the first getInstance
 * call. It extends AbstractDao with lookups by column value, by id, and by atk or open_id, plus a
 * delete by id. getId uses id_in_db, so a User with that field null is treated as new.
 */
package cn.galvivo.pgcvideomaker.module_login.dao;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import app.util.StringUtils;

public class UserDbManager extends AbstractDao<User> {
    private static UserDbManager instance;

    private UserDbManager() {
        // Fills the inherited dao field at construction, so findAll, findByOrder and the queries
        // below, which read the field directly, have a Dao.
        dao = getDao();
    }

    public static UserDbManager getInstance() {
        if (instance == null) {
            instance = new UserDbManager();
        }
        return instance;
    }

    @Override
    public User getModelInstance() {
        return new User();
    }


    /**
     * Returns true whenever the statement ran, even if no row had this id.
     */
    public boolean delete(Integer id) {
        DeleteBuilder<User, Integer> deleteBuilder;
        try {
            deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("id", id);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null, not an empty list, when the query fails, so callers must check for both.
     */
    public List<User> find(String key, Object value) {
        try {
            return dao.queryBuilder().where().eq(key, value).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches the atk column first and only then open_id with the same value, returning the first
     * match or null.
     */
    public User findByOpenIdOrAtk(String atk) {
        List<User> list = find("atk", atk);
        if (StringUtils.isNotEmptyCollection(list)) {
            return list.get(0);
        } else {
            list = find("open_id", atk);
            if (StringUtils.isNotEmptyCollection(list)) {
                return list.get(0);
            }
        }
        return null;
    }


    public User findByUserId(Integer id) {
        List<User> list = find("id", id);
        if (StringUtils.isNotEmptyCollection(list)) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public boolean createOrUpdate(User model) {
        return super.createOrUpdate(model);
    }

    @Override
    public Object getId(User user) {
        return user.id_in_db;
    }
}
