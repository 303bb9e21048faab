/*
 * Application subclass that sets up Realm, Yandex Metrica and OneSignal at start-up and routes
 * opened push notifications to screens. onCreate stores the application context in a static field
 * and configures the default Realm. It registers handlePush as OneSignal's opened handler, tags
 * the device with the user id and build, then clears the saved delivery time. handlePush picks the
 * first non-empty key among orderId, orderLocationId and eventId and opens the matching screen.
 */
package ru.dalvanix.sdproject.Classes;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.realm.RealmConfiguration;
import io.realm.Realm;

import org.json.JSONObject;

import app.logging.Logger;
import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.View_Controllers.Main.Activities.OrderFeedbackActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

public class AppController extends androidx.multidex.MultiDexApplication {

	private static Context appContext;

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	public void handlePush(OSNotificationOpenResult result) {

		// additionalData holds the notification's custom key/value payload.
		JSONObject data = result.notification.payload.additionalData;

		if (data == null) {
            // No payload: open the main screen
            Intent actionIntent = new Intent(getApplicationContext(), TabBarActivity.class);
            // NEW_TASK is required when starting an activity from the application context;
            // REORDER_TO_FRONT brings an existing TabBarActivity forward instead of stacking
            // another.
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(actionIntent);
        }
		else {
            Logger.info("PUSH received: %s", data.toString());

            // optString returns an empty string for a missing key, so the length checks choose the
            // branch. orderId wins over orderLocationId, which wins over eventId, and a payload
            // with none of them opens nothing.
            String orderId = data.optString("orderId");
            String orderLocationId = data.optString("orderLocationId");
            String eventId = data.optString("eventId");

			if (orderId != null && orderId.length() > 0) {
				showOrderFeedback(orderId);
            }
			else
			if (orderLocationId != null && orderLocationId.length() > 0) {
				// Relies on appContext, which onCreate sets before the push handler is registered;
				// the intent itself carries only the boolean orderLocation flag.
				OrderPrefs.setLocationId(appContext, orderLocationId);
				
                Intent actionIntent = new Intent(getApplicationContext(), TabBarActivity.class);
                actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				actionIntent.putExtra("orderLocation", true);
                startActivity(actionIntent);
            }
			else
			if (eventId != null && eventId.length() > 0) {
                Intent actionIntent = new Intent(getApplicationContext(), TabBarActivity.class);
                actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                actionIntent.putExtra("eventId", eventId);
                startActivity(actionIntent);
            }
        }
    }

	private void showOrderFeedback(String orderId) {
		// Opens OrderFeedbackActivity in a new task with the id as the orderId extra.
		if (orderId == null) return;

		Logger.info("showOrderFeedbackVC: %s", orderId);

		Intent actionIntent = new Intent(getApplicationContext(), OrderFeedbackActivity.class);
		actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		actionIntent.putExtra("orderId", orderId);

		startActivity(actionIntent);
	}

	@Override
	public void onCreate() {
        super.onCreate();

		// Set first so getAppContext and handlePush can use it during and after the rest of setup.
		appContext = getApplicationContext();

        // Инициализация библиотеки для работы с Realm
        Realm.init(this);
        // Realm.init must run before a RealmConfiguration is built; the migration converts data
        // stored under older schema versions.
        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();
        configBuilder.schemaVersion(7L); // Если изменится структура данных, следует обновить номер версии
        configBuilder.migration(new BrandRealmMigration());
        Realm.setDefaultConfiguration(configBuilder.build()); // Устанавливаем как конфигурацию по умолчанию

        // Яндекс метрика
		YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY").build();

		YandexMetrica.activate(getApplicationContext(), config);
		YandexMetrica.enableActivityAutoTracking(this);

        // Инициализация OneSignal
		OneSignal.Builder pushBuilder = OneSignal.startInit(this);

		// Notifications arriving while the app is in the foreground are still shown as system
		// notifications.
		pushBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
		pushBuilder.unsubscribeWhenNotificationsAreDisabled(true);
		// Tapping a notification calls handlePush on this Application instance.
		pushBuilder.setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
			@Override
			public void notificationOpened(OSNotificationOpenResult result) {
				handlePush(result);
			}
		});
        pushBuilder.init();

        OneSignal.setLocationShared(false);

        String userId = OrderPrefs.getOrCreateUserId(this);
        // The build tag is sent as the string "107".
        String build = String.format("%d", 107);

        // JSONObject.put declares JSONException, so the tags are built in a try; a failure is only
        // printed and start-up goes on.
        try {
            JSONObject tags = new JSONObject();
            tags.put("userId", userId);
            tags.put("build", build);
            OneSignal.sendTags(tags);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info("Onesignal userId: %s", userId);

        // Clears any saved delivery time each time the process starts.
        OrderPrefs.setDeliveryTime(this, null);
    }
}
