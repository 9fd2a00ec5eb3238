/*
 * Room database implementation at schema version 1, holding CardBrandCommission and
 * CountryCommission. createOpenHelper plugs a RoomOpenHelper delegate into the configured SQLite
 * factory. On a fresh file the delegate creates both tables and records the identity hash. On each
 * open it checks that every table's columns match the expected set, then starts the invalidation
 * tracker on both tables. clearAllTables empties both tables in one transaction and compacts the
 * file. commissionDao lazily builds a single CommissionDao_Impl that all callers share.
 */
package com.alrovik.partner.storageutils;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.alrovik.partner.dao.CommissionDao;
import com.alrovik.partner.dao.CommissionDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * AppDatabase as Room generates it (room-compiler is not run): creates and checks the two
 * commission tables in the column order CommissionDao_Impl binds, and hands out that DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Column names, types, nullability and key position here must be mirrored in onValidateSchema's
  // column map, or every open of a database created from this statement fails validation.
  private static final String CREATE_CARD_BRAND = "CREATE TABLE IF NOT EXISTS `CardBrandCommission` (`id` INTEGER NOT NULL, `card_brand_id` INTEGER NOT NULL, `business_id` INTEGER NOT NULL, `stripe_percentage` INTEGER NOT NULL, `stripe_fixed` INTEGER NOT NULL, `other` INTEGER NOT NULL, `created_at` TEXT, `brand_name` TEXT, PRIMARY KEY(`id`))";
  private static final String CREATE_COUNTRY = "CREATE TABLE IF NOT EXISTS `CountryCommission` (`id` INTEGER NOT NULL, `country_id` INTEGER NOT NULL, `paypal_percentage` INTEGER NOT NULL, `paypal_fixed` INTEGER NOT NULL, `stripe_percentage` INTEGER NOT NULL, `stripe_fixed` INTEGER NOT NULL, `business_id` INTEGER NOT NULL, `other` INTEGER NOT NULL, `created_at` TEXT, `name` TEXT, `iso` TEXT, `currency_code` TEXT, PRIMARY KEY(`id`))";
  /** The md5 of the two CREATE statements: a changed schema no longer opens without a migration. */
  private static final String IDENTITY_HASH = "e394ceb2fc68e705887becc0bb32ef9d";

  // volatile so that the unsynchronized first read in commissionDao sees a fully constructed DAO
  // published by another thread.
  private volatile CommissionDao _commissionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) gives the schema version. The identity hash is passed as both the current and
    // the legacy hash, so an existing file that stores a different hash fails to open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL(CREATE_CARD_BRAND);
        _db.execSQL(CREATE_COUNTRY);
        // room_master_table holds the hash that later opens compare with IDENTITY_HASH; INSERT OR
        // REPLACE keeps a single row at that id if creation runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migrations. Registered callbacks are told only after both tables
        // are dropped.
        _db.execSQL("DROP TABLE IF EXISTS `CardBrandCommission`");
        _db.execSQL("DROP TABLE IF EXISTS `CountryCommission`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file, so registered callbacks see the fresh tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker set up before user callbacks run, so
        // queries or observers started from a callback already work.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before a migration; no FTS table is declared here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // primaryKeyPosition 1 marks id as the only key column and 0 marks the rest. The INTEGER
        // columns are NOT NULL and the TEXT ones nullable, matching CREATE_CARD_BRAND.
        final HashMap<String, TableInfo.Column> _columnsCardBrandCommission = new HashMap<String, TableInfo.Column>(8);
        _columnsCardBrandCommission.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardBrandCommission.put("card_brand_id", new TableInfo.Column("card_brand_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardBrandCommission.put("business_id", new TableInfo.Column("business_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardBrandCommission.put("stripe_percentage", new TableInfo.Column("stripe_percentage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardBrandCommission.put("stripe_fixed", new TableInfo.Column("stripe_fixed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardBrandCommission.put("other", new TableInfo.Column("other", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardBrandCommission.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardBrandCommission.put("brand_name", new TableInfo.Column("brand_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final RoomOpenHelper.ValidationResult _cardBrand = check(_db, "CardBrandCommission", "com.alrovik.partner.models.CardBrandCommission", _columnsCardBrandCommission);
        // Returns the first mismatch, so the error names that table; CountryCommission is checked
        // only after CardBrandCommission passes.
        if (!_cardBrand.isValid) {
          return _cardBrand;
        }
        // The map is keyed by column name, so the order of the puts does not matter. What must
        // match CREATE_COUNTRY is each column's type, NOT NULL flag and key position.
        final HashMap<String, TableInfo.Column> _columnsCountryCommission = new HashMap<String, TableInfo.Column>(12);
        _columnsCountryCommission.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("country_id", new TableInfo.Column("country_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("paypal_percentage", new TableInfo.Column("paypal_percentage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("paypal_fixed", new TableInfo.Column("paypal_fixed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("stripe_percentage", new TableInfo.Column("stripe_percentage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("stripe_fixed", new TableInfo.Column("stripe_fixed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("business_id", new TableInfo.Column("business_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("other", new TableInfo.Column("other", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("iso", new TableInfo.Column("iso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCommission.put("currency_code", new TableInfo.Column("currency_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        return check(_db, "CountryCommission", "com.alrovik.partner.models.CountryCommission", _columnsCountryCommission);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The platform helper opens the file under the configured name and sends create, upgrade and
    // open events through the Room callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /** Compares a table as found with the entity's columns (no foreign keys or indices). */
  private static RoomOpenHelper.ValidationResult check(SupportSQLiteDatabase _db, String table, String entity, HashMap<String, TableInfo.Column> columns) {
    // The empty foreign-key and index sets are part of the comparison, so a found table that has
    // either one also fails the check.
    final TableInfo _info = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    final TableInfo _existing = TableInfo.read(_db, table);
    if (!_info.equals(_existing)) {
      // The message names the table and entity and prints both column sets. RoomOpenHelper turns
      // an invalid result into an exception when the database is opened.
      return new RoomOpenHelper.ValidationResult(false, table + "(" + entity + ").\n"
          + " Expected:\n" + _info + "\n"
          + " Found:\n" + _existing);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so change notifications cover only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CardBrandCommission", "CountryCommission");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, before any data is touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together: either both tables are emptied or, on failure, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CardBrandCommission`");
      _db.execSQL("DELETE FROM `CountryCommission`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file
      // and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it is skipped while
      // an enclosing transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CommissionDao commissionDao() {
    // Double-checked locking: after the first call the DAO is returned without taking the lock,
    // and the re-check inside synchronized stops two threads from each creating an instance.
    if (_commissionDao != null) {
      return _commissionDao;
    } else {
      synchronized (this) {
        if (_commissionDao == null) {
          _commissionDao = new CommissionDao_Impl(this);
        }
        return _commissionDao;
      }
    }
  }
}
