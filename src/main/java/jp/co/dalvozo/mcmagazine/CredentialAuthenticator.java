/*
 * Supplies the export settings' user name and password to the default Authenticator, reading them
 * from ContentDownloadTask's static settings at the moment of each challenge.
 */
package jp.co.dalvozo.mcmagazine;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class CredentialAuthenticator extends Authenticator {
    final ContentDownloadTask task;

    CredentialAuthenticator(ContentDownloadTask task) {
        this.task = task;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Because the values are read per challenge, they reflect whichever settings the latest
        // task loaded.
        String user = ContentDownloadTask.appSettings.getExportSettings().getUserName();
        String password = ContentDownloadTask.appSettings.getExportSettings().getPassword();
        return new PasswordAuthentication(user, password.toCharArray());
    }
}
