/*
 * Supplies static helpers for login credentials. digest hashes a string's UTF-8 bytes with SHA-256
 * and renders the result as lowercase hex through toHexString, and toByte turns such hex back into
 * bytes.
 */
package jp.quadevex.mmosf.server.packet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ログインパケット。<br>
 * パスワードは乱数と合わせたダイジェストで送る。
 */
public class LoginPacket extends Packet {

	public LoginPacket() {
	}

	/**
	 * 文字列のSHA-256ダイジェストを16進数の文字列で返す。
	 * @param str 元の文字列
	 * @return ダイジェスト
	 * @throws NoSuchAlgorithmException
	 */
	public static String digest(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		return toHexString(md.digest(str.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * バイト列を16進数の文字列にする。1バイトにつき2文字。
	 */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff with
			// no sign.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 16進数の文字列をバイト列に戻す。
	 */
	public static byte[] toByte(String hex) {
		// The length is halved with truncation, so an odd-length string drops its last character:
		// "abc" yields the single byte 0xab.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
