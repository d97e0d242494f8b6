/*
 * Answers the payment library's form posts from in-memory maps: handle decodes the url-encoded
 * body, dropping pairs without '=', then under the server's lock answer picks the reply by the
 * name after /APICall/ and the call is logged for exchanges(). CreateUser makes accounts, getToken
 * gives a token that some later calls look the user up by, and EasyPaisaService files an order
 * that EasyPaisaCheckTransection and saveTransection read back. A purchase is recorded only when
 * paymentStatus says PAID, so only a subclass overriding it records any; an unknown name answers
 * an empty object with status 404.
 */
package standin.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the store server that the payment library posts its forms to
 * (R.string.app_url + "APICall/NAME"), on 127.0.0.1. Users, tokens, products and transactions are
 * kept in memory. Nobody pays a stand-in: purchases answer unpaid and the payment network
 * (paymentStatus) reports every Easy Paisa order PENDING, EXPIRED once its token expires.
 */
public class StoreServer {
    private static final long TOKEN_LIFETIME_MILLIS = 3L * 24 * 60 * 60 * 1000;

    private static class User {
        final long id;
        final String email;
        final String contact;
        String password;
        final Set<String> purchases = new HashSet<>();

        User(long id, String email, String contact, String password) {
            this.id = id;
            this.email = email;
            this.contact = contact;
            this.password = password;
        }
    }

    private static class Product {
        final String identifier, id, name, price;

        Product(String identifier, String id, String name, String price) {
            this.identifier = identifier;
            this.id = id;
            this.name = name;
            this.price = price;
        }
    }

    private static class Transaction {
        final String orderId;
        final String amount;
        final Date expiry;

        Transaction(String orderId, String amount, Date expiry) {
            this.orderId = orderId;
            this.amount = amount;
            this.expiry = expiry;
        }
    }

    private final HttpServer server;
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, Product> products = new HashMap<>();
    private final Map<String, Transaction> transactions = new HashMap<>();
    private final List<String> exchanges = new ArrayList<>();
    private final Random random = new Random();

    public StoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/APICall/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addProduct(String identifier, String id, String name, String price) {
        products.put(identifier, new Product(identifier, id, name, price));
    }

    /** What the payment network reports for an order. */
    protected String paymentStatus(String orderId) {
        return "PENDING";
    }

    /** Each call so far, as "NAME {form} -> answer". */
    public synchronized List<String> exchanges() {
        return new ArrayList<>(exchanges);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/APICall/".length());
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        String answer;
        synchronized (this) {
            try {
                answer = answer(name, form).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchanges.add(name + " " + form + " -> " + answer);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.equals("{}") ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String name, Map<String, String> form) throws JSONException, IOException {
        User user = usersByToken.get(form.get("token"));
        switch (name) {
            case "getToken": {
                User known = usersByEmail.get(form.get("username"));
                if (known == null || !known.password.equals(form.get("password"))) {
                    return status("Failure", "Invalid username or password.");
                }
                String token = UUID.randomUUID().toString();
                usersByToken.put(token, known);
                return status("Success", token).put("user_id", String.valueOf(known.id));
            }
            case "CheckUserName":
                return checkFree(form.get("name"), form.get("contact"), "Available.");
            case "CreateUser": {
                String email = form.get("email");
                JSONObject check = checkFree(email, form.get("contact"), "User created.");
                if (check.getString("status").equals("Success")) {
                    usersByEmail.put(email, new User(usersByEmail.size() + 1, email, normalContact(form.get("contact")), form.get("password")));
                }
                return check;
            }
            case "UpdateUserPassword": {
                User known = usersByEmail.get(URLDecoder.decode(form.get("email"), "UTF-8"));
                if (known == null) {
                    return status("Failure", "User not found.");
                }
                known.password = form.get("password");
                return status("Success", "Password updated.");
            }
            case "CheckUserPurchases":
                if (user == null) {
                    return status("Failure", "Invalid token.");
                }
                return status("Success", user.purchases.contains(form.get("identifier")) ? "Purchased." : "Not Purchased.");
            case "getProductDetailsWithIdentifier": {
                Product product = products.get(form.get("pidf"));
                if (user == null || product == null) {
                    return status("Failure", user == null ? "Invalid token." : "Unknown product.");
                }
                return new JSONObject().put("id", product.id).put("product_name", product.name).put("product_price", product.price)
                        .put("product_image", "images/" + product.id + ".png").put("product_description", product.name);
            }
            case "EasyPaisaService": {
                String account = form.get("mobileAccountNo");
                boolean mobile = "MA".equals(form.get("PaymentType"));
                if (user == null || (mobile && !account.matches("[0-9]{11,14}"))) {
                    return new JSONObject().put("responseCode", "0001");
                }
                Date now = new Date();
                Transaction transaction = new Transaction(form.get("orderId"), form.get("PaymentAmount"), new Date(now.getTime() + TOKEN_LIFETIME_MILLIS));
                transactions.put(transaction.orderId, transaction);
                JSONObject answer = new JSONObject().put("responseCode", "0000").put("orderId", transaction.orderId)
                        .put("transactionDateTime", isoDate(now));
                if (mobile) {
                    return answer;
                }
                return answer.put("paymentToken", String.valueOf(10000000 + random.nextInt(90000000))).put("storeId", "1")
                        .put("paymentTokenExiryDateTime", isoDate(transaction.expiry))
                        .put("paymentTokenExiryDateTimeEditted", new SimpleDateFormat("EEEE dd MMM yyyy hh:mm a").format(transaction.expiry));
            }
            case "EasyPaisaCheckTransection": {
                Transaction transaction = transactions.get(form.get("OrderID"));
                if (transaction == null) {
                    return new JSONObject().put("responseCode", "0003");
                }
                String status = paymentStatus(transaction.orderId);
                if (status.equals("PENDING") && new Date().after(transaction.expiry)) {
                    status = "EXPIRED";
                }
                return new JSONObject().put("responseCode", "0000").put("orderId", transaction.orderId)
                        .put("transactionStatus", status).put("transactionAmount", transaction.amount)
                        .put("paymentTokenExiryDateTime", isoDate(transaction.expiry));
            }
            case "saveTransection": {
                Transaction transaction = transactions.get(form.get("OID"));
                for (Product product : products.values()) {
                    if (user != null && transaction != null && paymentStatus(transaction.orderId).equals("PAID") && product.id.equals(form.get("PurchaseID"))) {
                        user.purchases.add(product.identifier);
                        return status("Success", "Transaction saved.");
                    }
                }
                return status("Failure", "No paid transaction.");
            }
            default:
                return new JSONObject();
        }
    }

    private JSONObject checkFree(String email, String contact, String success) throws JSONException {
        if (usersByEmail.containsKey(email)) {
            return status("Failure", "Email Already exists.");
        }
        for (User known : usersByEmail.values()) {
            if (known.contact.equals(normalContact(contact))) {
                return status("Failure", "Contact Already exists.");
            }
        }
        return status("Success", success);
    }

    /** A contact without its leading zeros; an account made with none has the empty contact. */
    private static String normalContact(String contact) {
        return contact == null ? "" : contact.replaceFirst("^0+", "");
    }

    private static JSONObject status(String status, String details) throws JSONException {
        return new JSONObject().put("status", status).put("details", details);
    }

    private static String isoDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date);
    }
}
