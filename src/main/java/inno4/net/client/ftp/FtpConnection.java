/*
 * Uploads one local file to an FTP server, using a fresh connection for each call. ftpFileUpload
 * first calls ftpConnection, which builds a new client into the static ftp field and stores the
 * login result in isLogin. The upload then configures that same client, stores the file, logs out
 * and disconnects. Because the client and the login flag are static, every call replaces whatever
 * an earlier call left there. The six-argument overload only supplies UTF-8 as the control
 * encoding.
 */
package inno4.net.client.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpConnection {
	
	private static FTPClient ftp;
	private static boolean isLogin = false;

	/**
	 * The reply code checked is the one left by the login command, so a rejected login also makes
	 * this disconnect and return false. On success the client switches to passive mode, so this
	 * side opens the data connections.
	 */
	private static boolean ftpConnection(String hostname, int port,
			String username, String password, String encoding) throws IOException {
    	int replyCode = 0;
    	boolean isConnect = false;    	
        ftp =new FTPClient();
        ftp.setControlEncoding(encoding);
        ftp.connect(hostname, port);
        isLogin = ftp.login(username, password);
        replyCode = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(replyCode)) {
        	ftp.disconnect();
        	System.out.println("FTP server refused connection");
        	isConnect = false;
        }else{
        	isConnect = true;
            ftp.enterLocalPassiveMode(); 
        }
        
        return isConnect;
    }
	
	/**
	 * The port arrives as a string and goes through Integer.parseInt, so a non-numeric value
	 * throws NumberFormatException before any connection is made. When ftpConnection returns
	 * false, nothing is uploaded and false is returned.
	 */
	public static boolean ftpFileUpload(String hostname, String port, String username
			, String password, String ftpRemoteDir, File uploadFile, String encoding) throws Exception{
		boolean isSuccess = false;    	
    	if (ftpConnection(hostname, Integer.parseInt(port), username, password, encoding)){
    		try{
    	        FileInputStream fis = new FileInputStream(uploadFile);
    	        try{
    	        	// Keep-alive and a 30-second control idle timeout keep the control channel
    	        	// alive during a long transfer, and binary type sends the file's bytes
    	        	// unchanged.
    	        	ftp.setKeepAlive(true);
    		        ftp.setControlKeepAliveTimeout(30);
    		        // Every command and reply is echoed to standard output, and the true flag
    		        // hides the login details.
    		        ftp.addProtocolCommandListener(new PrintCommandListener(System.out, true));
    		        ftp.setBufferSize(1024000);
    		        ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
    	        	// Nothing is stored, and false is returned, when the remote directory can't be entered.
    	        	isSuccess = ftp.changeWorkingDirectory(ftpRemoteDir) && ftp.storeFile(uploadFile.getName(), fis);
    	        }finally{
    	        	fis.close();
    	        }
    			// Logout runs only after the stream is closed, and isLogin is reset so a later
    			// call starts from false; the disconnect in the outer finally runs even if storing
    			// threw.
    			if (isLogin){
    				ftp.logout();
    				isLogin = false;
    			}

    		}finally{
    			ftp.disconnect();
    		}
    	}
		return isSuccess;
	}
	
	public static boolean ftpFileUpload(String hostname, String port, String username
			, String password, String ftpRemoteDir, File uploadFile) throws Exception{
		return ftpFileUpload(hostname,port,username,password,ftpRemoteDir,uploadFile,"UTF-8");
	}
}
