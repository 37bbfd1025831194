/*
 * Stands in for the account cloud server that ApiManager talks to (host account-cloud.example,
 * paths under /api/): accounts, sign-in, profile changes, waypoint file tokens, purchase records
 * and each account's uploaded waypoint file. It starts empty and keeps only the accounts that
 * create account made, in memory. It is the licence side too and always refuses: every profile
 * it returns has no subscription, and purchase records are kept but grant none.
 */
package com.mimenia.procharts.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountCloud implements HttpHandler {

    private static final String PREFIX = "/api/";
    /**
     * The app lets this address past its subscription check; the licence side refuses, so this
     * stand-in never creates it.
     */
    private static final String RESERVED_EMAIL = "exempt.user@example.com";

    private static final class Account {
        int id;
        String email;
        String password;
        String displayName = "";
        /** The uploaded waypoint file (a JSON array as text), null when there is none. */
        String waypointFile;
        final List<JsonObject> purchases = new ArrayList<>();
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private int nextId = 1;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, body, exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            reply = error(400, "The request could not be read.");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, String body, String authorization) {
        if (!path.startsWith(PREFIX)) {
            return error(404, "Not found.");
        }
        String call = path.substring(PREFIX.length());
        if (call.equals("waypoints")) {
            return waypoints(method, body, authorization);
        }
        if (!method.equals("POST")) {
            return error(405, "Method not allowed.");
        }
        JsonObject params = new Gson().fromJson(body, JsonObject.class);
        if (params == null) {
            params = new JsonObject();
        }
        switch (call) {
            case "signin":
                return signIn(params);
            case "accounts":
                return createAccount(params);
            case "password/forgot":
                return forgotPassword(params);
            case "password/change":
                return changePassword(params);
            case "profile/display-name":
                return updateDisplayName(params);
            case "token":
                return token(params);
            case "purchases":
                return purchase(params);
            default:
                return error(404, "Not found.");
        }
    }

    private Reply createAccount(JsonObject params) {
        String email = text(params, "email");
        String password = text(params, "password");
        if (email.isEmpty() || password.isEmpty()) {
            return error(400, "Email and password are required.");
        }
        if (!email.contains("@")) {
            return error(400, "Please enter a valid email address.");
        }
        if (accountsByEmail.containsKey(email) || email.equalsIgnoreCase(RESERVED_EMAIL)) {
            return error(409, "An account with this email already exists.");
        }
        Account account = new Account();
        account.id = nextId++;
        account.email = email;
        account.password = password;
        accountsByEmail.put(email, account);
        return message(201, "Your account has been created.");
    }

    private Reply signIn(JsonObject params) {
        Account account = authenticate(params, "password");
        if (account == null) {
            return error(401, "Incorrect email or password.");
        }
        JsonObject answer = new JsonObject();
        answer.add("user", profile(account));
        return new Reply(200, answer.toString());
    }

    private Reply forgotPassword(JsonObject params) {
        String email = text(params, "email");
        if (!accountsByEmail.containsKey(email)) {
            return error(404, "No account is registered with this email.");
        }
        return message(200, "Password instructions have been sent to " + email + ".");
    }

    private Reply changePassword(JsonObject params) {
        Account account = authenticate(params, "oldPassword");
        if (account == null) {
            return error(401, "The current password is incorrect.");
        }
        String newPassword = text(params, "newPassword");
        if (newPassword.isEmpty()) {
            return error(400, "The new password cannot be empty.");
        }
        account.password = newPassword;
        return message(200, "Your password has been changed.");
    }

    private Reply updateDisplayName(JsonObject params) {
        Account account = authenticate(params, "password");
        if (account == null) {
            return error(401, "Incorrect email or password.");
        }
        account.displayName = text(params, "displayName");
        return message(200, "Your display name has been updated.");
    }

    /**
     * A token for the waypoint file calls, given to a known account's email and id.
     */
    private Reply token(JsonObject params) {
        Account account = accountsByEmail.get(text(params, "email"));
        if (account == null || !Integer.toString(account.id).equals(text(params, "userId"))) {
            return error(401, "Unknown account.");
        }
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return new Reply(200, answer.toString());
    }

    /**
     * The purchase is recorded, but it is never verified, so it grants no subscription time.
     */
    private Reply purchase(JsonObject params) {
        Account account = null;
        for (Account candidate : accountsByEmail.values()) {
            if (Integer.toString(candidate.id).equals(text(params, "userId"))) {
                account = candidate;
            }
        }
        if (account == null) {
            return error(404, "Unknown account.");
        }
        account.purchases.add(params);
        return message(200, "Purchase received. It could not be verified, so no subscription time was added.");
    }

    private Reply waypoints(String method, String body, String authorization) {
        Account account = null;
        if (authorization != null && authorization.startsWith("Bearer ")) {
            account = accountsByToken.get(authorization.substring("Bearer ".length()));
        }
        if (account == null) {
            return error(401, "Your session has expired. Sign in again.");
        }
        JsonObject file = new JsonObject();
        file.addProperty("fileName", "waypoints-" + account.id + ".json");
        switch (method) {
            case "PUT":
                JsonArray waypoints = new Gson().fromJson(body, JsonArray.class);
                if (waypoints == null) {
                    return error(400, "The waypoint file is empty.");
                }
                account.waypointFile = waypoints.toString();
                return new Reply(200, file.toString());
            case "GET":
                if (account.waypointFile == null) {
                    return error(404, "No waypoints have been uploaded for this account.");
                }
                return new Reply(200, account.waypointFile);
            case "DELETE":
                account.waypointFile = null;
                return new Reply(200, file.toString());
            default:
                return error(405, "Method not allowed.");
        }
    }

    private Account authenticate(JsonObject params, String passwordKey) {
        Account account = accountsByEmail.get(text(params, "email"));
        if (account == null || !account.password.equals(text(params, passwordKey))) {
            return null;
        }
        return account;
    }

    /**
     * The profile as the app reads it. It never holds a subscription, so no time is ever left.
     */
    private static JsonObject profile(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("email", account.email);
        user.addProperty("displayName", account.displayName);
        user.add("subscriptions", new JsonArray());
        return user;
    }

    private static String text(JsonObject params, String key) {
        JsonElement value = params.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Reply message(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return new Reply(status, answer.toString());
    }

    private static Reply error(int status, String message) {
        return message(status, message);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }
}
