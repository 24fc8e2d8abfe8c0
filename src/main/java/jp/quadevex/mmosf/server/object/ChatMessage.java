package jp.quadevex.mmosf.server.object;

/**
 * A chat line for clients. Say, tell and system messages carry speaker and message text with id
 * -1. The (type, id) form carries only a target PC ID and leaves both strings null.
 */
public class ChatMessage {

	/**
	 * システムメッセージ。
	 */
	public static final int TYPE_SYSTEM = 0;
	
	/**
	 * sayメッセージ。
	 */
	public static final int TYPE_SAY = 1;

	/**
	 * tellメッセージ。
	 */
	public static final int TYPE_TELL = 2;

	/**
	 * メッセージのタイプ。
	 */
	public int type;
	
	/**
	 * 対象PCのID。
	 */
	public int id;
	
	/**
	 * メッセージ内容。
	 */
	public String message;
	
	/**
	 * メッセージ送信者。
	 */
	public String speaker;
	
	/**
	 * コンストラクタ。
	 * @param type メッセージタイプ。
	 * @param speaker メッセージ発信者名。
	 * @param message メッセージ文字列。
	 */
	public ChatMessage(int type, String speaker, String message) {
		this.type = type;
		this.message = message;
		this.speaker = speaker;
		// -1 means no target PC for text messages.
		this.id = -1;
	}
	
	/**
	 * コンストラクタ。
	 * @param type メッセージのタイプ
	 * @param id 対象PCのID。
	 */
	public ChatMessage(int type, int id) {
		this.type = type;
		this.id = id;
		this.message = null;
		this.speaker = null;
	}
	
	/**
	 * sayメッセージを作成する。
	 * @param speaker sayメッセージの発信者。
	 * @param message sayメッセージの文字列。
	 */
	public static ChatMessage createSay(String speaker, String message) {
		return new ChatMessage(TYPE_SAY, speaker, message);
	}
	
	/**
	 * tellメッセージを作成する。
	 * @param speaker tellメッセージの発信者。
	 * @param message tellメッセージの文字列。
	 */
	public static ChatMessage createTell(String speaker, String message) {
		return new ChatMessage(TYPE_TELL, speaker, message);
	}
	
	/**
	 * システムメッセージを作成する。
	 * @param message システムメッセージ文字列
	 */
	public static ChatMessage createSysMsg(String message) {
		// System messages have no speaker, so speaker stays null.
		return new ChatMessage(TYPE_SYSTEM, null, message);
	}
	
}
