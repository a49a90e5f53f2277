/*
 * Runs the conference server in the test JVM on free ports and drives its meeting scheduler:
 * loading the next event from the database and stepping its slots, admitting members only to their
 * slot's room, moving connected members as slots change, surviving a schedule without slots, and
 * answering the launch servlet. The scheduler is one shared thread, so tests lock it to read its
 * state, and the schedule is cleared after each test.
 */
package com.ixberel.tss;

import static org.junit.Assert.*;

import com.ixberel.mcp.McpRegistry;
import com.ixberel.wpcommon.JoinResponse;
import com.ixberel.wpcommon.MemberRequest;
import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wpcommon.UserInfo;
import com.ixberel.wps.ConferenceGroup;
import com.ixberel.wps.ServerManager;
import com.ixberel.wps.SessionManager;
import com.ixberel.wps.WpsMain;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Scanner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MeetingSchedulerTest {
    /**
     * A per-run prefix of at most eight digits keeps user and event names unique and lets cleanup
     * remove them with one LIKE pattern.
     */
    static String p = "tt" + System.nanoTime() % 100000000;
    static String t1 = p + "t1", t2 = p + "t2", s1 = p + "s1", s2 = p + "s2", s3 = p + "s3", s4 = p + "s4";
    static int port;
    static MeetingScheduler sch;

    /**
     * The web port is moved to a free one too, so the launch servlet test can reach it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        ServerManager.getDefaultInstance().conferencePort = port;
        ServerManager.getDefaultInstance().webPort = freePort();
        WpsMain.start();
        sch = (MeetingScheduler) McpRegistry.getInstance().lookup("ts");
        new com.ixberel.ums.DbManager().createTables();
        // the scheduler has looked for an event and waits
        while (sch.getState() != Thread.State.WAITING)
            Thread.sleep(20);
    }

    /**
     * The socket is closed so the server can bind the port, which leaves a short window for
     * another process to take it.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    @After
    public void clear() {
        // Clearing stops a schedule from one test moving members or rooms in the next.
        sch.clearSchedule();
    }

    /** A member's upstream: the request line, the MembershipRequest and its answer. */
    static class Client {
        Socket socket;
        ObjectOutputStream out;
        Object answer;

        /**
         * The request line names user and room, and the object stream starts right after it; the
         * answer is a JoinResponse on success or a String giving the refusal.
         */
        Client(String user, String room, String password) throws Exception {
            socket = new Socket("127.0.0.1", port);
            // A ten-second read timeout turns a missing answer into a failure instead of a hang.
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(("GET /client/" + user + "/" + room + " HTTP/1.0\r\n").getBytes());
            out = new ObjectOutputStream(socket.getOutputStream());
            UserInfo u = new UserInfo();
            u.username = user;
            out.writeObject(new MembershipRequest(room, password, u));
            out.flush();
            answer = new ObjectInputStream(socket.getInputStream()).readObject();
        }

        /**
         * Throws ClassCastException when the join was refused, since answer is then a String.
         */
        UserInfo user() {
            return ((JoinResponse) answer).userInfo;
        }
    }

    static void sql(String query, Object... values) throws Exception {
        // Statements on the USER table go to the user database and all others to the scheduler's
        // own; the spaces keep EVENT_USER from matching.
        Connection con = query.contains(" USER ") ? com.ixberel.ums.DbManager.getConnection() : DbManager.getConnection();
        PreparedStatement st = con.prepareStatement(query);
        for (int i = 0; i < values.length; i++)
            st.setObject(i + 1, values[i]);
        st.executeUpdate();
        con.close();
    }

    /** An event starting at the given whole minute from now (GMT), with teachers and students. */
    static void addEvent(String id, int minutes, String teachers, String students) throws Exception {
        // Seconds and nanos are zeroed so events start on a whole minute: at 41:37 past the hour,
        // 2 gives 43:00 and -2 gives 39:00; in EVENT_USER role 1 marks a teacher and 0 a student.
        LocalDateTime start = LocalDateTime.now(ZoneOffset.UTC).withSecond(0).withNano(0).plusMinutes(minutes);
        sql("insert into EVENT values(?, ?, 'GMT', 1, 1, 1)", id, Timestamp.valueOf(start));
        for (String u : teachers.split(" "))
            sql("insert into EVENT_USER values(?, ?, 1)", id, u);
        for (String u : students.split(" "))
            sql("insert into EVENT_USER values(?, ?, 0)", id, u);
    }

    static String rooms() {
        String r = "";
        for (String u : new String[] { t1, t2, s1, s2, s3, s4 })
            r += sch.roomNameFor(u) + " ";
        return r.trim();
    }

    @Test
    public void eventRunsAsSlotsAndTheNextOneLoads() throws Exception {
        for (String u : new String[] { t1, t2, s1, s2, s3, s4 })
            sql("insert into USER values(?, ?, ?, ?)", u, u, "k" + u, "");
        try {
            // P began two minutes ago, so the load must skip it and pick A; B, two minutes after
            // A, is what loads once A ends.
            addEvent(p + "P", -2, t1, s1);
            addEvent(p + "A", 2, t1 + " " + t2, s1 + " " + s2 + " " + s3 + " " + s4 + " " + p + "ghost");
            addEvent(p + "B", 4, t1, s1);
            sch.loadNextEvent();
            String[] seen = new String[4];
            synchronized (sch) {
                assertEquals(p + "A", sch.schedule.title);
                assertEquals(2, sch.schedule.getTeachers().length);
                assertEquals("the student with no user record is left out", 4, sch.schedule.getStudents().length);
                assertEquals(4, sch.schedule.getSlots().length);
                assertEquals("the class begins on its stored minute", 0, sch.schedule.getStartMillis() % 60000);
                // class lengths are whole minutes: the loaded slots are cut to 1.5 s, starting now
                for (Slot s : sch.schedule.getSlots())
                    s.durationMillis = 1500;
                // Four slots of 1.5 s from now end in about 6 s, inside the 8 s (400 × 20 ms) the
                // poll below allows.
                sch.schedule.setStartMillis(System.currentTimeMillis());
                // Deleting A's row makes the load after A ends find B rather than A again.
                sql("delete from EVENT where EventID=?", p + "A");
                // Wakes the scheduler, which waits on its own monitor, to act on the new start.
                sch.notifyAll();
            }
            boolean next = false;
            for (int i = 0; i < 400 && !next; i++) {
                synchronized (sch) {
                    // Only the first view of each slot is kept, so a slot seen over several polls
                    // is recorded once.
                    if (sch.slotIndex >= 0 && seen[sch.slotIndex] == null)
                        seen[sch.slotIndex] = rooms();
                    next = sch.schedule != null && sch.schedule.title.equals(p + "B");
                }
                Thread.sleep(20);
            }
            String hall = "Auditorium Auditorium Auditorium Auditorium Auditorium Auditorium";
            assertEquals(hall, seen[0]);
            // In slot 1 each teacher takes half the students, t1 with s1 and s2 in Room0 and t2
            // with s3 and s4 in Room1; slot 2 swaps the halves so every student meets both
            // teachers.
            assertEquals("Room0 Room1 Room0 Room0 Room1 Room1", seen[1]);
            assertEquals("Room0 Room1 Room1 Room1 Room0 Room0", seen[2]);
            assertEquals(hall, seen[3]);
            synchronized (sch) {
                assertEquals(p + "B", sch.schedule.title);
                // B is loaded but not begun: slot index -1 and no rooms assigned.
                assertEquals(-1, sch.slotIndex);
                assertNull(sch.roomNameFor(t1));
            }
        } finally {
            // Runs in finally so every row with the run's prefix goes even after a failed
            // assertion.
            sql("delete from EVENT where EventID like ?", p + "%");
            sql("delete from EVENT_USER where EventID like ?", p + "%");
            sql("delete from USER where NAME like ?", p + "%");
        }
    }

    @Test
    public void loginAdmitsOnlyToTheSlotsRoom() throws Exception {
        // The last attendee argument matches the room joined: 0 for tsRoom0, 1 for tsRoom1.
        Attendee blocked = new Attendee(s2, "k2", "student", 1);
        blocked.setBlocked(true);
        sch.applyParticipants(new Attendee[] { new Attendee(t1, "k1", "teacher", 0),
                new Attendee(s1, "k3", "student", 1), blocked });
        Client teacher = new Client(t1, "tsRoom0", "k1");
        Client student = new Client(s1, "tsRoom1", "k3");
        assertEquals("", ((JoinResponse) teacher.answer).chairmanPassword);
        assertTrue(((JoinResponse) student.answer).chairmanPassword.length() > 0);
        assertEquals("Room0", SessionManager.getInstance().findRoom("tsRoom0").conference.name);
        // Each refusal comes back as a String: wrong key, a participant in the wrong room, a
        // blocked attendee, and a user not in the list.
        assertEquals("Wrong key.", new Client(t1, "tsRoom0", "k3").answer);
        assertEquals("Wrong room, please log in again.", new Client(s1, "tsRoom0", "k3").answer);
        assertEquals("You are blocked.", new Client(s2, "tsRoom1", "k2").answer);
        assertEquals("access denied.", new Client(s3, "tsRoom1", "k2").answer);
        teacher.socket.close();
        student.socket.close();
    }

    @Test
    public void slotChangeMovesMembersAndTheEndDropsThem() throws Exception {
        MeetingSchedule s = new MeetingSchedule("moves");
        s.setTeachers(new TSUser[] { new TSUser(t1, "k1"), new TSUser(t2, "k2") });
        s.setStudents(new TSUser[] { new TSUser(s1, "k3"), new TSUser(s2, "k4") });
        s.setAdmins(new TSUser[0]);
        // The start lies a minute ahead, and the test steps the slots itself with advanceSlot.
        s.buildSlots(true, false, 1);
        s.setActive(true);
        s.setStartMillis(System.currentTimeMillis() + 60000);
        sch.startSchedule(s);
        sch.advanceSlot();
        Client[] c = { new Client(t1, "tsAuditorium", "k1"), new Client(t2, "tsAuditorium", "k2"),
                new Client(s1, "tsAuditorium", "k3"), new Client(s2, "tsAuditorium", "k4") };
        // the downlink of s1
        Socket down = new Socket("127.0.0.1", port);
        down.setSoTimeout(10000);
        // The downlink names its member by the key from its join response, URL-encoded for the
        // path.
        String key = URLEncoder.encode(c[2].user().getKey(), "UTF-8");
        down.getOutputStream().write(("GET /object/" + key + "/tsAuditorium HTTP/1.0\r\n").getBytes());
        InputStream din = down.getInputStream();
        String head = "";
        for (int b; !head.endsWith("\r\n\r\n") && (b = din.read()) >= 0;)
            head += (char) b;
        ObjectInputStream objects = new ObjectInputStream(din);

        // This step empties the auditorium and splits the members over two rooms with their
        // temporary ids kept, so they are moved rather than rejoined, and s1's downlink gets a
        // JoinResponse.
        sch.advanceSlot();
        ConferenceGroup room0 = SessionManager.getInstance().findRoom("tsRoom0");
        ConferenceGroup room1 = SessionManager.getInstance().findRoom("tsRoom1");
        assertEquals(0, SessionManager.getInstance().findRoom("tsAuditorium").getMemberCount());
        assertEquals(c[0].user().getTmpID(), room0.getMember(t1).userInfo.getTmpID());
        assertEquals(c[2].user().getTmpID(), room0.getMember(s1).userInfo.getTmpID());
        assertNotNull(room1.getMember(t2));
        assertNotNull(room1.getMember(s2));
        assertEquals(c[2].user().getTmpID(), ((JoinResponse) objects.readObject()).userInfo.getTmpID());
        // the upstream follows its member
        c[3].out.writeObject(new MemberRequest("tsRoom1", c[3].user()));
        c[3].out.flush();
        // Polls up to 5 s (100 × 50 ms) for s2 to leave Room1 after its upstream sent the
        // MemberRequest.
        for (int i = 0; i < 100 && room1.getMember(s2) != null; i++)
            Thread.sleep(50);
        assertNull(room1.getMember(s2));

        sch.advanceSlot();
        assertNotNull(room1.getMember(s1));
        assertTrue(objects.readObject() instanceof JoinResponse);
        // The last step ends the schedule, emptying both rooms, and the downlink then carries the
        // byte 0x7f.
        sch.advanceSlot();
        assertEquals(0, room0.getMemberCount() + room1.getMemberCount());
        assertEquals(0x7f, objects.read());
        for (Client x : c)
            x.socket.close();
        down.close();
    }

    @Test
    public void scheduleWithNoSlotsEndsAndTheSchedulerLives() throws Exception {
        MeetingSchedule s = new MeetingSchedule("empty");
        s.setTeachers(new TSUser[0]);
        s.setStudents(new TSUser[] { new TSUser(s1, "k3") });
        s.setAdmins(new TSUser[0]);
        s.buildSlots(false, false, 1);
        s.setActive(true);
        s.setStartMillis(System.currentTimeMillis());
        sch.startSchedule(s);
        // Waits up to 2 s until the scheduler has dropped this schedule and waits again, or has
        // died; it must still be alive.
        for (int i = 0; i < 100 && sch.isAlive() && (sch.schedule == s || sch.getState() != Thread.State.WAITING); i++)
            Thread.sleep(20);
        assertTrue(sch.isAlive());
    }

    @Test
    public void launchServletGivesTheScheduledRoom() throws Exception {
        sch.applyParticipants(new Attendee[] { new Attendee(t2, "k2", "teacher", 1) });
        assertTrue(get(t2).contains("conference=\"tsRoom1\""));
        assertEquals("Access Denied.", get(s1).trim());
    }

    static String get(String user) throws Exception {
        URL url = new URL("http://127.0.0.1:" + ServerManager.getDefaultInstance().webPort
                + "/wp/TSWPLogin?mcpApp=ts&user-name=" + user);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0) Firefox/115.0");
        // The \A delimiter makes the whole body one token; an empty body gives an empty string.
        Scanner sc = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return sc.hasNext() ? sc.next() : "";
    }
}
