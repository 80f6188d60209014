/*
 * Shows a dialog whose text joins the two message ids, then asks the native side, on its thread,
 * to abort its transactions.
 */
package core.game.iab;

import android.app.AlertDialog;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

/**
 * Shows the error dialog, then aborts the native side's transactions.
 */
public class ErrorDialogTask implements Runnable
{
    public final IABHelper helper;
    public final String messageUid;
    public final String messageUidAlt;

    public ErrorDialogTask(IABHelper helper, String messageUid, String messageUidAlt)
    {
        this.helper = helper;
        this.messageUid = messageUid;
        this.messageUidAlt = messageUidAlt;
    }

    @Override
    public void run()
    {
        // With "a" and "b", the text is "a : b"; the OK button only dismisses the dialog.
        new AlertDialog.Builder(helper.activity)
                .setMessage(messageUid + " : " + messageUidAlt)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // show() does not wait for OK, so the abort is queued while the dialog is still open.
        helper.runOnNativeThread(IABNativeInterface::nativeAbortTransactions);
    }
}
