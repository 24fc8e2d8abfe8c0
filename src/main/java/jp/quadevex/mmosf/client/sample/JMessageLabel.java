/*
 * A label that shows the whole chat history as one HTML string without scrolling by itself. Each
 * addMessage appends to messageList and rebuilds the full markup from scratch, so the cost grows
 * with the history. The rebuild colours each entry by its type, escapes the speaker and text, and
 * returns how much the preferred height changed.
 */
package jp.quadevex.mmosf.client.sample;

import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JLabel;

import jp.quadevex.mmosf.server.object.ChatMessage;

/**
 * スクロールしないメッセージ欄。
 */
public class JMessageLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	/**
	 * メッセージを保持する。
	 */
	protected LinkedList<ChatMessage> messageList = new LinkedList<ChatMessage>();

	/**
	 * Constructor.
	 */
	public JMessageLabel() {
		// With an empty list this sets the text to the bare HTML wrapper.
		this.redrawMessage();
	}

	/**
	 * Constructor.
	 */
	public JMessageLabel(String text) {
		// The text given to super is overwritten at once, because redrawMessage calls setText with
		// markup built only from messageList.
		super(text);
		this.redrawMessage();
	}

	/**
	 * Constructor.
	 */
	public JMessageLabel(Icon image) {
		super(image);
		this.redrawMessage();
	}

	/**
	 * Constructor.
	 */
	public JMessageLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		this.redrawMessage();
	}

	/**
	 * Constructor.
	 */
	public JMessageLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		this.redrawMessage();
	}

	/**
	 * Constructor.
	 */
	public JMessageLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		this.redrawMessage();
	}

	/**
	 * メッセージの再描画を行う。<br>
	 * HTMLを利用して各種設定を行う。<br>
	 *
	 * @return 高さの変化量。
	 */
	protected int redrawMessage() {
		// 前後のサイズを保管。
		Dimension dimBefore = this.getSize();
		// The preferred size before setText is kept so the height change can be returned.
		Dimension dimBefore2 = this.getPreferredSize();

		// The div width is the label's current width in pixels; before the label has been laid out
		// getSize gives 0, so the markup says width:0px.
		StringBuffer sb = new StringBuffer();

		// 横幅を設定する。
		sb.append("<html><div style=\"width:")
				.append(dimBefore.width).append("px;\">");

		// 各メッセージを段落文で、整形する。
		for (int i = 0; i < messageList.size(); i++) {
			if (i > 0) {
				sb.append("<br>");
			}

			// 発言元を強調する。
			ChatMessage chat = this.messageList.get(i);
			String color;

			// Type 0 is blue, type 1 is black with a "(say)speaker:" prefix, and any other type is
			// gray and shows only the text.
			switch (chat.type) {
			case 0:
				color = "blue";
				break;
			case 1:
				color = "black";
				break;
			default:
				color = "gray";
			}
			sb.append("<font style=\"color:").append(color).append("\">");
			if (chat.type == 1) {
				sb.append("(say)");
				sb.append(escapeHtml(String.valueOf(chat.speaker)));
				sb.append(":");
			}
			// String.valueOf turns a null message into the text "null" before escaping.
			sb.append(escapeHtml(String.valueOf(this.messageList.get(i).message)));
			sb.append("</font>");
		}
		sb.append("</div></html>");

		// 再描画を行う。
		this.setText(sb.toString());

		// 前後のサイズを比較し、その差を返す。
		Dimension dimAfter2 = this.getPreferredSize();

		// Example: preferred height 40 before and 56 after gives 16; a negative value means the
		// label got shorter.
		return dimAfter2.height - dimBefore2.height;
	}

	/**
	 * メッセージを更新する。<br>
	 *
	 * @param message メッセージ。
	 * @return 高さの変化量。
	 */
	public int addMessage(ChatMessage message) {
		messageList.add(message);

		// The returned height change lets a caller adjust the layout or scroll position.
		return redrawMessage();
	}

	/**
	 * 文字列をHTML表示用に変換する。<br>
	 *
	 * @param s 文字列。
	 * @return 変換後の文字列。
	 */
	private static String escapeHtml(String s) {
		// Replaces the five characters that HTML treats specially, so "a<b" becomes "a&lt;b";
		// every other character is copied unchanged.
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '&':
				b.append("&amp;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\'':
				b.append("&#39;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}
}
