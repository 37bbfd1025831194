package com.mimenia.procharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's profile, stored by DataManager as JSON under MY_PROFILE. A new User has
 * an empty email and no subscriptions.
 */
public class User {

    public int id;

    public String email = "";

    public String displayName;

    public List<Subscription> subscriptions = new ArrayList<>();
}
