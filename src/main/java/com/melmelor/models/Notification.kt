/*
 * Holds one push notification, filled in by Gson from the message data and then adjusted on the
 * device. After parsing, callers call init() to turn the numeric userInRange into the
 * isUserInRange flag. isNeedToShow decides from type whether the notification is displayed. The
 * derived properties turn channelId into a ChannelEnum and pick the large icon from a resource id
 * or raw bytes.
 */
package com.melmelor.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.melmelor.base.MelmeLorApplication
import com.melmelor.enums.ChannelEnum
import com.google.gson.annotations.SerializedName

class Notification {

    @SerializedName("type")
    var type: String = "generic"
    @SerializedName("message")
    var message: String? = null

    @SerializedName("master")
    var master: String? = null
    @SerializedName("slave")
    var slave: String? = null

    @SerializedName("idUser")
    var idUser: String = ""
    @SerializedName("idGroup")
    var idGroup: Int = 0
    @SerializedName("id")
    var id: Int = 0
    var group: String? = null
    var isConnected: Boolean = false
    @SerializedName(value = "userInRange")
    var userInRange: Int = 0
    var isUserInRange: Boolean = false
    @SerializedName("title")
    var title: String? = null

    var methodId = -1
    var largeIconRes = -1
    var largeIcon: ByteArray? = null
    var timeStamp = System.currentTimeMillis()
    var sound: Boolean = true
    var cancelable = true
    var channelId: String = "drs_channel_00"
    var priority = -1
    var notificationGroup = "com.drs.SWAYPPY"

    init {
        init()
    }

    fun init() {
        // Only the value 1 means in range. The init block runs before Gson sets the fields, so
        // this must be called again after parsing.
        isUserInRange = this.userInRange == 1
    }

    fun isNeedToShow(): Boolean {
        // matches requires the whole type to match one alternative. "groupends" gives true;
        // "updatecontracts" gives false.
        return type.matches("generic|usergroupdisconnect|usergroupconnect|usergrouprange|usergroupalarm|groupends|usergroupout|usergroupleft|grouprequestpending|groupaccepted|groupstart|methodActivated".toRegex())
    }

    val channelEnum: ChannelEnum
        get() = ChannelEnum.getEnumById(this.channelId)

    val bitmapLargeIcon: Bitmap?
        get() {
            // -1 means no resource was set. A resource id wins over largeIcon bytes when both are
            // present.
            if (largeIconRes != -1) {
                val context: Context = MelmeLorApplication.getAppContext()
                return BitmapFactory.decodeResource(
                    context.resources,
                    this.largeIconRes
                )
            } else if (largeIcon != null) {
                return BitmapFactory.decodeByteArray(largeIcon, 0, largeIcon!!.size)
            }
            // Also returned when neither icon is set; a failed decode above likewise yields null.
            return null
        }
}
