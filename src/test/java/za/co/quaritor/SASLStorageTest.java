/*
 * Tests the SASLStorage plug-in through the Host that CordovaHostExample builds, each test
 * starting from a fresh host whose storage start() has just initialised. Helpers build the nested
 * arguments the plug-in takes: category and video make one row each, categories and videos wrap a
 * data array as a string inside an outer object, and args puts that string in the one-element
 * array the bridge sends. reply sends a call, checks for an OK status and gives back the message.
 * Host.call waits on the plug-in's single thread, so each assertion sees every earlier call's
 * effect.
 */
package za.co.quaritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.CountDownLatch;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job, reached as the app reaches it: through the host that CordovaHostExample builds. */
@RunWith(RobolectricTestRunner.class)
public class SASLStorageTest {

	private CordovaHostExample.Host host;

	@Before
	public void start() throws Exception {
		host = new CordovaHostExample.Host();
		// Every test relies on initStorage having run before its first call.
		assertEquals("initStorage success", reply("initStorage", null));
	}

	@Test
	public void initStorageCreatesBothTables() throws Exception {
		assertEquals("[]", reply("getCategories", null));
		// The count comes back as a JSON string, "0", not a number.
		assertEquals("{\"total_videos\":\"0\"}", reply("getVideoCount", null));
	}

	@Test
	public void getCategoriesGivesEncodedNamesAndVideoCounts() throws Exception {
		insertCategories(category("1", "Deaf Life's"), category("2", "Greetings"));
		insertVideos("0", video("1", "1", "Hello"), video("1", "2", "Bye"));
		JSONArray categories = new JSONArray(reply("getCategories", null));
		assertEquals(2, categories.length());
		JSONObject first = new JSONObject(categories.getString(0));
		// The name is form-encoded: the space becomes + and the apostrophe becomes %27.
		assertEquals("Deaf+Life%27s", first.getString("name"));
		assertEquals(2, first.getInt("count"));
		assertEquals(0, new JSONObject(categories.getString(1)).getInt("count"));
	}

	@Test
	public void getVideoListGivesEachVideoWithItsCategoryName() throws Exception {
		insertCategories(category("1", "Greetings"));
		insertVideos("0", video("1", "7", "Good day"));
		// An empty cat_id lists videos from all categories, and "all" applies no view-status
		// filter.
		JSONArray videos = new JSONArray(reply("getVideoList", list("", "alpha", "all")));
		assertEquals(1, videos.length());
		JSONObject video = new JSONObject(videos.getString(0));
		assertEquals("7", video.getString("id"));
		assertEquals("Good+day", video.getString("name"));
		assertEquals("Greetings", video.getString("category_name"));
		assertEquals("http%3A%2F%2Fv%2F7", video.getString("embedURL"));
	}

	@Test
	public void getVideoCountCountsVideos() throws Exception {
		insertVideos("0", video("1", "1", "Hello"), video("2", "2", "Bye"));
		// The count includes videos even when their categories were never inserted.
		assertEquals("{\"total_videos\":\"2\"}", reply("getVideoCount", null));
	}

	@Test
	public void updateViewStatusMarksTheVideoViewedWithoutReply() throws Exception {
		insertCategories(category("1", "Greetings"));
		insertVideos("0", video("1", "1", "Hello"), video("1", "2", "Bye"));
		assertNull(host.call("updateViewStatus", args("{\"video_id\": \"2\"}")));
		// With restrictions "1", only video 2, the one marked viewed, is listed.
		assertEquals("[2]", ids("", "index", "1"));
		// getVideoListPaging, likewise, sends no reply.
		assertNull(host.call("getVideoListPaging", "[\"{}\"]"));
	}

	@Test
	public void clearVideosDeletesEveryVideo() throws Exception {
		insertCategories(category("1", "Greetings"));
		insertVideos("1", video("1", "1", "Hello"));
		assertEquals("OK", reply("clearVideos", null));
		assertEquals("{\"total_videos\":\"0\"}", reply("getVideoCount", null));
		assertEquals("[]", reply("getVideoList", list("", "", "all")));
	}

