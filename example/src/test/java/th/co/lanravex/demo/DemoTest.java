/*
 * Runs the demo web app in one shared DemoServer and checks it end to end over HTTP. The checks
 * cover routing, parameter sources, errors, sign-in, views, files, uploads, data domains and
 * sessions. All tests share one client and cookie store, so a session and its account carry over
 * from one request, and one test, to the next. Tests that sign in also sign out, and assertions
 * about a guest depend on that.
 */
package th.co.lanravex.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.session.SessionHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import th.co.lanravex.cde.aaa.CAccount;
import th.co.lanravex.cde.collection.CJApplication;
import th.co.lanravex.cde.collection.CJRoute;
import th.co.lanravex.cde.web.listener.CAccountFactory;
import th.co.lanravex.cde.web.listener.CDataContextFactory;
import th.co.lanravex.cde.web.listener.CServiceFactory;

public class DemoTest {

    /**
     * Started once for the whole class; its client keeps cookies, so the same session persists
     * across tests.
     */
    static DemoServer demo;

    @BeforeAll
    public static void start() throws Exception {
        // The web app folder is resolved against the working directory.
        demo = new DemoServer("src/main/webapp");
    }

    @AfterAll
    public static void stop() throws Exception {
        demo.stop();
    }

    static final String CONTENT_TYPE = "Content-Type";
    static final String FORM = "application/x-www-form-urlencoded";

    @Test
    public void startUpRegistersServicesWidgetsAndSettings() {
        // Reads the engine's registry directly. This works because DemoServer loads the engine's
        // classes parent-first, shared with the test.
        CJApplication app = CServiceFactory.getApplication("demo");
        // The URIs are sorted and joined, so the two authen routes sit next to each other in the
        // checked string.
        String uris = app.getRouteTables().stream().map(CJRoute::getUri).sorted().collect(Collectors.joining(" "));
        assertTrue(uris.contains("/demo/authen/signin /demo/authen/signout"), uris);
        assertTrue(uris.contains("/demo/hello/say"), uris);
        assertTrue(uris.contains("/demo/main"), uris);
        assertEquals("AccountBadge", app.getWidgetList().get(0).getWidgetName());
        assertEquals("/api/demo/authen/signin", CDataContextFactory.getConfigAAA().getAuthenAPI());
        assertEquals(1800, CDataContextFactory.getConfigAAA().getSessionTimeOut());
    }

    @Test
    public void callsAnOperationWithParametersFromEverySource() throws Exception {
        // Each request supplies name from a different source: a path segment, the query, an
        // encoded query, a JSON body, a form body, a header and a cookie.
        assertEquals("{\"say\":\"Hello Bob\"}", demo.send("/api/demo/hello/say/Bob", null).body());
        assertEquals("{\"say\":\"Hello Ann\"}", demo.send("/api/demo/hello/say?name=Ann", null).body());
        // %2B and %3D decode to + and =, so the query must be URL-decoded exactly once.
        assertEquals("{\"say\":\"Hello 1+1=2\"}", demo.send("/api/demo/hello/say?name=1%2B1%3D2", null).body());
        // A JSON body is not URL-decoded, so + and % reach the operation as written.
        assertEquals("{\"say\":\"Hello A+B 100%\"}", demo.send("/api/demo/hello/say", "{\"name\":\"A+B 100%\"}").body());
        // a body longer than one read, with characters of several bytes across the reads
        String thai = "\u0e01".repeat(400);
        assertEquals("{\"say\":\"Hello " + thai + "\"}", demo.send("/api/demo/hello/say", "{\"name\":\"" + thai + "\"}").body());
        assertEquals("{\"say\":\"Hello Jay\"}", demo.send("/api/demo/hello/say", "{\"name\":\"Jay\"}").body());
        // Form encoding turns + into a space.
        assertEquals("{\"say\":\"Hello Form User\"}", demo.send("/api/demo/hello/say", "name=Form+User", CONTENT_TYPE, FORM).body());
        assertEquals("{\"say\":\"Hello Hed\"}", demo.send("/api/demo/hello/say", null, "name", "Hed").body());
        assertEquals("{\"say\":\"Hello Coo\"}", demo.send("/api/demo/hello/say", null, "Cookie", "name=Coo").body());
        // a parameter left out reaches the operation as null
        assertEquals("{\"say\":\"Hello guest\"}", demo.send("/api/demo/hello/say", null).body());
    }

