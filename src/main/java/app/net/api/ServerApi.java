/*
 * Wraps two Retrofit services, the shop backend and the payment gateway, behind static methods.
 * Each method builds a request, enqueues it asynchronously and reports the outcome through a small
 * callback interface. Both services are created lazily on first use and then reused, and they
 * share one Gson that reads and writes Date through DateAdapter. Every public method returns the
 * enqueued Call so the caller can cancel it, and a call that fails after cancellation does not
 * reach its callback. If setting up the request throws, the method reports failure synchronously
 * and returns null. Brand and offer results are saved before the callback fires, while the other
 * calls hand the parsed body back.
 */
package app.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.Realm;
import io.realm.RealmQuery;

import app.logging.Logger;
import app.net.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.dalvanix.sdproject.Classes.API.BrandsResponse;
import ru.dalvanix.sdproject.Classes.API.EventsResponse;
import ru.dalvanix.sdproject.Classes.API.OffersResponse;
import ru.dalvanix.sdproject.Classes.API.OrderFeedbackRequest;
import ru.dalvanix.sdproject.Classes.API.OrderLocationResponse;
import ru.dalvanix.sdproject.Classes.API.OrderRequest;
import ru.dalvanix.sdproject.Classes.API.OrderResponse;
import ru.dalvanix.sdproject.Classes.API.QualityControlRequest;
import ru.dalvanix.sdproject.Classes.API.Sberbank.OrderBundle;
import ru.dalvanix.sdproject.Classes.API.Sberbank.RegisterResponse;
import ru.dalvanix.sdproject.Classes.DateAdapter;
import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.Database.BrandEntity;

public class ServerApi
{
    /**
     * Kept once built. The request methods only go through the SdApi and PaymentApi proxies
     * created from these instances.
     */
    private static Retrofit apiRetrofit;
    private static Retrofit paymentRetrofit;
    /**
     * Null until getApi first runs; the null check there is what makes the service a lazily built,
     * reused instance.
     */
    private static SdApi sdApi;
    private static PaymentApi paymentApi;
    /**
     * Shared by both Retrofit instances and built once by getGson.
     */
    private static Gson gson;
    /**
     * Selects which of the two merchant tokens registerPayment sends.
     */
    private static boolean useTestTerminal;

    private static final String PAYMENT_BASE_URL =
            false
                    ? "https://3dsec.sberbank.ru"
                    : "https://securepayments.sberbank.ru";

