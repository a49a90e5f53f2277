/*
 * Sends a plain-text email through the SMTP host named by a freshly loaded ServerManager, and
 * reports success as a boolean instead of throwing. The four-argument send passes null CC and BCC
 * to the six-argument one. That method builds a MimeMessage, fills in the sender, recipients,
 * subject, body, header and date, and hands it to Transport.send.
 */
package com.ixberel.mcp.util;

import com.ixberel.wps.Bean;
import com.ixberel.wps.ServerManager;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailManager implements Bean{

	public EmailManager() {
	}
		
	public boolean send(String to, String subject, String message, String fromAddress) {
		return send(to, subject, message, fromAddress, null, null);
	}

	public boolean send(String toAddress, String subject, String message, String fromAddress, String ccAddress, String bccAddress) {
		try {
			// System.getProperties returns the JVM-wide property set, so the SMTP host put here is
			// also seen by any other code reading system properties.
			Properties props = System.getProperties();
			ServerManager sm = new ServerManager();
			sm.load();
			props.put("mail.smtp.host", sm.getSmtpServer());
			
			// -- Attaching to default Session, or we could start a new one --
			Session session = Session.getInstance(props, null);
			session.setDebug(false);
			
			// -- Create a new message --
			Message msg = new MimeMessage(session);
			
			if( fromAddress != null )
			{
				msg.setFrom(new InternetAddress(fromAddress));
			}
			else
			{
				// -- Default FROM field --
				msg.setFrom();
			}
			
			// -- TO --
			msg.setRecipients(Message.RecipientType.TO,
						InternetAddress.parse(toAddress, false));

			// Like the TO list, CC and BCC are parsed with strict set to false, so each may hold a
			// comma-separated list. A null value simply leaves that header out.
			if (ccAddress != null) {
				msg.setRecipients(Message.RecipientType.CC,
						InternetAddress.parse(ccAddress, false));
			}

			if (bccAddress != null) {
				msg.setRecipients(Message.RecipientType.BCC,
						InternetAddress.parse(bccAddress, false));
			}
			
			msg.setSubject(subject);
			
			// -- Body --
			msg.setText(message);
			
			msg.setHeader("X-Mailer", "STETS");
			msg.setSentDate(new Date());
			
			Transport.send(msg);
		} catch (Exception e){
			// Any failure, such as a bad address, an unreachable host or a ServerManager load
			// error, is printed and turned into false, so callers never see the exception.
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
