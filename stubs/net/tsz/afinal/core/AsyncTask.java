/*
 * Stand-in for afinal's net.tsz.afinal.core.AsyncTask, not served by any registry. afinal's class is
 * a copy of Android's AsyncTask, so this is a thin subclass of android.os.AsyncTask: doInBackground
 * runs on the executor given to executeOnExecutor, onPreExecute/onProgressUpdate/onPostExecute/
 * onCancelled on the main thread.
 */
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
