package unnamed

import android.database.sqlite.SQLiteDatabase

/**
 * Executes a block within a database transaction.
 *
 * @param exclusive if exclusive, starts SQLiteDatabase transaction by [SQLiteDatabase.beginTransaction]
 *   otherwise. starts SQLiteDatabase transaction by [SQLiteDatabase.beginTransactionNonExclusive].
 *   @param body block that executes database statements.
 */
inline fun <T> SQLiteDatabase.transaction(
    exclusive: Boolean = true,
    body: SQLiteDatabase.() -> T
): T {
    if (exclusive)
        beginTransaction()
    else
        beginTransactionNonExclusive()
    // The transaction is marked successful only if body returns normally. If body throws,
    // endTransaction rolls back and the exception propagates.
    try {
        val result = body()
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}
