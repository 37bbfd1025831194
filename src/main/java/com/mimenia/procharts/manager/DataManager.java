/*
 * Holds app settings and saved data in one private SharedPreferences file, and defines the keys
 * and option tables that give stored indices their meaning. The first getInstance call fixes the
 * context and opens the file. Each typed put writes one value and commits it at once. Each
 * matching getValue returns the caller's default when the file is missing, the key is absent, or
 * reading fails. A User is stored as a Gson JSON string under its key. The static arrays pair with
 * the *_DEFAULT indices, so a stored integer such as an overlay choice or an icon choice is a
 * position in one of these tables.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.model.User;

public class DataManager {

    public static final String RECORDING_TRACK_KEY = "RECORDING_TRACK_PERSISTENT";
    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String MY_PROFILE = "MY_PROFILE";
    public static final String USER_ID = "USER_ID";
    public static final String EMAIL = "EMAIL";
    public static final String PASSWORD = "PASSWORD";
    public static final String BASE_MAP_KEY = "BASEMAP";
    public static final String CHART_OVERLAY_KEY = "CHART_OVERLAY";
    public static final String MAP_CENTER_LATITUDE_KEY = "MAP_CENTER_LATITUDE";
    public static final String MAP_CENTER_LONGITUDE_KEY = "MAP_CENTER_LONGITUDE";
    public static final String MAP_ZOOM_LEVEL_KEY = "MAP_ZOOM_LEVEL";
    public static final String SHOW_HEADING_KEY = "SHOW_HEADING_LINE";
    public static final String TRACK_FREQUENCY_KEY ="TRACK_FREQUENCY";
    public static final String COORDINATE_FORMAT_KEY = "COORDINATE_FORMAT";
    public static final String HEADING_ORIENTATION_KEY = "HEADING_ORIENTATION";
    public static final String NAVIGATION_KEY = "NAVIGATION";
    public static final String NAVIGATION_LATITUDE_KEY = "NAVIGATION_LATITUDE";
    public static final String NAVIGATION_LONGITUDE_KEY = "NAVIGATION_LONGITUDE";
    public static final String TRACK_ACTIVE = "TRACK_ACTIVE";
    public static final String DISPLAY_DOWNLOADED_KEY = "DISPLAY_DOWNLOADED";
    public static final String WAYPOINT_ICON_KEY = "WAYPOINT_ICON_KEY";
    public static final String SPEED_KEY = "SPEED";
    public static final String DISTANCE_KEY = "DISTANCE";
    public static final String REMEMBER_EMAIL = "REMEMBER_EMAIL";
    public static final String REMEMBER_PASSWORD = "REMEMBER_PASSWORD";
    public static final String REMEMBER = "REMEMBER";
    public static final String BOAT_ICON_KEY = "BOAT_ICON";
    public static final String TRACK_LINE_KEY = "TRACK_LINE_COLOR";
    public static final String MAP_CACHE_MIN_LATITUDE_KEY = "MAP_CACHE_MIN_LATITUDE_KEY";
    public static final String MAP_CACHE_MAX_LATITUDE_KEY = "MAP_CACHE_MAX_LATITUDE_KEY";
    public static final String MAP_CACHE_MAX_LONGITUDE_KEY = "MAP_CACHE_MAX_LONGITUDE_KEY";
    public static final String MAP_CACHE_MIN_LONGITUDE_KEY = "MAP_CACHE_MIN_LONGITUDE_KEY";
    public static final String MAP_CACHE_MAX_ZOOM_KEY = "MAP_CACHE_MAX_ZOOM_KEY";
    public static final String MAP_CACHE_MIN_ZOOM_KEY = "MAP_CACHE_MIN_ZOOM_KEY";
    public static final String TIDES_KEY = "TIDES";
    public static final String CURRENTS_KEY = "CURRENTS";
    public static final String OBSTRUCTION_KEY = "OBSTRCUTIONS";
    public static final String ATN_KEY = "AIDS_TO_NAVIGATION";
    public static final String CORNER_TOP_LEFT_KEY = "CORNER_TOP_LEFT_KEY";
    /**
     * The key strings are what actually get stored, so changing any string here orphans values
     * already saved under the old one.
     */
    public static final String CORNER_TOP_RIGHT_KEY = "CORNER_TOP_LIGHT_KEY";
    public static final String CORNER_BOTTOM_LEFT_KEY = "CORNER_BOTTOM_LEFT_KEY ";
    public static final String CORNER_BOTTOM_RIGHT_KEY = "CORNER_BOTTOM_RIGHT_KEY";

    /**
     * Name of the preferences file; every key above lives in this one file.
     */
    private static final String FILE_NAME = "Procharts.pref";
    private static DataManager mInstance;
    public SharedPreferences preferences;
    private Context mContext;
    private User myProfile;
    /**
     * Set when the instance is built: index 18 of BLUE_WAYPOINT_ICONS, which is
     * R.mipmap.waypoint_icon11. The static arrays are already initialized by then, because class
     * initialization finishes before any instance exists.
     */
    public int waypointIcon = getWaypointIcons()[getDefaultWaypointIcon()];

    /**
     * Only the first caller's context is kept. Later calls ignore their argument and get the same
     * object and preferences.
     */
    public static synchronized DataManager getInstance(Context context) {
        if(null == mInstance){
            mInstance = new DataManager();
            mInstance.mContext = context;
            mInstance.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    /**
     * commit writes synchronously on the calling thread. Its boolean result is ignored, so a
     * failed write goes unnoticed here.
     */
    public void put(String key, int value)
    {
        SharedPreferences prefs = preferences;
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public void put(String key, String value)
    {
        SharedPreferences prefs = preferences;
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type. The catch turns
     * that, like any other failure, into the default.
     */
    public String getValue(String key, String dfault)
    {
        try
        {
            if (preferences != null)
                return preferences.getString(key, dfault);
            else
                return dfault;
        }
        catch (Exception e)
        {
            return dfault;
        }
    }

    /**
     * An int read of a key saved with put(String, float) or put(String, boolean) fails the type
     * check and returns dfault instead of converting.
     */
    public int getValue(String key, int dfault)
    {
        try
        {
            if (preferences != null)
                return preferences.getInt(key, dfault);
            else
                return dfault;
        }
        catch (Exception e)
        {
            return dfault;
        }
    }

    public void put(String key, boolean value) {
        SharedPreferences prefs = preferences;
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }

    public void put(String key, float value) {
        SharedPreferences prefs = preferences;
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putFloat(key, value);
            edit.commit();
        }
    }

    /**
     * Floats are kept as their own type, so a value written with put(String, int) is not readable
     * here and yields dfault.
     */
    public float getValue(String key, float dfault) {
        try {
            if (preferences != null) {
                return preferences.getFloat(key, dfault);
            } else {
                return dfault;
            }

        } catch (Exception e) {
            return dfault;
        }
    }

    /**
     * The whole User is serialized to a JSON string by Gson and stored as a plain string under
     * key.
     */
    public void put(String key, User value) {
        SharedPreferences prefs = preferences;
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            Gson gson = new Gson();
            edit.putString(key, gson.toJson(value));
            edit.commit();
        }
    }

    /**
     * Reading with an empty-string default means both an absent key and an empty stored string
     * give dfault. JSON that Gson cannot parse throws, and the catch also returns dfault.
     */
    public User getValue(String key, User dfault) {
        try {
            if (preferences != null) {
                String prefValue = preferences.getString(key, "");
                if (!prefValue.isEmpty()) {
                    Gson gson = new Gson();
                    return gson.fromJson(prefValue, User.class);
                } else {
                    return dfault;
                }
            } else {
                return dfault;
            }

        } catch (Exception e) {
            return dfault;
        }
    }

    public boolean getValue(String key, boolean dfault) {
        try {
            if (preferences != null) {
                return preferences.getBoolean(key, dfault);
            } else {
                return dfault;
            }

        } catch (Exception e) {
            return dfault;
        }
    }

    /**
     * A stored base map choice is a position here; BASE_MAP_DEFAULT 0 selects "Satellite".
     */
    public static final String[] BASE_MAP_ARRAY = {
            "Satellite",
            "Hybrid",
            "Road"
    };
    public static final int BASE_MAP_DEFAULT = 0;

    /**
     * Positions here differ from CHART_OVERLAY_ARRAY_GREEN. For example, "USGS Topo" is index 8
     * here but 1 there, so a stored index has meaning only against the array it was chosen from.
     */
    public static final String[] CHART_OVERLAY_ARRAY = {
            "None",
            "NOAA (RNC)",
            "NOAA (ENC)",
            "Global",
            "Army Corps of Engineers",
            "Minneapolis Area",
            "OpenStreetMap",
            "Terrain",
            "USGS Topo",
            "Brazil"
    };
    /**
     * A shorter four-entry option list. Index 0 is still "None", so CHART_OVERLAY_DEFAULT works
     * with either array.
     */
    public static final String[] CHART_OVERLAY_ARRAY_GREEN = {
            "None",
            "USGS Topo",
            "OpenStreetMap",
            "Terrain",
    };

    public static final int CHART_OVERLAY_DEFAULT = 0;

    public static final boolean DISPLAY_DOWNLOADED_DEFAULT = false;
    public static final boolean SHOW_HEADING_DEFAULT = false;

    /**
     * An index into TRACK_FREQUENCY_ARRAY, not a number of seconds: 4 selects 30 seconds.
     */
    public static final int TRACK_FREQUENCY_DEFAULT = 4;
    /**
     * Interval values in seconds, as the labels built by getTrackFrequency show.
     */
    public static final int[] TRACK_FREQUENCY_ARRAY = {
            1,
            3,
            5,
            15,
            30,
            60,
    };

    /**
     * Builds a label for one position: index 0 gives "1 Second", index 4 gives "30 Seconds". An
     * index outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    public String getTrackFrequency(int index) {
        if (TRACK_FREQUENCY_ARRAY[index] == 1) {
            return "1 Second";
        } else {
            return Integer.toString(TRACK_FREQUENCY_ARRAY[index]) + " Seconds";
        }
    }

    /**
     * Returns a new array of labels matching TRACK_FREQUENCY_ARRAY position by position, so a
     * picker index can be stored and mapped back.
     */
    public String[] getTrackFrequencyArray() {
        String[] tempArray = new String[TRACK_FREQUENCY_ARRAY.length];
        for (int i = 0; i < TRACK_FREQUENCY_ARRAY.length; i++) {
            tempArray[i] = getTrackFrequency(i);
        }
        return tempArray;
    }

    public static final String[] TRACK_LINE_ARRAY = {
        "Black",
        "Blue",
        "Brown",
        "Cyan",
        "Green",
        "Grey",
        "Magenta",
        "Orange",
        "Purple",
        "Red",
        "White",
        "Yello"
    };
    /**
     * Index 0 selects "Black" in TRACK_LINE_ARRAY.
     */
    public static final int TRACK_LINE_DEFAULT = 0;

    public static final String[] SPEED_ARRAY = {
            "MPH",
            "KPH",
            "Knots",
    };


    public static final String[] DISTANCE_ARRAY = {
            "Statute Miles",
            "Kilometers",
            "Nautical Miles"
    };
    /**
     * Index 0 selects "Statute Miles".
     */
    public static final int DISTANCE_DEFAULT = 0;
    public static final String[] HEADING_ORIENTATION_ARRAY = {
            "True North",
            "Magnetic North",
            "GPS",
    };
    /**
     * Index 0 selects "True North".
     */
    public static final int HEADING_ORIENTATION_DEFAULT = 0;

    public static final String[] COORDINATE_FORMAT_ARRAY = {
            "Decimal",
            "Degrees Minutes",
            "Degrees Minutes Seconds"
    };
    /**
     * Index 0 selects "Decimal".
     */
    public static final int COORDINATE_FORMAT_DEFAULT = 0;

    /**
     * Menu labels, not a stored setting: no *_DEFAULT index refers to this array.
     */
    public static final String[] MAIN_MAP_OPTIONS_ARRAY = {
            "Speed",
            "Coordinates",
            "Bearing to Destination",
            "Distance to Destination",
            "Time to Destination",
            "ETA Destination",
            "Heading",
            "Cancel"
    };

    /**
     * Index into SPEED_ARRAY; 0 selects "MPH".
     */
    public static final int SPEED_DEFAULT = 0;

    public static final int BOAT_ICON_DEFAULT = 0;
    public static final int BOAT_ICON_HEADING_DEFAULT = 0;
    /**
     * Index into BLUE_WAYPOINT_ICONS (23 entries), so 18 is in range and maps to waypoint_icon11.
     */
    public static final int WAYPOINT_BLUE_ICON_DEFAULT = 18;
    /**
     * Index into GREEN_WAYPOINT_ICONS (41 entries); 40 is its last position, waypoint_icon41.
     */
    public static final int WAYPOINT_GREEN_ICON_DEFAULT = 40;

    /**
     * Nine entries, the same count as BOAT_ICON_HEADING_ARRAY, so one stored boat index can pick
     * from both arrays.
     */
    public static final int[] BOAT_ICON_ARRAY = {
            R.drawable.icon_boat1,
            R.drawable.icon_boat2,
            R.drawable.icon_boat3,
            R.drawable.icon_boat4,
            R.drawable.icon_boat5,
            R.drawable.icon_boat6,
            R.drawable.icon_boat7,
            R.drawable.icon_boat8,
            R.drawable.icon_boat9
    };

    public static final int[] BOAT_ICON_HEADING_ARRAY = {
            R.mipmap.ic_boat_heading1,
            R.mipmap.ic_boat_heading2,
            R.mipmap.ic_boat_heading3,
            R.mipmap.ic_boat_heading4,
            R.mipmap.ic_boat_heading5,
            R.mipmap.ic_boat_heading6,
            R.mipmap.ic_boat_heading7,
            R.mipmap.ic_boat_heading8,
            R.mipmap.ic_boat_heading9
    };


    /**
     * Always the blue default, which matches getWaypointIcons returning the blue array, so the
     * pair stays in range.
     */
    public static int getDefaultWaypointIcon() {
        return WAYPOINT_BLUE_ICON_DEFAULT;
    }

    public static int[] getWaypointIcons() {
        return BLUE_WAYPOINT_ICONS;
    }

    /**
     * Order is not numeric: positions 9 to 15 hold icons 17 to 23, and positions 16 to 22 hold
     * icons 9 to 15. Reordering changes which icon every stored index shows.
     */
    public static final int[] BLUE_WAYPOINT_ICONS = {
            R.mipmap.waypoint_icon0,
            R.mipmap.waypoint_icon1,
            R.mipmap.waypoint_icon2,
            R.mipmap.waypoint_icon3,
            R.mipmap.waypoint_icon4,
            R.mipmap.waypoint_icon5,
            R.mipmap.waypoint_icon6,
            R.mipmap.waypoint_icon7,
            R.mipmap. waypoint_icon8,
            R.mipmap.waypoint_icon17,
            R.mipmap.waypoint_icon18,
            R.mipmap.waypoint_icon19,
            R.mipmap.waypoint_icon20,
            R.mipmap.waypoint_icon21,
            R.mipmap.waypoint_icon22,
            R.mipmap.waypoint_icon23,
            R.mipmap.waypoint_icon9,
            R.mipmap.waypoint_icon10,
            R.mipmap.waypoint_icon11,
            R.mipmap.waypoint_icon12,
            R.mipmap.waypoint_icon13,
            R.mipmap.waypoint_icon14,
            R.mipmap.waypoint_icon15
    };

    /**
     * Starts with the same 16 entries as the blue array, so indices 0 to 15 show the same icon in
     * either array. After that the positions differ, for example index 16 is waypoint_icon24 here
     * but waypoint_icon9 in blue.
     */
    public static final int[] GREEN_WAYPOINT_ICONS = {
            R.mipmap.waypoint_icon0,
            R.mipmap.waypoint_icon1,
            R.mipmap.waypoint_icon2,
            R.mipmap.waypoint_icon3,
            R.mipmap.waypoint_icon4,
            R.mipmap.waypoint_icon5,
            R.mipmap.waypoint_icon6,
            R.mipmap.waypoint_icon7,
            R.mipmap. waypoint_icon8,
            R.mipmap.waypoint_icon17,
            R.mipmap.waypoint_icon18,
            R.mipmap.waypoint_icon19,
            R.mipmap.waypoint_icon20,
            R.mipmap.waypoint_icon21,
            R.mipmap.waypoint_icon22,
            R.mipmap.waypoint_icon23,
            R.mipmap.waypoint_icon24,
            R.mipmap.waypoint_icon25,
            R.mipmap.waypoint_icon26,
            R.mipmap.waypoint_icon27,
            R.mipmap.waypoint_icon28,
            R.mipmap.waypoint_icon29,
            R.mipmap.waypoint_icon30,
            R.mipmap.waypoint_icon31,
            R.mipmap.waypoint_icon32,
            R.mipmap.waypoint_icon33,
            R.mipmap.waypoint_icon34,
            R.mipmap.waypoint_icon35,
            R.mipmap.waypoint_icon36,
            R.mipmap.waypoint_icon37,
            R.mipmap.waypoint_icon38,
            R.mipmap.waypoint_icon39,
            R.mipmap.waypoint_icon40,
            R.mipmap.waypoint_icon9,
            R.mipmap.waypoint_icon10,
            R.mipmap.waypoint_icon11,
            R.mipmap.waypoint_icon12,
            R.mipmap.waypoint_icon13,
            R.mipmap.waypoint_icon14,
            R.mipmap.waypoint_icon15,
            R.mipmap.waypoint_icon41
    };
}
