package com.mimenia.procharts.model;

/**
 * A point of interest: a row of the local poi table (isLocal) or a station from the spot service.
 * detail is the address of its detail page.
 */
public class Spot {

    public String spotId;

    public String name;

    public double latitude;

    public double longitude;

    public String line5;

    public String line6;

    public int type;

    public int marker;

    public String detail;

    public boolean isLocal;
}
