/*
 * Lazily creates the single Room analytics database and caches it in AnalyticsDatabase.instance,
 * using double-checked locking on AnalyticsDatabase so concurrent callers here build it only once.
 * Any failure is logged and turned into null, which callers must handle.
 */
package analytics.db

import android.content.Context
import androidx.room.Room
import app.common.AppLogger
import com.appnext.nexdk.analytics.cache.roomdatabase.AnalyticsDatabase

class AnalyticsDatabaseProvider {
    fun getDatabase(context: Context): AnalyticsDatabase? {
        return try {
            // ✅ تحقق سريع بدون lock
            AnalyticsDatabase.instance ?: synchronized(AnalyticsDatabase) {
                // Checked again under the lock, which AnalyticsDatabase.getDatabase shares.
                AnalyticsDatabase.instance?.let { return it }
                // applicationContext keeps the database from holding on to an Activity, and
                // destructive fallback drops stored events after a schema change that has no
                // migration.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AnalyticsDatabase::class.java,
                    "Database-Analytics"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                AnalyticsDatabase.instance = instance
                instance
            }
        } catch (throwable: Throwable) {
            AppLogger.logDebug("DB ERROR", "db crash = $throwable")
            null
        }
    }
}
