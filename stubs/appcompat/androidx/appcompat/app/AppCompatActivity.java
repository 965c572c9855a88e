// Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR that Maven
// cannot compile against: a plain Activity is all BaseActivity2 needs of it.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike androidx's AppCompatActivity, which extends FragmentActivity, this one is an empty
 * Activity.
 */
public class AppCompatActivity extends Activity {
}
