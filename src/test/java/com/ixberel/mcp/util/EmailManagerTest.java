/*
 * Sends mail through the email manager to an SMTP server started on loopback for each test, checks
 * the recipients, sender, subject, body and mailer header it received and that cc and bcc copies
 * arrive, and checks that a malformed address makes send return false without sending.
 */
package com.ixberel.mcp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Mail through the SMTP host of sysmgr.ini (127.0.0.1), answered by the GreenMail stand-in on the
 * port that mail.smtp.port names.
 */
public class EmailManagerTest {
    GreenMail smtp;

    @Before
    public void startSmtp() throws Exception {
        // Opening and closing a socket on port 0 picks a free port; another process could take it
        // before the server binds.
        ServerSocket s = new ServerSocket(0);
        s.close();
        smtp = new GreenMail(new ServerSetup(s.getLocalPort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The property is set after the server is listening, so the manager connects to a running
        // server.
        System.setProperty("mail.smtp.port", "" + s.getLocalPort());
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    @Test
    public void sendDeliversToTheSmtpServer() throws Exception {
        assertTrue(new EmailManager().send("bob@example.com", "Meeting", "At ten.", "alice@example.com"));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(1, got.length);
        assertArrayEquals(new InternetAddress[] { new InternetAddress("bob@example.com") },
            got[0].getRecipients(Message.RecipientType.TO));
        assertArrayEquals(new InternetAddress[] { new InternetAddress("alice@example.com") }, got[0].getFrom());
        assertEquals("Meeting", got[0].getSubject());
        // The body is trimmed because transport may add a line ending.
        assertEquals("At ten.", ((String) got[0].getContent()).trim());
        assertEquals("STETS", got[0].getHeader("X-Mailer")[0]);
    }

    @Test
    public void ccAndBccAreDeliveredAndBadAddressFails() throws Exception {
        assertTrue(new EmailManager().send("bob@to.example", "S", "T", "alice@example.com", "carol@cc.example",
            "dave@bcc.example"));
        // one delivery per recipient; the stand-in keeps a mailbox for each
        assertEquals(3, smtp.getReceivedMessages().length);
        assertTrue(smtp.getUserManager().hasUser("carol@cc.example"));
        assertTrue(smtp.getUserManager().hasUser("dave@bcc.example"));

        // The unclosed angle bracket makes the To address invalid; the count still at 3 shows
        // nothing was sent.
        assertFalse(new EmailManager().send("bob <bob@example.com", "S", "T", "alice@example.com"));
        assertEquals(3, smtp.getReceivedMessages().length);
    }
}
