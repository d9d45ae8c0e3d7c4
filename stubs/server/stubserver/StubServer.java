/*
 * Stub server: a small working stand-in for the app's backend, which can't be had. It runs on the JDK's
 * HttpServer and answers the app's API (network.URLConstants; the older screens use the same paths) with
 * the JSON envelope {status, msg, response}. State is real: users by phone, SMS codes (printed on the
 * console), uploaded images, books built from them, mails written to dataDir/outbox/<e-mail>/, messages,
 * feedback under dataDir/feedback/, and the update offer of the newest dataDir/apk/*.apk (detail lines from
 * the side NAME.txt, forced when NAME.must exists). Notices can be added with addNotice or with lines
 * "PHONE URL TITLE" in dataDir/notices.txt. State lives in memory; files live in dataDir.
 *
 * Start: java -cp CLASSES stubserver.StubServer [port, default 8080] [dataDir, default ./stub-data]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Book statuses as in beans/Book.java, with its labels (used for the older list's statusMsg). */
    private static final int SEND_SUCCESS = 1, SEND_FAILURE = 2, BUILT = 3, QUEUED = 5, WRITING = 6;
    private static final String[] STATUS_TEXT = {"上传图片中", "发送邮件成功", "发送邮件失败", "成书成功", "成书失败",
            "排队中", "成书中", "成书失败、等待发送通知成功", "成书失败、等待发送通知失败"};
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern MAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final Random random = new Random();
    private volatile long buildStepMillis = 2000;

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Long, Image> images = new HashMap<>();
    private long nextImageId = 1, nextBookId = 1, nextMessageId = 1, nextFeedbackId = 1;

    private static class User {
        String phone, token, mail = "";
        final List<Book> books = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
    }

    private static class Image {
        long id;
        String name;
        User owner;
    }

    private static class Book {
        long id, createTime;
        List<Image> images;
        int status = QUEUED, wait = 1, process;
    }

    private static class Message {
        long id, createTime;
        int sort, showed;
        String title, intro, url;
        Book book;
    }

    /** An answer with a non-zero status. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static class Part {
        String name, filename;
        byte[] data;
    }

    /** One request's parameters (query string, form body or multipart fields), file parts and base url. */
    private class Req {
        final Map<String, String> params = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        final String base;

        Req(HttpExchange ex) throws IOException {
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                for (Part part : parseMultipart(body, boundary(type))) {
                    if (part.filename != null) {
                        files.add(part);
                    } else {
                        params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                    }
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        }

        String get(String name, String def) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? def : value;
        }
    }

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        readNotices();
    }

    public static StubServer start(int port, File dataDir) {
        try {
            StubServer server = new StubServer(port, dataDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stub-data");
        StubServer server = start(port, dir);
        System.out.println("Stub server on http://127.0.0.1:" + server.port() + ", data in " + dir.getAbsolutePath());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public File dataDir() {
        return dataDir;
    }

    /** How long a new book stays queued, and then being written, before it is done (0: done at once). */
    public void setBuildStepMillis(long millis) {
        buildStepMillis = millis;
    }

    /** The SMS code last sent to this phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** Adds a notice (message sort 3) that opens url, for the user with this phone. */
    public synchronized void addNotice(String phone, String title, String url) {
        addMessage(userFor(phone), 3, title, url, null, url);
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Req req = new Req(ex);
            Object answer;
            try {
                synchronized (this) {
                    answer = path.equals("/book") ? bookPage(req) : envelope(0, "ok", api(path, req));
                }
            } catch (Fail f) {
                answer = envelope(f.status, f.getMessage(), null);
            } catch (Exception e) {
                answer = envelope(-1, String.valueOf(e), null);
            }
            if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private Object api(String path, Req req) throws IOException {
        switch (path) {
            case "/api/user/code": return sendCode(req);
            case "/api/user/login": return login(req);
            case "/api/user/mail": return updateMail(user(req), req);
            case "/api/user/messages": return messages(user(req), req);
            case "/api/user/messages/count": return unreadCount(user(req));
            case "/api/book/list": return bookList(user(req), req);
            case "/api/book/upload": return upload(user(req), req);
            case "/api/book/create": return createBook(user(req), req);
            case "/api/book/send": return sendBook(user(req), req);
            case "/api/feedback": return feedback(req);
            case "/api/app/version": return update(req);
            default: throw new Fail(-1, "no such api: " + path);
        }
    }

    /** The user of the request's token, with their books brought up to date; 1000 without one. */
    private User user(Req req) {
        User user = usersByToken.get(req.get("token", ""));
        if (user == null) {
            throw new Fail(1000, "token invalid");
        }
        advanceBooks(user, req.base);
        return user;
    }

    private User userFor(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.phone = phone;
            user.token = UUID.randomUUID().toString().replace("-", "");
            usersByPhone.put(phone, user);
            usersByToken.put(user.token, user);
        }
        return user;
    }

    private Object sendCode(Req req) {
        String phone = req.get("phoneNo", "");
        if (!PHONE.matcher(phone).matches()) {
            throw new Fail(1001, "phone number error");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return null;
    }

    private Object login(Req req) {
        String phone = req.get("phoneNo", "");
        String code = codes.get(phone);
        if (code == null || !code.equals(req.get("captcha", ""))) {
            throw new Fail(2001, "wrong code");
        }
        codes.remove(phone);
        User user = userFor(phone);
        return obj("token", user.token, "mail", user.mail);
    }

    private Object updateMail(User user, Req req) {
        String mail = req.get("mail", "").trim();
        if (mail.isEmpty()) {
            throw new Fail(3002, "no e-mail address");
        }
        if (!MAIL.matcher(mail).matches()) {
            throw new Fail(3001, "e-mail address error");
        }
        if (mail.equalsIgnoreCase(user.mail)) {
            throw new Fail(3003, "e-mail unchanged");
        }
        user.mail = mail;
        return null;
    }

    private Object messages(User user, Req req) {
        List<Object> list = new ArrayList<>();
        String messageId = req.get("messageId", null);
        if (messageId != null) {
            for (Message message : user.messages) {
                if (message.id == Long.parseLong(messageId)) {
                    if ("showed".equals(req.get("action", ""))) {
                        message.showed = 1;
                    }
                    list.add(messageJson(message, req.base));
                }
            }
            return list;
        }
        List<Message> newestFirst = new ArrayList<>(user.messages);
        Collections.reverse(newestFirst);
        for (Message message : page(newestFirst, req)) {
            list.add(messageJson(message, req.base));
        }
        return list;
    }

    private Object unreadCount(User user) {
        int count = 0;
        for (Message message : user.messages) {
            count += message.showed == 0 ? 1 : 0;
        }
        return obj("count", count);
    }

    private Object bookList(User user, Req req) {
        List<Book> newestFirst = new ArrayList<>(user.books);
        Collections.reverse(newestFirst);
        List<Object> list = new ArrayList<>();
        for (Book book : page(newestFirst, req)) {
            list.add(bookJson(book, req.base));
        }
        return list;
    }

    private Object upload(User user, Req req) throws IOException {
        Part part = null;
        for (Part file : req.files) {
            if (part == null && file.data.length > 0) {
                part = file;
            }
        }
        if (part == null) {
            throw new Fail(4002, "no file");
        }
        Image image = new Image();
        image.id = nextImageId++;
        image.name = image.id + extension(part.filename, ".jpg");
        image.owner = user;
        write(new File(dataDir, "files/" + image.name), part.data);
        images.put(image.id, image);
        return Collections.singletonList(imageJson(image, req.base));
    }

    private Object createBook(User user, Req req) {
        List<Image> bookImages = new ArrayList<>();
        for (String id : req.get("ids", "").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            Image image = id.isEmpty() ? null : images.get(Long.parseLong(id));
            if (image == null || image.owner != user) {
                throw new Fail(-1, "unknown image id: " + id);
            }
            bookImages.add(image);
        }
        Book book = new Book();
        book.id = nextBookId++;
        book.createTime = System.currentTimeMillis();
        book.images = bookImages;
        user.books.add(book);
        return obj("bookId", book.id);
    }

    /** Mails a built book now, or marks a book still being built to be mailed when it is done. */
    private Object sendBook(User user, Req req) throws IOException {
        Book book = null;
        for (Book b : user.books) {
            if (b.id == Long.parseLong(req.get("bookId", "0"))) {
                book = b;
            }
        }
        if (book == null) {
            throw new Fail(-1, "no such book");
        }
        if ((book.status == QUEUED || book.status == WRITING) && user.mail.isEmpty()) {
            throw new Fail(3002, "no e-mail address");
        }
        book.wait = 0;
        if (book.status != QUEUED && book.status != WRITING && !mail(user, book, req.base)) {
            throw new Fail(3002, "no e-mail address");
        }
        return null;
    }

    private Object feedback(Req req) throws IOException {
        File dir = new File(dataDir, "feedback/" + System.currentTimeMillis() + "-" + nextFeedbackId++);
        write(new File(dir, "content.txt"), req.get("content", "").getBytes(StandardCharsets.UTF_8));
        for (Part file : req.files) {
            if (file.data.length > 0) {
                write(new File(dir, file.name.replaceAll("[^\\w-]", "_") + extension(file.filename, "")), file.data);
            }
        }
        return null;
    }

    /** The newest APK in dataDir/apk, or {} when there is none. */
    private Object update(Req req) throws IOException {
        File apk = null;
        for (File file : apks()) {
            if (apk == null || file.lastModified() > apk.lastModified()) {
                apk = file;
            }
        }
        if (apk == null) {
            return obj();
        }
        String stem = apk.getName().substring(0, apk.getName().length() - ".apk".length());
        File detailFile = new File(apk.getParentFile(), stem + ".txt");
        List<String> detail = new ArrayList<>();
        if (detailFile.isFile()) {
            for (String line : Files.readAllLines(detailFile.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    detail.add(line.trim());
                }
            }
        }
        String md5 = md5(apk);
        return obj("url", req.base + "/files/" + md5 + ".apk", "md5", md5, "detail", detail,
                "must", new File(apk.getParentFile(), stem + ".must").exists(), "unixTime", apk.lastModified());
    }

    private Object bookPage(Req req) {
        User user = user(req);
        for (Book book : user.books) {
            if (String.valueOf(book.id).equals(req.get("bookId", ""))) {
                return bookHtml(book, req.base);
            }
        }
        throw new Fail(-1, "no such book");
    }

    /** Serves an uploaded file, or the APK whose md5 names it. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = name.contains("/") || name.contains("..") ? null : new File(dataDir, "files/" + name);
        if (file != null && !file.isFile() && name.endsWith(".apk")) {
            for (File apk : apks()) {
                if (name.equals(md5(apk) + ".apk")) {
                    file = apk;
                }
            }
        }
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    // ---- books and messages ----

    /** Moves each book along queued -> being written -> done as time passes; a done book wanted by mail is mailed. */
    private void advanceBooks(User user, String base) {
        long now = System.currentTimeMillis();
        for (Book book : user.books) {
            if (book.status != QUEUED && book.status != WRITING) {
                continue;
            }
            long elapsed = now - book.createTime;
            if (elapsed >= 2 * buildStepMillis) {
                book.status = BUILT;
                book.process = 100;
                addMessage(user, 1, STATUS_TEXT[BUILT], "错题本已生成，共" + book.images.size() + "张图片", book, null);
                if (book.wait == 0) {
                    try {
                        mail(user, book, base);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            } else if (elapsed >= buildStepMillis) {
                book.status = WRITING;
                book.process = (int) ((elapsed - buildStepMillis) * 100 / buildStepMillis);
            }
        }
    }

    /** "Mails" the book by writing it to dataDir/outbox/<e-mail>/; false (send failure) without an e-mail. */
    private boolean mail(User user, Book book, String base) throws IOException {
        if (user.mail.isEmpty()) {
            book.status = SEND_FAILURE;
            addMessage(user, 2, STATUS_TEXT[SEND_FAILURE], "没有邮箱地址", book, null);
            return false;
        }
        write(new File(dataDir, "outbox/" + user.mail + "/book-" + book.id + ".html"),
                bookHtml(book, base).getBytes(StandardCharsets.UTF_8));
        book.status = SEND_SUCCESS;
        addMessage(user, 2, STATUS_TEXT[SEND_SUCCESS], "已发送到 " + user.mail, book, null);
        return true;
    }

    private void addMessage(User user, int sort, String title, String intro, Book book, String url) {
        Message message = new Message();
        message.id = nextMessageId++;
        message.createTime = System.currentTimeMillis();
        message.sort = sort;
        message.title = title;
        message.intro = intro;
        message.book = book;
        message.url = url;
        user.messages.add(message);
    }

    private void readNotices() throws IOException {
        File file = new File(dataDir, "notices.txt");
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.trim().split("\\s+", 3);
                if (fields.length == 3) {
                    addNotice(fields[0], fields[2], fields[1]);
                }
            }
        }
    }

    private String bookHtml(Book book, String base) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>错题本 " + book.id + "</title></head><body>\n"
                + "<p>" + date(book.createTime) + " " + STATUS_TEXT[book.status] + "</p>\n");
        for (Image image : book.images) {
            html.append("<img src=\"").append(base).append("/files/").append(image.name).append("\" style=\"width:100%\"><br>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private Map<String, Object> bookJson(Book book, String base) {
        // timeMsg, statusMsg, showMore and modifyEmail are for the older screens' list (entity.WrongTopic).
        return obj("bookId", book.id, "createTime", book.createTime, "status", book.status, "wait", book.wait,
                "process", book.process, "images", imagesJson(book.images, base), "timeMsg", date(book.createTime),
                "statusMsg", STATUS_TEXT[book.status], "showMore", book.status == SEND_SUCCESS || book.status == BUILT,
                "modifyEmail", book.status == SEND_FAILURE);
    }

    private Map<String, Object> messageJson(Message message, String base) {
        Map<String, Object> content = message.book == null ? obj("url", message.url)
                : obj("bookId", message.book.id, "images", imagesJson(message.book.images, base), "status", message.book.status);
        return obj("messageId", message.id, "sort", message.sort, "title", message.title, "intro", message.intro,
                "createTime", message.createTime, "showed", message.showed, "content", content);
    }

    private List<Object> imagesJson(List<Image> list, String base) {
        List<Object> json = new ArrayList<>();
        for (Image image : list) {
            json.add(imageJson(image, base));
        }
        return json;
    }

    private Map<String, Object> imageJson(Image image, String base) {
        return obj("id", image.id, "url", base + "/files/" + image.name);
    }

    private static <T> List<T> page(List<T> list, Req req) {
        int offset = Math.max(0, Integer.parseInt(req.get("offset", "0")));
        int limit = Integer.parseInt(req.get("limit", "10"));
        return list.subList(Math.min(offset, list.size()), Math.min(offset + Math.max(limit, 0), list.size()));
    }

    private File[] apks() {
        File[] files = new File(dataDir, "apk").listFiles((dir, name) -> name.endsWith(".apk"));
        return files == null ? new File[0] : files;
    }

    // ---- plain helpers: JSON, forms, multipart, files ----

    private static Map<String, Object> envelope(int status, String msg, Object response) {
        return obj("status", status, "msg", msg, "response", response);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                out.append(out.length() == 0 ? "[" : ",").append(json(item));
            }
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(contentType);
        if (!m.find()) {
            return "";
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Splits a multipart/form-data body into its parts (each part's bytes are kept as they are). */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        if (boundary.isEmpty()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may start the body without a line break before it.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (at >= 0) {
            int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int afterDelimiter = at + delimiter.length - 2;
            if (lineEnd < 0 || body[afterDelimiter] == '-' && body[afterDelimiter + 1] == '-') {
                break; // the closing delimiter, or a cut-off body
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), lineEnd);
            if (headersEnd < 0) {
                break;
            }
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            Part part = new Part();
            String headers = new String(body, lineEnd + 2, Math.max(0, headersEnd - lineEnd - 2), StandardCharsets.UTF_8);
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    Matcher m = Pattern.compile("(?i);\\s*(name|filename)\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))").matcher(header);
                    while (m.find()) {
                        String value = m.group(2) != null ? m.group(2) : m.group(3).trim();
                        if (m.group(1).equalsIgnoreCase("name")) {
                            part.name = value;
                        } else {
                            part.filename = value;
                        }
                    }
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (part.name != null) {
                parts.add(part);
            }
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String extension(String filename, String fallback) {
        Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(filename == null ? "" : filename);
        return m.find() ? m.group().toLowerCase() : fallback;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd   HH:mm").format(millis);
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
