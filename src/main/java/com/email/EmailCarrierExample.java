package com.email;

import java.io.File;

/**
 * <CODE>EmailCarrierExample</CODE> sends one email through EmailCarrier from its arguments and prints what the call returns.
 * Arguments: host from to subject message [file to attach]. The SMTP port is read from the system property mail.smtp.port.
 */
public final class EmailCarrierExample {
	public static void main(String[] args) throws Exception
	{
		if (args.length < 5)
		{
			System.out.println("Usage: host from to subject message [file to attach]");
			return;
		}
		if (args.length > 5)
		{
			// The sixth argument is both the file to read and, cut down to its last path element,
			// the name the attachment is shown under.
			System.out.println(EmailCarrier.sendEmail(args[0], args[1], args[2], "", "", args[3], args[4], args[5], new File(args[5]).getName(), EmailCarrier.MESSAGE_TYPE_TEXT));
		}
		else {
			System.out.println(EmailCarrier.sendEmail(args[0], args[1], args[2], "", "", args[3], args[4], EmailCarrier.MESSAGE_TYPE_TEXT));
		}
	}
}
