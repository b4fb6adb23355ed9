/*
 * Gives one unit of work its own QqtBeanDao: the constructor copies the master's config for it,
 * attaches an identity scope of the requested type, and registers the DAO under QqtBean so generic
 * session calls reach it.
 */
package com.fenmevo.wisdomseal.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.internal.DaoConfig;

/**
* @see org.greenrobot.greendao.AbstractDaoSession
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig qqtBeanDaoConfig;

    private final QqtBeanDao qqtBeanDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's entity cache apart from other sessions built from the same
        // map.
        qqtBeanDaoConfig = daoConfigMap.get(QqtBeanDao.class).clone();
        qqtBeanDaoConfig.initIdentityScope(type);

        qqtBeanDao = new QqtBeanDao(qqtBeanDaoConfig, this);

        registerDao(QqtBean.class, qqtBeanDao);
    }
    
    /**
     * Empties the cache so later loads read from the database again.
     */
    public void clear() {
        qqtBeanDaoConfig.clearIdentityScope();
    }

    public QqtBeanDao getQqtBeanDao() {
        return qqtBeanDao;
    }

}
