package unnamed

import android.util.Half
import androidx.annotation.RequiresApi

/**
 * Converts a short to a Half instance.
 */
@RequiresApi(26)
fun Short.toHalf(): Half = Half.valueOf(this)

/**
 * Converts a double to a Half instance.
 */
@RequiresApi(26)
fun Double.toHalf(): Half = Half.valueOf(this.toFloat())

/**
 * Converts a float to a Half instance.
 */
@RequiresApi(26)
fun Float.toHalf(): Half = Half.valueOf(this)

/**
 * Parses the specified string as a half-precision floating point value.
 */
@RequiresApi(26)
fun String.toHalf(): Half = Half.valueOf(this)