	@Test
	public void aSecondInsertOfAnIdUpdatesItsRow() throws Exception {
		insertCategories(category("1", "Old"));
		// Inserting id 1 again replaces the row, so the video's category_name below is "New", not
		// "Old".
		insertCategories(category("1", "New"));
		insertVideos("1", video("1", "5", "Hello"));
		insertVideos("0", video("1", "5", "Hello again"));
		assertEquals("{\"total_videos\":\"1\"}", reply("getVideoCount", null));
		// A second category row would list the video twice.
		JSONArray videos = new JSONArray(reply("getVideoList", list("", "", "all")));
		assertEquals(1, videos.length());
		JSONObject video = new JSONObject(videos.getString(0));
		assertEquals("New", video.getString("category_name"));
		assertEquals("Hello+again", video.getString("name"));
		// The second insert also replaced the view status, turning 1 into 0.
		assertEquals("[]", ids("", "", "1"));
		assertEquals("[5]", ids("", "", "0"));
	}

	@Test
	public void getVideoListFiltersByCategoryAndViewStatusAndSorts() throws Exception {
		insertCategories(category("1", "One"), category("2", "Two"));
		insertVideos("0", video("1", "1", "Zulu"), video("2", "2", "Alpha"));
		insertVideos("1", video("1", "10", "Mike"));
		// With ids 1 Zulu, 2 Alpha and 10 Mike, alpha gives Alpha, Mike, Zulu, which is [2,10,1].
		assertEquals("[2,10,1]", ids("", "alpha", "all"));
		// Index order is numeric by id, since 10 comes after 2.
		assertEquals("[1,2,10]", ids("", "index", "all"));
		// Restrictions "0" keeps only the unviewed videos 1 and 2, and drops 10.
		assertEquals("[2,1]", ids("", "", "0"));
		assertEquals("[10,1]", ids("1", "alpha", "all"));
		assertEquals("[1,10]", ids("1", "index", "all"));
		assertEquals("[10]", ids("1", "", "1"));
		// Category 2 has no viewed videos, so nothing is listed.
		assertEquals("[]", ids("2", "", "1"));
	}

	@Test
	public void aVideoWithAnEmptyNameIsCountedButNotListed() throws Exception {
		insertCategories(category("1", "Greetings"));
		insertVideos("0", video("1", "1", ""), video("1", "2", "Bye"));
		assertEquals("{\"total_videos\":\"2\"}", reply("getVideoCount", null));
		assertEquals(2, new JSONObject(new JSONArray(reply("getCategories", null)).getString(0)).getInt("count"));
		// The nameless video 1 is counted by both getVideoCount and getCategories, but
		// getVideoList leaves it out.
		assertEquals("[2]", ids("", "", "all"));
	}

	@Test
	public void anElementMissingAKeyEndsTheInsertButKeepsTheRowsBefore() throws Exception {
		JSONObject nameless = category("2", "Two");
		nameless.remove("name");
		insertCategories(category("1", "One"), nameless, category("3", "Three"));
		JSONArray categories = new JSONArray(reply("getCategories", null));
		// Category 1 before the nameless row is kept, and category 3 after it is never inserted.
		assertEquals(1, categories.length());
		assertEquals("1", new JSONObject(categories.getString(0)).getString("id"));

		JSONObject untyped = video("1", "2", "Two");
		untyped.remove("type");
		insertVideos("0", video("1", "1", "One"), untyped, video("1", "3", "Three"));
		// Only video 1 survives, because video 3 comes after the row that has no type.
		assertEquals("{\"total_videos\":\"1\"}", reply("getVideoCount", null));
	}

