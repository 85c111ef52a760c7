/*
 * Gives the DAOs in this package one shared copy of Room's write sequence: check the thread first,
 * begin a transaction, run the adapter or statement, mark success, then end in finally. Success is
 * marked only after the write returns, so an exception ends the transaction unmarked and Room
 * rolls it back.
 */
package com.ms.engage.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The insert, delete and delete-all steps of the DAOs, each in its own transaction on the caller's thread.
 */
final class DaoSupport {
  private DaoSupport() {
  }

  static <T> void insertAll(RoomDatabase __db, EntityInsertionAdapter<T> adapter, Iterable<? extends T> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      adapter.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  static <T> long insert(RoomDatabase __db, EntityInsertionAdapter<T> adapter, T entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = adapter.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      // The id is captured before endTransaction runs in finally; it is the SQLite row id of the
      // row just written.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  static <T> void delete(RoomDatabase __db, EntityDeletionOrUpdateAdapter<T> adapter, T entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      adapter.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  static void deleteAll(RoomDatabase __db, SharedSQLiteStatement statement) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired outside the try and released last in finally, after the
    // transaction ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = statement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }
}
