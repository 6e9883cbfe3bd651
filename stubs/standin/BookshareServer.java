/*
 * An HTTP server on the loopback address answers every request in handle(), which splits the raw
 * path into decoded segments and sends it either to cover() or to api(). api() first requires the
 * path to end in /for/<user> and the query to carry an api_key, then checks the X-password header
 * against md5Hex of the account's password, and only then picks a route by matching the joined
 * path. The tab-separated data files are read again through lines() on each request, so edits to
 * them show without a restart. Listing routes cut their results with paging() and wrap them
 * through list(), and every reply leaves through xml() and send(). A RuntimeException in any
 * handler becomes a 500 reply with the exception text. start() must run before the client is used,
 * since it sets the two URL properties.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * Stands in for two hosts the Bookshare screens reach: the Bookshare web API (api.bookshare.org)
 * and the cover-image site (covers.openlibrary.org), here under the path /covers. It answers the
 * requests bookshare2.BookshareClient makes, in the XML its parsers read, from the data files in
 * stubs/data/bookshare/ (see the top of each file): it checks the user and the MD5 of the password
 * in the X-password header, searches titles and authors, pages with the requested limit, sorts the
 * latest and the popular books, lists the categories found in the books, and zips a book's DAISY
 * files on request with the account's password.
 */
public final class BookshareServer {

	private static final File DATA = new File("stubs/data/bookshare");

	private static HttpServer server;
	private static String baseUrl;

	private BookshareServer() {
	}

