/*
 * Exercises EmailCarrier's static sendEmail overloads and a setter-built instance against an
 * in-process GreenMail SMTP server, then reads back what the server stored. GreenMailRule starts
 * the server on a free port before each test, and pointAtServer copies that port into the
 * mail.smtp.port system property so each send reaches it; that property is JVM-wide state shared
 * by every test. Files to attach are created in a TemporaryFolder through writeFile. The received
 * helper checks the delivery count, where each To, Cc and Bcc mailbox gets its own copy, and
 * returns the first copy for header and body checks.
 */
package com.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * <CODE>EmailCarrierTest</CODE> sends through EmailCarrier to a GreenMail SMTP server on 127.0.0.1 and checks what it received.
 */
public class EmailCarrierTest {
	private static final String HOST = "127.0.0.1";
	@Rule
	public GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void pointAtServer() {
		// Runs after the rules have started the server, so the port read here is the one it
		// actually bound for this test.
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
	}

	private String writeFile(String pName, String pContent) throws Exception {
		// newFile fails if pName already exists in the folder, so calls within one test need
		// distinct names.
		File file = folder.newFile(pName);
		Files.writeString(file.toPath(), pContent);
		return file.getPath();
	}

	/**
 	  * <CODE>received</CODE>method checks how many mailboxes the server delivered to and returns the first copy.
 	  */
	private MimeMessage received(int pDeliveries) {
		MimeMessage[] messages = greenMail.getReceivedMessages();
		// Counts deliveries, not sends: one send to two To, two Cc and one Bcc address yields 5.
		assertEquals(pDeliveries, messages.length);
		return messages[0];
	}

	@Test
	public void sendsTextToToCcAndBcc() throws Exception {
		assertEquals(true, EmailCarrier.sendEmail(HOST, "alice@example.com", "bob@example.com", "carol@example.com", "dave@example.com", "Hello", "Plain body", EmailCarrier.MESSAGE_TYPE_TEXT));
		MimeMessage mail = received(3);
		assertEquals("Hello", mail.getSubject());
		assertEquals("alice@example.com", mail.getFrom()[0].toString());
		assertEquals("bob@example.com", mail.getHeader("To", ","));
		assertEquals("carol@example.com", mail.getHeader("Cc", ","));
		// Dave still got a copy, since three deliveries were counted, but the Bcc header must not
		// travel with the message.
		assertNull(mail.getHeader("Bcc"));
		assertEquals(true, mail.isMimeType("text/plain"));
		assertEquals("Plain body", GreenMailUtil.getBody(mail));
	}

