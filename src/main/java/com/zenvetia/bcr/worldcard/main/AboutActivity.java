/*
 * Displays a non-cancelable about dialog built from the about layout, showing the version
 * timestamp and a feedback button. Pressing feedback runs a background task that gathers logs
 * through the LogCollector while a progress dialog is up. When the task finishes, it builds the
 * recipient, subject, preface and a timestamped file path on external storage, and passes them to
 * sendLogFile. Both dialogs are driven through the activity's showDialog and dismissDialog ids,
 * and the collector field is shared by onCreate and the task. Back dismisses the about dialog and
 * closes the activity.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.LogCollector;
import com.zenvetia.bcr.worldcard.utility.SettingUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows the about dialog with version information and a feedback button.
 */
public class AboutActivity extends Activity {

    /**
     * Assigned in onCreate only after the about dialog has been requested; the feedback task reads
     * it only when the button is clicked, so it is set by then.
     */
    private LogCollector mLogCollector = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showDialog builds dialog id 1 through onCreateDialog before the collector exists, which
        // works because the click listener reads mLogCollector only when pressed.
        showDialog(1);
        mLogCollector = new LogCollector(AboutActivity.this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
            {
                // The same timestamp is shown in the version text and captured by the click
                // listener below for the email subject.
                String timestamp = CommonUtility.getVersionTimestamp(AboutActivity.this);
                ScrollView aboutView = (ScrollView) getLayoutInflater()
                        .inflate(R.layout.about, null);
                TextView versionView = (TextView) aboutView
                        .findViewById(R.id.about_version);
                // If the layout lacks this view, the version text is skipped, but the dialog is
                // still built.
                if (versionView != null) {
                    versionView.setText(timestamp + "\n");
                }

                Button feedback = (Button) aboutView.findViewById(R.id.about_feedback_button);
                // Without the button, no feedback handler is attached and the dialog shows only
                // the version.
                if (feedback != null) {
                    feedback.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new AsyncTask< Void, Void, Boolean>() {

                                @Override
                                protected Boolean doInBackground(
                                        Void... params) {
                                    return mLogCollector.collect();
                                }

                                protected void onPreExecute() {
                                    // Runs on the UI thread before collect starts; the progress
                                    // dialog with id 114 stays up until onPostExecute dismisses
                                    // it.
                                    showDialog(114);
                                }

                                protected void onPostExecute(
                                        Boolean result) {
                                    String logcatTime = "";
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    if(formatter != null && calendar != null) {
                                        // The pattern yyyy-MM-dd HH:mm:ss gives the current time
                                        // to the second, used both in the subject and as the base
                                        // of the file name.
                                        logcatTime = formatter.format(calendar.getTime());
                                    }

                                    String toEmail = getResources()
                                            .getString(
                                                    R.string.main_about_product_sendemail);

                                    // Subject is the resource text, a space, the version
                                    // timestamp, a space and the current time.
                                    String versionString = getResources().getString(R.string.main_about_feedback_email_subject) +
                                            " " + timestamp + " " + logcatTime;

                                    String preface = SettingUtility.getFeedbackInfo(AboutActivity.this);

                                    // Turns the yyyy-MM-dd HH:mm:ss layout into yyyyMMdd_HHmmss:
                                    // the space becomes an underscore and colons and dashes are
                                    // removed, leaving a name without separators for the .txt file
                                    // at the external storage root.
                                    String fileName = logcatTime;
                                    fileName = fileName.replace(" ", "_");
                                    fileName = fileName.replace(":", "");
                                    fileName = fileName.replace("-", "");
                                    String filepath = Environment
                                            .getExternalStorageDirectory()
                                            .toString()
                                            + File.separator
                                            + fileName + ".txt";

                                    // The progress dialog is closed before sendLogFile, so it is
                                    // not left showing while the email step runs.
                                    dismissDialog(114);
                                    // Named result2 so it does not clash with the task's result
                                    // parameter; a false return triggers the toast below.
                                    boolean result2 = mLogCollector.sendLogFile(toEmail, versionString, preface, "Preface\nPreface line 2", filepath);
                                    if(result2 == false){
                                        Toast.makeText(AboutActivity.this,"It's not match email app", Toast.LENGTH_LONG).show();
                                    }
                                }

                            }.execute();
                        }
                    });
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so a touch outside does not close it; the key listener handles
                // back instead.
                dialog = builder.setCancelable(false).setView(aboutView)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                                boolean result = true;
                                // Back dismisses and finishes the activity; menu and search return
                                // true, so they are consumed with no action; any other key returns
                                // false and gets the dialog's normal handling.
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK:
                                        dialog.dismiss();
                                        finish();
                                        break;
                                    case KeyEvent.KEYCODE_MENU:
                                    case KeyEvent.KEYCODE_SEARCH:
                                        break;
                                    default:
                                        result = false;
                                        break;
                                }
                                return result;
                            }

                        }).create();
            }
            break;

            case 114:
                // An indeterminate spinner whose title comes from another package's R class and
                // whose message comes from this app's resources.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setTitle(com.zenvetia.tipsmanager.R.string.app_name);
                progressDialog.setMessage(getResources().getString(
                        R.string.cardholder_search_wcxf_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                break;
            default:
                break;
        }
        // Unknown ids fall through and return null.
        return dialog;
    }

}
