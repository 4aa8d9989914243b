/*
 * Holds one Android context so static helpers can check connectivity and append timestamped stack
 * traces to a private text log. WriteLog and ApplicationError reach the context through Object, so
 * an AppModel must be constructed before they can write.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppModel {


    // The instance that App's calls go through; the latest one created replaces the earlier.
    public static AppModel Object;

    Context context;


    public AppModel(Context context) {

        this.context = context;
        Object = this;
    }


    public boolean IsNetworkAvailable()
    {

        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();

        // No active network gives null. A network that exists but is not connected also gives
        // false.
        return info != null && info.isConnected();
    }


    public static String getStackTrace(Throwable e)
    {

        StringWriter writer = new StringWriter();
        // The writer receives the exception line, its "at" frames and any causes.
        e.printStackTrace(new PrintWriter(writer));

        return writer.toString();
    }


    // Appends one entry to the text file <logName>.txt in the app's private files folder; a failure
    // to write is only printed, so logging never throws.
    public static void WriteLog(String logName, String title, String text)
    {

        try
        {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            // The title follows the time after one space and ends at a newline, so an empty title
            // still leaves "time \n".
            String entry = time + " " + title + "\n" + text + "\n\n";

            // If no AppModel exists yet, Object is null here and the catch below only prints the
            // failure. MODE_APPEND keeps earlier entries.
            FileOutputStream out = Object.context.openFileOutput(logName + ".txt", Context.MODE_APPEND);
            try
            {
                out.write(entry.getBytes("UTF-8"));
            }
            finally
            {
                out.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void ApplicationError(Exception e, String where)
    {

        WriteLog("ExceptionsLog", where, getStackTrace(e));
    }

}
