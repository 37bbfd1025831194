package com.mimenia.procharts.manager;

import org.json.JSONObject;

/**
 * Answer of one account cloud call made through ApiManager. Each call answers through one of the
 * two success methods, as its caller expects, or through errorCallback with a readable message.
 */
public interface ApiListener {

    void successCallback(JSONObject responseObject);

    void successCallback(String responseString);

    void errorCallback(String error);
}
