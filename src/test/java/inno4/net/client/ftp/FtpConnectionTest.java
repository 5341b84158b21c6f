/*
 * Checks the FTP upload helper against an in-process Apache FtpServer. A successful upload returns
 * true and stores a byte-identical copy in the remote folder, while a refused login or a missing
 * remote folder returns false and leaves no file. Each test gets a fresh server from the @Before
 * and @After pair, with one account whose home is the temporary ftp-root, so the remote path
 * "/upload" is remoteDir on disk.
 */
package inno4.net.client.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FtpConnection against Apache FtpServer on 127.0.0.1 (passive data connections), rooted in a temporary folder.
 */
public class FtpConnectionTest {

	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	private FtpServer server;
	private String port;
	private File remoteDir;

	@Before
	public void startServer() throws Exception {
		File root = temporary.newFolder("ftp-root");
		remoteDir = new File(root, "upload");
		remoteDir.mkdir();

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the bound number is read back from the listener
		// after start.
		listenerFactory.setPort(0);
		DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
		// Pinning the passive address to loopback sends the client's data connections to the
		// interface the control listener binds.
		dataConnection.setPassiveAddress("127.0.0.1");
		listenerFactory.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
		serverFactory.addListener("default", listenerFactory.createListener());

		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(root.getPath());
		// WritePermission is the authority that lets this account store files. The account is
		// tester/secret, and refusedLoginGivesFalse deliberately uses the wrong password.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		userManager.save(user);
		serverFactory.setUserManager(userManager);

		server = serverFactory.createServer();
		server.start();
		// The FtpServer interface exposes no listeners, so the cast to DefaultFtpServer is what
		// reveals the port chosen for port 0.
		port = String.valueOf(((DefaultFtpServer) server).getListener("default").getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void uploadIntoRemoteFolder() throws Exception {
		File file = temporary.newFile("data.bin");
		// The bytes 0 and 255 and a CR LF pair would be altered by a text-mode transfer, so the
		// byte comparison proves a binary copy.
		Files.write(file.toPath(), new byte[] { 0, 1, 2, (byte) 255, '\r', '\n' });
		assertTrue(FtpConnection.ftpFileUpload("127.0.0.1", port, "tester", "secret", "/upload", file, "UTF-8"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(remoteDir, "data.bin").toPath()));

		// A Korean file name checks that a non-ASCII remote name arrives unchanged through the
		// overload that takes no encoding argument.
		File korean = temporary.newFile("보고서.txt");
		Files.write(korean.toPath(), "한글 내용".getBytes(StandardCharsets.UTF_8));
		assertTrue(FtpConnection.ftpFileUpload("127.0.0.1", port, "tester", "secret", "/upload", korean));
		assertArrayEquals(Files.readAllBytes(korean.toPath()), Files.readAllBytes(new File(remoteDir, "보고서.txt").toPath()));
	}

	@Test
	public void refusedLoginGivesFalse() throws Exception {
		File file = temporary.newFile("refused.txt");
		Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		assertFalse(FtpConnection.ftpFileUpload("127.0.0.1", port, "tester", "wrong", "/upload", file));
		assertFalse(new File(remoteDir, "refused.txt").exists());
	}

	@Test
	public void missingRemoteFolderGivesFalse() throws Exception {
		File file = temporary.newFile("lost.txt");
		Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		assertFalse(FtpConnection.ftpFileUpload("127.0.0.1", port, "tester", "secret", "/missing", file));
		// remoteDir's parent is the login root, so this also shows the file did not land there
		// when the target folder is missing.
		assertFalse(new File(remoteDir.getParentFile(), "lost.txt").exists());
	}
}
