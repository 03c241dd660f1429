/*
 * Sends one e-mail over authenticated SMTP from an activity started by an intent. onCreate reads
 * the sender, recipient, subject, body, content type, credentials and progress texts from intent
 * extras. It builds a MIME message whose whole body comes from a ByteArrayDataSource and hands it
 * to SendMailTask. The task shows a non-cancellable progress dialog, calls Transport.send off the
 * UI thread, then dismisses the dialog and reaches the activity through a weak reference to finish
 * it. SmtpAuthenticator reads this activity's username and password fields when the session asks
 * for credentials, so onCreate must store them before the send runs.
 */
package com.bratania.autoemail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bratania.cube.v5.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class AuthMailSender extends Activity {
    // Intent extra keys
    private static final String EXTRA_MAIL_PROVIDER = "{C82A9078-39D9-473C-9F66-A408A175BE17}";
    private static final String EXTRA_TIMEOUT = "{94DB8B3F-C9BE-4ECF-8BBB-DBB4E9D1620B}";
    private static final String EXTRA_FROM_ADDRESS = "{E3E3EC16-8D4E-4D22-A08E-496836AFF8FD}";
    private static final String EXTRA_FROM_NAME = "{1DFC01F4-303E-4936-8E33-FCABC11B2CC0}";
    private static final String EXTRA_TO_ADDRESS = "{028AE24C-9F0D-4F59-B3AC-C415F8EE0D35}";
    private static final String EXTRA_SUBJECT_LINE = "{40C16CFC-4662-4BC1-B97A-32399C974F40}";
    private static final String EXTRA_BODY_TEXT = "{3111F5C5-99C6-4307-96D4-85ED4380B1D2}";
    private static final String EXTRA_CONTENT_TYPE = "{674E4409-FE02-4AD0-81C2-EBDEC420C98D}";
    private static final String EXTRA_PROGRESS_TITLE_TEXT = "{69A11157-B0F2-4238-8CEA-B390F4B8539C}";
    private static final String EXTRA_PROGRESS_MESSAGE_TEXT = "{2B6BB590-9EB5-47D3-8A05-89D93DFA613C}";
    private static final String EXTRA_ATTACHMENT_FILE_NAMES = "{03CD878C-11B9-4681-B61C-D3D4D11D0167}";
    private static final String EXTRA_ATTACHMENT_FILE_PATHS = "{C521900E-13D4-4F2A-A0BC-0F5280F4E91B}";
    private static final String EXTRA_AUTH_USERNAME = "{FDAF9472-1E46-45B3-AC85-7BFF0516FA0B}";
    private static final String EXTRA_AUTH_PASSWORD = "{12C3FB7D-7CB9-499A-87C3-B46F82E80F21}";
    /**
     * The keys are opaque strings that the caller must match exactly. The out tag is the only key
     * written solely for the result, always with an empty string; the attachment keys are reused
     * to hand the arrays back.
     */
    private static final String EXTRA_OUT_TAG = "{09CD542A-C42B-4F5B-B4C8-8C511837E16E}";
    // Fields
    private int mailProvider = 0;
    /**
     * Set by the first finishWithStatus call, so any later call returns without a second setResult
     * or finish.
     */
    private volatile boolean resultSent = false;
    private String fromAddress = "";
    private String fromName = "";
    /**
     * These are package-private so that SmtpAuthenticator can read them when the session requests
     * authentication.
     */
    String username = "";
    String password = "";
    private String toAddress = "";
    private String subject = "";
    private String body = "";
    private String contentType = "";
    private String progressTitle = "";
    private String progressMessage = "";
    /**
     * The attachment arrays are never added to the message; they are only passed back in the
     * result intent, and only when both are non-null.
     */
    private String[] attachments = null;
    private String[] attachmentPaths = null;
    /**
     * Kept so that onDestroy can reach the task's progress dialog.
     */
    private SendMailTask sendTask = null;

    public AuthMailSender() {
        new MimeMultipart();
        new MimeBodyPart();
    }

    /**
     * The result code is always -1, the value of Activity.RESULT_OK. The result intent carries the
     * empty out tag and, when both arrays were supplied, the attachment names and paths as they
     * arrived.
     */
    private void finishWithStatus(String status) {
        if (!resultSent) {
            resultSent = true;
            Intent result = new Intent();
            result.putExtra(EXTRA_OUT_TAG, "");
            if (attachments != null && attachmentPaths != null) {
                result.putExtra(EXTRA_ATTACHMENT_FILE_NAMES, attachments);
                result.putExtra(EXTRA_ATTACHMENT_FILE_PATHS, attachmentPaths);
            }
            setResult(-1, result);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // True once the background task has been started, not once the mail has been delivered.
        boolean messageSent = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_sendmail_layout);
        Intent intent = getIntent();

        mailProvider = intent.getIntExtra(EXTRA_MAIL_PROVIDER, 0);
        int timeout = intent.getIntExtra(EXTRA_TIMEOUT, 1);

        // getStringExtra returns null for a missing extra. A null body makes body.getBytes() in
        // buildMessage throw, which the catch below turns into finishWithStatus.
        fromAddress = intent.getStringExtra(EXTRA_FROM_ADDRESS);
        fromName = intent.getStringExtra(EXTRA_FROM_NAME);
        username = intent.getStringExtra(EXTRA_AUTH_USERNAME);
        password = intent.getStringExtra(EXTRA_AUTH_PASSWORD);

        toAddress = intent.getStringExtra(EXTRA_TO_ADDRESS);
        subject = intent.getStringExtra(EXTRA_SUBJECT_LINE);
        body = intent.getStringExtra(EXTRA_BODY_TEXT);
        contentType = intent.getStringExtra(EXTRA_CONTENT_TYPE);
        // An empty or missing type falls back to text/plain, so the data source below never sees
        // null from this path.
        if (contentType == null || contentType.isEmpty()) contentType = "text/plain";
        progressTitle = intent.getStringExtra(EXTRA_PROGRESS_TITLE_TEXT);
        if (progressTitle == null || progressTitle.isEmpty()) progressTitle = "Please wait";
        progressMessage = intent.getStringExtra(EXTRA_PROGRESS_MESSAGE_TEXT);
        if (progressMessage == null || progressMessage.isEmpty()) progressMessage = "Sending mail";
        attachments = intent.getStringArrayExtra(EXTRA_ATTACHMENT_FILE_NAMES);
        attachmentPaths = intent.getStringArrayExtra(EXTRA_ATTACHMENT_FILE_PATHS);

        // Both branches use SMTP AUTH with STARTTLS on port 587; only the host differs. The settings
        // cube.smtp.host and cube.smtp.port (system properties) point both at another server.
        Properties props = new Properties();
        // Any non-zero provider value takes the second branch, not only 1.
        if (mailProvider == 0) {
            // Default provider: Amazon SES
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.host", System.getProperty("cube.smtp.host", "email-smtp.eu-west-1.amazonaws.com"));
            props.put("mail.smtp.port", System.getProperty("cube.smtp.port", "587"));
        } else {
            // Gmail
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.host", System.getProperty("cube.smtp.host", "smtp.gmail.com"));
            props.put("mail.smtp.port", System.getProperty("cube.smtp.port", "587"));
        }
        // Because mail.smtp.auth is true, the session asks the authenticator for credentials when
        // Transport.send connects, which happens later in the background task.
        Session mailSession = Session.getInstance(props, new SmtpAuthenticator(this));

        try {
            // The message is built on the UI thread; any exception here or in starting the task
            // skips the send and ends the activity through the check below.
            Message message = buildMessage(mailSession);
            sendTask = new SendMailTask(this, progressTitle, progressMessage);
            // execute returns at once. From here on the task's onPostExecute, not this method,
            // finishes the activity.
            sendTask.execute(message);
            messageSent = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!messageSent) {
            finishWithStatus("Failed");
        }
    }

    /**
     * The progress dialog belongs to this window, so it is closed with it; a send still running
     * then finds it closed.
     */
    @Override
    protected void onDestroy() {
        // The null checks cover a task that was never created and a task whose onPreExecute found
        // no activity and so never created a dialog.
        if (sendTask != null && sendTask.progressDialog != null && sendTask.progressDialog.isShowing()) {
            sendTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The message has a single part holding the body bytes. getBytes uses the platform default
     * charset, which is UTF-8 on Android. The InternetAddress constructors that take a personal
     * name can throw UnsupportedEncodingException.
     */
    private Message buildMessage(Session session) throws UnsupportedEncodingException, MessagingException {
        DataSource attachmentSource = new ByteArrayDataSource(body.getBytes(), this.contentType);

        Message msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(this.fromAddress, this.fromName));
        // The recipient's display name is set to the address itself.
        msg.addRecipient(Message.RecipientType.TO, new InternetAddress(this.toAddress, this.toAddress));
        msg.setSubject(this.subject);
        // The message's Content-Type is taken from the data source, for example text/plain when
        // the caller passed no type.
        msg.setDataHandler(new DataHandler(attachmentSource));
        return msg;
    }

    /**
     * A read-only DataSource over an in-memory byte array. It keeps the array reference as given.
     * Each getInputStream call returns a new stream positioned at the start, so the body can be
     * read more than once. Writing is not supported, and a null type is reported as
     * application/octet-stream.
     */
    public static class ByteArrayDataSource implements DataSource {
        private byte[] data;
        private String contentType;

        public ByteArrayDataSource(byte[] data, String type) {
            this.data = data;
            this.contentType = type;
        }

        public String getContentType() {
            if (contentType == null)
                return "application/octet-stream";
            return contentType;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }

        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Not Supported");
        }

        public String getName() {
            return "ByteArrayDataSource";
        }
    }

    /**
     * Runs Transport.send on a background thread. It holds the activity only weakly, so a pending
     * send does not keep a destroyed activity in memory.
     */
    public static class SendMailTask extends AsyncTask<Message, Integer, Void> {
        private final WeakReference<AuthMailSender> activityRef;
        private ProgressDialog progressDialog;
        private final String title;
        private final String message;
        /**
         * Stays empty when the send succeeds; doInBackground sets it when any exception is thrown.
         */
        private String errorMessage = "";

        public SendMailTask(AuthMailSender activity, String progressTitle, String progressMessage) {
            activityRef = new WeakReference<>(activity);
            title = progressTitle;
            message = progressMessage;
        }

        /**
         * Only the first message in the array is sent. Transport.send connects with the session's
         * properties and authenticator, and every exception is caught here, so onPostExecute
         * always runs.
         */
        protected Void doInBackground(Message[] messages) {
            try {
                Transport.send(messages[0]);
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Registration failed. Check Internet connectivity.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If onDestroy already dismissed the dialog, isShowing is false and the dialog is not
            // dismissed a second time.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The activity may already have been collected; in that case no result is set from
            // here.
            if (activityRef.get() != null) {
                activityRef.get().finishWithStatus(errorMessage);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef.get() != null) {
                // The dialog is indeterminate and cannot be cancelled, so the user cannot dismiss
                // it while the send runs.
                progressDialog = ProgressDialog.show(activityRef.get(), title, message, true, false);
            }
        }
    }
}
