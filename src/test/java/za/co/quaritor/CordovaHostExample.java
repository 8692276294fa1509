package za.co.quaritor;

import android.app.Activity;
import android.util.Xml;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * The start: does Cordova Android's part for this plug-in, with Robolectric standing in for the
 * device. It sends each line of the calls file named by -Dcalls ("ACTION JSON-ARGS") to the
 * plug-in as the JavaScript bridge does, and prints what the host hands back to JavaScript.
 * <pre>mvn -q test -Dtest=CordovaHostExample -Dcalls=example/calls.txt</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaHostExample {

	/** The host: the real Cordova classes, loading the plug-in from plugin.xml's feature. */
	static class Host {
		final ExecutorService threadPool = Executors.newSingleThreadExecutor();
		private final Map<String, PluginResult> replies = new ConcurrentHashMap<String, PluginResult>();
		private final PluginManager pluginManager;
		private int callbackCount = 0;

		Host() throws Exception {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ConfigXmlParser config = new ConfigXmlParser();
			try (Reader reader = new FileReader("plugin.xml")) {
				XmlPullParser xml = Xml.newPullParser();
				xml.setInput(reader);
				config.parse(xml);
			}
			CordovaPreferences prefs = config.getPreferences();
			CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, prefs)) {
				@Override
				public void sendPluginResult(PluginResult result, String callbackId) {
					replies.put(callbackId, result);
					super.sendPluginResult(result, callbackId);
				}
			};
			// One thread, so the plug-in's workers run in the order of the calls.
			webView.init(new CordovaInterfaceImpl(activity, threadPool), config.getPluginEntries(), prefs);
			pluginManager = webView.getPluginManager();
		}

		/** Sends one call, waits for the plug-in's thread and gives the reply, or null for none. */
		PluginResult call(String action, String rawArgs) throws Exception {
			return reply(send(action, rawArgs));
		}

		/** Sends one call as the bridge does, without waiting, and gives its callback id. */
		String send(String action, String rawArgs) {
			String callbackId = "SASLStorage" + (++callbackCount);
			pluginManager.exec("SASLStorage", action, callbackId, rawArgs);
			return callbackId;
		}

		/** Waits for the plug-in's thread and gives the reply to that callback id, or null for none. */
		PluginResult reply(String callbackId) throws Exception {
			threadPool.submit(new Runnable() {
				public void run() {
				}
			}).get();
			return replies.remove(callbackId);
		}
	}

	@Test
	public void run() throws Exception {
		Host host = new Host();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\s+", 2);
			PluginResult reply = host.call(parts[0], parts.length > 1 ? parts[1] : "[]");
			System.out.println(parts[0] + " -> " + (reply == null ? "(no reply)"
					: PluginResult.Status.values()[reply.getStatus()] + " " + reply.getStrMessage()));
		}
	}
}
