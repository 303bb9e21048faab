// Stand-in for OneSignal's OSNotificationOpenResult: the push a user opened.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
}
