package jp.quadevex.mmosf.client.sample;

import java.net.URL;
import java.net.UnknownHostException;

import jp.quadevex.mmosf.server.sample.SampleGameServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/*
 * 概要:Swing版とする。
 * 機能:
 * サーバーと接続する。
 * メッセージのやりとりを行う。
 * 処理内容:
 * 1.ログイン画面を表示する。
 * 2.ゲームサーバーへ接続する。
 * 3.メインウィンドウを表示する。
 *    入力・キーイベントにてメッセージを送信する。
 *    受信したメッセージを表示する。
 */

 /**
  * キャンプするまでログインし続けるクライアント。
  */
public class SampleClient3 {

	// Logger
	static Log log = LogFactory.getLog(SampleClient3.class);

	public static void main(String[] args) {
		// 初期化処理
		// Logger
		LogFactory.getFactory().setAttribute("org.apache.commons.logging.log",
				"org.apache.commons.logging.impl.Log4JLogger");
		// The log4j file is found on the classpath and read through its URL.
		URL path = SampleGameServer.class.getClassLoader()
				.getResource("jp/quadevex/mmosf/client/sample/conf/log4j.properties");
		PropertyConfigurator.configure(path);

		log.info("client start.");

		// 実装拡張させるためのクラス階層。
		SampleLoginFrame loginFrame;
		try {
			// The login frame targets a fixed local address and port 2001.
			loginFrame = new SampleLoginFrame("127.0.0.1", 2001);
		} catch (UnknownHostException e1) {
			SampleClient3.log.error("get host error.", e1);
			return;
		}
		loginFrame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		loginFrame.setVisible(true);

		// If login does not succeed, the program exits with status 0.
		if (loginFrame.start() == false) {
			System.exit(0);
		}

		// 実装拡張させるためのクラス階層。
		SampleClientFrame frame = new SampleClientFrame();
		frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

		// ゲームサーバーと接続する。
		try {
			// A failed connection ends the program with status 1; the frame is not shown.
			if (frame.connect(loginFrame.getConnectAddr(), loginFrame.connectId) == false) {
				System.exit(1);
			}
		} catch (Exception e) {
			SampleClient3.log.error("failed connect gameserver.", e);
			System.exit(1);
		}

		// main frameの表示。
		frame.setVisible(true);

		// Runs the receive loop on the main thread until logout.
		frame.start();
	}

}
