/*
 * Checks the SFTP helpers against an in-process Apache MINA SSHD server whose virtual file system
 * is the temporary sftp-root. An upload copies bytes exactly, a second upload fails once
 * known_hosts no longer lists the host, and a download writes the remote file to a local path.
 * Each test starts its own server and swaps the JVM-wide user.home property, which the @After
 * method puts back before stopping the server.
 */
package inno4.net.client.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SftpConnection against Apache MINA SSHD on 127.0.0.1, rooted in a temporary folder. user.home points at a
 * temporary folder whose .ssh/known_hosts the test writes.
 */
public class SftpConnectionTest {

	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	private SshServer server;
	private String port;
	private File root;
	private File knownHosts;
	private String userHome;

	@Before
	public void startServer() throws Exception {
		root = temporary.newFolder("sftp-root");
		new File(root, "files").mkdir();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Every session is rooted at sftp-root, so the remote directory "/files" is root/files on
		// disk.
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		server.start();
		port = String.valueOf(server.getPort());

		// System properties are shared by the whole JVM, so the original value is kept for
		// restoring after the test.
		userHome = System.getProperty("user.home");
		File home = temporary.newFolder("home");
		new File(home, ".ssh").mkdir();
		knownHosts = new File(home, ".ssh/known_hosts");
		System.setProperty("user.home", home.getPath());
		KeyPair hostKey = server.getKeyPairProvider().loadKeys(null).iterator().next();
		// known_hosts entries for a port other than 22 use the bracketed [host]:port form. The key
		// written is the first one the server's own provider returns, so host checking can match
		// it.
		Files.write(knownHosts.toPath(), ("[127.0.0.1]:" + port + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void stopServer() throws Exception {
		System.setProperty("user.home", userHome);
		server.stop(true);
	}

	@Test
	public void uploadChecksKnownHosts() throws Exception {
		File file = temporary.newFile("data.bin");
		Files.write(file.toPath(), new byte[] { 0, 1, 2, (byte) 255, '\r', '\n' });
		assertTrue(SftpConnection.sftpFileUpload("127.0.0.1", port, "tester", "secret", "/files", file));
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(root, "files/data.bin").toPath()));

		// Emptying known_hosts makes the host unknown, so the next upload must return false and
		// store nothing.
		Files.write(knownHosts.toPath(), new byte[0]);
		File unknown = temporary.newFile("unknown.bin");
		assertFalse(SftpConnection.sftpFileUpload("127.0.0.1", port, "tester", "secret", "/files", unknown));
		assertFalse(new File(root, "files/unknown.bin").exists());
	}

	@Test
	public void downloadToLocalPath() throws Exception {
		byte[] content = "내려받을 내용\n".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(root, "files/remote.txt").toPath(), content);
		File local = new File(temporary.getRoot(), "local.txt");
		// The arguments are the remote directory, the remote file name, and the full local path to
		// write to.
		assertTrue(SftpConnection.SftpFileDownload("127.0.0.1", port, "tester", "secret", "/files", "remote.txt", local.getPath()));
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
	}
}
