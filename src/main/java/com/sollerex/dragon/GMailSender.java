package com.sollerex.dragon;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail through authenticated SMTP. The server is a setting: system properties
 * dragon.smtp.host, dragon.smtp.port and dragon.smtp.ssl, by default smtp.gmail.com on 465 over SSL.
 */
public class GMailSender {

	private final String user;
	private final String password;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Sends one message from sender to recipients (one address or several separated by commas).
	 * Throws if the server refuses it or cannot be reached.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", System.getProperty("dragon.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("dragon.smtp.port", "465"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.ssl.enable", System.getProperty("dragon.smtp.ssl", "true"));

		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);
		message.setText(body);
		Transport.send(message);
	}
}
