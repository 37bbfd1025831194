/*
 * Static helpers for an Android app: network checks, dialogs and toasts, preference storage,
 * string checks, hashing, file export and coordinate formatting. The indicator string serves both
 * as the dialog title and as the name of the private preferences file that every preference helper
 * reads through getSharedPreferences. A static progress dialog reference is shared across callers
 * and cleared by hideProgress. The CSV and JSON exporters write Waypoint and Track data under the
 * external storage root and return the path or file, or "" or null when writing fails.
 */
package com.mimenia.procharts.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.google.gson.Gson;
import com.opencsv.CSVWriter;
import com.mimenia.procharts.R;
import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.Waypoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {

    /**
     * Changing this value also changes which preferences file is read and written, because
     * getSharedPreferences uses it as the file name.
     */
    private static String indicator="Lifr";
    /**
     * Static and shared by every caller; hideProgress dismisses it and sets it back to null.
     */
    private static ProgressDialog mProgressDialog;


    /**
     * Requests finalization and garbage collection; the runtime is free to treat both as hints.
     */
    public static void garbageCollect() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Returns true as soon as any reported network is CONNECTED, and false when the connectivity
     * service or its list is unavailable.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        if (netInfo != null) {
            for (int i=0; i<netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showOKDialog(Context mActivity, String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(indicator);
        builder.setMessage(msg);
        builder.setCancelable(true);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    public static void showToast(final Context mActivity, final String msg)
    {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Synchronized so that concurrent callers do not dismiss the same dialog twice; the finally
     * block clears the reference even if dismiss throws, which turns a second call into a no-op.
     */
    public static synchronized void hideProgress() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {} finally {
                mProgressDialog = null;
            }
        }
    }


    /**
     * Returns null if the lookup throws.
     */
    public static SharedPreferences getSharedPreferences(Context activity){
        SharedPreferences pref = null;
        try {
            pref = activity.getSharedPreferences(indicator, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pref;
    }

    public static void saveToPreference(Context activity, String key , String value){
        SharedPreferences prefs = Utils.getSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply() commits in the background, so a read made right after this call goes through the
        // in-memory preferences.
        editor.apply();
    }

    public static String getFromPreference(Context activity, String key){
        SharedPreferences prefs = Utils.getSharedPreferences(activity);
        // A missing key yields "", just as getIntFromPreference yields 0, so a stored empty string
        // or zero cannot be told apart from an absent key.
        return prefs.getString(key,"");
    }

    public static void saveIntToPreference(Context activity, String key , int value){
        SharedPreferences prefs = Utils.getSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntFromPreference(Context activity, String key){
        SharedPreferences prefs = Utils.getSharedPreferences(activity);
        return prefs.getInt(key,0);
    }
    /**
     * Copies in 1 KB chunks until read returns -1; any exception ends the copy silently, so a
     * partial copy looks like a success, and neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (;;) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Both branches set true, so the result is true whenever any active network exists, whatever
     * its type.
     */
    public static boolean getConnectivityStatus(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) { result = true;

            } else { result = true; }
        } else { result = false; }
        return result;
    }

    /**
     * Produces the nested object {"practitionerDetails": {"contactNo": contactNo}}.
     */
    public static JSONObject getJSONGetPractitionerRecords(String contactNo) {
        Map<String,Object> combMap = new HashMap<String, Object>();
        Map<String,Object> userMap = new HashMap<String, Object>();
        userMap.put("contactNo", contactNo);

         combMap.put("practitionerDetails", new JSONObject(userMap));
        JSONObject params = new JSONObject(combMap);

        return params;
    }


    /**
     * Decodes the stream as UTF-8 in 2048-character chunks, and the finally block closes the input
     * stream whether reading succeeds or throws.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        String text = writer.toString();
        return text;
    }

    public static String getSimCountryIso(Context ctx) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service returns the ISO code in lower case, and it is upper-cased here, so
        // "xx" becomes "XX".
        return mTelephonyMgr.getSimCountryIso().toUpperCase();
    }

    public static String getNetworkCountryIso(Context ctx) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        return mTelephonyMgr.getNetworkCountryIso().toUpperCase();
    }


    /**
     * A null or empty input is rejected up front; otherwise the whole sequence must match the
     * platform's PHONE pattern, not just part of it.
     */
    public static boolean isValidPhoneNumber( CharSequence target) {
        if (!TextUtils.isEmpty(target)) {
            boolean check;
            Matcher matcher;
            Pattern pattern = Patterns.PHONE;
            matcher = pattern.matcher(target);
            check = matcher.matches();

            return check;
        } else {
            return false;
        }
    }

    public static String getFileNameFromResource(Context context, int resId){
        String resourceName = context.getResources().getResourceName(resId);
        resourceName = resourceName.replace(context.getApplicationContext().getPackageName() + ":mipmap/" ,"");
        return resourceName;
    }

    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Opens a mail chooser with the given recipients and subject, and puts the device name from
     * getDeviceName into the CC field.
     */
    private void sendEmail(Context mContext, String[] recipients, String customtext) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, customtext);
        emailIntent.putExtra(Intent.EXTRA_CC, getDeviceName());
        emailIntent.setType("message/rfc822");
        mContext.startActivity(Intent.createChooser(emailIntent, "Send mail"));
    }

    /**
     * Shares plain text through a chooser, with a fixed subject and the given body.
     */
    private void sharing(Context context, String sharedbody){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Safar");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedbody);
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));

    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: maker "abc" with model "abc one" gives "Abc One", while
        // model "xyz 2" gives "Abc xyz 2".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases the first letter after the start of the string or after each whitespace; if
     * non-letters come first the flag stays set, so in "9x" the x becomes upper case.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {

            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so the hash of a non-ASCII string
            // depends on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF keeps negative bytes from sign-extending, so -1 gives "ff",
                // and the padding turns 10 into "0a", which keeps the output at two hex digits per
                // byte.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers get "" rather than an exception.
        return "";
    }

    public static String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Deletes only the direct children of the folder under prochart_map_data; the folder itself
     * stays, and any non-empty subfolder survives because File.delete does not recurse.
     */
    public static void removeWorkingDirectory(String folderName) {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/prochart_map_data/" + folderName);
        if(file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
        }
    }

    public static void createWorkingDirectory(String folderName){
        // folderName is appended with no separator, so it must begin with one, as in "/maps".
        File file = new File(Environment.getExternalStorageDirectory().toString() + folderName);
        if (!file.exists() && file.mkdirs()) {
            Log.d("Utils", "Failed to Create Working Directory or Directory Already Exists");
        } else {
            Log.d("Utils", "Successfully Created Working Directory");
        }
    }

    public static String createWaypointCSVFile(Context context, List<Waypoint> waypoints) {
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The name carries a timestamp in seconds, so two exports within the same second land on
        // the same path and take the append branch below.
        String fileName = "waypoints" + System.currentTimeMillis()/1000 + ".csv";
        String filePathName = folder + File.separator + fileName;

        File file = new File(filePathName);
        CSVWriter writer = null;
        FileWriter mFileWriter = null;
        try {
            if(file.exists() && !file.isDirectory()){
                // Append new data on the bottom
                mFileWriter = new FileWriter(filePathName, true);
                writer = new CSVWriter(mFileWriter);
            }
            else {
                mFileWriter = new FileWriter(filePathName);
                writer = new CSVWriter(mFileWriter);
            }

            String[] header = {"id","name","note","icon","latitude","longitude","is_enabled"};
            // The header is written on the append path too, so an appended file gets a second
            // header row.
            writer.writeNext(header);

            List<String[]> records = new ArrayList<>();

            for (int i = 0 ; i<waypoints.size(); i++) {
                Waypoint waypoint = waypoints.get(i);
                String is_enabled = waypoint.visible ? "1" : "0";
                int id = waypoint.id;

                String icon = waypoint.icon;

                records.add(new String[]{
                        Integer.toString(id),
                        "\""+"\t"+waypoint.name+"\"",
                        waypoint.note,
                        icon,
                        Double.toString(waypoint.latitude),
                        Double.toString(waypoint.longitude),
                        is_enabled
                });
            }

            // Write all data at once
            writer.writeAll(records);
            // Closing the CSVWriter flushes it and also closes mFileWriter underneath it.
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
            // close() flushes first, so a failed write can leave the file itself open
            if (mFileWriter != null) {
                try { mFileWriter.close(); } catch (IOException ignored) { }
            }
            return "";
        }

        // On success the caller receives the absolute path; on an IOException it receives ""
        // instead.
        return filePathName;
    }

    /**
     * Writes the same way as createWaypointCSVFile, with one row per Track holding its bundle
     * name, creation date and time, and position.
     */
    public static String createTrackCSVFile(Context context, List<Track> tracks) {
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileName = "tracks" + System.currentTimeMillis()/1000 + ".csv";
        String filePathName = folder + File.separator + fileName;

        File file = new File(filePathName);
        CSVWriter writer = null;
        FileWriter mFileWriter = null;
        try {
            if(file.exists() && !file.isDirectory()){
                // Append new data on the bottom
                mFileWriter = new FileWriter(filePathName, true);
                writer = new CSVWriter(mFileWriter);
            }
            else {
                mFileWriter = new FileWriter(filePathName);
                writer = new CSVWriter(mFileWriter);
            }

            String[] header = {"id","name","date","time","latitude","longitude"};
            writer.writeNext(header);

            List<String[]> records = new ArrayList<>();

            for (int i = 0 ; i<tracks.size(); i++) {
                Track track = tracks.get(i);
                records.add(new String[]{
                        Integer.toString(track.id),
                        track.bundleName,
                        track.create_date,
                        track.create_time,
                        Double.toString(track.latitude),
                        Double.toString(track.longitude)
                });
            }

            // Write all data at once
            writer.writeAll(records);
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
            // close() flushes first, so a failed write can leave the file itself open
            if (mFileWriter != null) {
                try { mFileWriter.close(); } catch (IOException ignored) { }
            }
            return "";
        }

        return filePathName;
    }

    public static File createWaypointFile(Context context, String fileName, List<Waypoint> waypoints) {

        FileWriter fw = null;
        try {
            // fileName is used both for the directory and for the file inside it, so "w.json" ends
            // up at root/w.json/w.json.
            String directoryPathName = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +fileName;
            File directory = new File(directoryPathName);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File file = new File(directory,fileName);
            fw = new FileWriter(file);

            Gson gson = new Gson();
            // Gson writes the whole list as one JSON array, and the append on a freshly opened
            // FileWriter replaces any earlier content.
            String jsonString = gson.toJson(waypoints);

            fw.append(jsonString);
            fw.flush();
            fw.close();

            return file;

        } catch (IOException e) {
            e.printStackTrace();
            if (fw != null) {
                try { fw.close(); } catch (IOException ignored) { }
            }
            return null;
        }
    }

    public static String getDegreesMinutesFromDecimal(Context context, double decimal, boolean isLat) {
        // The cast truncates toward zero, so any sign stays on the degrees and the minutes come
        // out positive: -12.5 gives -12, 30.000 and "S".
        int dd = (int) decimal;
        double mm = ((Math.abs(decimal)- Math.abs(dd)) * 60.0);
        String direction = "";
        if (isLat) { direction = decimal<0 ? "S" : "N"; }
        else { direction = decimal<0 ? "W" : "E"; }

        return "" + dd + context.getResources().getString(R.string.degree)
                + " " + String.format("%.3f", mm)
                + "' " + direction;
    }

    public static String getDegreesMinutesSecondsFromDecimal(Context context, double decimal, boolean isLat) {
        int dd = (int) decimal;
        // For 45.7625 this gives mm 45.75, minutes 45 and seconds 45.0, which print with one
        // decimal place.
        double mm = ((Math.abs(decimal)- Math.abs(dd)) * 60.0);
        int minutes = (int) mm;
        double ss = ((mm- Math.abs(minutes)) * 60.0);
        String direction = "";
        if (isLat) { direction = decimal<0 ? "S" : "N"; }
        else { direction = decimal<0 ? "W" : "E"; }

        return "" + dd + context.getResources().getString(R.string.degree)
                + " " + minutes + "' "
                + String.format("%.1f", ss)
                + context.getResources().getString(R.string.quote)
                + " " + direction;
    }

    public static String[] getDegreesMinutesSecondsFromDecimalArray(Context context, double decimal, boolean isLat) {
        int dd = (int) decimal;
        double mm = ((Math.abs(decimal)- Math.abs(dd)) * 60.0);
        int minutes = (int) mm;
        double ss = ((mm- Math.abs(minutes)) * 60.0);
        String direction = "";
        if (isLat) { direction = decimal<0 ? "S" : "N"; }
        else {
            direction = decimal<0 ? "W" : "E";
        }

        // In the array forms the degrees are made non-negative, and the hemisphere letter carries
        // the sign; the seconds are returned unrounded through Double.toString.
        dd = Math.abs(dd);

        return new String[]{
                Integer.toString(dd),
                Integer.toString(minutes),
                Double.toString(ss),
                direction};
    }

    public static String[] getDegreesMinutesFromDecimalArray(Context context, double decimal, boolean isLat) {
        int dd = (int) decimal;
        double mm = ((Math.abs(decimal)- Math.abs(dd)) * 60.0);
        String direction = "";
        if (isLat) { direction = decimal<0 ? "S" : "N"; }
        else { direction = decimal<0 ? "W" : "E"; }

        // As in the seconds version, the sign lives only in the direction element, so -12.5 yields
        // {"12", "30.0", "S"}.
        dd = Math.abs(dd);

        return new String[]{
                Integer.toString(dd),
                Double.toString(mm),
                direction};
    }

    /**
     * Returns null, not "", when str is null or empty.
     */
    public static String removeLastCharacter(String str) {
        String result = null;
        if ((str != null) && (str.length() > 0)) {
            result = str.substring(0, str.length() - 1);
        }
        return result;
    }

    public static float convertMPhToKnots(float mph){ // 1 mph = 0.868976 knot
        // For example, 10 mph gives about 8.69 knots.
        return mph * 0.868976f;
    }

    public static float convertMPhToKph(float mph){ // 1 mph = 1.60934kph
        return mph * 1.60934f;
    }

}
