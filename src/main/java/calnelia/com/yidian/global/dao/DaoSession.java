/*
 * Builds one DAO for each of User, City and RMessage from the configs a DaoMaster registered. It
 * registers each DAO under its entity class so the session can route entities to the right DAO.
 * Each config is cloned before its identity scope is set up, so sessions made from the same master
 * do not share identity scopes.
 */
package calnelia.com.yidian.global.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import calnelia.com.yidian.bean.City;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity, each with its own identity scope; greenDAO 2.1's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig rMessageDaoConfig;

    private final UserDao userDao;
    private final CityDao cityDao;
    private final RMessageDao rMessageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone() keeps this session's identity scope off the master's shared config.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        rMessageDaoConfig = daoConfigMap.get(RMessageDao.class).clone();
        rMessageDaoConfig.initIdentityScope(type);

        // The configs are prepared above first because each DAO is built from its finished config.
        userDao = new UserDao(userDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        rMessageDao = new RMessageDao(rMessageDaoConfig, this);

        registerDao(User.class, userDao);
        registerDao(City.class, cityDao);
        registerDao(RMessage.class, rMessageDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public RMessageDao getRMessageDao() {
        return rMessageDao;
    }

}
