// Stands in for the shop's API server and the bank's payment gateway for the app's tests and start:
// a small HTTP server on 127.0.0.1 serving the data files in shopserver/data and keeping what is sent.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Shop API (paths of ServerApi.SdApi under baseUrl()) and payment gateway (ServerApi.PaymentApi,
 * /payment/rest/register.do and its form page) in one server. Requests are handled one at a time.
 */
public class ShopServer
{
    private static final String DATA = "/shopserver/data/";

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> positions = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> qualityMessages = new ArrayList<>();
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private int nextOrderId = 10001;
    private boolean down;

    private ShopServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        for (JsonElement e : data("events.json").getAsJsonArray())
            events.add(e.getAsJsonObject());
        // newest first
        events.sort((a, b) -> eventDate(b).compareTo(eventDate(a)));
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ShopServer start() throws IOException
    {
        ShopServer s = new ShopServer();
        s.server.start();
        return s;
    }

    /** "http://127.0.0.1:PORT/", the base of both the shop API and the payment gateway. */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    /** As the courier's device would: the order's status (4 on the way, 5 delivered), position, bearing and phone. */
    public synchronized void setOrderStatus(String orderId, int status, double lat, double lng, int bearing, String telephone)
    {
        JsonObject p = new JsonObject();
        p.addProperty("status", status);
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        p.addProperty("bearing", bearing);
        p.addProperty("telephone", telephone);
        positions.put(orderId, p);
    }

    /** Takes the server out of service (every call answers 503) or puts it back. */
    public synchronized void setDown(boolean down)
    {
        this.down = down;
    }

    /** Marks the order number paid at the gateway: its form then sends the browser to the return URL. */
    public synchronized void markPaid(String orderNumber)
    {
        paidOrders.add(orderNumber);
    }

    /** Orders as sent, by the orderId answered, in arrival order. */
    public synchronized Map<String, JsonObject> orders()
    {
        return new LinkedHashMap<>(orders);
    }

    public synchronized List<JsonObject> feedback()
    {
        return new ArrayList<>(feedback);
    }

    public synchronized List<JsonObject> qualityMessages()
    {
        return new ArrayList<>(qualityMessages);
    }

    /** Registered payments: the form fields as sent plus mdOrder. */
    public synchronized List<JsonObject> payments()
    {
        return new ArrayList<>(payments.values());
    }

    private synchronized void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String route = ex.getRequestMethod() + " " + path;

