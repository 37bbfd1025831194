/*
 * Deletes a fixed list of chart working directories on a background thread, then tells the
 * listener on the UI thread that it has finished.
 */
package com.mimenia.procharts.manager;

import android.os.AsyncTask;

import com.mimenia.procharts.utils.Utils;

public class CustomAsyncTask extends AsyncTask<Object, Object, Object> {

    public interface OnTaskCompleted {
        void onTaskCompleted();
    }

    private OnTaskCompleted listener;

    public CustomAsyncTask(OnTaskCompleted listener) {
        this.listener = listener;
    }
    /**
     * Runs off the UI thread and removes the directories one after another through
     * Utils.removeWorkingDirectory. It always returns null.
     */
    protected Object doInBackground(Object... params) {
        Utils.removeWorkingDirectory("NOAA_ENC");
        Utils.removeWorkingDirectory("NOAA_RNC");
        Utils.removeWorkingDirectory("GLOBAL");
        Utils.removeWorkingDirectory("ARMY_CORPS_OF_ENGINNEERS");
        Utils.removeWorkingDirectory("MINEAPOLIS_AREA");
        Utils.removeWorkingDirectory("MINEAPOLIS_AREA");
        Utils.removeWorkingDirectory("TERRAIN");
        Utils.removeWorkingDirectory("USGS_TOPO");
        Utils.removeWorkingDirectory("BRAZIL");
        return null;
    }

    /**
     * AsyncTask runs this on the UI thread after doInBackground returns. The listener is used
     * without a check, so the constructor must receive a non-null one.
     */
    protected void onPostExecute(Object result) {
        listener.onTaskCompleted();
    }
}
