/*
 * Turns app-level Notification models into posted Android notifications. createNotification first
 * runs prepareNotification, which fills title, message and id from the type and may read the
 * database and shared preferences. It then runs showNotification, which drops items lacking text,
 * registers the channel on API 26+, builds the notification and, on API 24+, posts a group summary
 * beside it. The notification id counter lives in the default shared preferences and is shared by
 * every call. getNotification and createNotificationChannel form a separate path that takes a
 * caller's Context and uses the fixed CHANNEL_ID.
 */
package com.melmelor.managers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.preference.PreferenceManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.melmelor.base.MelmeLorApplication
import com.melmelor.database.DatabaseHelper
import com.melmelor.models.Notification
import com.melmelor.module.R

import java.util.Date

/**
 * Gestiona la creación y muestra de notificaciones
 */
class NotificationsManager {

    companion object {

        /**
         * Key of the running notification id counter in the default shared preferences; generateId
         * reads and advances it.
         */
        private var SHARED_PREFERENCE_ID_NOTIFICATION = "sharedPreferenceIdNotification"
        /**
         * Same id as ChannelEnum.HIGH_IMPORTANCE. It is used only by getNotification and
         * createNotificationChannel.
         */
        private var CHANNEL_ID = "drs_channel_04"

        /**
         * Fixed id for the group summary. Each post on API 24+ reposts it under this id, so the
         * newest summary replaces the previous one, whatever its group.
         */
        var SUMMARY_ID = 9999
            private set


        /*---------------------------------*
         *              PUBLIC             *
         *---------------------------------*/

        fun createNotification(notification: Notification) {
            // Passes no Intent, so the tap target comes from getNotificationIntent.
            createNotification(notification, null)
        }

        fun createNotification(notification: Notification, intent: Intent?) {
            // Mutates and returns the same object, so the caller's Notification ends up holding
            // the resolved id, title and message.
            val preparedNotification = prepareNotification(notification)

            showNotification(preparedNotification, intent)
        }


        /*---------------------------------*
         *            INTERNAL             *
         *---------------------------------*/

        private fun showNotification(notification: Notification, intent: Intent?) {
            // Both fields must be set to post. An unknown type that is null, or a methodActivated
            // item whose methodId matches no title, is dropped here without any notice.
            if (notification.title == null || notification.message == null) {
                return
            }

            val context = MelmeLorApplication.getAppContext()

            // If there is no Intent, create one
            val notifyIntent = intent ?: getNotificationIntent(notification.type)

            // From android version 26 on, We need to create a notification channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Registered on every post, before building, so the channel exists when the
                // notification reaches the system. Registering an existing id again creates no
                // duplicate.
                createChannel(notification)
            }

            // Get Android Notification
            val androidNotification = getAndroidNotification(notification, notifyIntent)


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The summary shares the item's channel and group, carries no text and
                // auto-cancels. It collects the items of that group under one entry.
                val summaryNotification = NotificationCompat.Builder(context, notification.channelId)
                        .setSmallIcon(R.drawable.notification)
                        .setColor(ContextCompat.getColor(context, R.color.red))
                        .setGroup(notification.notificationGroup)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .build()

                val notificationManagerCompat = NotificationManagerCompat.from(context)
                // Posting with an id already in use replaces that notification. This is how the
                // fixed ids from prepareNotification collapse repeats.
                notificationManagerCompat.notify(notification.id, androidNotification)
                notificationManagerCompat.notify(SUMMARY_ID, summaryNotification)
            } else {
                // Before API 24 no summary is posted; only the item itself is shown.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                notificationManager.notify(notification.id, androidNotification)
            }
        }

        /**
         * Needs API 26+, since NotificationChannel exists only there; showNotification guards the
         * call. The channel comes from channelEnum, while the builders post to
         * notification.channelId, so both must name the same channel for the item to land in a
         * registered one.
         */
        fun createChannel(notification: Notification) {
            val context = MelmeLorApplication.getAppContext()
            // Get Channel Params
            val name = context.getString(notification.channelEnum.nameResId)
            val description = context.getString(notification.channelEnum.descriptionResId)
            val importance = notification.channelEnum.importance

            // Create Channel
            val notificationChannel = NotificationChannel(notification.channelEnum.id, name, importance)

            // Register the Channel with the System
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(notificationChannel)
        }

        /**
         * Builds the visible item with a red accent and lights, the current time and the item's
         * group. It adds an optional default sound, title, large icon and HTML text, plus a tap
         * action when an Intent is given.
         */
        fun getAndroidNotification(notification: Notification, intent: Intent?): android.app.Notification {
            val context = MelmeLorApplication.getAppContext()

            val id = notification.id
            val priority = notification.priority
            val title = notification.title
            val message = notification.message
            val largeIcon = notification.bitmapLargeIcon
            val cancelable = notification.cancelable
            val sound = notification.sound

            val builder = NotificationCompat.Builder(context, notification.channelId)

            // Default Settings
            builder.setSmallIcon(R.drawable.notification)
            builder.setColor(ContextCompat.getColor(context, R.color.red))
            // Lights blink 500 ms on and 500 ms off.
            builder.setLights(Color.RED, 500, 500)
            builder.setWhen(Date().time)
            builder.setGroup(notification.notificationGroup)

            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Sound is set only when the item asks for it and the device reports a default
            // notification sound; otherwise no sound is set on the builder.
            if (soundUri != null && sound) {
                builder.setSound(soundUri)
            }

            builder.setPriority(priority)
            builder.setAutoCancel(cancelable)


            if (title != null) {
                builder.setContentTitle(title)
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon)
            }
            if (message != null) {
                // The message is parsed as HTML twice: once for the collapsed line and once for
                // the expanded big-text view, so markup such as <b> renders in both.
                builder.setContentText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY))
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)))
            }
            // A tap opens the intent; the notification id keeps each one's PendingIntent apart.
            if (intent != null) {
                builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            }

            return builder.build()

        }

        fun prepareNotification(notification: Notification): Notification {
            val context = MelmeLorApplication.getAppContext()

            val type = notification.type

            // Unknown types keep the type as title and message
            var title: String? = notification.type
            var message: String? = notification.type
            // generateId runs before any branch, so the stored counter advances even when the type
            // then takes a fixed id or is returned as generic.
            var id = generateId(type)

            if (type == "generic") {
                // Generic items keep whatever id, title and message they already carry, untouched.
                return notification
            }

            when (type) {
                "usergroupdisconnect" -> {
                    title = context.getString(R.string.push_title_1)
                    message = context.getString(R.string.push_message_1, notification.idUser, getGroupName(notification.idGroup))
                    // Connect and disconnect share id 1, so a new one replaces the last one of
                    // either kind.
                    id = 1
                }

                "usergroupconnect" -> {
                    title = context.getString(R.string.push_title_2)
                    message = context.getString(R.string.push_message_2, notification.idUser, getGroupName(notification.idGroup))
                    id = 1
                }

                "usergrouprange" -> {
                    // Range changes pick the in or out strings from isUserInRange. They all share
                    // id 2, so only the latest range change stays shown.
                    if(!notification.isUserInRange) {
                        title = context.getString(R.string.push_title_3_out)
                        message = context.getString(R.string.push_message_3_out, notification.idUser, getGroupName(notification.idGroup))
                    }
                    else{
                        title = context.getString(R.string.push_title_3_in)
                        message = context.getString(R.string.push_message_3_in, notification.idUser, getGroupName(notification.idGroup))
                    }
                    id = 2
                }

                "usergroupalarm" -> {
                    // Types without an explicit id, like this one, keep the counter id, so each
                    // one stays as a separate notification.
                    title = context.getString(R.string.push_title_4)
                    message = context.getString(R.string.push_message_4, notification.idUser, getGroupName(notification.idGroup))

                }

                "groupends" -> {
                    title = context.getString(R.string.push_title_5)
                    message = context.getString(R.string.push_message_5, getGroupName(notification.idGroup))

                }

                "usergroupleft" -> {
                    title = context.getString(R.string.push_title_6)
                    message = context.getString(R.string.push_message_6, notification.idUser, getGroupName(notification.idGroup))

                }

                "groupaccepted" -> {
                    title = context.getString(R.string.push_title_7)
                    message = context.getString(R.string.push_message_7, getGroupName(notification.idGroup))

                }

                "groupstart" -> {
                    title = context.getString(R.string.push_title_8)
                    message = context.getString(R.string.push_message_8, getGroupName(notification.idGroup))

                }

                "grouprequestpending" -> {
                    // Its id is the fixed 3 from generateId, so repeated pending requests replace
                    // one another.
                    title = context.getString(R.string.push_title_9)
                    message = context.getString(R.string.push_message_9, getGroupName(notification.idGroup))

                }

                "usergroupout" -> {
                    title = context.getString(R.string.push_title_10)
                    message = context.getString(R.string.push_message_10, getGroupName(notification.idGroup))
                }

                "methodActivated" -> {
                    title = getNotificationMethodTitle(notification.methodId)
                    message = context.getString(R.string.send_alarm_alarm_sended)
                    // Activation alerts use id 0, so a new alarm replaces the previous one.
                    id = 0
                }
            }

            notification.id = id
            notification.title = title
            notification.message = message

            return notification
        }

        /**
         * Maps an activation method constant to its alert title. Any other value gives null, which
         * makes showNotification drop the item.
         */
        fun getNotificationMethodTitle(methodId: Int): String? {
            val context = MelmeLorApplication.getAppContext()
            when (methodId) {
                ActivationMethodManager.HEADPHONES -> {
                    return context.getString(R.string.notification_alarm_headphones)
                }
                ActivationMethodManager.DECELERATION -> {
                    return context.getString(R.string.notification_alarm_deceleration)
                }
                ActivationMethodManager.ABRUPT_BLOW -> {
                    return context.getString(R.string.notification_alarm_abrupt_blow)
                }

                ActivationMethodManager.BLUETOOTH_BUTTON -> {
                    return context.getString(R.string.notification_alarm_bluetooth_button)
                }

                ActivationMethodManager.TIMER -> {
                    return context.getString(R.string.notification_alarm_timer)
                }

                ActivationMethodManager.HEART_RATE -> {
                    return context.getString(R.string.notification_alarm_heart_rate)
                }

                ActivationMethodManager.HELP_ME -> {
                    return context.getString(R.string.help_me_menu_assistance)
                }

                else -> return null
            }

        }

        /**
         * Turns a group id into a display name. An id of -1 skips the lookup, and a missing group
         * or a null name falls back to the id as text, so 42 becomes "42".
         */
        fun getGroupName(idGroup: Int): String {

            val context = MelmeLorApplication.getAppContext()
            // check group id
            if (idGroup != -1) {
                val db = DatabaseHelper(context)

                // Only NumberFormatException from the lookup is caught and mapped to the id text;
                // any other exception reaches the caller.
                return try {
                    val ggroup = db.getGroup(idGroup)
                    if (null != ggroup && null != ggroup.name) {
                        ggroup.name
                    } else {
                        idGroup.toString()
                    }
                } catch (e: NumberFormatException) {
                    idGroup.toString()
                }

            }
            return idGroup.toString()
        }

        /**
         * Returns a fixed 3 for pending group requests. Otherwise it reads the stored counter,
         * defaulting to 10, adds one and saves it, so the first ids are 11, 12 and so on, above
         * the fixed ids 0 to 3.
         */
        private fun generateId(type: String?): Int {
            var id: Int
            if (type == "grouprequestpending") {
                id = 3
            } else {
                // save global var
                val globalSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MelmeLorApplication.getAppContext())
                id = globalSharedPreferences.getInt(SHARED_PREFERENCE_ID_NOTIFICATION, 10)
                // apply writes to disk in the background but updates the in-memory value at once,
                // so the next call already sees the new number.
                id++

                // save in shared preferences the new id
                globalSharedPreferences.edit().putInt(SHARED_PREFERENCE_ID_NOTIFICATION, id).apply()
            }
            return id
        }

        private fun getNotificationIntent(type: String?): Intent? {
            return null
        }

        /**
         * Posts to the fixed CHANNEL_ID with no group or color. On API 26+ that channel must
         * already be registered, e.g. via createNotificationChannel. A tap opens the intent, over
         * the parent screens of sourceActivityClass when it is given.
         */
        fun getNotification(context: Context, notification: Notification, intent: Intent?, sourceActivityClass: Class<*>?): android.app.Notification {

            val id = notification.id
            val priority = notification.priority
            val title = notification.title
            val message = notification.message
            val largeIcon = notification.bitmapLargeIcon
            val cancelable = notification.cancelable
            val sound = notification.sound

            val builder = NotificationCompat.Builder(context, CHANNEL_ID)

            // Default Settings
            builder.setSmallIcon(R.drawable.notification)
            // Green lights, 500 ms on and 500 ms off, unlike the red ones of
            // getAndroidNotification.
            builder.setLights(Color.GREEN, 500, 500)
            builder.setWhen(Date().time)

            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            if (soundUri != null && sound) {
                builder.setSound(soundUri)
            }

            builder.setPriority(priority)
            builder.setAutoCancel(cancelable)


            if (title != null) {
                builder.setContentTitle(title)
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon)
            }
            if (message != null) {
                builder.setContentText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY))
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)))
            }
            if (intent != null) {
                val stackBuilder = TaskStackBuilder.create(context)
                if (sourceActivityClass != null) {
                    stackBuilder.addParentStack(sourceActivityClass)
                }
                stackBuilder.addNextIntent(intent)
                // The request code is the item id, so items with different ids keep separate
                // PendingIntents, while the same id updates the extras of the existing one.
                builder.setContentIntent(stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT))
            }

            return builder.build()
        }

        /**
         * Needs API 26+ and has no version check, so callers must guard it. It registers
         * CHANNEL_ID with IMPORTANCE_LOW, while createChannel registers the same id from
         * ChannelEnum.HIGH_IMPORTANCE with IMPORTANCE_HIGH.
         */
        fun createNotificationChannel(context: Context) {
            val channel = NotificationChannel(CHANNEL_ID, "DrS", NotificationManager.IMPORTANCE_LOW)
            channel.description = "DrS Notifications"
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }

    }


}
