/*
 * Runs the web side of the server over HTTP, as WpsMain starts it, once for the whole class on
 * free ports. Before starting, sysmgr.ini is rewritten so its conferencePort reads 7701, and the
 * first stsHandler page is fetched right away; both are restored or checked later. get() leaves
 * the status and content type of its latest response in the static fields code and type, so each
 * assertion on them must follow its own request. The tests cover the launch servlet's answer for
 * each browser, isolation of concurrent logins, the launch-page and referer checks, the building
 * and serving of client downloads, and the launch pages of the web apps. Expected page bodies are
 * taken from files under web/ through generic().
 */
package com.ixberel.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web side over HTTP, with the server started as WpsMain starts it: the launch servlet, the
 * client downloads and the launch pages of the web apps.
 */
public class WebServerTest {
    /**
     * Each user agent selects a different answer: IE gets the OBJECT page, Safari the embed tag,
     * Firefox on Windows the sts file, and other platforms a refusal message.
     */
    static final String IE = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)";
    static final String FIREFOX = "Mozilla/5.0 (Windows NT 10.0; rv:120.0) Gecko/20100101 Firefox/120.0";
    static final String SAFARI = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15"
        + " (KHTML, like Gecko) Version/17.0 Safari/605.1.15";
    /**
     * Its ports are set before the server starts; a test also changes allowedDomains on it and
     * expects the running servlet to see the change.
     */
    static ServerManager sm = ServerManager.getDefaultInstance();
    static String web;
    static String type;
    static int code;

    /**
     * Resolved against the working directory, so the tests must run from the project root.
     */
    static Path ini = Paths.get("wvhome/default/sysmgr.ini");
    static byte[] kept;
    /**
     * Fetched in start(), before any other page has made its ServerManager, so it shows the port
     * read from the rewritten ini.
     */
    static String firstSts;

    @BeforeClass
    public static void start() throws Exception {
        // the pages' own ServerManagers, made at their first request, hold the settings of sysmgr.ini
        kept = Files.readAllBytes(ini);
        // Only the exact text "conferencePort=7700" is replaced; if the ini holds another value it
        // stays unchanged and the check on firstSts fails.
        Files.write(ini, new String(kept, "UTF-8").replace("conferencePort=7700", "conferencePort=7701").getBytes("UTF-8"));
        sm.webPort = freePort();
        sm.conferencePort = freePort();
        sm.secureConfPort = freePort();
        WpsMain.start();
        web = "127.0.0.1:" + sm.webPort;
        firstSts = get("/ims_en/stsHandler.jsp", FIREFOX, null);
    }

    @AfterClass
    public static void restore() throws Exception {
        // Puts back the original bytes, so the rewritten port never outlives the class.
        Files.write(ini, kept);
    }

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    static String get(String path, String agent, String referer) throws Exception {
        HttpURLConnection c = (HttpURLConnection)new URL("http://" + web + path).openConnection();
        c.setRequestProperty("User-Agent", agent);
        if (referer != null)
            c.setRequestProperty("Referer", referer);
        code = c.getResponseCode();
        type = c.getContentType();
        // getInputStream() throws for status 400 and above, so the error stream is read instead;
        // it can be null when there is no body, which yields "". ISO-8859-1 maps each byte to one
        // char, so bodies compare byte for byte with generic().
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? "" : new String(in.readAllBytes(), "ISO-8859-1");
    }

    static String session(String page) {
        // Matches either the HTML form "<PARAM NAME='session' VALUE='42'>" (group 1 is 42) or the
        // sts form session="42" (group 2), ignoring case; the assertion prints the page when
        // neither matches.
        Matcher m = Pattern.compile("(?i)session['\"]? VALUE=['\"](\\d+)|session=\"(\\d+)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    static String generic(String file) throws Exception {
        // Trimmed so that a trailing newline in the file does not stop a contains() match.
        return new String(Files.readAllBytes(new File(file).toPath()), "ISO-8859-1").trim();
    }

    @Test
    public void launchServletAnswersEachClient() throws Exception {
        // user-name decodes to b'ob, which the IE page escapes as &#39; inside its single-quoted
        // value, while the sts file keeps it raw inside double quotes; mcpApp wp turns Room1 into
        // wpRoom1.
        String q = "/wp/WPLogin?conference=Room1&mcpApp=wp&user-name=b%27ob";
        String page = get(q, IE, null);
        assertTrue(page, page.contains("<PARAM NAME='conference' VALUE='wpRoom1'>"));
        assertTrue(page, page.contains("<PARAM NAME='userName' VALUE='b&#39;ob'>"));
        assertTrue(page, page.contains("<PARAM NAME='appServer' VALUE='" + web + "'>"));
        assertTrue(page, page.contains("<PARAM NAME='confServer' VALUE='127.0.0.1:" + sm.conferencePort + "'>"));
        // The shared launch HTML must come after the OBJECT element has closed.
        assertTrue(page, page.indexOf(generic("web/wplogin.html")) > page.indexOf("</OBJECT>"));

        // csprotocol=nssl makes confServer point at the secure conference port instead of the
        // plain one.
        String sts = get(q + "&csprotocol=nssl", FIREFOX, null);
        assertTrue(type, type.startsWith("application/x-stwp-sts"));
        assertTrue(sts, sts.contains("confServer=\"127.0.0.1:" + sm.secureConfPort + "\""));
        assertTrue(sts, sts.contains("conference=\"wpRoom1\"") && sts.contains("username=\"b'ob\""));
        // Each request gets its own session number.
        assertNotEquals(session(page), session(sts));

        String embed = get(q, SAFARI, null);
        assertTrue(embed, embed.startsWith("<embed ") && embed.contains("server=\"127.0.0.1:" + sm.conferencePort));
        assertTrue(embed, embed.indexOf('>') < embed.indexOf(generic("web/wplogin.html")));
        assertEquals("Please use Safari to access this page.",
            get(q, "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.15; rv:120.0) Gecko/20100101 Firefox/120.0", null).trim());
        assertEquals("This page is designed for Windows and MacOSX.",
            get(q, "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0", null).trim());
    }

    @Test
    public void concurrentLoginsKeepTheirOwnParameters() throws Exception {
        // A single servlet instance serves both threads, as a container would.
        WPLogin servlet = new WPLogin();
        CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
        StringWriter[] pages = { new StringWriter(), new StringWriter() };
        Thread[] t = new Thread[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            final PrintWriter out = new PrintWriter(pages[n]);
            // ann's request waits in its URL until bob's has read its parameters, a second at most
            InvocationHandler h = (p, m, a) -> {
                if (m.getName().equals("getParameter"))
                    return a[0].equals("user-name") ? (n == 0 ? "ann" : "bob") : null;
                if (m.getName().equals("getHeader"))
                    return a[0].equals("user-agent") ? FIREFOX : null;
                if (m.getName().equals("getRequestURI")) {
                    (n == 0 ? first : second).countDown();
                    second.await(1, TimeUnit.SECONDS);
                }
                // getRequestURI falls through to here after its wait and also returns "http".
                return m.getName().equals("getServerPort") ? (Object) 80 : m.getName().equals("getWriter") ? out : "http";
            };
            HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, h);
            HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletResponse.class }, h);
            t[n] = new Thread(() -> {
                try {
                    servlet.processRequest(req, res);
                } catch (Exception e) {
                    // An exception here ends only this thread; the test then fails on that
                    // thread's empty page.
                    throw new RuntimeException(e);
                }
            });
            t[n].start();
            // After ann's thread starts, this waits until her request reaches getRequestURI; for
            // bob's thread the latch is already at zero.
            first.await();
        }
        t[0].join();
        t[1].join();
        // If the servlet kept request parameters in shared fields, one page would carry the other
        // user's name.
        assertTrue(pages[0].toString(), pages[0].toString().contains("username=\"ann\""));
        assertTrue(pages[1].toString(), pages[1].toString().contains("username=\"bob\""));
    }

    @Test
    public void launchPageIsIncludedFromWebRootOnly() throws Exception {
        File root = new File("web/root");
        root.mkdirs();
        // The nanoTime suffix keeps the file name unique between runs.
        File own = new File(root, "launch" + System.nanoTime() + ".html");
        FileWriter w = new FileWriter(own);
        w.write("<p>own launch page</p>");
        w.close();
        try {
            String page = get("/wp/WPLogin?conference=Room1&launch-page=" + own.getName(), IE, null);
            assertTrue(page, page.contains("<p>own launch page</p>") && !page.contains(generic("web/wplogin.html")));
            // A launch-page that climbs out of web/root must not include web.xml; the page falls
            // back to the shared launch HTML instead.
            page = get("/wp/WPLogin?conference=Room1&launch-page=../WEB-INF/web.xml", IE, null);
            assertTrue(page, page.contains(generic("web/wplogin.html")) && !page.contains("web-app"));
        } finally {
            own.delete();
            root.delete();
        }
    }

    @Test
    public void allowedDomainsDenyOtherReferers() throws Exception {
        // The list is comma-separated and matched without regard to case, since a referer host of
        // trusted.example is admitted; a request with no referer is denied.
        sm.allowedDomains = "Trusted.example,other.example";
        try {
            assertEquals("Access Denied.", get("/wp/WPLogin?conference=Room1", IE, null).trim());
            assertEquals("Access Denied.", get("/wp/WPLogin?conference=Room1", IE, "http://evil.example/x").trim());
            assertTrue(get("/wp/WPLogin?conference=Room1", IE, "http://trusted.example/x").contains("<OBJECT"));
            assertEquals("Access Denied.", get("/ems_en/wplogin.jsp", IE, "http://evil.example/x").trim());
            // The JSP pages apply the same check, so Safari's embed page without a referer is
            // denied too.
            assertEquals("Access Denied.", get("/ims_en/wplogin-safari.jsp", SAFARI, null).trim());
            assertTrue(get("/ims_en/wplogin.jsp", IE, "http://other.example/").contains("<OBJECT"));
        } finally {
            // Reset in finally, because the other tests send no referer and would otherwise be
            // denied.
            sm.allowedDomains = "ALL";
        }
    }

    @Test
    public void clientDownloadsAreBuiltAndServed() throws Exception {
        File files = new File("web/wp/files");
        // Generated downloads are deleted first so that the requests below must build them.
        String[] made = { "msjavx86.exe", "msjavx86.zip", "mcpclient.zip" };
        File other = new File("web/wp/other" + System.nanoTime() + ".txt");
        try {
            for (int i = 0; i < made.length; i++)
                new File(files, made[i]).delete();
            // The built msjavx86.exe has the same content as engine4.sti and is left on disk after
            // it is served.
            assertEquals(generic("web/wp/files/engine4.sti"), get("/wp/files/msjavx86.exe", IE, null).trim());
            assertEquals(200, code);
            assertTrue(new File(files, "msjavx86.exe").exists());
            // a zip whose source is missing fails, and is built once the source is back
            File exe = new File(files, "mcpclient.exe"), away = new File(files, "away.exe");
            // The assertion makes sure the source really is gone before the failing request is
            // tried.
            assertTrue(exe.renameTo(away));
            try {
                get("/wp/files/mcpclient.zip", IE, null);
            } finally {
                // Renamed back in finally, so a failed request cannot leave the source missing for
                // later runs.
                away.renameTo(exe);
            }
            // Checked only after the rename back, so a failed assertion cannot skip the restore.
            assertEquals(500, code);
            // Each pair is a zip name and the name its first entry must have.
            String[][] zips = { { "msjavx86.zip", "msjavx86.exe" }, { "mcpclient.zip", "mcpclient.exe" } };
            for (int i = 0; i < zips.length; i++) {
                URL url = new URL("http://" + web + "/wp/files/" + zips[i][0]);
                ZipInputStream zin = new ZipInputStream(url.openStream());
                assertEquals(zips[i][1], zin.getNextEntry().getName());
                zin.close();
            }
            FileWriter w = new FileWriter(other);
            w.write("other file");
            w.close();
            // A file that is not generated is served verbatim from web/wp.
            assertEquals("other file", get("/wp/" + other.getName(), IE, null));
            // a path that climbs out of web/ is refused before any file is read
            String out = get("/wp/../../pom.xml", IE, null);
            assertEquals(400, code);
            assertFalse(out.contains("<project"));
        } finally {
            other.delete();
            // The generated files are deleted again so the next run builds them afresh.
            for (int i = 0; i < made.length; i++)
                new File(files, made[i]).delete();
        }
    }

    @Test
    public void webAppLaunchPages() throws Exception {
        // Each pair is an app folder and the prefix its pages add to the conference name.
        String[][] apps = { { "ems_en", "em" }, { "ess_en", "es" }, { "ims_en", "im" } };
        for (int i = 0; i < apps.length; i++) {
            String page = get("/" + apps[i][0] + "/wplogin.jsp?conference=Room1&user-name=bob", IE, null);
            assertTrue(page, page.contains("<PARAM NAME=\"conference\" VALUE=\"" + apps[i][1] + "Room1\">"));
            assertTrue(page, page.contains("<PARAM NAME=\"userName\" VALUE=\"bob\">"));
            assertTrue(page, page.contains(generic("web/" + apps[i][0] + "/wplogin.html")));
            // Called only for its assertion that the page carries a session number.
            session(page);
        }
        // The ems pages accept Internet Explorer only.
        assertEquals("Please use Internet Explorer to open this page.",
            get("/ems_en/wplogin.jsp?conference=Room1", FIREFOX, null).trim());

        String embed = get("/ims_en/wplogin-safari.jsp?conference=Room1&user-name=bob", SAFARI, null);
        assertTrue(embed, embed.contains("<embed ") && embed.contains("conference=\"imRoom1\""));
        assertTrue(embed, embed.contains(generic("web/ims_en/wplogin-safari.html")));

        String sts = get("/ims_en/stsHandler.jsp", FIREFOX, null);
        assertTrue(type, type.startsWith("application/x-stwp-sts"));
        // 7701 comes from the rewritten ini, while sm.conferencePort is a free port, so this shows
        // the page read the ini and not the running server's settings.
        assertTrue(firstSts, firstSts.contains("confServer=\"127.0.0.1:7701\""));
        // With no parameters the page falls back to conference imGeneral and user guest.
        assertTrue(sts, sts.contains("conference=\"imGeneral\"") && sts.contains("username=\"guest\""));
    }
}
