package jp.quadevex.mmosf.client.sample.jme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.URL;

import jp.quadevex.mmosf.server.sample.SampleGameServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/***
 * ゲームのサンプルクライアントです。
 * 
 */
public class SampleClient4 {
	
	private static Log log = LogFactory.getLog(SampleClient4.class);

	/***
	 * 接続先は client.conf (ホスト:ポート) から読み込みます。
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		/* log4jの設定 */
		LogFactory.getFactory().setAttribute("org.apache.commons.logging.log", "org.apache.commons.logging.impl.Log4JLogger");
		// The log4j configuration is loaded as a classpath resource.
		URL path = SampleGameServer.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/conf/log4j.properties");
		PropertyConfigurator.configure(path);
		log.info("client start.");
		try {
			SampleClientFrame frame = new SampleClientFrame();
			frame.setBounds(0, 0, 640, 480);
			InetSocketAddress addr = loadConf();
			if (addr == null) {
				addr = new InetSocketAddress("127.0.0.1", 2000);
				log.info("connect 127.0.0.1:2000");	
			}
			// A failed connection ends the program with status 1; the frame is not shown.
			if (frame.connect(addr, "AAA") == false) {
				System.exit(1);
			}
			frame.setVisible(true);
			frame.start();
		} catch (Exception e) {
			log.error(e.toString());
			System.exit(1);
		}
	}

	/**
	 * Reads only the first line, as host:port. It returns null when the file is missing or empty,
	 * when the line does not split into exactly two parts, or when the port is not a number; for
	 * example "a:b:c" gives null.
	 */
	private static InetSocketAddress loadConf() {
		try {
			File file = new File("client.conf");
			if (!file.exists()) {
				return null;
			}
			BufferedReader r = new BufferedReader(new FileReader(file));
			String line = r.readLine();
			r.close();
			String[] addr = line.split(":");
			if (addr == null || addr.length != 2) {
				return null;
			}
			log.info("connect " + line);
			return new InetSocketAddress(addr[0], Integer.valueOf(addr[1]).intValue());
		} catch (Exception e) {
			log.error("error in load conf, ", e);
		}
		return null;
	}

}