	/**
	 * Binds 127.0.0.1 on a free port the first time, and points the app's settings
	 * bookshare.api.url and bookshare.cover.url at this server on every call.
	 */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", BookshareServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "bookshare-standin");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("bookshare.api.url", baseUrl);
		System.setProperty("bookshare.cover.url", baseUrl + "/covers");
		return baseUrl;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Bookshare stand-in at " + start());
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			List<String> path = new ArrayList<>();
			for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
				// The client leaves an empty segment when it has no revision: skip those.
				if (!segment.isEmpty()) path.add(URLDecoder.decode(segment, "UTF-8"));
			}
			if (!path.isEmpty() && path.get(0).equals("covers")) {
				cover(exchange, path);
			} else {
				api(exchange, path);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	// GET /covers/b/isbn/<isbn13>-M.jpg
	private static void cover(HttpExchange exchange, List<String> path) throws IOException {
		String name = path.get(path.size() - 1);
		File image = new File(DATA, "covers/" + name.replaceFirst("-M\\.jpg$", ".jpg"));
		if (path.size() == 4 && path.get(1).equals("b") && path.get(2).equals("isbn") && image.isFile()) {
			send(exchange, 200, "image/jpeg", Files.readAllBytes(image.toPath()));
		} else {
			send(exchange, 404, "text/plain", "No cover".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void api(HttpExchange exchange, List<String> path) throws IOException {
		// Every request ends in /for/<user name> and carries ?api_key=...
		int forAt = path.lastIndexOf("for");
		String query = exchange.getRequestURI().getRawQuery();
		if (forAt < 0 || forAt != path.size() - 2 || query == null || !query.matches("(.*&)?api_key=[^&]+.*")) {
			error(exchange, 404, "Unknown request");
			return;
		}
		String[] account = find(lines("accounts.txt"), 0, path.get(forAt + 1).toLowerCase(Locale.ROOT));
		String hash = exchange.getRequestHeaders().getFirst("X-password");
		if (account == null || hash == null || !hash.equals(md5Hex(account[1]))) {
			error(exchange, 403, "Invalid username or password");
			return;
		}
		List<String> p = path.subList(0, forAt);
		String route = String.join("/", p);
		if (route.equals("user/preferences/list")) {
			preferences(exchange, account);
		} else if (route.matches("user/members/list/page/\\d+/limit/\\d+")) {
			members(exchange, account, p);
		} else if (route.matches("book/(latest|popular)/page/\\d+/limit/\\d+")) {
			List<String[]> books = lines("books.txt");
			// Latest by the date added, popular by the number of downloads, both highest first.
			int field = p.get(1).equals("latest") ? 6 : 7;
			books.sort(Comparator.comparingLong((String[] b) -> Long.parseLong(b[field])).reversed());
			bookPage(exchange, books, p);
		} else if (route.matches("book/search/category/[^/]+/page/\\d+/limit/\\d+")) {
			List<String[]> books = new ArrayList<>();
			for (String[] book : lines("books.txt")) {
				for (String category : book[4].split(";")) {
					if (category.equalsIgnoreCase(p.get(3))) books.add(book);
				}
			}
			books.sort(Comparator.comparing((String[] b) -> b[1]));
			bookPage(exchange, books, p);
		} else if (route.matches("book/search/[^/]+/page/\\d+/limit/\\d+")) {
			// Every word of the search must be found in the title or the authors.
			List<String[]> books = new ArrayList<>();
			for (String[] book : lines("books.txt")) {
				String text = (book[1] + " " + book[2]).toLowerCase(Locale.ROOT);
				boolean all = true;
				for (String word : p.get(2).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
					all &= text.contains(word);
				}
				if (all) books.add(book);
			}
			books.sort(Comparator.comparing((String[] b) -> b[1]));
			bookPage(exchange, books, p);
		} else if (route.matches("book/id/\\d+")) {
			bookDetail(exchange, find(lines("books.txt"), 0, p.get(2)));
		} else if (route.matches("reference/category/list/page/\\d+/limit/\\d+")) {
			TreeSet<String> categories = new TreeSet<>();
			for (String[] book : lines("books.txt")) {
				categories.addAll(Arrays.asList(book[4].split(";")));
			}
			StringBuilder results = new StringBuilder();
			int[] paging = paging(p, categories.size());
			int i = 0;
			for (String category : categories) {
				if (i >= paging[2] && i < paging[3]) {
					results.append("<result>").append(tag("name", category)).append("</result>");
				}
				i++;
			}
			list(exchange, "category", paging, results);
		} else if (route.matches("periodical/list/page/\\d+/limit/\\d+")) {
			List<String[]> periodicals = lines("periodicals.txt");
			int[] paging = paging(p, periodicals.size());
			StringBuilder results = new StringBuilder();
			for (String[] periodical : periodicals.subList(paging[2], paging[3])) {
				results.append("<result>").append(tag("id", periodical[0])).append(tag("title", periodical[1]))
						.append("</result>");
			}
			list(exchange, "periodical", paging, results);
		} else if (route.matches("periodical/id/\\d+/page/\\d+/limit/\\d+")) {
			editions(exchange, p);
		} else if (route.matches("periodical/id/\\d+/edition/\\d{8}(/revision/\\d+)?")) {
			edition(exchange, p);
		} else if (route.matches("download/content/\\d+/version/\\d+")) {
			// An organization downloads for one of its members only.
			if (account[2].equals("2")) {
				error(exchange, 403, "Name the member to download for");
			} else {
				download(exchange, p.get(2), account[1]);
			}
		} else if (route.matches("download/member/[^/]+/content/\\d+/version/\\d+")) {
			boolean member = false;
			for (String[] line : lines("members.txt")) {
				member |= line[0].equals(account[0]) && line[1].equals(p.get(2));
			}
			if (!account[2].equals("2") || !member) {
				error(exchange, 403, "Not a member of this organization");
			} else {
				download(exchange, p.get(4), account[3]);
			}
		} else {
			error(exchange, 404, "Unknown request");
		}
	}

	private static void preferences(HttpExchange exchange, String[] account) throws IOException {
		StringBuilder results = new StringBuilder("<result>");
		results.append(preference("01", "Account enabled", "true"));
		results.append(preference("02", "Account type", account[2]));
		if (account[4].equals("yes")) {
			results.append(preference("11", "Download password", account[3]));
		}
		list(exchange, "user", new int[] {1, 1, 0, 0}, results.append("</result>"));
	}

	private static String preference(String id, String name, String value) {
		return tag("id", id) + tag("name", name) + tag("value", value);
	}

	private static void members(HttpExchange exchange, String[] account, List<String> p) throws IOException {
		List<String[]> members = new ArrayList<>();
		for (String[] member : lines("members.txt")) {
			if (member[0].equals(account[0])) members.add(member);
		}
		int[] paging = paging(p, members.size());
		StringBuilder results = new StringBuilder();
		for (String[] member : members.subList(paging[2], paging[3])) {
			results.append("<result><member>").append(tag("member-id", member[1]))
					.append(tag("first-name", member[2])).append(tag("last-name", member[3]))
					.append("</member></result>");
		}
		list(exchange, "user", paging, results);
	}

	private static void bookPage(HttpExchange exchange, List<String[]> books, List<String> p) throws IOException {
		int[] paging = paging(p, books.size());
		StringBuilder results = new StringBuilder();
		for (String[] book : books.subList(paging[2], paging[3])) {
			results.append("<result>").append(tag("id", book[0])).append(tag("title", book[1]));
			for (String author : book[2].split(";")) {
				results.append(tag("author", author));
			}
			results.append(tag("isbn13", book[3])).append(tag("images", book[8]))
					.append(tag("freely-available", "0"))
					.append(tag("available-to-download", content(book[0]).isDirectory() ? "1" : "0"))
					.append(tag("dtbook-size", String.valueOf(new File(content(book[0]), "book.xml").length())))
					.append(tag("publish-date", book[5])).append("</result>");
		}
		list(exchange, "book", paging, results);
	}

	private static void bookDetail(HttpExchange exchange, String[] book) throws IOException {
		if (book == null) {
			error(exchange, 404, "Book not found");
			return;
		}
		StringBuilder xml = new StringBuilder("<book><metadata>");
		xml.append(tag("bookshare-id", book[0])).append(tag("content-id", book[0])).append(tag("title", book[1]));
		for (String author : book[2].split(";")) {
			xml.append(tag("author", author));
		}
		xml.append(tag("isbn13", book[3]));
		for (String category : book[4].split(";")) {
			xml.append(tag("category", category));
		}
		xml.append(tag("publish-date", book[5])).append(tag("copyright", book[5].substring(book[5].length() - 4)))
				.append(tag("images", book[8])).append(tag("quality", book[9])).append(tag("language", book[10]))
				.append(tag("brief-synopsis", book[11])).append(tag("daisy", content(book[0]).isDirectory() ? "1" : "0"))
				.append(tag("brf", "0")).append(tag("freely-available", "0"))
				.append(tag("dtbook-size", String.valueOf(new File(content(book[0]), "book.xml").length())))
				.append("</metadata></book>");
		xml(exchange, 200, xml);
	}

	private static void editions(HttpExchange exchange, List<String> p) throws IOException {
		String[] periodical = find(lines("periodicals.txt"), 0, p.get(2));
		if (periodical == null) {
			error(exchange, 404, "Periodical not found");
			return;
		}
		List<String[]> editions = new ArrayList<>();
		for (String[] edition : lines("editions.txt")) {
			if (edition[0].equals(periodical[0])) editions.add(edition);
		}
		int[] paging = paging(p, editions.size());
		StringBuilder results = new StringBuilder();
		for (String[] edition : editions.subList(paging[2], paging[3])) {
			results.append("<result>").append(tag("id", periodical[0])).append(tag("title", periodical[1]))
					.append(tag("edition", edition[1])).append(tag("revision", edition[2])).append("</result>");
		}
		list(exchange, "periodical", paging, results);
	}

	private static void edition(HttpExchange exchange, List<String> p) throws IOException {
		String[] periodical = find(lines("periodicals.txt"), 0, p.get(2));
		String[] found = null;
		for (String[] edition : lines("editions.txt")) {
			// Without a revision the latest revision of the edition is meant.
			if (edition[0].equals(p.get(2)) && edition[1].equals(p.get(4))
					&& (p.size() == 5 || edition[2].equals(p.get(6)))) {
				found = edition;
			}
		}
		if (periodical == null || found == null) {
			error(exchange, 404, "Edition not found");
			return;
		}
		StringBuilder xml = new StringBuilder("<periodical><metadata>");
		xml.append(tag("content-id", found[3])).append(tag("daisy", content(found[3]).isDirectory() ? "1" : "0"))
				.append(tag("brf", "0")).append(tag("title", periodical[1])).append(tag("edition", found[1]))
				.append(tag("revision", found[2])).append(tag("images", "0")).append(tag("category", "Periodicals"))
				.append("</metadata></periodical>");
		xml(exchange, 200, xml);
	}

	// Sends the content's DAISY files zipped and encrypted with the given password
	private static void download(HttpExchange exchange, String contentId, String password) throws IOException {
		File folder = content(contentId);
		File[] files = folder.listFiles();
		if (files == null || files.length == 0) {
			error(exchange, 404, "This title is not available for download");
			return;
		}
		Arrays.sort(files);
		File zip = File.createTempFile("bookshare-" + contentId, ".zip");
		try {
			zip.delete();
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(password);
			new ZipFile(zip).addFiles(new ArrayList<>(Arrays.asList(files)), parameters);
			send(exchange, 200, "application/zip", Files.readAllBytes(zip.toPath()));
		} catch (ZipException e) {
			throw new IOException(e);
		} finally {
			zip.delete();
		}
	}

	private static File content(String contentId) {
		return new File(DATA, "content/" + contentId);
	}

	/**
	 * Page and limit from ".../page/<p>/limit/<l>": returns page, number of pages, first and end
	 * index of the page's results.
	 */
	private static int[] paging(List<String> p, int count) {
		int page = Math.max(1, Integer.parseInt(p.get(p.size() - 3)));
		int limit = Math.max(1, Integer.parseInt(p.get(p.size() - 1)));
		int pages = Math.max(1, (count + limit - 1) / limit);
		int from = Math.min(count, (page - 1) * limit);
		return new int[] {page, pages, from, Math.min(count, from + limit), limit};
	}

	private static void list(HttpExchange exchange, String kind, int[] paging, StringBuilder results) throws IOException {
		StringBuilder xml = new StringBuilder("<").append(kind).append("><list>");
		xml.append(tag("page", String.valueOf(paging[0])));
		if (paging.length > 4) xml.append(tag("limit", String.valueOf(paging[4])));
		xml.append(tag("num-pages", String.valueOf(paging[1]))).append(results).append("</list></").append(kind).append(">");
		xml(exchange, 200, xml);
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		xml(exchange, status, new StringBuilder(tag("status-code", String.valueOf(status)))
				.append("<messages>").append(tag("string", message)).append("</messages>"));
	}

	private static void xml(HttpExchange exchange, int status, StringBuilder body) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><bookshare><version>1.0</version>" + body + "</bookshare>";
		send(exchange, status, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String tag(String name, String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}

	// The lines of a data file split at tabs, without comments and blank lines
	private static List<String[]> lines(String name) throws IOException {
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) lines.add(line.split("\t"));
		}
		return lines;
	}

	private static String[] find(List<String[]> lines, int field, String value) {
		for (String[] line : lines) {
			if (line[field].equals(value)) return line;
		}
		return null;
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
