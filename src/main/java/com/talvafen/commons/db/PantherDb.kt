/*
 * Defines a Room database with one table of shown pre-roll ads and a DAO that empties it.
 * getDatabase builds a single shared instance on first use and hands back the same one afterwards.
 */
package com.talvafen.commons.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

/** A pre-roll ad already shown in this run of the app. */
@Entity(tableName = "pre_roll_ads_tracker")
data class PreRollAdsTracker(@PrimaryKey val adId: String, val shownAt: Long)

@Dao
interface AdsTrackerDao {
    /**
     * Removes every row, so the set of shown ads starts over.
     */
    @Query("DELETE FROM pre_roll_ads_tracker")
    fun deletePreRollAdsTracker()
}

@Database(entities = [PreRollAdsTracker::class], version = 1, exportSchema = false)
abstract class PantherDb : RoomDatabase() {
    abstract val adsTrackerDao: AdsTrackerDao

    companion object {
        @Volatile private var database: PantherDb? = null

        /**
         * The volatile read and the second null check inside synchronized mean concurrent first
         * calls build only one database, and applicationContext keeps it from holding an activity.
         */
        fun getDatabase(context: Context): PantherDb = database ?: synchronized(this) {
            database ?: Room.databaseBuilder(context.applicationContext, PantherDb::class.java, "panther.db").build()
                .also { database = it }
        }
    }
}
