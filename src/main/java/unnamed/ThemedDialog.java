/*
 * An AlertDialog that owns an AlertController built on itself, plus a helper that picks the theme
 * to construct one with.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.app.AlertController;

public class ThemedDialog extends AlertDialog {

    public final AlertController alertController = new AlertController(this);

    public ThemedDialog(Context context, int theme) {
        super(context, theme);
    }

    /** A resource id comes back unchanged, anything else as the theme's alertDialogTheme. */
    public static int resolveThemeResId(Context context, int resid) {
        // A packaged resource id has its nonzero package number in the top byte, so such ids pass
        // through. A value like 0 resolves to the theme's alertDialogTheme instead, which stays 0
        // if that attribute is unset.
        if (resid >>> 24 >= 1)
            return resid;
        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }
}
