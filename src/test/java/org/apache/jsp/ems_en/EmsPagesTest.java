/*
 * Drives the EMS editing pages end to end over HTTP. A one-time setup picks free ports, starts the
 * server through WpsMain and records the base URL. Each test then posts forms through its own
 * cookie-keeping client, so a login made early in a test carries into its later posts. fill
 * rebuilds the form a browser would send from a page's inputs, while sql seeds and checks the
 * database directly. Because the database is shared, tests either clear the table they check or
 * use names made unique with System.nanoTime.
 */
package org.apache.jsp.ems_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixberel.vms.DatabaseConfig;
import com.ixberel.wps.ServerManager;
import com.ixberel.wps.WpsMain;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EMS editing flows over HTTP, with the server started as WpsMain starts it, on its database.
 */
public class EmsPagesTest {
    /**
     * Set once in start and prefixed to every page that post sends, so start must run before any
     * test.
     */
    static String base;
    // one browser session per test
    HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeClass
    public static void start() throws Exception {
        ServerManager sm = ServerManager.getDefaultInstance();
        // The ports are set on the default ServerManager before WpsMain.start, so they are in
        // place when the server starts.
        sm.webPort = freePort();
        sm.conferencePort = freePort();
        sm.secureConfPort = freePort();
        WpsMain.start();
        base = "http://127.0.0.1:" + sm.webPort + "/ems_en/";
    }

    /**
     * Binding port 0 lets the OS choose a free port; the socket is closed so the server can bind
     * that number itself.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    String post(String page, String form) throws Exception {
        HttpRequest r = HttpRequest.newBuilder(URI.create(base + page))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        // The body is returned whatever the status code; the client's CookieManager keeps the
        // session cookie for the next call.
        return browser.send(r, HttpResponse.BodyHandlers.ofString()).body();
    }

    // the form a browser sends back: what was typed, then the page's other text, password and hidden inputs
    static String fill(String page, String typed) throws Exception {
        // Only inputs written with TYPE before NAME before VALUE and in this case are matched. A
        // field already in typed is skipped, and the leading "&" plus trailing "=" keep names
        // apart. For example, typed "password=a&password2=" skips page fields password and
        // password2, but appends a page field name as "&name=" plus its URL-encoded value.
        Matcher m = Pattern.compile("TYPE=\"(?:text|password|hidden)\" NAME=\"(\\w+)\" VALUE=\"([^\"]*)\"").matcher(page);
        String form = typed;
        while (m.find())
            if (!("&" + typed).contains("&" + m.group(1) + "="))
                form += "&" + m.group(1) + "=" + URLEncoder.encode(m.group(2), "UTF-8");
        return form;
    }

    /**
     * Opens a fresh connection per call and binds values to parameters 1, 2 and so on. It returns
     * the first row's columns joined by commas, as in "boss,pw". It returns null for an update or
     * a query with no rows.
     */
    static String sql(String sql, Object... values) throws Exception {
        Connection con = new DatabaseConfig().getConnection();
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
        String row = null;
        ResultSet rs = ps.execute() ? ps.getResultSet() : null;
        if (rs != null && rs.next()) {
            row = rs.getString(1);
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
                row += "," + rs.getString(i);
        }
        con.close();
        return row;
    }

    /**
     * Seeds a moderator with password "old", seat limit 10 and the given disk quota, then logs in
     * so this test's client holds the session.
     */
    String loginModerator(int quota) throws Exception {
        String name = "m" + System.nanoTime();
        sql("insert into MODERATOR2 (NAME, PASSWORD, SEATLIMIT, DISKQUOTA) values (?,?,?,?)", name, "old", 10, quota);
        assertTrue(post("moderatorLogin.jsp", "name=" + name + "&password=old&login=Login").contains("logged in"));
        return name;
    }

    @Test
    public void editAdministrator() throws Exception {
        // Emptying the table leaves exactly one administrator, so the later select returns only
        // the edited row.
        sql("delete from ADMINISTRATOR");
        sql("insert into ADMINISTRATOR (NAME, PASSWORD) values (?,?)", "adm", "secret");
        String handler = "editAdministrator_handler.jsp";
        // Before any login, the handler answers with a form that posts to the login page.
        assertTrue(post(handler, "name=boss&password=pw&password2=pw").contains("ACTION=\"adminLogin.jsp\""));
        assertTrue(post("adminLogin.jsp", "name=adm&password=wrong&login=Login").contains("Wrong name or password."));
        assertTrue(post("adminLogin.jsp", "name=adm&password=secret&login=Login").contains("logged in"));

        assertTrue(post(handler, "name=boss&password=pw&password2=pw")
            .contains("The administrator has been updated successfully."));
        assertEquals("boss,pw", sql("select NAME, PASSWORD from ADMINISTRATOR"));
        assertTrue(post(handler, "name=boss&password=&password2=pw").contains("Please fill all required fields."));
        assertTrue(post(handler, "name=boss&password=a&password2=b").contains("do not match."));
    }

