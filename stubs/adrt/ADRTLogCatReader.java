// Stand-in for the log reader of the IDE the game was written in, which streamed the
// app's logcat to the IDE named by the package. There is no such IDE here, so it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
	public static void onContext(Context context, String idePackage) {
	}
}
