/*
 * Fixed names of the configuration file and the log file.
 */
package kr.co.dalrolix.sjcataloger;

public class SystemConstants {
	public static final String TAG = "Acme.Labs";
    public static final String CONFIG_FILE = "sjcataloger-config.json";
    public static final String LOG_FILE = "sjcataloger.log";
}
