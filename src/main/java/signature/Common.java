/*
 * Static helpers that classify the OS from the os.name property and print exceptions to standard
 * error; LogIt only forwards to ConsoleLogIt.
 */
package signature;

public class Common {

	public enum OsType {
		Windows, Unix, Mac
	}

	public static OsType GetOsType() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.contains("mac")) {
			return OsType.Mac;
		} else if (os.contains("win")) {
			return OsType.Windows;
		}
		// Any other name counts as Unix, and so does a missing os.name, which defaults to empty.
		return OsType.Unix;
	}

	public static void ConsoleLogIt(Exception ex, boolean stackTrace) {
		System.err.println(ex.toString());
		if (stackTrace) {
			ex.printStackTrace();
		}
	}

	public static void LogIt(Exception ex, boolean stackTrace) {
		ConsoleLogIt(ex, stackTrace);
	}
}
