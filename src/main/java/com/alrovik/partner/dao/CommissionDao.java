/*
 * Declares the Room data access interface for the CardBrandCommission and CountryCommission
 * tables. Each table gets one bulk insert with replace-on-conflict, one delete-all and one
 * read-all.
 */
package com.alrovik.partner.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.alrovik.partner.models.CardBrandCommission;
import com.alrovik.partner.models.CountryCommission;

import java.util.List;

@Dao
public interface CommissionDao {

    /**
     * A row that clashes with a stored key is overwritten rather than rejected, so inserting a
     * fetched list again refreshes those rows in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCardBrands(List<CardBrandCommission> brands);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCountryCommissions(List<CountryCommission> countryCommissions);


    @Query("DELETE FROM CountryCommission")
    void nukeCountryCommission();

    @Query("DELETE FROM CardBrandCommission")
    void nukeCardBrandCommission();


    @Query("SELECT * FROM CardBrandCommission")
    List<CardBrandCommission> listBrand();

    @Query("SELECT * FROM CountryCommission")
    List<CountryCommission> listCountry();


}
