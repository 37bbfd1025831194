package com.mimenia.procharts.model;

/**
 * One subscription of a User: its description (e.g. "PRO CHARTS") and the days remaining, as
 * text.
 */
public class Subscription {

    public String description;

    public String remaining;
}
