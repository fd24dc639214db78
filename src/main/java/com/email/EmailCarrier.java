package com.email;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * <CODE>EmailCarrier</CODE> is a generic class for sending an email. 
 * EmailCarrier is a JavaMail api based core class used to send email to various recipients with attachments.
 */
public final class EmailCarrier {
	/**
	 * Recipient codes are matched only by setRecipients. Any other value there is ignored without
	 * error, so the address is dropped.
	 */
	public static final int
            RECIPIENT_TYPE_TO = 1,
            RECIPIENT_TYPE_CC = 2,
            RECIPIENT_TYPE_BCC = 3,

            MESSAGE_TYPE_TEXT = 1,
            MESSAGE_TYPE_HTML = 2;
	private String smtpHost, from;
	/**
	 * System.getProperties() returns the JVM-wide properties object, not a copy. Anything put into
	 * it here is visible to the whole process.
	 */
	private Properties props = System.getProperties();
	private MimeMessage message;
	private ArrayList toList, ccList, bccList;
	private String msg = "", subject = "";
	private Session session;
	private Hashtable attachments;
	
 	/**
 	 * Starts with an empty host, sender and recipient lists. All of these must be set before
 	 * sendEmailCarrier is called.
 	 */
 	public EmailCarrier()
	{
		super();
		this.from = "";
		msg = "";
		subject = "";
		toList = new ArrayList();
		ccList = new ArrayList();
		bccList = new ArrayList();
		smtpHost = "";
		attachments= new Hashtable();
		// getDefaultInstance hands back one session shared by the whole JVM. It is tied to the
		// same system properties object that setSmtpHost writes into.
		session = Session.getDefaultInstance(props);
		message = new MimeMessage(session);
	}

 	/**
 	  * <CODE>setupMail</CODE>method sets all the values required to send an email.
 	  * @param pHost is the SMTP server host name.
 	  * @param pFrom mentions sender email address.
 	  * @param pTo contains the TO recipients.
 	  * @param pCC contains the CC recipients.
 	  * @param pBCC contains the BCC recipients.
 	  * @param pSub has email subject. 
 	  * @param pMsg contains email body.
 	  * @param pMsgType is the type of message. To send HTML Email use EmailCarrier.MESSAGE_TYPE_HTML.
 	  * @exception Exception
 	  * @see sendEmail
 	  */

	private void setupMail(String pHost, String pFrom, String[] pTo, String[] pCC, String[] pBCC, String pSub, String pMsg, int pMsgType) throws Exception{
		// The host must be put into props before the session and message below are created, so
		// that the new message is bound to a session that sees it.
		props = System.getProperties();
		//build the message
		setSmtpHost(pHost);
		attachments= new Hashtable();
		//create the mail session
		session = Session.getDefaultInstance(props);
 		message = new MimeMessage(session);
		//set from
		from= pFrom;
		//set recepients
		toList = new ArrayList();
		ccList = new ArrayList();
		bccList = new ArrayList();
		setRecipients(RECIPIENT_TYPE_TO,pTo);
		setRecipients(RECIPIENT_TYPE_CC,pCC);
		setRecipients(RECIPIENT_TYPE_BCC,pBCC);
		//message subject
		setMessageSubject(pSub);
		//message text
		setContent(pMsg, pMsgType);
	}

 	/**
 	  * <CODE>sendEmail</CODE>method sends an email to recipient.
 	  * @param pHost is the SMTP server host name.
 	  * @param pFrom mentions sender email address.
 	  * @param pTo contains the TO recipient address.
 	  * @param pSub has email subject. 
 	  * @param pMsg contains email body.
 	  * @param pMsgType is the type of message. To send HTML Email use EmailCarrier.MESSAGE_TYPE_HTML.
 	  * @exception Exception
 	  * @see setupMail
 	  */
	public static boolean sendEmail(String pHost, String pFrom, String pTo, String pCC, String pBCC, String pSub, String pMsg, int pMsgType) throws Exception
	{	
		EmailCarrier emailCarrier = new EmailCarrier();
		// A single address is wrapped in a one-element array. A null becomes "", which fails
		// isValidEmail and is skipped, so a missing CC or BCC adds no recipient.
		String[] aTo = new String[1];
		aTo[0] = makeValid(pTo);
		String[] aCC = new String[1];
		aCC[0] = makeValid(pCC);
		String[] aBCC = new String[1];
		aBCC[0] = makeValid(pBCC);
		emailCarrier.setupMail(pHost, pFrom, aTo, aCC, aBCC, makeValid(pSub), makeValid(pMsg), pMsgType);
		// This returns true or throws; it never returns false.
		return emailCarrier.sendEmailCarrier();
	}


