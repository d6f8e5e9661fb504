/*
 * Holds one application-wide name, null until set, which the launch test expects to read JDB2
 * after the first launch.
 */
package elderen.jdbapp;

import android.app.Application;

/**
 * The app's Application: holds the application-wide name that MyPandoraEntryActivity reads to
 * tell the first launch (null) from a later one.
 */
public class JDBApplication extends Application {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
