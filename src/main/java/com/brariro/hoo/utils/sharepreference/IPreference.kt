/*
 * Declares a key-value store over SharedPreferences with single and batched writes, storage of a
 * string list under one key, reads chosen by DataType, and removal and clearing. A write either
 * goes into an editor the caller supplies or opens and applies its own editor. The typed getters
 * are shortcuts over get, each with a fixed DataType.
 */
package com.brariro.hoo.utils.sharepreference

import android.content.SharedPreferences
import java.util.Comparator

interface IPreference {
    /**
     * 数据类型枚举
     */
    enum class DataType {
        //整型
        INTEGER,
        LONG,
        BOOLEAN,
        FLOAT,
        STRING,
        //集合(默认无序)
        STRING_SET
    }

    /**
     * 存入一个值
     */
    fun <T> put(editor: SharedPreferences.Editor, key: String?, obj: T)

    /**
     * 存入一个值，可指定对应的类型
     */
    fun <T> put(key: String?, value: T)

    /**
     * 存入一个map
     */
    fun <T> putAll(map: Map<String, T>?)

    /**
     * 存入一个集合(无序)，key唯一，可当做数组存取
     */
    fun putAll(key: String?, list: List<String>?)

    /**
     * 排序存入集合，key唯一，可当做数组存取
     */
    fun putAll(key: String?, list: List<String>?, comparator: Comparator<String>?)

    /**
     * 根据数据类型返回对应的值
     */
    operator fun <T> get(key: String?, type: DataType?): T

    /**
     * 返回map
     */
    val all: Map<String, *>?

    /**
     * 返回集合类型，即通过putAll()存入的数据，自动转化为集合，索引从0开始
     */
    fun getAll(key: String?): List<String>?

    fun remove(key: String?)

    /**
     * 批量移除
     */
    fun removeAll(keys: List<String>?)

    /**
     * Reports whether the key is stored at all, whatever type its value has.
     */
    operator fun contains(key: String?): Boolean

    fun clear()
    /**
     * Each typed getter reads the key as one DataType, and the implementation decides what an
     * absent key returns.
     */
    fun getString(key: String?): String?
    fun getFloat(key: String?): Float
    fun getInteger(key: String?): Int
    fun getLong(key: String?): Long
    fun getSet(key: String?): Set<String>?
    fun getBoolean(key: String?): Boolean
}
