/*
 * Starts a local SMTP server that requires STARTTLS and a login, points the privacy.mail host and
 * port properties at it, and checks that pressing send on EmailActivity delivers a mail to the
 * saved address that carries the saved PIN. startServer builds the server's TLS context and a
 * client context that trusts the same key store, and installs the client one as the JVM default.
 * The finally block stops the server, restores the previous default and clears both properties.
 * Mails pass from the server's delivery thread into a blocking queue that the test polls.
 */
package com.quaviro.privacy.ui;

import static com.quaviro.privacy.ui.LockTestHost.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quaviro.privacy.R;
import com.quaviro.privacy.util.PasswordStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {
    /**
     * Each test gets a fresh empty directory, which is mounted as the SD card.
     */
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    /**
     * Holds the JVM default SSLContext that startServer replaces, so the test can put it back in
     * its finally block.
     */
    private static SSLContext previousTls;

    /** A local SMTP server with STARTTLS and login, like the mail provider's; its certificate is trusted by the client. */
    private static SMTPServer startServer(final BlockingQueue<String> mails) throws Exception {
        // One key store serves both sides: it is the server's key material and the client's trust
        // anchors, so the server's certificate validates on the client.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = EmailActivityTest.class.getResourceAsStream("/smtp-localhost.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        // The key managers hand the server its certificate and private key for the STARTTLS
        // handshake.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        // Client trust comes from the certificate in the same key store.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, tmf.getTrustManagers(), null);
        // The default must be saved before it is replaced, or it could not be restored afterwards.
        previousTls = SSLContext.getDefault();
        SSLContext.setDefault(clientTls);

        // port(0) lets the OS choose a free port, which getPortAllocated reads back later.
        // requireTLS refuses mail until STARTTLS succeeds. The login handler accepts any user and
        // password, but requireAuth still makes the client log in.
        SMTPServer server = SMTPServer.port(0).hostName("localhost")
                .startTlsSocketFactory(serverTls).requireTLS()
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> { }))
                .requireAuth()
                .simpleMessageListener(new SimpleMessageListener() {
                    @Override
                    public boolean accept(String from, String recipient) {
                        // Every sender and recipient is accepted, so only the delivered content
                        // decides the test.
                        return true;
                    }

                    @Override
                    public void deliver(String from, String recipient, InputStream data) throws java.io.IOException {
                        // Reads the whole message and prefixes the envelope recipient, so the test
                        // can check the address and the body in one string.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        data.transferTo(out);
                        mails.add("To: " + recipient + "\n" + out.toString("UTF-8"));
                    }
                }).build();
        server.start();
        return server;
    }

    @Test
    public void theRecoveryMailReachesTheServerWithThePassword() throws Exception {
        // Mounting also resets the in-memory store, so the save below writes to the fresh card.
        LockTestHost.mount(sdcard.getRoot());
        // PIN mode with the recovery address set; both must be saved before the activity starts.
        PasswordStore.getInstance().setPasswordPattern(false).setRealPassword("135790").setEmail("me@example.org").save();
        BlockingQueue<String> mails = new LinkedBlockingQueue<>();
        SMTPServer server = startServer(mails);
        System.setProperty("privacy.mail.host", "localhost");
        // The port is only known after start, so the property is set from the running server.
        System.setProperty("privacy.mail.port", String.valueOf(server.getPortAllocated()));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class).putExtra("isfind", true);
            EmailActivity activity = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
            activity.findViewById(R.id.send_btn).performClick();
            // Waits up to 30 seconds for delivery off the main thread; null means no mail arrived
            // and fails the next assertion.
            String mail = mails.poll(30, TimeUnit.SECONDS);
            assertNotNull(mail);
            assertTrue(mail.contains("To: me@example.org"));
            assertTrue(mail.contains("Password: 135790"));
        } finally {
            server.stop();
            SSLContext.setDefault(previousTls);
            System.clearProperty("privacy.mail.host");
            System.clearProperty("privacy.mail.port");
        }
        // Lets main-looper work posted after sending run before the test ends.
        idle(100);
    }
}
