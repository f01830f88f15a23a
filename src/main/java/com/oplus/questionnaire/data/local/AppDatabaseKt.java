/*
 * Keeps the database file name and schema version as private constants that this class never
 * reads.
 */
package com.oplus.questionnaire.data.local;

public final class AppDatabaseKt {
    /**
     * 数据库名
     */
    private static final String DATABASE_NAME = "questionnaire.db";

    /**
     * 数据库版本号
     */
    private static final int DATABASE_VERSION = 2;

}
