package com.ea.nimble;

/**
 * Nimble's logging. Log lines go to android.util.Log, tagged with the source's title: a LogSource
 * names itself, and any other object is named by its class.
 */
public class Log {

	public static final String TAG = "Nimble";

	public static class Helper {

		/**
		 * Logs entry into a public function of src, at verbose level. The function name is taken
		 * from the caller's stack frame, e.g. "CatalogInfo: getSku()".
		 */
		public static void LOGPUBLICFUNC(Object src) {
			if (!android.util.Log.isLoggable(TAG, android.util.Log.VERBOSE)) {
				return;
			}
			android.util.Log.v(TAG, getSourceTitle(src) + ": " + getCallerName() + "()");
		}

		private static String getSourceTitle(Object src) {
			if (src == null) {
				return "null";
			}
			if (src instanceof LogSource) {
				return ((LogSource) src).getLogSourceTitle();
			}
			// Anonymous classes have an empty simple name.
			String name = src.getClass().getSimpleName();
			return name.isEmpty() ? src.getClass().getName() : name;
		}

		/**
		 * Frame 0 is getStackTrace, 1 this method, 2 the LOG function and 3 its caller.
		 */
		private static String getCallerName() {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			return stack.length > 3 ? stack[3].getMethodName() : "?";
		}
	}
}
