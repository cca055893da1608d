/*
 * A plain Activity subclass that adds no members of its own.
 */
package unnamed;

import android.app.Activity;

public class AppActivity extends Activity {
}