	@Test
	public void sendsFromTwoThreadsAtOnce() throws Exception {
		// The overridden get runs whenever the sending code reads an attachment through it; a
		// second send then runs on a pool thread, and join blocks until it is done, so it
		// completes in the middle of the first send.
		Hashtable attachments = new Hashtable() {
			// another thread sends its own email while this one is attaching its file
			public synchronized Object get(Object pKey) {
				CompletableFuture.runAsync(() -> {
					try {
						EmailCarrier.sendEmail(HOST, "alice@example.com", "erin@example.com", "", "", "To Erin", "Body", EmailCarrier.MESSAGE_TYPE_TEXT);
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
				}).join();
				return super.get(pKey);
			}
		};
		attachments.put("one.txt", writeFile("a.txt", "first"));
		EmailCarrier.sendEmail(HOST, "alice@example.com", "bob@example.com", "", "", "To Bob", "Body", attachments, EmailCarrier.MESSAGE_TYPE_TEXT);
		MimeMessage[] messages = greenMail.getReceivedMessages();
		// Two stored messages, each with the subject that matches its To address, show neither
		// send took the other's subject or recipient.
		assertEquals(2, messages.length);
		for (MimeMessage mail : messages) {
			// Copies are matched by To address because the order in which the two threads' mails
			// arrive isn't fixed.
			assertEquals(mail.getHeader("To", ",").startsWith("bob") ? "To Bob" : "To Erin", mail.getSubject());
		}
	}

	@Test
	public void sendsHtmlWithOneAttachmentUnderDisplayName() throws Exception {
		String path = writeFile("report.txt", "report data");
		// The file on disk is report.txt, while Q1.txt is the name the attachment is expected to
		// carry.
		EmailCarrier.sendEmail(HOST, "alice@example.com", "bob@example.com", "", "", "Report", "<b>See file</b>", path, "Q1.txt", EmailCarrier.MESSAGE_TYPE_HTML);
		Multipart parts = (Multipart) received(1).getContent();
		// The body part comes first, then the attachment.
		assertEquals(2, parts.getCount());
		assertEquals(true, parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<b>See file</b>", parts.getBodyPart(0).getContent());
		assertEquals("Q1.txt", parts.getBodyPart(1).getFileName());
		assertEquals("report data", parts.getBodyPart(1).getContent());
		greenMail.purgeEmailFromAllMailboxes();
		// With an empty path, the message is expected to be a plain HTML body rather than a
		// multipart, so getContent returns the string itself.
		EmailCarrier.sendEmail(HOST, "alice@example.com", "bob@example.com", "", "", "No file", "<b>No file</b>", "", "Q1.txt", EmailCarrier.MESSAGE_TYPE_HTML);
		assertEquals("<b>No file</b>", received(1).getContent());
	}

	@Test
	public void sendsSeveralAttachmentsFromHashtable() throws Exception {
		Hashtable attachments = new Hashtable();
		attachments.put("one.txt", writeFile("a.txt", "first"));
		attachments.put("two.txt", writeFile("b.txt", "second"));
		EmailCarrier.sendEmail(HOST, "alice@example.com", "bob@example.com", "", "", "Files", "Two files", attachments, EmailCarrier.MESSAGE_TYPE_TEXT);
		Multipart parts = (Multipart) received(1).getContent();
		assertEquals(3, parts.getCount());
		assertEquals("Two files", parts.getBodyPart(0).getContent());
		// Parts are keyed by file name because their order follows the Hashtable's iteration
		// order, which isn't fixed.
		Hashtable received = new Hashtable();
		for (int i = 1; i < parts.getCount(); i++) {
			received.put(parts.getBodyPart(i).getFileName(), parts.getBodyPart(i).getContent());
		}
		assertEquals("first", received.get("one.txt"));
		assertEquals("second", received.get("two.txt"));
	}

	@Test
	public void sendsHtmlToArraysOfRecipients() throws Exception {
		String[] to = {"bob@example.com", "erin@example.com"};
		String[] cc = {"carol@example.com", "frank@example.com"};
		String[] bcc = {"dave@example.com"};
		// A null attachment argument is expected to produce a single-part HTML message.
		EmailCarrier.sendEmail(HOST, "alice@example.com", to, cc, bcc, "Team", "<p>All</p>", null, EmailCarrier.MESSAGE_TYPE_HTML);
		MimeMessage mail = received(5);
		assertEquals("bob@example.com, erin@example.com", mail.getHeader("To", ","));
		assertEquals("carol@example.com, frank@example.com", mail.getHeader("Cc", ","));
		assertEquals(true, mail.isMimeType("text/html"));
		assertEquals("<p>All</p>", mail.getContent());
	}

	@Test
	public void sendsInstanceBuiltWithSetters() throws Exception {
		String path = writeFile("notes.txt", "notes");
		EmailCarrier ec = new EmailCarrier();
		ec.setSmtpHost(HOST);
		ec.setFrom("alice@example.com");
		ec.setRecipients(EmailCarrier.RECIPIENT_TYPE_TO, "bob@example.com");
		ec.setRecipients(EmailCarrier.RECIPIENT_TYPE_CC, new String[] {"carol@example.com", "erin@example.com"});
		ec.setMessageSubject("Built");
		ec.setContent("Body", EmailCarrier.MESSAGE_TYPE_TEXT);
		// No display name is given here, so the attachment is expected to carry the full path as
		// its file name.
		ec.insertAttachments(path, "Body", EmailCarrier.MESSAGE_TYPE_TEXT);
		assertEquals(true, ec.sendEmailCarrier());
		MimeMessage mail = received(3);
		assertEquals("Built", mail.getSubject());
		assertEquals("bob@example.com", mail.getHeader("To", ","));
		Multipart parts = (Multipart) mail.getContent();
		assertEquals("Body", parts.getBodyPart(0).getContent());
		assertEquals(path, parts.getBodyPart(1).getFileName());
		assertEquals("notes", parts.getBodyPart(1).getContent());
	}

	@Test
	public void skipsInvalidAddressesAndThrowsWhenNoneIsLeft() throws Exception {
		// The invalid Bcc entry is expected to be dropped, leaving only bob: one delivery and no
		// Cc header.
		EmailCarrier.sendEmail(HOST, "alice@example.com", "bob@example.com", "", "not-an-address", "Hi", "Body", EmailCarrier.MESSAGE_TYPE_TEXT);
		assertNull(received(1).getHeader("Cc"));
		try {
			// Every recipient here is expected to be rejected, so the call must throw, and the
			// server must still hold only the first message.
			EmailCarrier.sendEmail(HOST, "alice@example.com", "bob", null, "carol@example", "Hi", "Body", EmailCarrier.MESSAGE_TYPE_TEXT);
			fail("a send with no valid recipient must throw");
		}
		catch (Exception e) {
			assertEquals(1, greenMail.getReceivedMessages().length);
		}
	}

	@Test(expected = Exception.class)
	public void throwsWhenServerDoesNotAnswer() throws Exception {
		// With the server stopped, nothing listens on the port set in pointAtServer, so the send
		// is expected to throw.
		greenMail.stop();
		EmailCarrier.sendEmail(HOST, "alice@example.com", "bob@example.com", "", "", "Hi", "Body", EmailCarrier.MESSAGE_TYPE_TEXT);
	}
}