    @Test
    public void unknownApplicationOrPathAnswers404AndAFailingOperation500() throws Exception {
        // An unknown application and an unknown service path give the same JSON 404 body.
        for (String path : new String[]{"/api/nothere/hello/say", "/api/demo/nothing/here"}) {
            HttpResponse<String> response = demo.send(path, null);
            assertEquals(404, response.statusCode());
            assertEquals("{\"status\":404,\"Message\":\"Not Found\"}", response.body());
        }
        // file with no kind throws in the service
        HttpResponse<String> failed = demo.send("/api/demo/hello/file", null);
        assertEquals(500, failed.statusCode());
        assertEquals("{\"status\":500,\"Message\":\"Internal Server Error\"}", failed.body());
    }

    @Test
    public void mainPageRunsTheMainUrlOperation() throws Exception {
        // The bare application path runs its main operation; the page greets guest because nobody
        // is signed in.
        HttpResponse<String> response = demo.send("/api/demo", null, "X-LOCALE", "en-US");
        assertTrue(response.body().contains("<p>Hello, guest</p>"), response.body());
    }

    @Test
    public void signsInAndOut() throws Exception {
        // A failed sign-in answers with a redirect to the login page, not with 401.
        HttpResponse<String> wrong = demo.send("/api/demo/authen/signin", "username=alice&password=bad", CONTENT_TYPE, FORM);
        assertEquals(302, wrong.statusCode());
        assertTrue(wrong.headers().firstValue("Location").get().contains("/login.html"));
        // The session id must differ after a good sign-in, so the session is replaced when the
        // account changes.
        String before = sessionId();
        HttpResponse<String> right = demo.send("/api/demo/authen/signin", "username=alice&password=wonderland", CONTENT_TYPE, FORM);
        assertEquals(302, right.statusCode());
        assertNotEquals(before, sessionId());
        // A good sign-in redirects to the application's bare path.
        assertEquals(demo.url("/api/demo"), right.headers().firstValue("Location").get());
        String info = demo.send("/api/demo/authen/info", null).body();
        // The account JSON starts with the code, name and resources that DemoAuthentication set
        // for alice.
        assertTrue(info.startsWith("{\"code\":\"alice\",\"name\":\"alice\",\"resources\":[\"NOTES\"]"), info);
        // protected operations: a code the account holds, and one it lacks
        assertEquals("{\"note\":\"Notes of alice\"}", demo.send("/api/demo/hello/note", null).body());
        HttpResponse<String> denied = demo.send("/api/demo/hello/admin", null);
        assertEquals(403, denied.statusCode());
        assertEquals("{\"status\":403,\"Message\":\"Access Denied\"}", denied.body());
        // Sign-out redirects to the login page. Account info is then refused with 401, and the
        // body names the page to go to.
        HttpResponse<String> out = demo.send("/api/demo/authen/signout", null);
        assertEquals(302, out.statusCode());
        assertEquals(demo.url("/login.html"), out.headers().firstValue("Location").get());
        HttpResponse<String> after = demo.send("/api/demo/authen/info", null);
        assertEquals(401, after.statusCode());
        assertEquals("{\"status\":401,\"Message\":\"Unauthorized\",\"redirectPage\":\"\\/login.html\"}", after.body());
    }

