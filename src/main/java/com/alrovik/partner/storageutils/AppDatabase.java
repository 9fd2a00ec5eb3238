package com.alrovik.partner.storageutils;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.alrovik.partner.dao.CommissionDao;
import com.alrovik.partner.models.CardBrandCommission;
import com.alrovik.partner.models.CountryCommission;

/**
 * The commission cache. Its concrete subclass, AppDatabase_Impl, is written as Room generates it.
 */
@Database(entities = {CardBrandCommission.class, CountryCommission.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract CommissionDao commissionDao();
}
