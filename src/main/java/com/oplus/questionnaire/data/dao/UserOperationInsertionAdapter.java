/*
 * Room insertion adapter that writes a UserOperationEntity into userOperation, binding its six
 * fields in column order.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import com.oplus.questionnaire.data.entity.UserOperationEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserOperationInsertionAdapter extends EntityInsertionAdapter<UserOperationEntity> {
  public UserOperationInsertionAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override // androidx.room.SharedSQLiteStatement
  public String createQuery() {
    // OR IGNORE drops a conflicting new row silently and keeps the stored one. userOperation names
    // the same table as UserOperation in the DAO queries because SQLite table names ignore case.
    return "INSERT OR IGNORE INTO `userOperation` (`id`,`serviceId`,`contentType`,`operationType`,`timestamp`,`timestampReadable`) VALUES (?,?,?,?,?,?)";
  }

  @Override // androidx.room.EntityInsertionAdapter
  public void bind(final SupportSQLiteStatement statement, final UserOperationEntity entity) {
    // A null id is bound as NULL, which leaves the database to assign the key when id is an
    // auto-assigned integer primary key; a set id is written as given.
    if (entity.getId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindLong(1, entity.getId().intValue());
    }
    statement.bindLong(2, entity.getServiceId());
    statement.bindLong(3, entity.getContentType());
    statement.bindLong(4, entity.getOperationType());
    statement.bindLong(5, entity.getTimestamp());
    if (entity.getTimestampReadable() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getTimestampReadable());
    }
  }
}
