/*
 * Handles Firebase data messages. Each payload map becomes JSON and then a Notification. A
 * platform notification is shown only for the types that Notification.isNeedToShow lists. Every
 * parsed message then goes to handleNotificationAction, which works by type. It may broadcast a
 * GroupsPush to group screens, delete the local group, download contracts, reload the user's
 * groups from the server, or start SocketService with the master and slave ids. Any exception
 * during parsing or handling is logged, and the message is dropped.
 */
package com.melmelor.services.fcm

import android.content.Intent
import android.os.Build
import android.util.Log

import com.melmelor.base.MelmeLorApplication
import com.melmelor.database.DatabaseHelper
import com.melmelor.database.model.GGroup
import com.melmelor.managers.GroupsManager
import com.melmelor.managers.NotificationsManager
import com.melmelor.models.Notification
import com.melmelor.services.ServiceGroupsManager
import com.melmelor.services.SocketService
import com.melmelor.services.callbacks.CallbackGetGroupsUser
import com.melmelor.services.fcm.models.GroupsPush
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder

import org.json.JSONObject

open class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.e(TAG, "=====from: " + remoteMessage.from)

        // Messages with an empty data map are only logged and produce no action.
        if (remoteMessage.data.isNotEmpty()) {
            val data = remoteMessage.data
            Log.e(TAG, "Data payload: " + remoteMessage.data)

            try {
                // All values in the data map are strings. Gson turns numeric strings such as "5"
                // into the Int fields; a non-numeric value throws and is caught below.
                val json = JSONObject(data)
                val notification = GsonBuilder().create().fromJson(json.toString(), Notification::class.java)
                // Needed because the constructor's init ran before Gson set userInRange.
                notification.init()
                if (notification.isNeedToShow()) {
                    NotificationsManager.createNotification(notification, null)
                }

                // Runs whether or not a notification was shown, so "updatecontracts" and
                // "startsmartcontrol" still act.
                handleNotificationAction(notification)
            } catch (e: Exception) {
                Log.e(TAG, "Exeption: ", e)
            }
        }
    }

    private fun handleNotificationAction(notification: Notification) {
        // Types not listed here are ignored.
        when(notification.type) {
            // GROUP
            "groupends" -> {

                // The broadcast goes out before the local group is deleted.
                groupsAction(notification)

                // Only NumberFormatException is caught here; other errors go up to the catch in
                // onMessageReceived.
                try {
                    val databaseHelper = DatabaseHelper(this)
                    val group = databaseHelper.getGroup(notification.idGroup)
                    databaseHelper.deleteGroup(group)
                } catch (e: NumberFormatException) {
                    Log.e(TAG, "fail: ", e)
                }

                backToGroupListActivity()
            }
            "usergroupdisconnect",
            "usergroupconnect",
            "usergroupleft",
            "grouprequestpending",
            "usergroupalarm",
            "usergrouprange",
            "groupstart" -> groupsAction(notification)
            "updatecontracts" -> {
                val application = applicationContext as MelmeLorApplication
                application.downloadContracts()
            }
            "groupaccepted" -> {
                groupsAction(notification)
                // Runs asynchronously. On success, the stored active groups are replaced and the
                // group managers are rebuilt; the history list is not stored.
                ServiceGroupsManager.getGroupsUser(this, object : CallbackGetGroupsUser {
                    override fun finish(
                        listActives: java.util.ArrayList<GGroup>,
                        listHistory: java.util.ArrayList<GGroup>
                    ) {
                        (application as MelmeLorApplication).databaseHelper.deleteAndInsertListGroups(listActives)
                        GroupsManager.reinitializeAll(applicationContext)
                    }

                    override fun error(message: String) {
                        Log.e(TAG, "ERROR IN PUSH")
                    }

                })
                backToGroupListActivity()
            }
            "startsmartcontrol" -> {
                val master = notification.master
                val slave = notification.slave
                val serviceIntent = Intent(this, SocketService::class.java)
                serviceIntent.putExtra(SocketService.EXTRA_MASTER, master)
                serviceIntent.putExtra(SocketService.EXTRA_SLAVE, slave)
                // From Android O, starting a service from the background requires
                // startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
            }
            "usergroupout" -> backToGroupListActivity()
        }
    }

    // group

    private fun groupsAction(notification: Notification) {
        val push = GroupsPush(notification)
        // Receivers must register this exact action. setPackage keeps the broadcast inside this
        // app.
        val intent = Intent("groups.intent.filter")
        intent.setPackage(applicationContext.packageName)
        intent.putExtra("extraPushGroupModel", push)
        applicationContext.sendBroadcast(intent)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The new token is only logged and is not sent anywhere.
        Log.e(TAG, "=====token: $token")
    }

    private fun backToGroupListActivity() {
    }

    companion object {
        private val TAG = MyFirebaseMessagingService::class.java.simpleName
        private val groupsMapActivity = "com.slashmobility.melmelor.activities.ActivityGroupsGroupMapUser"
        private val getGroupsListActivity = "com.slashmobility.melmelor.activities.ActivityGroups"
    }
}