            if (down)
                json(ex, 503, new JsonObject());
            else if (route.equals("GET /api/v1/brands.php"))
                json(ex, 200, data("brands.json"));
            else if (route.startsWith("GET /catalog/") && path.matches("/catalog/[A-Za-z0-9_]+\\.json")
                    && ShopServer.class.getResource(DATA + path.substring(1)) != null)
                json(ex, 200, data(path.substring(1)));
            else if (route.equals("GET /api/v1/events.php"))
                json(ex, 200, events(q));
            else if (route.equals("GET /api/v1/getOrderPosition.php"))
                json(ex, 200, orderPosition(q.get("order")));
            else if (route.equals("POST /api/v1/order_create.php"))
            {
                String orderId = String.valueOf(nextOrderId++);
                orders.put(orderId, JsonParser.parseString(body).getAsJsonObject());
                setOrderStatus(orderId, 1, 0, 0, 0, null);
                JsonObject r = new JsonObject();
                r.addProperty("orderId", orderId);
                json(ex, 200, r);
            }
            else if (route.equals("POST /api/v1/order_feedback.php"))
            {
                feedback.add(JsonParser.parseString(body).getAsJsonObject());
                json(ex, 200, new JsonObject());
            }
            else if (route.equals("POST /api/v1/quality.php"))
            {
                qualityMessages.add(JsonParser.parseString(body).getAsJsonObject());
                json(ex, 200, new JsonObject());
            }
            else if (route.equals("POST /payment/rest/register.do"))
                json(ex, 200, register(params(body)));
            else if (route.equals("GET /payment/form") && payments.containsKey(q.get("mdOrder")))
            {
                JsonObject p = payments.get(q.get("mdOrder"));
                boolean paid = paidOrders.contains(p.get("orderNumber").getAsString());
                ex.getResponseHeaders().set("Location", p.get(paid ? "returnUrl" : "failUrl").getAsString());
                ex.sendResponseHeaders(302, -1);
            }
            else
                json(ex, 404, new JsonObject());
        }
        catch (ParseException | JsonParseException | IllegalStateException | NullPointerException | NumberFormatException e)
        {
            // a request missing or garbling what its call needs
            json(ex, 400, new JsonObject());
        }
        finally
        {
            ex.close();
        }
    }

    /** Newest first, by brand, older than dateFrom (ddMMyyyyHHmm) and by eventId, five to a page. */
    private JsonObject events(Map<String, String> q) throws ParseException
    {
        Date from = q.containsKey("dateFrom") ? new SimpleDateFormat("ddMMyyyyHHmm").parse(q.get("dateFrom")) : null;
        JsonArray page = new JsonArray();
        for (JsonObject e : events)
        {
            if (page.size() == 5)
                break;
            if (q.containsKey("brand") && !q.get("brand").equals(e.get("brandId").getAsString()))
                continue;
            if (q.containsKey("eventId") && !q.get("eventId").equals(e.get("eventId").getAsString()))
                continue;
            if (from != null && !eventDate(e).before(from))
                continue;
            page.add(e);
        }
        JsonObject r = new JsonObject();
        r.add("events", page);
        return r;
    }

    /** The order whose signature is the given one; error 1 when there is none. */
    private JsonObject orderPosition(String signature)
    {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonObject> p : positions.entrySet())
        {
            if (md5Signature(p.getKey()).equals(signature))
            {
                r.addProperty("error", 0);
                r.add("result", p.getValue());
                return r;
            }
        }
        r.addProperty("error", 1);
        return r;
    }

    private JsonObject register(Map<String, String> form)
    {
        // a form without orderNumber is answered 400
        String orderNumber = Objects.requireNonNull(form.get("orderNumber"));
        JsonObject r = new JsonObject();
        for (JsonObject p : payments.values())
        {
            if (orderNumber.equals(p.get("orderNumber").getAsString()))
            {
                r.addProperty("errorCode", "1");
                r.addProperty("errorMessage", "Заказ с таким номером уже обработан");
                return r;
            }
        }
        String mdOrder = UUID.randomUUID().toString();
        JsonObject p = new JsonObject();
        for (Map.Entry<String, String> f : form.entrySet())
            p.addProperty(f.getKey(), f.getValue());
        p.addProperty("mdOrder", mdOrder);
        payments.put(mdOrder, p);
        r.addProperty("orderId", mdOrder);
        r.addProperty("formUrl", baseUrl() + "payment/form?mdOrder=" + mdOrder);
        return r;
    }

    /** As the app's DateUtils.md5Signature computes it. */
    private static String md5Signature(String orderId)
    {
        try
        {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(String.format("SALT_PLACEHOLDER%s", orderId).getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : m.digest())
                sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            return "";
        }
    }

    private static Date eventDate(JsonObject e)
    {
        try
        {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(e.get("date").getAsString());
        }
        catch (ParseException x)
        {
            throw new IllegalStateException(x);
        }
    }

    /** A data file (comments allowed), with ${base} replaced by baseUrl(). */
    private JsonElement data(String name) throws IOException
    {
        try (InputStream in = ShopServer.class.getResourceAsStream(DATA + name))
        {
            String text = new String(readAll(in), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("${base}", baseUrl()));
        }
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException
    {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String s)
    {
        Map<String, String> r = new LinkedHashMap<>();
        if (s == null || s.isEmpty())
            return r;
        for (String pair : s.split("&"))
        {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            r.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
