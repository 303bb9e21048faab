// Stand-in for OneSignal's client: keeps the init settings, shared tags and the opened-push handler; talks to no server.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static class Builder {

        private NotificationOpenedHandler notificationOpenedHandler;

        private Builder() {
        }

        /**
         * Ignored here, while the real option sets how a push is shown when the app is in the
         * foreground.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            notificationOpenedHandler = handler;
            return this;
        }

        public void init() {
            openedHandler = notificationOpenedHandler;
        }
    }

    private static NotificationOpenedHandler openedHandler;
    private static final JSONObject tags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Nothing is sent anywhere by this stand-in, so there is nothing to share or keep. */
    public static void setLocationShared(boolean enable) {
    }

    public static void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                tags.put(key, keyValues.get(key));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Hands the tags sent so far to the handler, at once. */
    public static void getTags(GetTagsHandler handler) {
        handler.tagsAvailable(tags);
    }

    /**
     * The device side: the user opened a push carrying additionalData (null for none). The
     * handler given at init gets it; returns false when no handler was set.
     */
    public static boolean openNotification(JSONObject additionalData) {
        if (openedHandler == null)
            return false;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        openedHandler.notificationOpened(result);
        return true;
    }
}
