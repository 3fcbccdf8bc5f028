/*
 * Holds one greenDAO session over an open database and gives access to the Chat, Message and S3
 * DAOs. For each DAO, the constructor copies its config from the shared map, sets up the identity
 * scope with the requested type, builds the DAO and registers it under its entity class. clear()
 * empties those scopes.
 */
package br.com.normemex.module.storage.database.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig s3DaoConfig;

    private final ChatDao chatDao;
    private final MessageDao messageDao;
    private final S3Dao s3Dao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before initIdentityScope, so the scope belongs to this session and
        // the shared map entry stays unchanged.
        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        s3DaoConfig = daoConfigMap.get(S3Dao.class).clone();
        s3DaoConfig.initIdentityScope(type);

        chatDao = new ChatDao(chatDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        s3Dao = new S3Dao(s3DaoConfig, this);

        registerDao(Chat.class, chatDao);
        registerDao(Message.class, messageDao);
        registerDao(S3.class, s3Dao);
    }
    
    /**
     * Afterwards the same ids are read again from the database instead of being returned as cached
     * instances.
     */
    public void clear() {
        chatDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
        s3DaoConfig.getIdentityScope().clear();
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public S3Dao getS3Dao() {
        return s3Dao;
    }

}
