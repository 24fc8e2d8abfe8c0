/*
 * Turns keyboard events into movement packets: a new arrow-key press sends one move packet in that
 * direction, and releasing an arrow key sends a stop packet. The keyEvent field remembers the last
 * newly pressed key, so the repeated press events that key repeat produces for a held key are
 * dropped. Releasing any key clears that field. Subclasses supply send, which decides where the
 * packets go.
 */
package jp.quadevex.mmosf.client.sample;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * キーボードによる移動処理を実装する。<br>
 * InputListener.keyPressed(KeyEvent e)などで委譲もOK。<br>
 */
public abstract class InputProcess implements KeyListener {
	private static Log log = LogFactory.getLog(InputProcess.class);

	/**
	 * キー押下中の状態を保持する。<br>
	 */
	protected KeyEvent keyEvent;

	@Override
	public void keyTyped(KeyEvent e) {
		// not use.
	}

	/**
	 * 指定したキーが矢印キーの判定を行う。<br>
	 *
	 * @param e キーボードイベント。
	 * @return 矢印キーならばtrue。
	 */
	protected boolean isArrowKey(KeyEvent e) {
		boolean isArrowKey = false;

		// Only the four arrow key codes set the flag; every other code, including numeric-keypad
		// arrows, falls through and returns false.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
			isArrowKey = true;
			break;
		}

		return isArrowKey;
	}

	/**
	 * パケットを送信する。<br>
	 *
	 * @param pac 送信パケット。
	 */
	public abstract void send(Packet pac);

	/**
	 * キーイベントにより、移動処理を行う。<br>
	 *
	 * @param keyCode 移動キー。
	 */
	public void move(int keyCode) {
		Vector v;

		// キーにより進行方向を設定する。
		switch (keyCode) {
		case KeyEvent.VK_LEFT:
			v = Vector.WEST;
			break;
		case KeyEvent.VK_UP:
			v = Vector.NORTH;
			break;
		case KeyEvent.VK_RIGHT:
			v = Vector.EAST;
			break;
		case KeyEvent.VK_DOWN:
			v = Vector.SOUTH;
			break;
		default:
			return;
		}

		// 移動パケットを送信する。
		Packet pac = PacketFactory.createMovePacket(v);
		// Trace output decodes the packet bytes with the platform default charset; a
		// PacketFormatException here is only logged, and the packet is still sent.
		if (log.isTraceEnabled()) {
			try {
				log.trace(new String(pac.toBytes().array()));
			} catch (PacketFormatException e) {
				log.error("error in trace, ", e);
			}
		}
		send(pac);
	}

	/**
	 * 移動停止をする。<br>
	 */
	public void stop() {
		// Stopping is a move packet with the ZERO vector, not a separate packet type.
		Vector v = Vector.ZERO;
		Packet pac = PacketFactory.createMovePacket(v);
		send(pac);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		log.trace("release," + e.getKeyCode());
		// Example: hold LEFT, press A, then release A: keyEvent becomes null with no stop sent, so
		// the next repeat of LEFT counts as a new press and sends WEST again.
		if (this.isArrowKey(e)) {
			this.stop();
		}
		this.keyEvent = null;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		log.trace("pressed," + e.getKeyCode());

		// 同じキーが押下され続けている場合（キーリピート）は処理しない。
		if (this.isKeyDown(e) == false) {
			return;
		}

		// keyEvent is recorded for every new key, arrow or not, so a non-arrow key also ends the
		// repeat suppression of a held arrow.
		if (this.isArrowKey(e)) {
			this.move(e.getKeyCode());
		}

		// キー押下中の状態を保持する。
		this.keyEvent = e;
	}

	/**
	 * 新たなキーの押下であるかを判定する。<br>
	 *
	 * @param e キーイベント。
	 * @return 押下中のキーが無いか、押下中のキーと異なる場合はtrue。
	 */
	protected boolean isKeyDown(KeyEvent e) {
		if (this.keyEvent == null) {
			return true;
		}

		// Only the key code is compared, so a different key pressed while one is held counts as a
		// new press.
		if (this.keyEvent.getKeyCode() != e.getKeyCode()) {
			return true;
		}

		return false;
	}
}
