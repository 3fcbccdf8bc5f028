/*
 * Builds the greenDAO schema and generates the entity and DAO classes into the model package under
 * app/src/main/java. It runs on its own through main(), not inside the app. Generated code such as
 * S3Dao mirrors each entity defined in createFirstVersionTables(): property order becomes the
 * column index, and notNull strings become TEXT NOT NULL columns.
 */
package br.com.normemex.module.storage.database.generator;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

public class DatabaseGenerator {

    private static final String COLUMN_ID = "id";

    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_WHO_SENT = "who_sent";
    private static final String COLUMN_SENT = "sent";
    private static final String COLUMN_SUBJECT = "subject";
    private static final String COLUMN_IS_READ = "is_read";
    private static final String COLUMN_IS_COMPLETED = "is_completed";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_FILENAME = "filename";
    private static final String COLUMN_FILEPATH = "filepath";
    private static final String COLUMN_TOKEN = "token";
    private static final String COLUMN_SECRET = "secret";
    private static final String COLUMN_BUCKET = "bucket";
    private static final String COLUMN_PATH = "path";

    private static final String TABLE_CHAT = "Chat";
    private static final String TABLE_MESSAGE = "Message";
    private static final String TABLE_JOB = "Job";
    private static final String TABLE_JOB_STEP = "JobItem";
    private static final String TABLE_S3 = "S3";

    public static void main(String [] args) throws Exception {
        // Schema version 1, with the generated classes placed in the model package that
        // DatabaseManager imports.
        Schema schema = new Schema(1, "br.com.normemex.module.storage.database.model");

        createFirstVersionTables(schema);

        new DaoGenerator().generateAll(schema, "app/src/main/java");
    }

    /**
     * Defines the Chat, Message and S3 entities. addIdProperty gives each one a Long key stored in
     * "_id", and a property such as filename becomes the column FILENAME.
     */
    private static void createFirstVersionTables (Schema schema) {
        Entity chat = schema.addEntity(TABLE_CHAT);

        chat.addIdProperty();
        chat.addStringProperty(COLUMN_CONTENT).notNull();
        chat.addStringProperty(COLUMN_WHO_SENT).notNull();
        chat.addDateProperty(COLUMN_SENT).notNull();

        Entity message = schema.addEntity(TABLE_MESSAGE);

        message.addIdProperty();
        message.addStringProperty(COLUMN_CONTENT).notNull();
        message.addStringProperty(COLUMN_SUBJECT).notNull();
        message.addBooleanProperty(COLUMN_IS_READ).notNull();
        message.addDateProperty(COLUMN_SENT).notNull();

        // Its columns match the arguments of S3Manager.upload (credentials, bucket, key path and
        // the local file), so one row holds one pending upload.
        Entity s3 = schema.addEntity(TABLE_S3);

        s3.addIdProperty();
        s3.addStringProperty(COLUMN_FILENAME).notNull();
        s3.addStringProperty(COLUMN_FILEPATH).notNull();
        s3.addStringProperty(COLUMN_TOKEN).notNull();
        s3.addStringProperty(COLUMN_SECRET).notNull();
        s3.addStringProperty(COLUMN_BUCKET).notNull();
        s3.addStringProperty(COLUMN_PATH).notNull();
    }

}
