package com.alrovik.partner.storageutils;

import androidx.room.RoomDatabase;

import com.alrovik.partner.dao.CommissionDao;

/**
 * Room generates the concrete subclass, including the commissionDao() implementation.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract CommissionDao commissionDao();
}