    static String sessionId() {
        // Reads the session id from the shared cookie store; get throws if no JSESSIONID cookie
        // has been set yet.
        return demo.cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals("JSESSIONID")).findFirst().get().getValue();
    }

    @Test
    public void rendersViewsWithTranslationsAndWidgets() throws Exception {
        // X-LOCALE en-US selects the English bundle. Without it the page uses another translation.
        // A cookie named X-LOCALE works like the header.
        String en = demo.send("/api/demo/hello/home/Kim", null, "X-LOCALE", "en-US").body();
        assertTrue(en.contains("<h1>Welcome</h1>") && en.contains("<p>Hello, Kim</p>"), en);
        // This is AccountBadge's output, and it needs the shared session to hold the guest at this
        // point.
        assertTrue(en.contains("<p>Signed in as guest</p>"), en);
        String th = demo.send("/api/demo/hello/home/Kim", null).body();
        assertTrue(th.contains("<p>สวัสดี, Kim</p>"), th);
        String cookie = demo.send("/api/demo/hello/home/Kim", null, "Cookie", "X-LOCALE=en-US").body();
        assertTrue(cookie.contains("<h1>Welcome</h1>"), cookie);
    }

    @Test
    public void sendsFilesAndStreams() throws Exception {
        // Kind web reads from the web folder and res reads a class path resource. Lost names a
        // missing resource and gives 404. Text sends the string itself.
        assertEquals(Files.readString(Path.of("web/index.html")), demo.send("/api/demo/hello/file/web", null).body());
        assertEquals("title=Welcome\ngreeting=Hello\n", demo.send("/api/demo/hello/file/res", null).body());
        assertEquals(404, demo.send("/api/demo/hello/file/lost", null).statusCode());
        assertEquals("Plain text for guest", demo.send("/api/demo/hello/file/text", null).body());
        HttpResponse<String> csv = demo.send("/api/demo/hello/file/Bob", null);
        assertEquals("kind,length\nBob,3\n", csv.body());
        assertEquals("text/csv", csv.headers().firstValue("Content-Type").get());
        // The download is an attachment named after the kind plus .csv.
        assertEquals("Attachment;Filename=Bob.csv;", csv.headers().firstValue("Content-Disposition").get());
        HttpResponse<String> echo = demo.send("/api/demo/hello/echo", "raw bytes", CONTENT_TYPE, "application/octet-stream");
        assertEquals("RAW BYTES", echo.body());
        assertEquals("application/octet-stream", echo.headers().firstValue("Content-Type").get());
    }

    @Test
    public void uploadsRawAndMultipartBodies() throws Exception {
        String octets = "application/octet-stream";
        // A guest session is refused with 401, and the same upload succeeds once bob is signed in.
        assertEquals(401, demo.send("/api/upload?file=a.txt&folder=raw", "raw content", CONTENT_TYPE, octets).statusCode());
        demo.send("/api/demo/authen/signin", "username=bob&password=builder", CONTENT_TYPE, FORM);
        String raw = demo.send("/api/upload?file=a.txt&folder=raw", "raw content", CONTENT_TYPE, octets).body();
        assertEquals("{\"success\":true}", raw);
        // A raw upload lands in uploads/FOLDER/FILE under the working directory. The file and its
        // folder are removed so that a later run starts empty.
        Path rawFile = Path.of("uploads/raw/a.txt");
        assertEquals("raw content", Files.readString(rawFile));
        Files.delete(rawFile);
        Files.delete(rawFile.getParent());
        // A folder that climbs out with .. is rejected with 400, and so is a body that is neither
        // raw octets nor multipart.
        assertEquals(400, demo.send("/api/upload?file=a.txt&folder=../raw", "raw content", CONTENT_TYPE, octets).statusCode());
        assertEquals(400, demo.send("/api/upload", "not multipart", CONTENT_TYPE, "text/plain").statusCode());
        String multipart = "--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"dir/up-test.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nmultipart content\r\n--XX--\r\n";
        String answer = demo.send("/api/upload", multipart, CONTENT_TYPE, "multipart/form-data; boundary=XX").body();
        // Only the last part of the multipart filename is kept, so dir/up-test.txt is saved as
        // uploads/up-test.txt.
        assertEquals("{\"success\":true,\"filename\":\"up-test.txt\"}", answer);
        Path saved = Path.of("uploads/up-test.txt");
        assertEquals("multipart content", Files.readString(saved));
        Files.delete(saved);
        demo.send("/api/demo/authen/signout", null);
    }

    @Test
    public void keepsItemsOfEachAccountApart() throws Exception {
        String apple = demo.send("/api/demo/items/save/apple", null).body();
        assertTrue(apple.contains("\"name\":\"apple\",\"_createTime\""), apple);
        assertTrue(apple.contains("\"_status\":\"APPROVE\",\"_version\":0,\"_createBy\":\"guest\""), apple);
        // The id sits between the six characters {"id": and the first comma, because id is the
        // first key written.
        String id = apple.substring(6, apple.indexOf(','));
        String pear = demo.send("/api/demo/items/save/pear", null).body();
        // Updating with the stored version 0 renames the item and returns version 1. Only the
        // fields set on the item built in ItemService appear, since null fields are left out.
        assertEquals("{\"id\":" + id + ",\"name\":\"green\",\"_version\":1}", demo.send("/api/demo/items/update/" + id + "/0/green", null).body());
        assertEquals("{\"delete\":true}", demo.send("/api/demo/items/delete/" + pear.substring(6, pear.indexOf(',')) + "/0", null).body());
        String guest = demo.send("/api/demo/items/list", null).body();
        assertTrue(guest.startsWith("[{\"id\":" + id + ",\"name\":\"green\"") && !guest.contains("pear"), guest);
        // Signing in switches the data domain, so bob's list holds tools but none of the guest's
        // items. After sign-out the guest gets exactly the earlier list back.
        demo.send("/api/demo/authen/signin", "username=bob&password=builder", CONTENT_TYPE, FORM);
        assertTrue(demo.send("/api/demo/items/save/tools", null).body().contains("\"_createBy\":\"bob\""));
        String bob = demo.send("/api/demo/items/list", null).body();
        assertTrue(bob.contains("\"name\":\"tools\"") && !bob.contains("green"), bob);
        demo.send("/api/demo/authen/signout", null);
        assertEquals(guest, demo.send("/api/demo/items/list", null).body());
    }

    @Test
    public void sessionsGetAGuestAndBundlesFollowTheLocale() throws Exception {
        // The greeting bundle follows X-LOCALE on each request, within the same session.
        assertEquals("{\"greet\":\"Hello, guest\"}", demo.send("/api/demo/hello/greet", null, "X-LOCALE", "en-US").body());
        assertEquals("{\"greet\":\"สวัสดี, guest\"}", demo.send("/api/demo/hello/greet", null, "X-LOCALE", "th-TH").body());
        SessionHandler sessions = demo.context.getSessionHandler();
        // Finds this client's session inside Jetty from its cookie value; getId strips any node
        // suffix. That gives access to the account the engine stored in the session.
        HttpSession mine = sessions.getSession(sessions.getSessionIdManager().getId(sessionId()));
        CAccount guest = CAccountFactory.getCurrentAccount(mine);
        assertEquals("guest", guest.getName());
        // A session with no sign-in holds a guest whose name and data domain are both guest.
        assertEquals("guest", guest.getDataDomain());
        // another session has a guest of its own, and its end leaves this one alone
        String cookie = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(demo.url("/api/demo/hello/greet"))).build(),
                HttpResponse.BodyHandlers.discarding()).headers().firstValue("Set-Cookie").get();
        // A fresh client with no cookies starts a second session. Its id follows the 11 characters
        // JSESSIONID= and ends at the first semicolon.
        HttpSession other = sessions.getSession(sessions.getSessionIdManager().getId(cookie.substring(11, cookie.indexOf(';'))));
        assertNotSame(guest, CAccountFactory.getCurrentAccount(other));
        other.invalidate();
        assertSame(guest, CAccountFactory.getCurrentAccount(mine));
    }
}
