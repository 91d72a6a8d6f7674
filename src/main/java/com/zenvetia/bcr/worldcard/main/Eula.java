/*
 * Serves as the start-up activity: it prepares app-wide state and then hands off to WorldCard.
 * onCreate initializes the PreferenceInfo singleton first, since every later step reads
 * preferences through getInstance. It then maps the index mode to Global.mSortLanguage and deletes
 * the older worldcard.sqlite database with its images and config. Finally it creates the app
 * folders, starts WorldCard and finishes. The static show method separately offers a EULA dialog
 * read from assets by UI language: accepting saves the flag and starts WorldCard, while refusing
 * or pressing Back finishes the caller.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.wcc.WccUtilV110;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Eula extends Activity {

    /**
     * Returns true only when the EULA was accepted earlier; false means the dialog is now showing
     * and a button or Back will finish or replace the calling activity.
     */
    static boolean show(final Activity aActivity) {
        boolean aResult = false;
        final boolean aHasBeenAccepted = PreferenceInfo.getInstance().getEulaValue(aActivity);
        if (!aHasBeenAccepted) {
            final AlertDialog.Builder aBuilder = new AlertDialog.Builder(aActivity);
            aBuilder.setTitle(R.string.eula_title);
            aBuilder.setMessage(readEula(aActivity));
            // The positive slot carries the refuse label and the negative slot the accept label;
            // each handler acts on its label.
            aBuilder.setPositiveButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface aDialog, final int aWhich) {
                    aDialog.dismiss();
                    refuse(aActivity);
                }
            });
            aBuilder.setNegativeButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface aDialog, final int aWhich) {
                    aDialog.dismiss();
                    // Accepting creates the app folders before saving the flag, then starts
                    // WorldCard and finishes the caller.
                    CommonUtility.mkdir(aActivity);
                    PreferenceInfo.getInstance().setEulaValue(aActivity, true);

                    aActivity.startActivity(new Intent(aActivity, WorldCard.class));
                    aActivity.finish();
                }
            });
            aBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent event) {
                    boolean aResult = false;

                    // Back finishes the caller without saving the flag, so the dialog appears
                    // again on the next call.
                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                        aActivity.finish();
                        aResult = true;
                    }
                    return aResult;
                }
            });
            aBuilder.create().show();

        } else {
            aResult = true;
        }

        return aResult;
    }

    private static void refuse(final Activity aActivity) {
        aActivity.finish();
    }

    /**
     * Picks the asset by UI language code: 0 gives EULA_CHT, 2 gives EULA_CHS, 15 gives EULA_JAP,
     * and any other value gives EULA_ENG. Lines are joined with '\n' because readLine strips line
     * endings; an IOException yields an empty message.
     */
    private static CharSequence readEula(Activity aActivity) {
        BufferedReader aIn = null;
        try {
            PreferenceInfo.getInstance();
            switch (PreferenceInfo.getUiLanguage(aActivity)) {
                case 0:
                    aIn = new BufferedReader(new InputStreamReader(aActivity.getAssets().open("EULA_CHT")));
                    break;
                case 2:
                    aIn = new BufferedReader(new InputStreamReader(aActivity.getAssets().open("EULA_CHS")));
                    break;
                case 15:
                    aIn = new BufferedReader(new InputStreamReader(aActivity.getAssets().open("EULA_JAP")));
                    break;
                default:
                    aIn = new BufferedReader(new InputStreamReader(aActivity.getAssets().open("EULA_ENG")));
                    break;
            }
            String aLine;
            StringBuilder aBuilder = new StringBuilder();
            while ((aLine = aIn.readLine()) != null) {
                aBuilder.append(aLine).append('\n');
            }
            return aBuilder;

        } catch (IOException aException) {
            return "";
        } finally {
            // Runs on both success and failure; aIn is still null if opening the asset threw.
            closeStream(aIn);
        }
    }

    /**
     * Closes without throwing; a null stream, e.g. from a failed open, is skipped.
     */
    private static void closeStream(Closeable aStream) {
        if (aStream != null) {
            try {
                aStream.close();
            } catch (IOException aException) {
                // Ignore
            }
        }
    }

    @Override
    public void onCreate(Bundle aIcicle) {
        super.onCreate(aIcicle);

        // Initialize PreferenceInfo singleton instance
        PreferenceInfo.init(this);

        // The two branches differ only in where the index mode comes from: until one has been set
        // it comes from getIndexModeForCheck with the app version, afterwards from the stored
        // getIndexMode.
        boolean getPreIndexMode = PreferenceInfo.getInstance().getHasSetIndexMode(this);

        if (!getPreIndexMode) {
            int getVersion = Define.getAppVersion(this);
            int getIndexMode = PreferenceInfo.getInstance().getIndexModeForCheck(this, getVersion);

            // Fixed mapping, e.g. mode 2 gives 6, mode 5 gives 0, and mode 6 gives 5; any value
            // outside 0 to 6 leaves Global.mSortLanguage unchanged.
            if (getIndexMode == 0)
                Global.mSortLanguage = 4;
            else if (getIndexMode == 1)
                Global.mSortLanguage = 3;
            else if (getIndexMode == 2)
                Global.mSortLanguage = 6;
            else if (getIndexMode == 3)
                Global.mSortLanguage = 2;
            else if (getIndexMode == 4)
                Global.mSortLanguage = 1;
            else if (getIndexMode == 6)
                Global.mSortLanguage = 5;
            else if (getIndexMode == 5)
                Global.mSortLanguage = 0;
        } else {
            int getVersion = Define.getAppVersion(this);
            int getIndexMode = PreferenceInfo.getInstance().getIndexMode(this);

            if (getIndexMode == 0)
                Global.mSortLanguage = 4;
            else if (getIndexMode == 1)
                Global.mSortLanguage = 3;
            else if (getIndexMode == 2)
                Global.mSortLanguage = 6;
            else if (getIndexMode == 3)
                Global.mSortLanguage = 2;
            else if (getIndexMode == 4)
                Global.mSortLanguage = 1;
            else if (getIndexMode == 6)
                Global.mSortLanguage = 5;
            else if (getIndexMode == 5)
                Global.mSortLanguage = 0;
        }

        // Checked on every launch; once the old database is deleted the check fails, so the
        // removal of images and config through WccUtilV110 happens once.
        String aOldDBName = "worldcard.sqlite";
        File aOldDBFile = getDatabasePath(aOldDBName);
        if (aOldDBFile != null && aOldDBFile.exists()) {
            this.deleteDatabase(aOldDBName);
            WccUtilV110.removeAllImage(this);
            WccUtilV110.removeAllConfig(this);
        }

        // Folders and the nomedia file are ensured on every launch, before WorldCard starts.
        CommonUtility.mkdir(this);
        CommonUtility.createNomediaFile(this);

        this.startActivity(new Intent(this, WorldCard.class));
        // Finishing removes this screen from the back stack, so Back from WorldCard does not
        // return here.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
