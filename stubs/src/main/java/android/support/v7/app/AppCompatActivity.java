/* Stand-in for appcompat's AppCompatActivity (its dependencies are not served here): a plain
 * android.app.Activity. */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