    /**
     * Builds the backend service on the first call and returns the cached one afterwards. The base
     * URL can be overridden through the sdproject.api.url system property. SdApi paths are
     * relative, so they are appended to whichever base is in effect, and Retrofit requires that
     * base to end with a slash.
     */
    private static SdApi getApi()
    {
        if (sdApi == null)
        {
            // Routes OkHttp's log lines into the app logger under the OkHttp tag at debug level.
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger()
            {
                @Override
                public void log(String message)
                {
                    Logger.tag("OkHttp").debug(message);
                }
            });
            // order bodies carry customer names, phone numbers and addresses, so only headers are logged
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Added as an application interceptor, so it sees each request once, as the app issued
            // it, not each redirect or retry.
            clientBuilder.addInterceptor(httpLoggingInterceptor);

            OkHttpClient client = clientBuilder.build();

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(System.getProperty("sdproject.api.url", "https://api.shop.example/"));
            // Request and response bodies go through the local Gson converter with the shared
            // Gson, so Date fields use DateAdapter.
            builder.addConverterFactory(GsonConverterFactory.create(getGson()));
            builder.client(client);
            apiRetrofit = builder.build();

            sdApi = apiRetrofit.create(SdApi.class);
        }
        return sdApi;
    }

    /**
     * Fetches the brand list and hands a non-null body to DateUtils.saveBrands before reporting.
     * The callback gets true only when the status is 2xx, the body parsed to non-null and saving
     * did not throw. A null body reports false without saving.
     */
    public static Call<BrandsResponse> loadBrands(final Context context, final BooleanCallback callback)
    {
        try
        {
            Call<BrandsResponse> call = getApi().getBrands();
            call.enqueue(new Callback<BrandsResponse>() {
                @Override
                public void onResponse(Call<BrandsResponse> call, Response<BrandsResponse> response) {
                    if (response.isSuccessful())
                    {
                        BrandsResponse responseData = response.body();
                        if (responseData != null)
                        {
                            try
                            {
                                // Saving runs inside the response callback, ahead of the result,
                                // so true is only reported after saveBrands has returned without
                                // throwing.
                                DateUtils.saveBrands(context, responseData);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                callback.onResult(false);
                                // Stops here so the callback is not called a second time with the
                                // success result below.
                                return;
                            }
                        }
                        boolean result = responseData != null;
                        callback.onResult(result);
                    }
                    else
                    {
                        // Non-2xx responses are logged by status code only, never with their body.
                        Logger.info("isSuccessful: 0, code: %d", response.code());
                        callback.onResult(false);
                    }
                }

                @Override
                public void onFailure(Call<BrandsResponse> call, Throwable t) {
                    // Retrofit reports a cancelled call as a failure; skipping the callback means
                    // a caller that cancelled receives nothing.
                    if (!call.isCanceled())
                    {
                        t.printStackTrace();
                        callback.onResult(false);
                    }
                }
            });
            return call;
        }
        catch (Exception exception)
        {
            // Reached when building or enqueuing throws, e.g. when an invalid base URL makes
            // Retrofit.Builder reject it. Failure is reported synchronously, before this method
            // returns null.
            exception.printStackTrace();
            callback.onResult(false);
            return null;
        }
    }

    /**
     * Requests events filtered by any mix of brand, start date and event id. It passes back the
     * parsed body together with whether that body was non-null.
     */
    public static Call<EventsResponse> loadEvents(String brandId, Date fromDate, String eventId, final EventsCallback callback)
    {
        try
        {
            // Only non-null filters become query parameters. With brandId "7" and the other two
            // null, the request carries just brand=7; with all three null it carries none.
            Map<String, String> q = new HashMap<>();
            if (brandId != null) q.put("brand", brandId);
            // The date is turned into text by ShopUtils.formatTimestamp, so the server receives
            // that format rather than Date.toString.
            if (fromDate != null) q.put("dateFrom", ShopUtils.formatTimestamp(fromDate));
            if (eventId != null) q.put("eventId", eventId);

            Call<EventsResponse> call = getApi().getEvents(q);
            call.enqueue(new Callback<EventsResponse>() {
                @Override
                public void onResponse(Call<EventsResponse> call, Response<EventsResponse> response) {
                    if (response.isSuccessful())
                    {
                        EventsResponse responseData = response.body();
                        // A 2xx with no body still calls back, passing null and false.
                        boolean result = responseData != null;
                        callback.onResult(responseData, result);
                    }
                    else
                    {
                        Logger.info("isSuccessful: 0, code: %d", response.code());
                        callback.onResult(null, false);
                    }
                }

                @Override
                public void onFailure(Call<EventsResponse> call, Throwable t) {
                    if (!call.isCanceled())
                    {
                        t.printStackTrace();
                        callback.onResult(null, false);
                    }
                }
            });
            return call;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            callback.onResult(null, false);
            return null;
        }
    }

    /**
     * Built once and shared by both Retrofit instances. DateAdapter is registered for
     * java.util.Date, so every Date field is read and written in that adapter's format.
     */
    private static Gson getGson()
    {
        if (gson == null)
        {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateAdapter());
            gson = builder.create();
        }
        return gson;
    }

    /**
     * Looks up the brand in the default Realm by idString, requests that brand's catalog URL and
     * saves the result with DateUtils.saveOffers under brandId. If no brand matches, findFirst
     * yields null and getCatalogUrl throws NullPointerException inside the try. The callback then
     * gets false synchronously.
     */
    public static Call<OffersResponse> loadOffers(Context context, final String brandId, final BooleanCallback callback)
    {
        // A Realm instance from getDefaultInstance has to be closed by its user, and the finally
        // block closes this one whichever way the method exits.
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<BrandEntity> query = realm.where(BrandEntity.class);
        query.equalTo("idString", brandId);
        BrandEntity brand = query.findFirst();


        try
        {
            // The URL is read before the finally block closes Realm, because a managed object
            // cannot be read once its Realm is closed.
            String offersUrl = brand.getCatalogUrl();
            // getOffers takes a full URL through @Url, so the request goes wherever the brand
            // record points rather than under the backend base path.
            Call<OffersResponse> call = getApi().getOffers(offersUrl);
            call.enqueue(new Callback<OffersResponse>() {
                @Override
                public void onResponse(Call<OffersResponse> call, Response<OffersResponse> response) {
                    if (response.isSuccessful())
                    {
                        OffersResponse responseData = response.body();
                        if (responseData != null)
                        {
                            try
                            {
                                // Uses the captured brandId, not the Realm object, because this
                                // callback runs after the Realm has been closed.
                                DateUtils.saveOffers(brandId, responseData);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                callback.onResult(false);
                                return;
                            }
                        }
                        boolean result = responseData != null;
                        callback.onResult(result);
                    }
                    else
                    {
                        Logger.info("isSuccessful: 0, code: %d", response.code());
                        callback.onResult(false);
                    }
                }

                @Override
                public void onFailure(Call<OffersResponse> call, Throwable t) {
                    if (!call.isCanceled())
                    {
                        t.printStackTrace();
                        callback.onResult(false);
                    }
                }
            });
            return call;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            callback.onResult(false);
            return null;
        }
        finally
        {
            realm.close();
        }
    }

    /**
     * Asks the backend where an order is, identifying the order by DateUtils.md5Signature of its
     * id. Success needs a 2xx, a non-null body and an error field equal to 0. A body with any
     * other error value is still passed to the callback, together with false.
     */
    public static Call<OrderLocationResponse> loadOrderLocation(Context context, String orderId, final OrderLocationCallback callback)
    {
        try
        {
            // The raw orderId is never sent; only this derived value goes into the order query
            // parameter.
            String orderHash = DateUtils.md5Signature(orderId);
            Call<OrderLocationResponse> call = getApi().getOrderPosition(orderHash);
            call.enqueue(new Callback<OrderLocationResponse>() {
                @Override
                public void onResponse(Call<OrderLocationResponse> call, Response<OrderLocationResponse> response) {
                    if (response.isSuccessful())
                    {
                        OrderLocationResponse responseData = response.body();
                        if (responseData != null)
                        {
                            boolean result = responseData.error == 0;
                            callback.onResult(responseData, result);
                        }
                        else callback.onResult(null, false);
                    }
                    else
                    {
                        Logger.info("isSuccessful: 0, code: %d", response.code());
                        callback.onResult(null, false);
                    }
                }

                @Override
                public void onFailure(Call<OrderLocationResponse> call, Throwable t) {
                    if (!call.isCanceled())
                    {
                        t.printStackTrace();
                        callback.onResult(null, false);
                    }
                }
            });
            return call;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            callback.onResult(null, false);
            return null;
        }
    }

    /**
     * Follows the same lazy pattern as getApi, but for the payment gateway, with its own OkHttp
     * client and Retrofit instance. The base URL comes from the sdproject.payment.url system
     * property and falls back to PAYMENT_BASE_URL.
     */
    private static PaymentApi getPaymentApi()
    {
        if (paymentApi == null)
        {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger()
            {
                @Override
                public void log(String message)
                {
                    Logger.tag("OkHttp").debug(message);
                }
            });
            // request bodies carry the merchant token, so only headers are logged
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(httpLoggingInterceptor);

            OkHttpClient client = clientBuilder.build();

            Retrofit.Builder builder = new Retrofit.Builder();
            // The register path starts with a slash, so Retrofit resolves it from the host root
            // and drops any path that an overriding base URL carries.
            builder.baseUrl(System.getProperty("sdproject.payment.url", PAYMENT_BASE_URL));
            builder.addConverterFactory(GsonConverterFactory.create(getGson()));
            builder.client(client);
            paymentRetrofit = builder.build();

            paymentApi = paymentRetrofit.create(PaymentApi.class);
        }
        return paymentApi;
    }

    /**
     * Registers an order with the payment gateway as a form-encoded POST and passes back the
     * parsed RegisterResponse. Success only means a 2xx with a non-null body; any error the
     * gateway reports inside that body is left for the caller to inspect.
     */
    public static Call<RegisterResponse> registerPayment(Context context, String orderId, int amount, OrderBundle orderBundle, final RegisterCallback callback)
    {
        try
        {
            final String token = useTestTerminal ? "TEST_MERCHANT_TOKEN" : "MERCHANT_TOKEN";

            // Sent as a plain integer string, e.g. 15000 becomes "15000"; no decimal separator is
            // added.
            String amountStr = String.format("%d", amount);
            // Serialized with a fresh default Gson rather than getGson, so DateAdapter does not
            // apply to any Date inside the bundle. The resulting JSON text travels as a single
            // form field.
            String orderBundleStr = new Gson().toJson(orderBundle);
            // The arguments map in order onto the @Field names in PaymentApi.register. The two
            // app-scheme URIs go out as returnUrl and failUrl.
            Call<RegisterResponse> call = getPaymentApi().register(orderId, token, amountStr, "sdproject://payment_success", "sdproject://payment_fail", orderBundleStr, "1");
            call.enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                    if (response.isSuccessful())
                    {
                        RegisterResponse responseData = response.body();
                        boolean result = responseData != null;
                        callback.onResult(responseData, result);
                    }
                    else
                    {
                        Logger.info("isSuccessful: 0, code: %d", response.code());
                        callback.onResult(null, false);
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponse> call, Throwable t) {
                    if (!call.isCanceled())
                    {
                        t.printStackTrace();
                        callback.onResult(null, false);
                    }
                }
            });
            return call;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            callback.onResult(null, false);
            return null;
        }
    }

    /**
     * Packs the checkout form into an OrderRequest, posts it as JSON and passes back the parsed
     * OrderResponse. Any 2xx with a non-null body counts as success, whatever the body itself
     * contains. The OrderRequest constructor runs inside the try, so if it throws the caller gets
     * null and false at once.
     */
    public static Call<OrderResponse> createOrder(Context context, String clientName, String clientPhone, String clientEmail, int personsCount, int deliveryType, AddressEntity address, int paymentType, String changeFrom, Date deliveryTime, String comment, boolean dontCall, final OrderCallback callback)
    {
        try
        {
            OrderRequest orderRequest = new OrderRequest(context, clientName, clientPhone, clientEmail, personsCount, deliveryType, address, paymentType, changeFrom, deliveryTime, comment, dontCall);
            Call<OrderResponse> call = getApi().createOrder(orderRequest);
            call.enqueue(new Callback<OrderResponse>() {
                @Override
                public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                    if (response.isSuccessful())
                    {
                        OrderResponse responseData = response.body();
                        if (responseData != null)
                        {
                            callback.onResult(responseData, true);
                        }
                        else callback.onResult(null, false);
                    }
                    else
                    {
                        Logger.info("isSuccessful: 0, code: %d", response.code());
                        callback.onResult(null, false);
                    }
                }

                @Override
                public void onFailure(Call<OrderResponse> call, Throwable t) {
                    if (!call.isCanceled())
                    {
                        t.printStackTrace();
                        callback.onResult(null, false);
                    }
                }
            });
            return call;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            callback.onResult(null, false);
            return null;
        }
    }

    /**
     * Posts an order rating and comment as JSON. The response is declared as Call<Void>, so there
     * is no body to parse and the outcome rests on the status code alone: any 2xx reports true,
     * anything else false.
     */
    public static Call<Void> sendFeedback(Context context, String orderId, int rating, String comment, final BooleanCallback callback)
    {
        try
        {
            OrderFeedbackRequest orderFeedback = new OrderFeedbackRequest();
            orderFeedback.orderId = orderId;
            orderFeedback.rating = rating;
            orderFeedback.comment = comment;

            Call<Void> call = getApi().sendFeedback(orderFeedback);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    boolean result;
                    if (response.isSuccessful())
                    {
                        result = true;
                    }
                    else
                    {
                        Logger.info("isSuccessful: 0, code: %d", response.code());
                        result = false;
                    }
                    // A single callback call covers both branches, so each received response
                    // produces exactly one result.
                    callback.onResult(result);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    if (!call.isCanceled())
                    {
                        t.printStackTrace();
                        callback.onResult(false);
                    }
                }
            });
            return call;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            callback.onResult(false);
            return null;
        }
    }

    /**
     * The same status-only rule applies as in sendFeedback.
     */
    public static Call<Void> sendQualityControl(Context context, String brandId, String clientName, String clientPhone, String comment, final BooleanCallback callback)
    {
        try
        {
            QualityControlRequest qualityRequest = new QualityControlRequest(brandId, clientName, clientPhone, comment);

            // No order id is involved here; the request carries only the brand and the client's
            // name, phone and comment.
            Call<Void> call = getApi().qualityControl(qualityRequest);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    boolean result;
                    if (response.isSuccessful())
                    {
                        result = true;
                    }
                    else
                    {
                        Logger.info("isSuccessful: 0, code: %d", response.code());
                        result = false;
                    }
                    callback.onResult(result);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    if (!call.isCanceled())
                    {
                        t.printStackTrace();
                        callback.onResult(false);
                    }
                }
            });
            return call;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            callback.onResult(false);
            return null;
        }
    }

    /**
     * Receives the parsed body, or null when no body was obtained, plus the success flag. A
     * non-null body can arrive with false when its error field is non-zero.
     */
    public interface OrderLocationCallback
    {
        void onResult(OrderLocationResponse response, boolean result);
    }

    /**
     * Here response is non-null exactly when result is true, because every failure path passes
     * null.
     */
    public interface RegisterCallback
    {
        void onResult(RegisterResponse response, boolean result);
    }

    /**
     * As with RegisterCallback, response is non-null exactly when result is true.
     */
    public interface OrderCallback
    {
        void onResult(OrderResponse response, boolean result);
    }

    /**
     * Again, response is non-null exactly when result is true; a 2xx without a body arrives as
     * null and false.
     */
    public interface EventsCallback
    {
        void onResult(EventsResponse response, boolean result);
    }

    /**
     * Used by calls that hand no data back. For brands and offers, true also means the save step
     * finished without throwing.
     */
    public interface BooleanCallback
    {
        void onResult(boolean result);
    }

    public interface PaymentApi
    {
        @FormUrlEncoded
        @POST("/payment/rest/register.do")
        Call<RegisterResponse> register(@Field("orderNumber") String orderNumber, @Field("token") String token, @Field("amount") String amount, @Field("returnUrl") String returnUrl, @Field("failUrl") String failUrl, @Field("orderBundle") String orderBundle, @Field("taxSystem") String taxSystem);
    }

    /// retrofit api
    public interface SdApi
    {
        /**
         * SdApi paths have no leading slash, so they are appended to the base URL's path instead
         * of replacing it.
         */
        @GET("api/v1/brands.php")
        Call<BrandsResponse> getBrands();

        /**
         * Each map entry becomes one query parameter. Retrofit rejects null keys or values, which
         * loadEvents avoids by only putting non-null filters.
         */
        @GET("api/v1/events.php")
        Call<EventsResponse> getEvents(@QueryMap Map<String, String> q);

        @GET("api/v1/getOrderPosition.php")
        Call<OrderLocationResponse> getOrderPosition(@Query("order") String orderHash);

        /**
         * There is no fixed path; the caller supplies the URL, and an absolute one replaces the
         * base URL entirely.
         */
        @GET
        Call<OffersResponse> getOffers(@Url String url);

        @POST("api/v1/order_create.php")
        Call<OrderResponse> createOrder(@Body OrderRequest orderRequest);

        @POST("api/v1/order_feedback.php")
        Call<Void> sendFeedback(@Body OrderFeedbackRequest feedbackRequest);

        @POST("api/v1/quality.php")
        Call<Void> qualityControl(@Body QualityControlRequest qualityRequest);
    }
}
