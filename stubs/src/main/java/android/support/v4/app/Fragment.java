// Stand-in for the Android support library's Fragment: only a type, so that Glide's with(...) overloads resolve.
package android.support.v4.app;

public class Fragment {
}