	/**
 	  * <CODE>sendEmail</CODE>method sends an email  to recipient  with attachment.
 	  * @param pHost is the SMTP server host name.
 	  * @param pFrom mentions sender email address.
 	  * @param pTo contains the TO recipient address.
 	  * @param pSub has email subject. 
 	  * @param pMsg contains email body.
 	  * @param pAttachment is the path of the file to attach.
 	  * @param pDisplayName is the name shown for the attachment.
 	  * @param pMsgType is the type of message. To send HTML Email use EmailCarrier.MESSAGE_TYPE_HTML. 
 	  * @exception Exception
 	  * @see sendEmail
 	  */

	public static boolean sendEmail(String pHost, String pFrom, String pTo, String pCC, String pBCC, String pSub, String pMsg, String pAttachment, String pDisplayName, int pMsgType) throws Exception
	{
		Hashtable hAttachment = new Hashtable(); 
		// A null pAttachment throws NullPointerException here. A blank path leaves the table
		// empty, so the mail goes out without attachments. A null pDisplayName with a non-blank
		// path throws, because Hashtable rejects null keys.
		if (!((pAttachment.trim()).equals(""))){
			hAttachment.put(pDisplayName, pAttachment);
		}
		return sendEmail(pHost, pFrom, pTo, pCC, pBCC, pSub, pMsg, hAttachment, pMsgType);
	}


	/**
 	  * <CODE>sendEmail</CODE>method sends an email to the TO, CC and BCC recipients and prepares the email with multiple attachments.
 	  * @param pHost is the SMTP server host name.
 	  * @param pFrom mentions sender email address.
 	  * @param pTo contains the TO recipient address.
 	  * @param pSub has email subject. 
 	  * @param pMsg contains email body.
 	  * @param pAttachment maps display names to attachment file paths.
 	  * @param pMsgType is the type of message. To send HTML Email use EmailCarrier.MESSAGE_TYPE_HTML.
 	  * @return true once the email is sent
 	  * @exception Exception
 	  * @see sendEmail
 	  */
	public static boolean sendEmail(String pHost, String pFrom,  String pTo, String pCC, String pBCC,  String pSub, String pMsg, Hashtable pAttachment, int pMsgType) throws Exception
	{
		EmailCarrier emailCarrier = new EmailCarrier();
		pTo = makeValid(pTo);
		pCC = makeValid(pCC);
		pBCC = makeValid(pBCC);
		String[] aTo = new String[1];
		aTo[0] = pTo;
		String[] aCC = new String[1];
		aCC[0] = pCC;
		String[] aBCC = new String[1];
		aBCC[0] = pBCC;
		emailCarrier.setupMail(pHost, pFrom, aTo, aCC, aBCC, pSub, pMsg, pMsgType);
		if (isValid(pAttachment) && pAttachment.size() != 0){
			// This replaces the body set by setContent with a multipart whose first part is the
			// body text.
			emailCarrier.insertAttachments(pAttachment, pMsg, pMsgType);
		}
		return emailCarrier.sendEmailCarrier();
	}

	
 	/**
 	  * <CODE>sendEmail</CODE>method sends an email based on array of recipients  in TO, CC, BCC and prepares email with multiple attachments.
 	  * @param pHost is the SMTP server host name.
 	  * @param pFrom mentions sender email address.
 	  * @param pTo mentions recipients to which mail has to be send as an array of string.
 	  * @param pSub has email subject. 
 	  * @param pMsg contains email body.
 	  * @param pAttachment maps display names to attachment file paths.
 	  * @param pMsgType is the type of message. To send HTML Email use EmailCarrier.MESSAGE_TYPE_HTML.
 	  * @exception Exception
 	  * @see setupMail,sendEmail
 	  */
	public static boolean sendEmail(String pHost, String pFrom,  String[] pTo, String[] pCC, String[] pBCC,  String pSub, String pMsg, Hashtable pAttachment, int pMsgType) throws Exception
	{
		EmailCarrier emailCarrier = new EmailCarrier();
		emailCarrier.setupMail(pHost, pFrom, pTo, pCC, pBCC, pSub, pMsg, pMsgType);
		if (isValid(pAttachment))
		{
			emailCarrier.insertAttachments(pAttachment, pMsg, pMsgType);
		}
		return emailCarrier.sendEmailCarrier();
	}

