package com.mimenia.procharts.manager;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.model.User;
import com.mimenia.procharts.model.Waypoint;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the account cloud: sign-in, accounts, profile, purchase records, and each account's
 * waypoint file. Every call is a JSON request on one Volley queue; answers are delivered on the
 * main thread. An error reaches errorCallback as a readable message, the server's own "message"
 * when it sends one.
 */
public class ApiManager {

    /**
     * Answer of the waypoint file calls (upload and delete).
     */
    public interface S3BucketUploadListner {
        void onUploadCompleted(String fileName);

        void onUploadFailed();
    }

    private static ApiManager mInstance;

    private Context mContext;
    private RequestQueue requestQueue;
    private String baseUrl;
    /** Token for the waypoint file calls, from getToken. */
    private String token;

    /**
     * Only the first context's application context is kept; later calls get the same instance.
     */
    public static synchronized ApiManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiManager();
            mInstance.mContext = context.getApplicationContext();
            mInstance.requestQueue = Volley.newRequestQueue(mInstance.mContext);
            mInstance.baseUrl = mInstance.mContext.getString(R.string.api_base_url);
        }
        return mInstance;
    }

    /**
     * Signs in. On success the email, password, profile (a User) and login flag are stored before
     * the listener is called, so the listener reads the fresh profile from DataManager.
     */
    public void signIn(final String email, final String password, final ApiListener listener) {
        JSONObject params = new JSONObject();
        put(params, "email", email);
        put(params, "password", password);
        sendObject(Request.Method.POST, "signin", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                User user;
                try {
                    user = new Gson().fromJson(response.getJSONObject("user").toString(), User.class);
                } catch (JSONException | RuntimeException e) {
                    listener.errorCallback("The server sent an unreadable profile.");
                    return;
                }
                DataManager dataManager = DataManager.getInstance(mContext);
                dataManager.put(DataManager.EMAIL, email);
                dataManager.put(DataManager.PASSWORD, password);
                dataManager.put(DataManager.MY_PROFILE, user);
                dataManager.put(DataManager.IS_LOGIN, true);
                listener.successCallback(response);
            }
        }, listener);
    }

    public void createAccount(String email, String password, final ApiListener listener) {
        JSONObject params = new JSONObject();
        put(params, "email", email);
        put(params, "password", password);
        sendString(Request.Method.POST, "accounts", params.toString(), stringListener(listener), listener);
    }

    public void forgotPassword(String email, final ApiListener listener) {
        JSONObject params = new JSONObject();
        put(params, "email", email);
        sendObject(Request.Method.POST, "password/forgot", params, objectListener(listener), listener);
    }

    /**
     * Fetches the token that the waypoint file calls send. Nobody waits on it: on failure the old
     * token is dropped and those calls report failure.
     */
    public void getToken(String email, String userId) {
        requestToken(email, userId, null);
    }

    private void requestToken(String email, String userId, final Runnable next) {
        token = null;
        JSONObject params = new JSONObject();
        put(params, "email", email);
        put(params, "userId", userId);
        sendObject(Request.Method.POST, "token", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                token = response.optString("token", null);
                if (next != null) {
                    next.run();
                }
            }
        }, onError(new Runnable() {
            @Override
            public void run() {
                if (next != null) {
                    next.run();
                }
            }
        }));
    }

    /**
     * Runs next once a token is held, asking for one first with the stored account when needed.
     * next checks token itself, which stays null when that request fails.
     */
    private void withToken(Runnable next) {
        if (token != null) {
            next.run();
            return;
        }
        User profile = DataManager.getInstance(mContext).getValue(DataManager.MY_PROFILE, new User());
        requestToken(DataManager.getInstance(mContext).getValue(DataManager.EMAIL, ""), Integer.toString(profile.id), next);
    }

    public void sendPurchaseInfo(int userId, String productId, String purchaseToken, final ApiListener listener) {
        JSONObject params = new JSONObject();
        put(params, "userId", userId);
        put(params, "productId", productId);
        put(params, "purchaseToken", purchaseToken);
        sendObject(Request.Method.POST, "purchases", params, objectListener(listener), listener);
    }

    public void updateDisplayName(String email, String password, String displayName, final ApiListener listener) {
        JSONObject params = new JSONObject();
        put(params, "email", email);
        put(params, "password", password);
        put(params, "displayName", displayName);
        sendString(Request.Method.POST, "profile/display-name", params.toString(), stringListener(listener), listener);
    }

    /**
     * On success the new password is stored, so later sign-ins with the stored password work.
     */
    public void changePassword(String oldPassword, final String newPassword, String email, final ApiListener listener) {
        JSONObject params = new JSONObject();
        put(params, "email", email);
        put(params, "oldPassword", oldPassword);
        put(params, "newPassword", newPassword);
        sendString(Request.Method.POST, "password/change", params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DataManager.getInstance(mContext).put(DataManager.PASSWORD, newPassword);
                listener.successCallback(response);
            }
        }, listener);
    }

    /**
     * Replaces the account's waypoint file in the cloud with these waypoints (a JSON array).
     */
    public void uploadWaypoint(Activity activity, List<Waypoint> waypoints, final S3BucketUploadListner listener) {
        final String body = new Gson().toJson(waypoints);
        withToken(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    listener.onUploadFailed();
                    return;
                }
                sendString(Request.Method.PUT, "waypoints", body, fileListener(listener), fileErrorListener(listener));
            }
        });
    }

    /**
     * Answers the account's waypoint file, a JSON array, through successCallback(String).
     */
    public void downloadWaypoint(Context context, final ApiListener listener) {
        withToken(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    listener.errorCallback("Could not reach your waypoint cloud. Sign in again and retry.");
                    return;
                }
                sendString(Request.Method.GET, "waypoints", null, stringListener(listener), listener);
            }
        });
    }

    /**
     * Removes the account's waypoint file from the cloud.
     */
    public void deleteWaypoints(Context context, final S3BucketUploadListner listener) {
        withToken(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    listener.onUploadFailed();
                    return;
                }
                sendString(Request.Method.DELETE, "waypoints", null, fileListener(listener), fileErrorListener(listener));
            }
        });
    }

    // Request helpers

    private void sendObject(int method, String path, JSONObject params, Response.Listener<JSONObject> onSuccess, final ApiListener listener) {
        JsonObjectRequest request = new JsonObjectRequest(method, baseUrl + path, params, onSuccess, errorListener(listener));
        enqueue(request);
    }

    /**
     * A request with an optional JSON body whose answer is taken as text. The waypoint token, when
     * held, goes in the Authorization header.
     */
    private void sendString(int method, String path, final String body, Response.Listener<String> onSuccess, final ApiListener listener) {
        final String authorization = token == null ? null : "Bearer " + token;
        StringRequest request = new StringRequest(method, baseUrl + path, onSuccess, errorListener(listener)) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (authorization != null) {
                    headers.put("Authorization", authorization);
                }
                return headers;
            }
        };
        enqueue(request);
    }

    /**
     * Account calls change state on the server, so none is sent twice; answers are never cached.
     */
    private void enqueue(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> objectListener(final ApiListener listener) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.successCallback(response);
            }
        };
    }

    private Response.Listener<String> stringListener(final ApiListener listener) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.successCallback(response);
            }
        };
    }

    private Response.Listener<String> fileListener(final S3BucketUploadListner listener) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    listener.onUploadCompleted(new JSONObject(response).getString("fileName"));
                } catch (JSONException e) {
                    listener.onUploadFailed();
                }
            }
        };
    }

    private ApiListener fileErrorListener(final S3BucketUploadListner listener) {
        return onError(new Runnable() {
            @Override
            public void run() {
                listener.onUploadFailed();
            }
        });
    }

    /** A listener for a call whose answer is handled elsewhere: only a failure runs onFailure. */
    private static ApiListener onError(final Runnable onFailure) {
        return new ApiListener() {
            @Override
            public void successCallback(JSONObject responseObject) {
            }

            @Override
            public void successCallback(String responseString) {
            }

            @Override
            public void errorCallback(String error) {
                onFailure.run();
            }
        };
    }

    private Response.ErrorListener errorListener(final ApiListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.errorCallback(errorMessage(error));
            }
        };
    }

    /**
     * The server's "message" when its answer carries one, else a description of the failure.
     */
    private static String errorMessage(VolleyError error) {
        if (error instanceof ParseError) {
            return "The server sent an answer that could not be read.";
        }
        if (error.networkResponse != null) {
            if (error.networkResponse.data != null) {
                try {
                    String message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).optString("message");
                    if (!message.isEmpty()) {
                        return message;
                    }
                } catch (JSONException ignored) {
                    // not a JSON answer: fall through to the status code
                }
            }
            return "The server answered with error " + error.networkResponse.statusCode + ".";
        }
        return "Could not reach the server. Check your connection and try again.";
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
