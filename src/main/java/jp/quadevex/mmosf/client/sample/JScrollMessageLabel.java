/*
 * A chat label that creates and owns its own JScrollPane, so callers add getScrollPane() to their
 * layout instead of the label. Two resize listeners tie the parts together: when the label
 * resizes, scrollLastMessage moves the view to the bottom, and when the pane resizes, the visible
 * width is stored in width. redrawMessage then uses that width as the preferred width. The
 * overridden redrawMessage adds green "(tell)" lines for type 2 and sizes the label from its
 * minimum size. The view position pt, width, height and scroll are shared between these methods,
 * and those methods lock on this.
 */
package jp.quadevex.mmosf.client.sample;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import jp.quadevex.mmosf.server.object.ChatMessage;

/**
 * スクロール対応のメッセージ欄。
 */
public class JScrollMessageLabel extends JMessageLabel {
	/**
	 * このラベルを包むスクロールペイン。
	 */
	protected JScrollPane pane;

	private static final long serialVersionUID = 1L;

	/**
	 * スクロールポイント。
	 */
	private int scroll;

	/**
	 * スクロールペインの幅。
	 */
	protected int width;
	/**
	 * スクロールペインの高さ。
	 */
	protected int height;

	/**
	 * スクロールの開始位置。
	 */
	protected Point pt;

	/**
	 * リスナーとして登録する無名クラス。<br>
	 */
	protected class LocalComponentListener implements ComponentListener {

		@Override
		public void componentHidden(ComponentEvent e) {
			// not use.
		}

		@Override
		public void componentMoved(ComponentEvent e) {
			// not use.
		}

		/**
		 * Empty here; initScrollPane overrides only this method in two anonymous subclasses.
		 */
		@Override
		public void componentResized(ComponentEvent e) {
		}

		@Override
		public void componentShown(ComponentEvent e) {
			// not use.
		}

	}

	/**
	 * Constructor.
	 */
	public JScrollMessageLabel() {
		// The super constructor has already called the overridden redrawMessage, while pane was
		// still null and width was 0, so that first preferred size has width 0.
		this.initScrollPane();
	}

	/**
	 * Constructor.
	 *
	 * @param text ラベル文字列。
	 */
	public JScrollMessageLabel(String text) {
		super(text);
		this.initScrollPane();
	}

	/**
	 * Constructor.
	 *
	 * @param image ラベル画像。
	 */
	public JScrollMessageLabel(Icon image) {
		super(image);
		this.initScrollPane();
	}

