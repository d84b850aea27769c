/*
 * Builds and sends one MIME email over SMTP with JavaMail. The setters store the recipient, an
 * optional cc, the subject, the body, its content type and an optional attachment path. send then
 * reads the server, user name, password and transport protocol from Configuration, builds a
 * multipart message with a body part and an optional file part, and delivers it through a
 * transport it connects and closes itself. main fills one instance and sends a sample message.
 */
package com.ralravel.util;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailSender extends Thread
{
  final String HOST_KEY = "mail.smtp.host";
  final String USER_KEY = "mail.smtp.user";
  final String PWD_KEY = "mail.smtp.pwd";
  final String AUTH_KEY = "mail.smtp.auth";
  final String AUTH_VALUE = "true";
  
  private String to;
  private String cc;
  private String subject;
  private String content;
  private String attachment;
  private String emailType;
  
  public MailSender()
  {
  }
  
  public void setSubject(String s)
  {
    subject = s;
  }
  
  public void setContent(String c)
  {
    content = c;
  }
  
  public void setTo(String t)
  {
    to = t;
  }
  
  public String getCc()
  {
	return cc;
  }
  
  public void setCc(String cc)
  {
	this.cc = cc;
  }

  public void setAttachment(String a)
  {
    attachment = a;
  }
  
  public void setEmailType(String emailType)
  {
    this.emailType = emailType;
  }
  
  public void send() throws Exception
  {
    // Settings are read again on every call, and each call opens and closes its own connection.
    String smtpServer = Configuration.getString("smtpServer");
    String userName = Configuration.getString("userName");
    String password = Configuration.getString("password");
    String trans = Configuration.getString("transport");
    Properties props = new Properties();
    props.setProperty(HOST_KEY, smtpServer);
    props.setProperty(USER_KEY, userName); 
    props.setProperty(PWD_KEY, password); 
    props.put(AUTH_KEY, AUTH_VALUE);
    // Session.getDefaultInstance keeps the session created on the first call in the process, so
    // later calls reuse the properties given then.
    Session sessionInstance = Session.getDefaultInstance(props);
    MimeMessage message = new MimeMessage(sessionInstance);
    // The configured user name doubles as the sender address, so InternetAddress throws if it is
    // not a valid address.
    InternetAddress from = new InternetAddress(userName);
    message.setFrom(from);

    InternetAddress toAddress =  new InternetAddress(to);
    
    // Cc holds one address and is set only when setCc was called with a non-null value.
    if (cc !=null)
    {
    	InternetAddress ccAddress=new InternetAddress(cc);
    	message.setRecipient(Message.RecipientType.CC,ccAddress);
    }
    message.setRecipient(Message.RecipientType.TO, toAddress);
    message.setSubject(subject);
    message.setSentDate(new Date());
    Multipart multipart = new MimeMultipart();
    
    BodyPart bodyPart = new MimeBodyPart();
    // A type of "text/html" becomes "text/html;charset=utf-8", so the body is declared as UTF-8.
    bodyPart.setContent(content, emailType+";charset=utf-8");
    multipart.addBodyPart(bodyPart);
   
    
    if (attachment != null && attachment.length() > 0)
    {
        BodyPart bodyPart1 = new MimeBodyPart();
        
        FileDataSource fileDataSource = new FileDataSource(attachment);
        
        DataHandler dataHandler = new DataHandler(fileDataSource);
        
        // For "C:\docs\a.pdf" the last backslash is at index 7 and the name is "a.pdf"; with no
        // backslash the index is -1 and substring(0) keeps the whole path.
        int index = attachment.lastIndexOf("\\");
        
        String fileName = attachment.substring(index+1);
        
        // MimeUtility.encodeText encodes non-ASCII file names so they fit in a mail header.
        String fileNameEncoded = MimeUtility.encodeText(fileName); 
        
        bodyPart1.setFileName(fileNameEncoded);
        
        bodyPart1.setDataHandler(dataHandler);
        
        multipart.addBodyPart(bodyPart1);
    }
    
    message.setContent(multipart);
      
    // saveChanges updates the MIME headers to match the parts before the message is sent.
    message.saveChanges();
    Transport transport = sessionInstance.getTransport(trans);
    transport.connect(smtpServer, userName, password);
    // getAllRecipients returns both the TO and the CC addresses, so the cc copy goes through the
    // same connection.
    transport.sendMessage(message, message.getAllRecipients());
    
    transport.close();
  }

  public static void main(String[] args)
  {
    MailSender mailSender = new MailSender();
    try
    {
      // Please change the to account
     	mailSender.setTo("service@mailer.example");
      mailSender.setEmailType("text/html");
    	mailSender.setContent("This is just a test!");
      mailSender.setSubject("service@mailer.example, 欢迎加入Mailer.");
      
      mailSender.send();
    } catch (Exception e)
    {
     e.printStackTrace();
    } 
  }
}
