/*
 * Lets the user paste or type an email signature and turns it into a business-card record through
 * the native JNISDK parser. onCreate fills the edit field from the clipboard through
 * setButtonControl. On the very first visit with an empty clipboard it opens GuidePage and clears
 * that flag in PreferenceInfo; onResume then shows the tips overlay on the return from that guide.
 * Pressing recognize shows progress dialog 106, stores the text in the shared card model from
 * CommonUtility.getCardModel, and starts RecognizeThread. The thread reports through mHandler to
 * finishUnderstanding, which opens NewEditorActivity or shows failure dialog 28.
 */
package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.emailsignature.GuidePage;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;

public class EsignatureActivity extends Activity {

    /* When enter for the first time */
    private boolean mIsFirstOpen;
    /**
     * Set to false only when onCreate launches the guide page; onResume sets it back to true when
     * it posts the tips, so the tips appear once per guide launch.
     */
    private boolean mIsFirstEntry = true;

    private LinearLayout mCancelButton = null;
    private LinearLayout mRecognizeButton = null;
    private FrameLayout mTipButton = null;
    private EditText mEsignatureEditText = null;
    /**
     * The older android.text ClipboardManager, fetched again in each onResume so that changed
     * clipboard text reaches the edit field.
     */
    private ClipboardManager mClipBoard = null;
    private Handler mEmailSignatureHandler;
    /**
     * Holds the text that onResume last wrote into the edit field.
     */
    private String mESignatureString;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle aIcicle) {
        super.onCreate(aIcicle);
        setContentView(R.layout.new_esignature);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Passed to TipsManager in runnableTips.
        mEmailSignatureHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == R.id.click_tips) {
                }
                super.handleMessage(msg);
            }
        };

        mClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard counts as empty when the service is missing, has no text, or has
        // zero-length text; only then can the first-visit guide open, so pasted text goes straight
        // to the field.
        if(mClipBoard == null ||
                (mClipBoard != null && mClipBoard.getText() == null) ||
                (mClipBoard != null && mClipBoard.getText() != null && mClipBoard.getText().length() == 0)){
            //the text from clipboard is empty
            mIsFirstOpen = PreferenceInfo.getInstance().getIsFirstESignature(this);

            if (mIsFirstOpen) {
                // If this is first time to run this application, show guide page
                mIsFirstEntry = false;
                // The flag is cleared before GuidePage starts, so later visits do not reopen the
                // guide automatically.
                PreferenceInfo.getInstance().setIsFirstESignature(this, false);

                Intent aIntent = new Intent();
                aIntent.setClass(EsignatureActivity.this, GuidePage.class);
                startActivity(aIntent);

            }
        }
        // Must run in onCreate because onResume reads mEsignatureEditText, which this method
        // assigns.
        setButtonControl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipBoard != null) {
            // Runs setButtonControl again, so clipboard text replaces whatever is in the field
            // each time the screen resumes.
            setButtonControl();
        }

        mESignatureString = mEsignatureEditText.getText().toString();
        // An empty field, for example after an empty clipboard, gets the guide direction text;
        // recognize parses that text unless the user edits it.
        if (mESignatureString.length() <= 0) {
            mESignatureString = getString(R.string.Com_emailsignature_guide_direction_text);
        }

        mEsignatureEditText.setText(mESignatureString);

        // First-visit trace: onCreate leaves mIsFirstOpen true and mIsFirstEntry false; the first
        // onResume only clears mIsFirstOpen; the resume after GuidePage closes takes the else
        // branch and posts the tips. On other visits mIsFirstEntry stays true and no tips are
        // posted.
        if (mIsFirstOpen) {
            mIsFirstOpen = false;
        } else if (mIsFirstEntry == false) {
            mIsFirstEntry = true;
            // The function for show tips mark
            findViewById(R.id.esignature_recognize_button).post(runnableTips);
        }
    }

    @SuppressWarnings("deprecation")
    private void setButtonControl() {
        // Also called from onResume, so the lookup and listeners are simply set again; clipboard
        // text is copied only when it is non-null.
        mEsignatureEditText = (EditText) findViewById(R.id.esignature_context);
        if (mEsignatureEditText != null && mClipBoard != null && mClipBoard.getText() != null) {
            mEsignatureEditText.setText(mClipBoard.getText());
        }

        mTipButton = (FrameLayout) findViewById(R.id.esignature_tip_button);
        if (mTipButton != null) {
            mTipButton.setOnClickListener(ButtonClickListener);
        }

        mCancelButton = (LinearLayout) findViewById(R.id.esignature_cancel_button);
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(ButtonClickListener);
        }

        mRecognizeButton = (LinearLayout) findViewById(R.id.esignature_recognize_button);
        if (mRecognizeButton != null) {
            mRecognizeButton.setOnClickListener(ButtonClickListener);
        }
    }

    /**
     * Builds one TipsWindow per index of the parallel arrays title, value and id; this screen has
     * one entry, aimed at the recognize button. onResume posts it on that button.
     */
    final Runnable runnableTips = new Runnable() {
        public void run() {
            TipsManager mTipsManager = new TipsManager(mEmailSignatureHandler);

            String[] title = {getString(R.string.Tip_common_recognize_label) };
            String[] value = {getString(R.string.Tip_email_signature_recognize_btn)};
            int[] id = {R.id.esignature_recognize_button};

            // The loop bound is title.length, so value and id must be at least as long as title.
            for (int i = 0; i < title.length; i++) {
                TipsWindow mTipsWindow = new TipsWindow(EsignatureActivity.this);
                mTipsWindow.setTitle(title[i]);
                mTipsWindow.setDescription(value[i]);
                mTipsWindow.setMainTarget(new ViewTarget(id[i], EsignatureActivity.this));
                mTipsWindow.setMainTargetVisible(true);
                mTipsWindow.setButtonDismiss(true);
                mTipsManager.add(mTipsWindow);
            }
            mTipsManager.play();
        }
    };

    private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View aView) {
            int aId = aView.getId();
            // All three buttons share this listener, which dispatches on the clicked view's id.
            switch (aId) {
                case R.id.esignature_tip_button:
                    Intent aIntent = new Intent();
                    aIntent.setClass(EsignatureActivity.this, com.zenvetia.emailsignature.GuidePage.class);
                    startActivity(aIntent);
                    break;
                case R.id.esignature_cancel_button:
                    finish();
                    break;
                case R.id.esignature_recognize_button: {
                    // Progress dialog 106 stays up until finishUnderstanding removes it; when
                    // there is no card model it is removed here and the failure dialog is shown.
                    showDialog(106);
                    // The card model is shared through CommonUtility; RecognizeThread and
                    // finishUnderstanding fetch it again instead of receiving it.
                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

                    if (ptrCardModel != null) {
                        // The text is copied to a char array before the thread starts, so the
                        // thread reads mEsignature and never touches the view.
                        ptrCardModel.mWCCardRecogInfo.mEsignature = mEsignatureEditText.getText().toString().toCharArray();
                        RecognizeThread recognizeThread = new RecognizeThread();
                        if (recognizeThread != null && ptrCardModel.mWCCardRecogInfo.mEsignature != null) {
                            recognizeThread.start();
                        }
                        else {
                            removeDialog(106);
                            showDialog(28);
                        }
                    } else {
                        removeDialog(106);
                        showDialog(28);
                    }
                }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so finishUnderstanding runs on the
     * UI thread even though RecognizeThread posts the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message aMsg) {
            switch (aMsg.what) {
                case R.id.udm_recognize_finish:
                    // The Boolean is the one boxed from mIsSuccessRecog by obtainMessage in
                    // RecognizeThread.
                    finishUnderstanding((Boolean) aMsg.obj);
                    break;
            }
        }
    };

    class RecognizeThread extends Thread {
        @Override
        public void run() {
            if (mHandler != null) {
                boolean mIsSuccessRecog = false;

                /* Recognize the business card via library */
                WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

                if (ptrCardModel != null) {
                    int getResultNumber;

                    int getGroupNumber;
                    try {
                        ptrCardModel.mWCCardInfo.mRecognizedTime = CommonUtility.getBuildDateInfo();
                        // A fresh 2048-char output buffer for the parser; its first char is read
                        // afterwards as the group count.
                        ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[2048];
                        ptrCardModel.mWCCardRecogInfo.mIsESignature = true;
                        ptrCardModel.mWCCardRecogInfo.mSourceType = 1;
                        String path = getApplicationInfo().dataDir + File.separator;

                        // The native session is opened with the app data directory path as bytes
                        // and closed after parsing; an exception from any step makes the result
                        // -1.
                        JNISDK.Connect(path.getBytes());

                        getResultNumber = JNISDK.ParsingSignature(ptrCardModel.mWCCardRecogInfo.mEsignature, ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult);
                        JNISDK.Disconnect();
                    } catch (Exception e) {
                        getResultNumber = -1;
                    }// end of try-catch

                    getGroupNumber = ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult[0];
                    // Success needs a non-negative parser return and a positive first char, e.g.
                    // return 0 with buffer[0] == 3 succeeds, while return 5 with buffer[0] == 0
                    // fails.
                    if (getResultNumber >= 0 && getGroupNumber > 0)
                        mIsSuccessRecog = true;
                    else
                        mIsSuccessRecog = false;
                }
                // Sent on failure too, including a null card model, so the handler always gets a
                // result and dialog 106 gets removed.
                mHandler.obtainMessage(R.id.udm_recognize_finish, mIsSuccessRecog).sendToTarget();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int aDialogID) {
        // showDialog calls this once per id and reuses the dialog until removeDialog, so each
        // recognition run removes 106 and gets a new one.
        Dialog aDialog = null;

        switch (aDialogID) {
            case 106:
                ProgressDialog mProgressDlg = new ProgressDialog(this);
                String aMsg = getResources().getString(R.string.image_preview_recognize_businesscard_wait);
                mProgressDlg.setMessage(aMsg);
                mProgressDlg.setIndeterminate(true);
                // Not cancelable, so Back cannot dismiss it while the thread is running.
                mProgressDlg.setCancelable(false);
                aDialog = mProgressDlg;
                break;
            case 28:
                // The message of recognizing is failed, and then this
                // message will be Launched.
                aDialog = new AlertDialog.Builder(EsignatureActivity.this).setMessage(
                        getResources().getString(R.string.image_preview_recognize_businesscard_failed)).setPositiveButton(getResources()
                        .getString(R.string.common_ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhichButton) {
                        finish();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent event) {
                        boolean aResult = false;

                        // Back closes the whole screen like OK does; other keys return false and
                        // keep their default handling.
                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                            finish();
                            aResult = true;
                        }
                        return aResult;
                    }
                }).create();
                break;
        }
        return aDialog;
    }

    private void finishUnderstanding(boolean aSuccessStatus) {
        if (aSuccessStatus) {
            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
            if (ptrCardModel != null) {
                // Sets the shared editor mode before the recognized fields are parsed into the
                // card model and the editor is opened.
                Global.mEditorMode = 3;
                WCXF_Utility.parseRecognizeFields(this, ptrCardModel, false, true, false, -1, false);
                // The progress dialog is removed only after parsing, just before the editor
                // starts.
                removeDialog(106);

                CommonUtility.startActivity(this, NewEditorActivity.class, true);
            } else {
                removeDialog(106);
                showDialog(28);
            }

        } else {
            removeDialog(106);
            showDialog(28);
        }
    }
}