	/**
	 * Constructor.
	 *
	 * @param text ラベル文字列。
	 * @param horizontalAlignment 水平配置設定。(左寄せや中央寄せ)。
	 */
	public JScrollMessageLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		this.initScrollPane();
	}

	/**
	 * Constructor.
	 *
	 * @param image ラベル画像。
	 * @param horizontalAlignment 水平配置設定。(左寄せや中央寄せ)。
	 */
	public JScrollMessageLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		this.initScrollPane();
	}

	/**
	 * Constructor.
	 *
	 * @param text ラベル文字列。
	 * @param icon ラベル画像。
	 * @param horizontalAlignment 水平配置設定。(左寄せや中央寄せ)。
	 */
	public JScrollMessageLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		this.initScrollPane();
	}

	/**
	 * ScrollPaneの初期化。<br>
	 */
	protected void initScrollPane() {
		// The label is the pane's view; the vertical bar is always shown and there is never a
		// horizontal bar, so content has to wrap inside the viewport width.
		this.pane = new JScrollPane(this
				, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
				, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		Dimension dim = this.pane.getPreferredSize();
		// Only the preferred height is fixed, at 130 pixels; the width stays what the pane itself
		// prefers.
		this.pane.setPreferredSize(new Dimension(dim.width, 130));

		// Fires when revalidation in addMessage changes the label's size, so each new message
		// moves the view to the newest line.
		LocalComponentListener listener = new LocalComponentListener() {
			public void componentResized(ComponentEvent e) {
				// スクロールを最新に移動する。
				scrollLastMessage();
			}
		};
		this.addComponentListener(listener);

		// The pane's resize is tracked separately, because the label's own width is what
		// redrawMessage sets from this value.
		LocalComponentListener listener2 = new LocalComponentListener() {
			public void componentResized(ComponentEvent e) {
				// スクロールペインのサイズを変更する。
				resizeScrollPane();
			}
		};
		this.pane.addComponentListener(listener2);

		this.scroll = 0;
	}

	/**
	 * スクロールパネルを取得する。<br>
	 *
	 * @return スクロールパネル。
	 */
	public JScrollPane getScrollPane() {
		return this.pane;
	}

	@Override
	public int addMessage(ChatMessage message) {
		synchronized (this) {
			// The view position is captured before the content changes; the scroll methods adjust
			// and reapply this Point.
			this.pt = this.pane.getViewport().getViewPosition();

			super.addMessage(message);
			// Revalidating makes layout run, which resizes the label and triggers the
			// componentResized listener added in initScrollPane.
			this.revalidate();
			this.validate();
		}

		// Returns the scroll field, not the height change computed by super.addMessage.
		return this.scroll;
	}

	/**
	 * スクロール対応のためのフィードバック処理。<br>
	 * 現在不要。
	 */
	protected void autoScrollMessageLabel() {
		// Adds the label's height growth since the last stored height to scroll and shifts pt.y by
		// it. Example: stored height 100, new minimum 130, pt.y 40 gives scroll 30, so the view
		// moves to y 70. scroll is then reset to 0 and the stored height becomes 130.
		synchronized (this) {

		// While the minimum and preferred heights differ, the preferred size is reset to the
		// stored width and the minimum height, and scrolling waits for a later call.
		if (this.isFinishParseHTML() == false) {
			this.setPreferredSize(new Dimension(width, this.getMinimumSize().height));
			return;
		}

		int height2 = this.getMinimumSize().height;

		// スクロールが発生するかどうかを判定する。
		if (this.isEnableScroll() == false) {
			this.height = height2;
			return;
		}

		// 加算用のスクロール量にmessageの差分を加算する。
		this.scroll += height2 - this.height;

		// スクロールに変化がない場合、処理しない。
		if (this.scroll == 0) {
			return;
		}

		// スクロール量を反映する。
		JViewport vp = this.pane.getViewport();
		// pt is the Point saved in addMessage, so the shift is relative to where the view was
		// before the message arrived.
		this.pt.y += this.scroll;
		vp.setViewPosition(this.pt);

		// スクロール量をクリアする。
		this.scroll = 0;

		// 前サイズの更新
		this.height = height2;

		}
	}

	/**
	 * スクロールを最新状態に行う。<br>
	 */
	protected void scrollLastMessage() {
		synchronized (this) {

		// Same gate as autoScrollMessageLabel: nothing scrolls until the heights agree and the
		// content is taller than the pane.
		if (this.isFinishParseHTML() == false) {
			this.setPreferredSize(new Dimension(width, this.getMinimumSize().height));
			return;
		}
		int height2 = this.getMinimumSize().height;

		// スクロールが発生するかどうかを判定する。
		if (this.isEnableScroll() == false) {
			this.height = height2;
			return;
		}

		// スクロール量を反映する。
		JViewport vp = this.pane.getViewport();

		// Y軸の最大値あたりを指定する。
		this.pt.y = vp.getMaximumSize().height;
		// The Point saved in addMessage is reused, with y set to the viewport's maximum height, so
		// the x position stays unchanged.
		vp.setViewPosition(this.pt);

		}
	}

	/**
	 * HTMLの解析が終わっているかどうかを取得する。<br>
	 *
	 * @return 解析済みであればtrue。
	 */
	private boolean isFinishParseHTML() {
		// The markup counts as laid out only when the minimum and preferred heights are equal.
		return this.getMinimumSize().height == this.getPreferredSize().height;
	}

	/**
	 * スクロールの可能性を調べる。<br>
	 *
	 * @return スクロールの可能性があればtrue。
	 */
	private boolean isEnableScroll() {
		// Example: pane 130 high and label minimum 150 gives true; at 120 the text fits and no
		// scrolling is done.
		return this.pane.getSize().height < this.getMinimumSize().height;
	}

	/**
	 * リサイズされたときに、その幅を再度取得する。<br>
	 */
	protected void resizeScrollPane() {
		synchronized (this) {

		// The extent size is the visible area inside the viewport, without the always-shown
		// vertical scrollbar.
		Dimension dim = this.pane.getViewport().getExtentSize();
		this.width = dim.width;

		}
	}

	/**
	 * Text anti-aliasing and quality hints are set on the given Graphics before JLabel paints the
	 * HTML.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;

		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);

		super.paintComponent(g2d);
	}

	@Override
	protected int redrawMessage() {
		// 前後のサイズを保管。
		Dimension dimBefore2 = this.getMinimumSize();

		// The div takes 100% width here, not a pixel width, so wrapping follows the label's actual
		// width.
		StringBuffer sb = new StringBuffer();

		// 横幅を設定する。
		sb.append("<html><div style=\"width:100%\">");

		// 各メッセージを段落文で、整形する。
		for (int i = 0; i < messageList.size(); i++) {
			if (i > 0) {
				sb.append("<br>");
			}

			// 発言元を強調する。
			ChatMessage chat = this.messageList.get(i);
			String color;
			String prefix = null;

			// Adds type 2 in green with a "(tell)" prefix; a prefix also makes the speaker and
			// colon appear, while types 0 and others show only the text.
			switch (chat.type) {
			case 0:
				color = "blue";
				break;
			case 1:
				color = "black";
				prefix = "(say)";
				break;
			case 2:
				color = "green";
				prefix = "(tell)";
				break;
			default:
				color = "gray";
			}
			sb.append("<font style=\"color:").append(color).append("\">");
			if (prefix != null && prefix.length() != 0) {
				sb.append(prefix);
				sb.append(escapeHtml(String.valueOf(chat.speaker)));
				sb.append(":");
			}
			sb.append(escapeHtml(String.valueOf(this.messageList.get(i).message)));
			sb.append("</font>");
		}
		sb.append("</div></html>");

		// 再描画を行う。
		this.setText(sb.toString());

		// 前後のサイズを比較し、その差を返す。
		Dimension dimAfter2 = this.getMinimumSize();
		// The preferred width comes from the stored viewport width and the height from the minimum
		// size, so the pane grows only vertically; before any pane resize the width is 0.
		this.setPreferredSize(new Dimension(this.width, dimAfter2.height));

		return dimAfter2.height - dimBefore2.height;
	}

	/**
	 * 文字列をHTML表示用に変換する。<br>
	 *
	 * @param s 文字列。
	 * @return 変換後の文字列。
	 */
	private static String escapeHtml(String s) {
		// A separate copy is needed because the parent's escapeHtml is private; it replaces the
		// same five characters.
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
