/*
 * Describes the notification channels the app can post to: each constant pairs a channel id with
 * name and description string resources, an importance level and a summary group key. getEnumById
 * maps a stored id back to its constant.
 */
package com.melmelor.enums

import android.app.NotificationManager
import android.content.Context

import androidx.annotation.StringRes

import com.melmelor.module.R

enum class ChannelEnum(val id: String, @StringRes val nameResId: Int, @StringRes val descriptionResId: Int, val importance: Int,val summaryGroup: String) {

    GENERAL("drs_channel_00", R.string.app_name,
            R.string.app_name,
            NotificationManager.IMPORTANCE_LOW,"com.drs.SWAYPPY"),

    HELP_ME("drs_channel_01", R.string.app_name,
            R.string.app_name,
            NotificationManager.IMPORTANCE_LOW,"com.drs.SWAYPPY"),

    SMART_CONTROL("drs_channel_02", R.string.app_name,
            R.string.app_name,
            NotificationManager.IMPORTANCE_LOW,"com.drs.SWAYPPY"),

    GROUPS("drs_channel_03", R.string.app_name,
            R.string.app_name,
            NotificationManager.IMPORTANCE_LOW,"com.drs.SWAYPPY"),

    /**
     * The only constant with IMPORTANCE_HIGH and its own summary group. Its id matches CHANNEL_ID
     * in NotificationsManager.
     */
    HIGH_IMPORTANCE("drs_channel_04",R.string.app_name,
            R.string.app_name,
            NotificationManager.IMPORTANCE_HIGH,"com.drs.SWAYPPY1");


    fun getDisplayName(context: Context): String {
        return context.resources.getString(this.nameResId)
    }

    fun getDisplayDescription(context: Context): String {
        return context.resources.getString(this.descriptionResId)
    }

    companion object {

        /**
         * Scans every constant in turn. An id with no match, such as "drs_channel_09", falls back
         * to GENERAL instead of failing.
         */
        fun getEnumById(id: String): ChannelEnum {
            ChannelEnum.values().forEach { e ->
                if (e.id == id) {
                    return e
                }
            }
            return GENERAL
        }
    }


}
