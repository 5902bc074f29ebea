/*
 * Provides one shared Room database for the analytics_events table, created lazily on first
 * request. Callers use getDatabase, which builds the database once from the application context
 * and returns that same instance afterwards; eventDao exposes the stored events.
 */
package com.appnext.nexdk.analytics.cache.roomdatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.analytics.dao.AnalyticsDao
import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent

@Database(entities = [AnalyticsEvent::class], version = 4, exportSchema = false)
abstract class AnalyticsDatabase : RoomDatabase() {
    abstract fun eventDao(): AnalyticsDao

    companion object {
        // For Singleton instantiation
        @Volatile
        internal var instance: AnalyticsDatabase? = null

        fun getDatabase(
            context: Context
        ): AnalyticsDatabase? {

            if (instance == null) {

                synchronized(this) {
                    // Checking again inside the lock stops two threads that both passed the first
                    // check from each building a separate database; @Volatile makes the assigned
                    // instance visible to other threads.
                    if (instance == null) {
                        instance =
                            Room.databaseBuilder(
                                context.applicationContext,
                                AnalyticsDatabase::class.java,
                                "analytics_database"
                            ).build()
                    }
                }
            }
            return instance
        }
    }
}
