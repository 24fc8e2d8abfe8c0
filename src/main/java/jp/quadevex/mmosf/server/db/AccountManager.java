/*
 * Reads an account file of comma-separated user id and password lines into an in-memory map, then
 * answers existence and password lookups from it. loadAccountFile must be called before lookups
 * return anything.
 */
package jp.quadevex.mmosf.server.db;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * アカウント管理クラス。<br>
 * 現在は仮実装のため、ファイルにある情報を読みだしている。<br>
 * フォーマットは uid,pass の形で保持。
 *
 */
public class AccountManager {

	static private Log log = LogFactory.getLog(AccountManager.class);
	
	protected Map<String,String> accountMap = null;
	
	public AccountManager() {
		this.accountMap = new HashMap<String,String>();
	}
	
	/**
	 * アカウントファイルを読み込む。
	 * @param path アカウントファイル。
	 * @throws FileNotFoundException ファイルが存在しない場合
	 */
	public void loadAccountFile(String path) throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(path);
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader br = new BufferedReader(isr);
		try {
			while(true) {
				String line = br.readLine();
				if( line==null ) {
					break;
				}
				// Lines that do not split into exactly two non-empty parts are skipped, such as
				// "a,b,c".
				String[] auth = line.split(",");
				if( auth.length!=2 ) {
					continue;
				}
				if( auth[0].length()<=0 || auth[1].length()<=0 ) {
					continue;
				}
				// If a user id appears twice, the later line wins.
				this.accountMap.put(auth[0], auth[1]);
			}
		} catch (IOException e) {
			log.error("file read error.", e);
		}
		try {
			br.close();
			isr.close();
			fis.close();
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * アカウントの存在チェック。
	 * @param userId ユーザID
	 * @return 存在する場合はtrue
	 */
	public boolean isAccount(String userId) {
		return this.accountMap.containsKey(userId);
	}
	
	/**
	 * パスワードの取得。
	 * @param userId ユーザID
	 * @return パスワード。
	 * @throws NotFountAccountException アカウントが存在しない場合の例外
	 */
	public String getPassword(String userId) throws NotFountAccountException {
		if( !isAccount(userId) ) {
			// Reports an absent id with an exception instead of returning null.
			throw new NotFountAccountException("not found account.");
		}
		return this.accountMap.get(userId);
	}
}
