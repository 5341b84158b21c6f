/*
 * Uploads a local file to, or downloads a remote file from, an SFTP server over a new SSH session
 * for each call. Both transfer methods first call sftpConnection, which opens the session and an
 * sftp channel into the three static fields, then change into the remote directory and move the
 * data. Both end in sftpDisconnect inside a finally, so the channel and session are closed whether
 * the transfer succeeded or threw. Connection failures become a false return, while transfer and
 * I/O errors propagate to the caller.
 */
package inno4.net.client.ftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SftpConnection {
	
	/**
	 * These are shared by every call: sftpConnection fills all three and sftpDisconnect closes
	 * them, so the transfer methods always work on the session that the latest connect opened.
	 */
	private static Session session;
	private static Channel channel;
	private static ChannelSftp channelSftp;

	/**
	 * Host keys are checked strictly against the user's known_hosts file, so a host that is
	 * missing from it or has a changed key makes session.connect throw JSchException. That
	 * failure, like any other JSch failure here, is printed and turned into a false return instead
	 * of being thrown.
	 */
	private static boolean sftpConnection(String hostName, int port, String userName, String password){
    	boolean isConnect = false;    	
    	JSch jsch = new JSch();

        try {
        	jsch.setKnownHosts(new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts").getPath());
        	session = jsch.getSession(userName, hostName, port);
        	session.setPassword(password);
        	Properties config = new Properties();
        	config.put("StrictHostKeyChecking", "yes");
        	session.setConfig(config);
        	session.connect();
        	channel = session.openChannel("sftp");
        	channel.connect();
        	channelSftp = (ChannelSftp) channel;
        	if (channelSftp.isConnected()){
        		isConnect = true;
        	}else{
        		System.out.println("SFTP server refused connection");
        	}
		} catch (JSchException e) {
			e.printStackTrace();
			if (session != null) session.disconnect(); // a session whose sftp channel failed is not left open
		}
        
        return isConnect;
    }
	
	/**
	 * The upload counts as successful only if cd and put both return without throwing. An
	 * SftpException from either is passed to the caller after the stream is closed and the
	 * connection torn down. The remote file gets the local file's name.
	 */
	public static boolean sftpFileUpload(String hostName, String port, String userName
			, String password,String sftpRemoteDir, File uploadFile) throws SftpException, IOException{
		boolean isSuccess = false;    	
    	if (sftpConnection(hostName, Integer.parseInt(port), userName, password)){
    		try{
    	        FileInputStream fis = new FileInputStream(uploadFile);
    	        try{
    	        	channelSftp.cd(sftpRemoteDir);
    	        	channelSftp.put(fis, uploadFile.getName());
    	        	isSuccess = true;
    	        }finally{
    	        	fis.close();
    	        }
    		}finally{
    			sftpDisconnect();
    		}
    	}
		return isSuccess;
	}
	
	/**
	 * downloadPath is used as the full local file path, not as a directory, and a file already
	 * there is overwritten.
	 */
	public static boolean SftpFileDownload(String hostName, String port, String userName
			, String password, String sftpRemoteDir, String downloadFileName, String downloadPath) throws SftpException, IOException{
		boolean isSuccess = false;    	
    	if (sftpConnection(hostName, Integer.parseInt(port), userName, password)){
    		try{
    		    InputStream is = null;
    		    FileOutputStream fos = null; 
    	        // The remote stream is fetched before its own try block, so if cd or get throws
    	        // there is nothing to close, while the outer finally still disconnects.
    	        channelSftp.cd(sftpRemoteDir);
    	        is = channelSftp.get(downloadFileName);
    	        try{
    		        fos = new FileOutputStream(new File(downloadPath));
    		        try{
    		        	int i;
    	                // Copies one byte per read call until read returns -1 at the end of the
    	                // stream; isSuccess is set only after the whole copy finishes.
    	                while ((i = is.read()) != -1) {
    	                    fos.write(i);
    	                }
    	                isSuccess = true;
    		        }finally{
    		        	fos.close();
    		        }
    	        }finally{
    	        	is.close();
    	        }
    		}finally{
    			sftpDisconnect();
    		}
    	}
		return isSuccess;
	}
	
	/**
	 * Needs an earlier sftpConnection call that got as far as opening the channel, because before
	 * that the static fields are null.
	 */
	public static void sftpDisconnect(){
        channelSftp.quit();
        channel.disconnect();
        session.disconnect();
	}
}