    @Test
    public void editModerator() throws Exception {
        String handler = "editModerator_handler.jsp";
        // This post has no session yet, so it gets the login form back.
        assertTrue(post(handler, "name=x&password=a&password2=a").contains("ACTION=\"moderatorLogin.jsp\""));
        String name = loginModerator(1000);
        // This page supplies the moderator's own name and hidden fields. Posting a different name
        // instead is what fails below.
        String page = post("editModerator1.jsp", "");
        assertTrue(post(handler, fill(page, "password=new&password2=new"))
            .contains("The moderator has been updated successfully."));
        assertEquals("new", sql("select PASSWORD from MODERATOR2 where NAME=?", name));

        assertTrue(post(handler, "name=other&password=a&password2=a").contains("Failed to update this moderator."));
        assertTrue(post(handler, fill(page, "password=a&password2=")).contains("Please fill all required fields."));
        assertTrue(post(handler, fill(page, "password=a&password2=b")).contains("do not match."));
    }

    @Test
    public void createConferenceWithAdvancedSettings() throws Exception {
        String mod = loginModerator(3000000);
        String conf = "c" + System.nanoTime();
        String form = fill(post("editConference.jsp", ""), "name=" + conf + "&topic=Weekly&password=a1&password2=a1"
            + "&ppassword=p1&ppassword2=p1&selectyear=2030&selectmonth=0&selectdate=15&selecthour=9&selectminute=30"
            + "&expireyear=2030&expiremonth=11&expiredate=31&sharedFolderSize=2000000&usermax=2");
        String adv = post("editConference_handler.jsp", form + "&advSetting=Advanced");
        assertTrue(adv, adv.contains("VALUE=\"pushs\" CHECKED>"));
        // only audio stays checked: the other eight bits of the page are cleared
        String back = post("editadvConfSettings_handler.jsp", fill(adv, "cbCap=audios"));
        // Worked out, the cleared bits inside 0xFFF sum to 1964, while 0x1000 lies outside 4095
        // and changes nothing, so cap is 4095 - 1964 = 2131.
        int cap = 4095 & ~(0x20 | 0x100 | 0x200 | 4 | 8 | 0x80 | 0x400 | 0x1000);
        assertTrue(back, back.contains("NAME=\"cap\" VALUE=\"" + cap + "\""));

        // fill with nothing typed posts every field of the returned page again, including cap, to
        // save the conference.
        assertTrue(post("editConference_handler.jsp", fill(back, "")).contains("The conference " + conf + " (Weekly)"));
        // Months are sent zero-based: selectmonth=0 is stored as January and expiremonth=11 as
        // December.
        assertEquals("Weekly,a1,p1,2030-01-15 09:30:00.0,2030-12-31,2000000," + cap, sql("select TOPIC, PASSWORD,"
            + " PPASSWORD, STARTTIME, EXPIRETIME, SHAREDFOLDERSIZE, CAP from CONFERENCE where NAME=?", conf));
        assertEquals(mod, sql("select MODERATOR from CONF_MOD where CONFERENCE=?", conf));
        // posted again, the stored conference is edited in place
        assertTrue(post("editConference_handler.jsp", fill(back, "topic=Monthly")).contains("(Monthly)"));
        // One row shows the edit replaced the conference rather than adding one, and usermax 2
        // survives through the page's fields.
        assertEquals("1,Monthly,2", sql("select count(*), max(TOPIC), max(USERMAX) from CONFERENCE where NAME=?", conf));
        assertEquals("1", sql("select count(*) from CONF_MOD where CONFERENCE=?", conf));
    }

    @Test
    public void conferenceFormErrors() throws Exception {
        String mod = loginModerator(1000000);
        // This conference is named after the moderator and already holds 600000. Another 500000
        // brings the total to 1100000, above the 1000000 quota given to loginModerator.
        sql("insert into CONFERENCE (NAME, SHAREDFOLDERSIZE) values (?,?)", mod, 600000);
        sql("insert into CONF_MOD (CONFERENCE, MODERATOR) values (?,?)", mod, mod);
        String page = post("editConference.jsp", "");
        String form = "topic=T&password=a&password2=a&ppassword=p&ppassword2=p&sharedFolderSize=";
        String handler = "editConference_handler.jsp";
        assertTrue(post(handler, fill(page, form + "500000")).contains("The document center size exceeds your quota."));
        // Each replace alters one field only, and sharedFolderSize is left empty in these three
        // posts.
        assertTrue(post(handler, fill(page, form.replace("password2=a", "password2=b")))
            .contains("The attendee password and the confirm one do not match."));
        assertTrue(post(handler, fill(page, form.replace("ppassword2=p", "ppassword2=b")))
            .contains("The presenter password and the confirm one do not match."));
        assertTrue(post(handler, fill(page, form.replace("topic=T", "topic="))).contains("Please fill all required fields."));
    }
}
