// Stand-in for the Android support library's FragmentActivity: only a type, so that Glide's with(...) overloads resolve and its instanceof test loads.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
