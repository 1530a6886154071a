// Stand-in for the study server, which can't be had here: serves the app's addresses from a JSON data file (stubs/data.json).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Plans, check figures, column resources and exams of the users in the data file. Each request
 * carries a user's token; one that no user has gets code "5000". Changes live until the server
 * stops. Start: java server.StudyServer [port, 0 for a free one] [data file].
 */
public class StudyServer {

	private final JSONObject data;
	private final HttpServer http;

	public StudyServer(int port, String dataFile) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		StudyServer server = new StudyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/data.json");
		System.out.println("Study server at " + server.getAddress());
	}

	public String getAddress() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		String type = "application/json; charset=utf-8";
		byte[] body;
		JSONObject user = find("users", "token", query.get("token"));
		if (path.startsWith("pic/")) {
			type = "image/png";
			body = picture(path);
		} else if (path.startsWith("video/")) {
			type = "text/xml; charset=utf-8";
			body = video(path.substring(6).replace(".xml", ""));
		} else if (user == null) {
			body = reply("5000", "token refused").toJSONString().getBytes(StandardCharsets.UTF_8);
		} else {
			JSONObject reply = route(path, query, user, base);
			body = reply == null ? null : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		int status = 200;
		if (body == null) {
			status = 404;
			type = "text/plain";
			body = ("no " + path).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject route(String path, Map<String, String> query, JSONObject user, String base) {
		String userId = user.getString("userId");
		JSONObject plan = find("plans", "planId", query.get("planId"));
		boolean own = plan != null && userId.equals(plan.getString("userId"));
		switch (path) {
		case "plan/companyList":
		case "plan/personList":
			String planType = path.equals("plan/companyList") ? "1" : "2";
			JSONArray plans = new JSONArray();
			for (Object o : data.getJSONArray("plans")) {
				JSONObject p = (JSONObject) o;
				if (userId.equals(p.getString("userId")) && planType.equals(p.getString("type")) && p.getString("state").equals(query.get("state"))) {
					plans.add(p);
				}
			}
			return reply("0", null).fluentPut("plans", plans);
		case "plan/startStudy":
			// A company plan that waits (state 1) moves to studying (state 2).
			if (own && "1".equals(plan.getString("type")) && "1".equals(plan.getString("state"))) {
				plan.put("state", "2");
				return reply("0", null);
			}
			return reply("1", "no waiting company plan " + query.get("planId"));
		case "plan/deletePersonPlan":
			if (own && "2".equals(plan.getString("type"))) {
				plan.put("state", "3");
				return reply("0", null);
			}
			return reply("1", "no personal plan " + query.get("planId"));
		case "plan/deleteCompanyPlan":
			if (own && "1".equals(plan.getString("type"))) {
				data.getJSONArray("plans").remove(plan);
				return reply("0", null);
			}
			return reply("1", "no company plan " + query.get("planId"));
		case "plan/check":
			return reply("0", null).fluentPut("userstudy", user.getIntValue("userstudy")).fluentPut("curstudy", user.getIntValue("curstudy"));
		case "resource/cityNews":
			return cityNews(query, base);
		case "exam/list":
			JSONArray exams = new JSONArray();
			for (Object o : data.getJSONArray("exams")) {
				JSONObject e = (JSONObject) ((JSONObject) o).clone();
				e.put("url", base + e.getString("url"));
				exams.add(e);
			}
			return page(exams, query, "exams");
		default:
			return null;
		}
	}

	/**
	 * The resources of the column and of every column under it, and the column tree (txml): the
	 * column followed by its descendants, nearest first, or empty for a column that isn't there.
	 */
	private JSONObject cityNews(Map<String, String> query, String base) {
		JSONArray tree = new JSONArray();
		JSONObject root = find("columns", "id", query.get("columnId"));
		if (root != null) {
			tree.add(root);
		}
		for (int i = 0; i < tree.size(); i++) {
			for (Object o : data.getJSONArray("columns")) {
				if (tree.getJSONObject(i).getString("id").equals(((JSONObject) o).getString("pid"))) {
					tree.add(o);
				}
			}
		}
		JSONArray resources = new JSONArray();
		for (Object o : data.getJSONArray("resources")) {
			JSONObject r = (JSONObject) ((JSONObject) o).clone();
			for (Object c : tree) {
				if (((JSONObject) c).getString("id").equals(r.getString("columnId"))) {
					String picture = base + "pic/" + r.getString("coursewareId") + ".png";
					r.put("imageUrl", picture);
					r.put("imgUrl", picture);
					String url = "9".equals(r.getString("type")) ? "video/" + r.getString("coursewareId") + ".xml" : r.getString("resourceUrl");
					if (url != null) {
						r.put("resourceUrl", base + url);
					}
					r.remove("video");
					resources.add(r);
				}
			}
		}
		return page(resources, query, "resource").fluentPut("txml", tree);
	}

	/** Page pageNo of pageSize items; nextpage is the next page's number, or "0" on the last one. */
	private JSONObject page(JSONArray items, Map<String, String> query, String key) {
		int size = Integer.parseInt(query.get("pageSize"));
		int no = Integer.parseInt(query.get("pageNo"));
		int from = Math.min((no - 1) * size, items.size());
		int to = Math.min(from + size, items.size());
		return reply("0", null).fluentPut(key, items.subList(from, to)).fluentPut("nextpage", to < items.size() ? String.valueOf(no + 1) : "0");
	}

	/** The video XML of a type-9 resource: its qualities dq, pq and gq under the element mp4. */
	private byte[] video(String coursewareId) {
		JSONObject resource = find("resources", "coursewareId", coursewareId);
		if (resource == null || resource.getJSONObject("video") == null) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><video><mp4>");
		for (Map.Entry<String, Object> e : resource.getJSONObject("video").entrySet()) {
			xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
		}
		return xml.append("</mp4></video>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A picture of one colour, taken from its name. */
	private byte[] picture(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private JSONObject find(String list, String key, String value) {
		for (Object o : data.getJSONArray(list)) {
			if (((JSONObject) o).getString(key).equals(value)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject reply(String code, String msg) {
		return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg);
	}
}
