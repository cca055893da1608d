package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for appcompat's package-private AlertController: AlertParams fill its dialog. */
public class AlertController {

    final AlertDialog dialog;

    public AlertController(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static class AlertParams {
        public CharSequence mTitle, mMessage, mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        public boolean mCancelable = true;

        public AlertParams(Context context) {
        }

        /**
         * Unlike appcompat, this stub sets the message and positive button even when null and
         * applies nothing else.
         */
        public void apply(AlertController controller) {
            if (mTitle != null)
                controller.dialog.setTitle(mTitle);
            controller.dialog.setMessage(mMessage);
            controller.dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener);
        }
    }
}
