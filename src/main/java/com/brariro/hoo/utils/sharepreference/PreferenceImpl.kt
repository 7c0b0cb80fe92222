/*
 * Stores and reads values in a private SharedPreferences file, through one shared instance that is
 * built from the application context. Every write goes through put(editor, key, obj), which picks
 * the editor method from the value's runtime type. The public writers open an editor, fill it,
 * then call apply, which saves in the background. Reads go through getValue, which maps a DataType
 * to the matching getter and its fallback, and the typed getters cast that result. A list is
 * stored as a set of index-prefixed strings, and getAll rebuilds it in order.
 */
package com.brariro.hoo.utils.sharepreference

import android.content.Context
import android.content.SharedPreferences
import com.brariro.hoo.ShiAoApplication
import com.brariro.hoo.utils.sharepreference.IPreference.DataType
import java.util.Comparator
import java.util.TreeSet

class PreferenceImpl : IPreference {

    companion object {
        // 文件名
        const val FILE_NAME = "shared_preferences"

        /**
         * Holder is initialized along with this field, so ShiAoApplication.appContext must already
         * be set when this class is first used.
         */
        @JvmField val instance: PreferenceImpl = Holder.sPreference
        @JvmStatic fun getInstance() = instance
    }

    private object Holder {
        val sPreference =
            PreferenceImpl(ShiAoApplication.appContext, FILE_NAME)
    }

    /**
     * Assigned once in whichever constructor runs, and every read and write goes through it.
     */
    private var preferences: SharedPreferences

    /**
     * 构造方法
     *
     * @param context context
     */
    constructor(context: Context) {
        // 通过上下文获取SharedPreferences
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 构造方法
     *
     * @param context  context
     * @param fileName 文件名
     */
    constructor(context: Context, fileName: String?) {
        // 通过上下文获取SharedPreferences
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    /**
     * A null value throws here, and a null key or an unhandled type leaves the applied editor
     * empty.
     */
    override fun <T> put(key: String?, value: T) {
        val editor = preferences.edit()
        put(editor, key, value!!)
        editor.apply()
    }

    override fun <T> putAll(map: Map<String, T>?) {
        val editor = preferences.edit()
        // A null map throws, and all entries share one editor, so they are applied together.
        for ((key, value) in map!!) {
            put(editor, key, value)
        }
        editor.apply()
    }

    override fun putAll(key: String?, list: List<String>?) {
        putAll(key, list, ComparatorImpl())
    }

    override fun putAll(key: String?, list: List<String>?, comparator: Comparator<String>?) {
        // The TreeSet drops entries the comparator treats as equal, so ["b", "a", "b"] is stored
        // as {"a", "b"}; a null list throws. Stored string sets lose their order, so each entry
        // is stored behind its place in the sorted order ("0:a", "1:b") for getAll.
        val sortedSet = TreeSet(comparator)
        for (ls in list!!) {
            sortedSet.add(ls)
        }
        preferences.edit().putStringSet(key, sortedSet.mapIndexed { i, ls -> "$i:$ls" }.toSet()).apply()
    }

    override fun <T> get(key: String?, type: DataType?): T {
        // The cast is unchecked, so a wrong T fails only where the caller uses the result.
        return getValue(key, type) as T
    }

    override val all: Map<String, *>?
        get() = preferences.all

    override fun getAll(key: String?): List<String>? {
        val list = ArrayList<String>()
        // A missing key gives null from getStringSet, which becomes an empty set and so an empty
        // list.
        val set: Set<String> = get<Set<String>?>(key, IPreference.DataType.STRING_SET) ?: emptySet()
        // Sorting by the number before the first colon keeps numeric order, e.g. "10:c" after
        // "2:b", and substringAfter keeps any colons inside the value. Entries without a numeric
        // prefix make toInt throw.
        for (str in set.sortedBy { it.substringBefore(':').toInt() }) {
            list.add(str.substringAfter(':'))
        }
        return list
    }

    override fun remove(key: String?) {
        preferences.edit().remove(key).apply()
    }

    override fun removeAll(keys: List<String>?) {
        val editor = preferences.edit()
        // A null list throws, and all removals are applied in one edit.
        for (key in keys!!) {
            editor.remove(key)
        }
        editor.apply()
    }

    override operator fun contains(key: String?): Boolean {
        return preferences.contains(key)
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }

    /**
     * 获取保存的数据对象
     */
    private fun getValue(key: String?, type: DataType?): Any? {
        // 通过类型判断返回数据对象
        var `object`: Any? = null
        // A missing key reads as -1 for the number types, false for booleans and null for strings
        // and sets. A null type returns null.
        when (type) {
            DataType.INTEGER -> `object` = preferences.getInt(key, -1)
            DataType.STRING -> `object` = preferences.getString(key, null)
            DataType.BOOLEAN -> `object` = preferences.getBoolean(key, false)
            DataType.FLOAT -> `object` = preferences.getFloat(key, -1f)
            DataType.LONG -> `object` = preferences.getLong(key, -1L)
            DataType.STRING_SET -> `object` = preferences.getStringSet(key, null)
            else -> {}
        }
        // 返回获取的数据对象
        return `object`
    }

    /**
     * A null key writes nothing.
     */
    override fun <T> put(editor: SharedPreferences.Editor, key: String?, obj: T) {
        // 判断key是否为null
        if (key == null) {
            return
        }
        // 不同的数据类型
        when (obj) {
            is String -> {
                editor.putString(key, obj.toString())
            }
            is Int -> {
                editor.putInt(key, obj)
            }
            is Boolean -> {
                editor.putBoolean(key, obj)
            }
            is Float -> {
                editor.putFloat(key, obj)
            }
            is Long -> {
                editor.putLong(key, obj)
            }
            is Set<*> -> {
                // The cast is unchecked, so the elements are not verified to be strings here.
                editor.putStringSet(key, obj as Set<String>?)
            }
        }
    }

    override fun getString(key: String?): String? {
        return get<String>(key, IPreference.DataType.STRING)
    }

    override fun getFloat(key: String?): Float {
        // The value is read as Number so it can be converted, and a missing key gives -1f.
        return get<Number>(key, IPreference.DataType.FLOAT).toFloat()
    }

    override fun getInteger(key: String?): Int {
        return get<Number>(key, IPreference.DataType.INTEGER).toInt()
    }

    override fun getLong(key: String?): Long {
        return get<Number>(key, IPreference.DataType.LONG).toLong()
    }

    override fun getSet(key: String?): Set<String>? {
        // Returns the raw stored set, so a list written by putAll comes back with its index
        // prefixes and no order.
        return get(key, IPreference.DataType.STRING_SET)
    }

    override fun getBoolean(key: String?): Boolean {
        // A missing key reads as false.
        return get(key, IPreference.DataType.BOOLEAN)
    }

}
