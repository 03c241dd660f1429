/*
 * Supplies SMTP credentials by reading the owning AuthMailSender's username and password fields at
 * the moment the mail session asks for them.
 */
package com.bratania.autoemail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class SmtpAuthenticator extends Authenticator {
    final AuthMailSender owner;

    SmtpAuthenticator(AuthMailSender authMailSender) {
        this.owner = authMailSender;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.owner.username, this.owner.password);
    }
}