	@Test
	public void callsSentBeforeTheirWorkersRunKeepTheirOwnArguments() throws Exception {
		// The gate holds the plug-in's one thread, so every call below is made before any worker runs.
		CountDownLatch gate = new CountDownLatch(1);
		// The task blocks the executor's single thread until the gate opens, so every send below
		// only queues its worker.
		host.threadPool.submit(() -> {
			gate.await();
			return null;
		});
		host.send("insertCategories", args(categories(category("1", "One"))));
		host.send("insertCategories", args(categories(category("2", "Two"))));
		host.send("insertVideoList", args(videos("0", video("1", "1", "One"))));
		host.send("insertVideoList", args(videos("0", video("2", "2", "Two"))));
		host.send("updateViewStatus", args("{\"video_id\": \"1\"}"));
		host.send("updateViewStatus", args("{\"video_id\": \"2\"}"));
		String first = host.send("getVideoList", args(list("1", "", "1")));
		String second = host.send("getVideoList", args(list("2", "", "1")));
		// Opening the gate lets the queued workers run in send order.
		gate.countDown();
		// host.reply queues an empty task behind all the workers, so by the time it returns, every
		// call above has finished.
		assertEquals("[1]", ids(host.reply(first).getStrMessage()));
		assertEquals("[2]", ids(host.reply(second).getStrMessage()));
		// Both updateViewStatus calls took effect, each with its own video_id.
		assertEquals("[1,2]", ids("", "index", "1"));
	}

	/** Calls the action with one argument (none for null) and gives the message of its OK reply. */
	private String reply(String action, String arg) throws Exception {
		// "[]" is what the bridge sends for a call with no arguments.
		PluginResult result = host.call(action, arg == null ? "[]" : args(arg));
		// getStatus returns an int, so it is compared with the ordinal, and the action name labels
		// a failure.
		assertEquals(action, PluginResult.Status.OK.ordinal(), result.getStatus());
		return result.getStrMessage();
	}

	/** The raw arguments that cordova.exec hands the bridge for one ARG. */
	private static String args(String arg) {
		// For example, args("{}") gives ["{}"], with the argument carried as a JSON string, not as
		// an object.
		return new JSONArray().put(arg).toString();
	}

	private void insertCategories(JSONObject... categories) throws Exception {
		assertEquals("OK", reply("insertCategories", categories(categories)));
	}

	private void insertVideos(String viewStatus, JSONObject... videos) throws Exception {
		assertEquals("OK", reply("insertVideoList", videos(viewStatus, videos)));
	}

	private static String categories(JSONObject... categories) throws Exception {
		// The data array is serialised to a string first, so cat_list holds a string of JSON
		// nested inside the one string argument.
		String list = new JSONObject().put("data", new JSONArray(categories)).toString();
		return new JSONObject().put("cat_list", list).toString();
	}

	private static String videos(String viewStatus, JSONObject... videos) throws Exception {
		String list = new JSONObject().put("data", new JSONArray(videos)).toString();
		// One view_status applies to every video in the batch.
		return new JSONObject().put("video_list", list).put("view_status", viewStatus).toString();
	}

	private static JSONObject category(String id, String name) throws Exception {
		// Type and sorting are fixed, and the name key is required, as
		// anElementMissingAKeyEndsTheInsertButKeepsTheRowsBefore shows.
		return new JSONObject().put("id", id).put("name", name).put("type", "list").put("sorting", "alpha");
	}

	private static JSONObject video(String category, String id, String name) throws Exception {
		// embedURL and snippetID come from the id, so each row is distinct, and the type key is
		// required.
		return new JSONObject().put("category", category).put("id", id).put("name", name)
				.put("embedURL", "http://v/" + id).put("is_premium", "0").put("snippetID", "s" + id)
				.put("description", "d").put("key_phrases", "k").put("type", "video");
	}

	/**
	 * Restrictions takes "all", "0" or "1", and an empty catId means all categories.
	 */
	private static String list(String catId, String sorting, String restrictions) throws Exception {
		return new JSONObject().put("cat_id", catId).put("sorting", sorting).put("restrictions", restrictions).toString();
	}

	/** The ids that getVideoList replies, in its order, as [a,b,...]. */
	private String ids(String catId, String sorting, String restrictions) throws Exception {
		return ids(reply("getVideoList", list(catId, sorting, restrictions)));
	}

	private static String ids(String getVideoListReply) throws Exception {
		JSONArray videos = new JSONArray(getVideoListReply);
		JSONArray ids = new JSONArray();
		for (int i = 0; i < videos.length(); i++) {
			// Each element of the reply is itself a JSON string, so it is parsed again, and getInt
			// turns the string id "7" into 7.
			ids.put(new JSONObject(videos.getString(i)).getInt("id"));
		}
		return ids.toString();
	}
}