 	/**
 	  * <CODE>setContent</CODE>method sets the email content based on the type of message.
 	  * @param pMsg specifies the content
 	  * @param pMsgType mentions the type of mail type
 	  * @exception Exception
 	  */
	 public void setContent(String pMsg, int pMsgType) throws Exception{
		// Any type other than MESSAGE_TYPE_HTML is sent as plain text. The HTML branch does not
		// update msg, so getMsg keeps its previous value.
		if (pMsgType == MESSAGE_TYPE_HTML)
		{
			message.setContent(pMsg, "text/html");
		}
		else
		{
			setMessageText(pMsg);
		}
	}

	public Hashtable getAttachments(){
		return attachments;
	}

	public void setAttachments(Hashtable pAttachments){
		attachments = pAttachments;
	}

 	/**
 	  * <CODE>isValidEmail</CODE>method checks that the address contains '@' and '.'.
 	  * @param address address to validate.
 	  */

	public boolean isValidEmail(String address){
		// This only checks that '@' and '.' appear somewhere. For example, "a.b@host" passes and
		// "user@host" fails. A null address throws NullPointerException.
		if ((address.indexOf("@") != -1) && (address.indexOf(".") != -1))
		{
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
 	  * <CODE>isValid</CODE>method checks whether the array is non-null and non-empty.
 	  * @param values array to validate.
 	  */

 	public static boolean isValid(String[] values){
		if (values != null && values.length != 0){
			return true;
		} 
		return false;
	}

    /**
 	  * <CODE>makeValid</CODE>method returns the string, or an empty string if it is null.
 	  * @param value string to validate.
 	  */

 	public static String makeValid(String value){
		if (value == null)
		{
			return "";
		}
		return value;	
	}

 	/**
 	  * <CODE>isValid</CODE>method checks whether the Hashtable is non-null and non-empty.
 	  * @param table Hashtable to validate.
 	  */

 	public static boolean isValid(Hashtable table){

		if (table != null && table.size() !=0)
		{
			return true;
		}
		return false;
	}

	/**
 	  * <CODE>getSmtpHost</CODE>method returns Smtp Host. 
 	  * @param None
 	  * @return String containing Smtp Host.
 	  * @exception None
 	  */
 	public String getSmtpHost(){
		return smtpHost;
	}

 	/**
 	  * <CODE>setSmtpHost</CODE>method sets Smtp host.
 	  * @param pHost Smtp host
 	  * @exception None
 	  */
	public void setSmtpHost(String pHost) {
			// This writes into the JVM-wide system properties, so the host stays set for later
			// sessions in the process. A null host throws NullPointerException, because Properties
			// rejects null values.
			smtpHost = pHost;
			props.put("mail.smtp.host", smtpHost);
	}

 	/**
 	  * <CODE>getFrom</CODE>method returns mail sender address.
 	  * @param None
 	  * @return String containing sender address.
 	  * @exception None
 	  */	

	public String getFrom() {
		return from;
	}
 
	/**
 	  * <CODE>setFrom</CODE>method sets sender address for email.
 	  * @param pFrom Email sender address.
 	  * @exception None
 	  */	

	public void setFrom(String pFrom) {
		from = pFrom;
	}

 	/**
 	  * <CODE>getMsg</CODE>method returns Email content
 	  * @param None 
 	  * @return String containing the email content
 	  * @exception None
 	  */	

	public String getMsg(){
		return msg;
	}

 	/**
 	  * <CODE>setMsg</CODE>method sets Email content.
 	  * @param pMsg Email content
 	  * @exception None
 	  */	

	private void setMsg(String pMsg) {
		msg = pMsg;
	}

 	/**
 	  * <CODE>getSubject</CODE>method returns email subject.
 	  * @param None
 	  * @return String containing the email subject.
 	  */

	public String getSubject(){
		return subject; 
	}

	/**
 	  * <CODE>setSubject</CODE>method sets Email subject.
 	  * @param pSubject contains email subject.
 	  * @exception None
 	  */

	private void setSubject(String pSubject) {
		subject = pSubject;
	}

 	/**
 	  * <CODE>getToList</CODE>method returns recipients list to which the email has to be send
 	  * @param None 
 	  * @return ArrayList containing list of Recipients 
 	  * @exception None
 	  */

	public ArrayList getToList(){
		return toList;
	}

 	/**
 	  * <CODE>setToList</CODE>method sets Email List to which the email has to be send
 	  * @param pToList array list for recipients to which email has to be send.
 	  * @exception None
 	  */
	public void setToList(ArrayList pToList) {
		toList = pToList;
	}

	public ArrayList getCCList(){
		return ccList;
	}

	public void setCCList( ArrayList pCCList){
		ccList = pCCList;
	}

	public ArrayList getBCCList(){
		return bccList;
	}

	public void setBCCList(ArrayList pBCCList){
		bccList = pBCCList;
	}
	
 	/**
 	  * <CODE>setRecipients</CODE>method adds a recipient of the given type to the email.
 	  * @param recipient_addr address to which the email has to be sent. 
 	  * @exception AddressException, Exception
 	  */
	public void setRecipients(int recipient_type, String recipient_addr) throws AddressException, Exception {
		try {
			// Addresses failing isValidEmail are skipped silently rather than reported.
			if (isValidEmail(recipient_addr)) {
					if (recipient_type == RECIPIENT_TYPE_TO)
						toList.add(new InternetAddress(recipient_addr));
					else if (recipient_type == RECIPIENT_TYPE_CC)
						ccList.add(new InternetAddress(recipient_addr));
					else if (recipient_type == RECIPIENT_TYPE_BCC)
						bccList.add(new InternetAddress(recipient_addr));
				}
			}
		catch(javax.mail.internet.AddressException  e) {
			System.out.println("Error while adding Recipient to List : " + e.toString());
			// Only the original message text is kept in the new exception. The cause and stack
			// trace are not chained.
			throw new AddressException(e.toString());
		}
		catch(Exception e) {
			System.out.println("Error while adding Recipient to List : " + e.toString());
			throw new Exception(e.toString());
		}
	}
			
	public void setRecipients(int recipient_type, String[] recipient_addr) throws AddressException, Exception {
		if (isValid(recipient_addr)) {
		   // The first failing address aborts the loop. Addresses added before it stay in the
		   // list.
		   for(int i=0; i<recipient_addr.length; i++) 
			   try {
					if (isValidEmail(recipient_addr[i])) {
							if (recipient_type == RECIPIENT_TYPE_TO)
							toList.add(new InternetAddress(recipient_addr[i]));
							else if (recipient_type == RECIPIENT_TYPE_CC)
								ccList.add(new InternetAddress(recipient_addr[i]));
							else if (recipient_type == RECIPIENT_TYPE_BCC)
								bccList.add(new InternetAddress(recipient_addr[i]));
					}
				}
					catch(javax.mail.internet.AddressException  e){
				    System.out.println("Error while setting the recipients :" + e.toString());

					throw new AddressException(e.toString());
			   }
			   catch(Exception e) {
				    System.out.println("Error while setting the recipients :" + e.toString());

					throw new Exception(e.toString());
			   }
			 
		}
	}

 	/**
 	  * <CODE>setMessageText</CODE>method sets Email message.
 	  * @param pMessageText contains message text. 
 	  * @exception MessagingException
 	  */

	public void setMessageText(String pMessageText) throws MessagingException {
		// msg is stored before the message is touched. If setText throws, getMsg still returns the
		// new text.
		setMsg(pMessageText);
		try {
			message.setText(pMessageText);
		}
		catch(MessagingException   e) {
			System.out.println("Error while setting the message text :" + e.toString());
			throw new MessagingException(e.toString());
		}
	}

 	/**
 	  * <CODE>setMessageSubject</CODE>method sets Email subject.
 	  * @param pMessageSubject contains  subject text.
 	  * @exception  MessagingException
 	  */
	public void setMessageSubject(String pMessageSubject) throws MessagingException {
		setSubject(pMessageSubject);
		try {
			message.setSubject(pMessageSubject);
		}
		catch(MessagingException   e) {
			System.out.println("Error while setting the subject :" + e.toString());

			throw new MessagingException(e.toString());
		}
	}

 	/**
 	  * <CODE>insertAttachments</CODE>method insert Email attachment in the mail.
 	  * @param pAttachments attachment array
 	  * @param pMsg contains  email message text.
 	  * @param pMsgType contains email message type - text/html.
 	  * @exception  Exception
 	  */
	public void insertAttachments(String[] pAttachments, String pMsg, int pMsgType) throws Exception {
		try {	
			if (isValid(pAttachments)) {
				DataSource source = null;
				Multipart multipart = null;
				BodyPart messageBodyPart = null;
				multipart = new MimeMultipart();
				// create the message part 
				messageBodyPart = new MimeBodyPart();
				// Unlike setContent, any type other than MESSAGE_TYPE_TEXT is treated as HTML
				// here.
				if (pMsgType == MESSAGE_TYPE_TEXT)
				{
					messageBodyPart.setText(pMsg);
				}
				else {
					messageBodyPart.setContent(pMsg, "text/html");
				}
				multipart.addBodyPart(messageBodyPart);
				for(int i = 0; i < pAttachments.length; i++)
				{
					// create the second message part
					messageBodyPart = new MimeBodyPart();
					// attach the file to the message
					source = new FileDataSource(pAttachments[i]);
					messageBodyPart.setDataHandler(new DataHandler(source));
					// The path as given becomes the attachment file name, directory part included.
					// The Hashtable overload uses a separate display name instead.
					messageBodyPart.setFileName(pAttachments[i]);
					multipart.addBodyPart(messageBodyPart);
				}
				// add the Multipart to the message
				message.setContent(multipart);
			}
		}
		catch(Exception e){
			System.out.println("Error while adding an Attachment :" + e.toString());
		
			throw new Exception(e.toString());
		}
	}	

 	/**
 	  * <CODE>insertAttachments</CODE>method insert Email attachment in the mail.
 	  * @param pAttachments attachment Hashtable
 	  * @param pMsg contains  email message text.
 	  * @param pMsgType contains email message type - text/html.
 	  * @exception  Exception
 	  */

	public void insertAttachments(Hashtable pAttachments, String pMsg, int pMsgType) throws Exception {
		try {	
			if (isValid(pAttachments)) {
				DataSource source = null;
				Multipart multipart = null;
				BodyPart messageBodyPart = null;
				multipart = new MimeMultipart();
				// create the message part 
				messageBodyPart = new MimeBodyPart();
				if (pMsgType == MESSAGE_TYPE_TEXT)
				{
					messageBodyPart.setText(pMsg);
				}
				else {
					messageBodyPart.setContent(pMsg, "text/html");
				}
				multipart.addBodyPart(messageBodyPart);
				// Hashtable key order is unspecified, so attachments may appear in any order after
				// the body part.
				Enumeration fNames = pAttachments.keys();
				
				while (fNames.hasMoreElements()){
					String fName = (String)fNames.nextElement();
					// create the second message part

					messageBodyPart = new MimeBodyPart();
					// attach the file to the message
					source = new FileDataSource((String)pAttachments.get(fName));

					messageBodyPart.setDataHandler(new DataHandler(source));
					// The key is used as the file name the recipient sees. The value is the path
					// that is read.
					messageBodyPart.setFileName(fName);
					multipart.addBodyPart(messageBodyPart);
				}
				// add the Multipart to the message
				message.setContent(multipart);
			}
		}
	  
		catch(Exception e){
			System.out.println("Error while adding an Attachment :" + e.toString());
			throw new Exception(e.toString());
		}
	}	
	  
 	/**
 	  * <CODE>insertAttachments</CODE>method insert Email attachment in the mail.
 	  * @param pAttachments attachment value.
 	  * @param pMsg contains  email message text.
 	  * @param pMsgType contains email message type - text/html.
 	  * @exception  Exception
 	  */
	public void insertAttachments(String pAttachments, String pMsg, int pMsgType) throws Exception {
		String[] aAttachment = new String[1];
		aAttachment[0]= pAttachments;
		insertAttachments(aAttachment, pMsg, pMsgType);
	}

 	/**
 	  * <CODE>sendEmailCarrier</CODE>method sends email to the mail server.
 	  * @return boolean returns true once the email was sent; failures throw.
 	  * @exception  Exception
 	  */
	public boolean sendEmailCarrier() throws Exception{
		try {
			// Recipients are appended with addRecipient. Calling sendEmailCarrier twice on one
			// instance therefore lists every address twice on the second send.
			message.setFrom( new InternetAddress(from));
			// set to addresses in the message
			for(int i = 0; i < toList.size(); i++) {
				message.addRecipient( Message.RecipientType.TO,(InternetAddress)toList.get(i));
			}
			// set CC addresses in the message
			for(int i = 0; i < ccList.size(); i++) {
				message.addRecipient( Message.RecipientType.CC,(InternetAddress)ccList.get(i));
			}
			// set BCC addresses in the message
			for(int i = 0; i < bccList.size(); i++) {
				message.addRecipient( Message.RecipientType.BCC,(InternetAddress)bccList.get(i));
			}
			// The SMTP server used is taken from mail.smtp.host in the session's properties.
			Transport.send(message); 
			return true;
		}
		catch(Exception e){
			System.out.println("Error while sending an Email :" + e.toString());
			throw new Exception(e.toString());
		}
	}
}
