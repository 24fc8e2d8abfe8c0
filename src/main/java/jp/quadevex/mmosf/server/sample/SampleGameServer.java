/*
 * Starts a sample server. It points Log4j at a properties file on the classpath, builds a
 * listening server on the port from server.conf (or 2000) and a login server on 2001 linked to it,
 * and loads accounts from a classpath file into the login server. The login server then runs on a
 * new thread, while the listening server's run executes directly on the calling thread, so main
 * stays inside it until it returns.
 */
package jp.quadevex.mmosf.server.sample;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;

import jp.quadevex.mmosf.server.ListeningServer;
import jp.quadevex.mmosf.server.db.AccountManager;
import jp.quadevex.mmosf.server.loginserver.LoginServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * TEST CLASS!
 */
public class SampleGameServer {
	private static Log log = LogFactory.getLog(SampleGameServer.class);


	/**
	 * MMOの試作
	 */
	public static void main(String[] args) {
		
		try {
			LogFactory.getFactory().setAttribute("org.apache.commons.logging.log", "org.apache.commons.logging.impl.Log4JLogger");
			
			URL path = SampleGameServer.class.getClassLoader().getResource("jp/quadevex/mmosf/server/conf/log4j.properties");
			// PropertyConfigurator reads the properties through their URL.
			PropertyConfigurator.configure(path);
			
			ListeningServer listeningServer = loadConf();
			if (listeningServer == null) {
				listeningServer = new ListeningServer(2000);
				log.info("listen 2000");
			}
			
			LoginServer loginServer = new LoginServer(2001);
			loginServer.setListeningServer(listeningServer);
			
			URL accountPath = SampleGameServer.class.getClassLoader().getResource("jp/quadevex/mmosf/server/db/account.txt");
			AccountManager manager = new AccountManager();
			// new File(URI) accepts only file: URIs, so the account file must sit as a plain file
			// on disk, not inside a jar. A failure here is caught below, before any thread starts.
			manager.loadAccountFile(new File(accountPath.toURI()).getPath());
			loginServer.setAccountManager(manager);
			
			Thread loginServerThread = new Thread(loginServer);
			loginServerThread.start();

			Thread listeningServerThread = new Thread(listeningServer);
			listeningServerThread.run();
			
		} catch (Exception e) {
			// Only the exception's message text is logged, without its stack trace.
			log.error(e.toString());
		}
	}
	
	
	/**
	 * ini file read
	 */
	private static ListeningServer loadConf() {
		try {
			// The relative name resolves against the process's working directory.
			File file = new File("server.conf");
			if (!file.exists()) {
				return null;
			}
			
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			reader.close();
			
			log.info("listen " + line);
			// Only the first line is read and must hold a decimal port, so "3000" listens on 3000.
			// An empty file or non-numeric text throws, is logged below and returns null, and main
			// then falls back to port 2000.
			return new ListeningServer(Integer.valueOf(line));
			
		} catch (Exception e) {
			log.error("error in load conf, ", e);
		}
		
		return null;
	}

}
