/*
 * The main game window: a chat label in a scroll pane, a text field for typing, and an HTML map
 * label on the left. Key events in the text field go through an InputProcess that sends move
 * packets with the PacketProcess. The PacketProcess passes incoming chat to the label and position
 * updates to the map renderer. Callers construct the frame, call connect, then call start, which
 * blocks in the receive loop on the calling thread.
 */
package jp.quadevex.mmosf.client.sample;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.SocketAddress;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.quadevex.mmosf.server.level.GeomapData;
import jp.quadevex.mmosf.server.object.ChatMessage;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as the text field's ActionListener, so pressing Enter sends the typed line.
 */
public class SampleClientFrame extends JFrame
implements ActionListener{

	// Logger
	static Log log = LogFactory.getLog(SampleClientFrame.class);

	private static final long serialVersionUID = -5938590566332483922L;

	/**
	 * メッセージ保持クラス。
	 */
	protected JMessageLabel message;

	/**
	 * 入力フィールド。
	 */
	protected JTextField input;

	/**
	 * パケット処理。
	 */
	public PacketProcess process;

	/**
	 * 移動処理。
	 */
	public InputProcess inputProcess;

	/**
	 * マップ管理クラス。
	 */
	public MapManeger mmaneg;

	/**
	 * マップ表示ラベル。
	 */
	protected JLabel map;

	/**
	 * 書き分け可能なマップ管理クラス。<br>
	 */
	class MapManeger {
		/**
		 * The map grid, read as map[y][x].
		 */
		protected GeomapData zone;

		MapManeger() {
			this.zone = new GeomapData();
		}

		/**
		 * Centres a window of viewSize cells on pos and keeps it inside the map. Example with a
		 * map of 100 and a view of 20: pos 5 gives 0, pos 50 gives 40, and pos 95 gives 85, which
		 * is cut to 80.
		 */
		protected int getOffset(int pos, int viewSize, int mapSize) {
			int offset = pos - viewSize / 2;
			if (offset < 0) {
				offset = 0;
			} else if (offset > mapSize - viewSize) {
				offset = mapSize - viewSize;
			}

			return offset;
		}

		/**
		 * Copies a ySize by xSize block starting at (xPos, yPos); the block has to lie inside
		 * zone.map or an index exception is thrown.
		 */
		char[][] getMapChar(int xPos, int yPos, int xSize, int ySize) {
			char[][] map = new char[ySize][xSize];
			for (int i = 0; i < ySize; i++) {
				for (int j = 0; j < xSize; j++) {
					map[i][j] = this.zone.map[yPos + i][xPos + j];
				}
			}

			return map;
		}

		/**
		 * Renders a 20 by 20 window centred on self; self is used only for the centring, and the
		 * mobs drawn come from listMob.
		 */
		StringBuffer update2(Mob self, List<Mob> listMob) {
			int ySize = 20;
			int xSize = 20;
			int yLimit = this.zone.getMapHeight();
			int xLimit = this.zone.getMapWidth();
			int yOffset = this.getOffset(self.getPos().getY(), ySize, yLimit);
			int xOffset = this.getOffset(self.getPos().getX(), xSize, xLimit);
			char[][] map = this.getMapChar(xOffset, yOffset, xSize, ySize);

			Iterator<Mob> it = listMob.iterator();

			// Mobs outside the window are skipped; when two mobs share a cell, the later one in
			// the list wins.
			while (it.hasNext()) {
				Mob mob = it.next();
				int y2 = mob.getPos().getY() - yOffset;
				int x2 = mob.getPos().getX() - xOffset;
				if (y2 >= 0 && y2 < map.length) {
					if (x2 >= 0 && x2 < map[0].length) {
						map[y2][x2] = mob.c;
					}
				}
			}

			StringBuffer buff = new StringBuffer();
			buff.append("<html>");
			for (int i = 0; i < map.length; i++) {
				// Each row is appended as plain characters, followed by a <br>.
				buff.append(map[i]);
				buff.append("<br>");
			}
			buff.append("</html>");

			return buff;
		}

	}

	/**
	 * イベントリスナーなど初期化を行う。<br>
	 */
	public SampleClientFrame() {
		// フレームの設定を行う。
		this.setTitle("Sample Client");
		// Window at (10, 10), 400 by 300 pixels.
		this.setBounds(10, 10, 400, 300);

		// メッセージ表示ラベル及びスクロールペインの配置。
		this.message = new JMessageLabel();
		// Uses the plain JMessageLabel, so the frame builds its own scroll pane around it.
		JScrollPane scroll = new JScrollPane(
				this.message
				, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
				, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // 入力フィールドの配置。
        this.input = new JTextField(10);

        this.mmaneg = new MapManeger();

        this.map = new JLabel();
        // An 8-point font keeps the 20-column map narrow in the west slot.
        Font font = new Font("MS ゴシック", Font.PLAIN, 8);
        this.map.setFont(font);

        // レイアウトを作成する。
        BorderLayout layout = new BorderLayout();
        // 内部レイアウトを作成する。
        JPanel panel = new JPanel();
        panel.setLayout(layout);
        // 内部レイアウトへ追加を行う。
        panel.add(this.input, BorderLayout.SOUTH);
        panel.add(scroll, BorderLayout.CENTER);
        panel.add(this.map, BorderLayout.WEST);

        // フレームに追加する。
        this.getContentPane().add(panel, BorderLayout.CENTER);

        this.getMessage().setVerticalAlignment(SwingConstants.TOP);

        // 移動処理の作成。
        this.inputProcess = new InputProcess() {
			// process is assigned after this object is created; that works because send runs only
			// later, on key events.
			public void send(Packet pac) {
				SampleClientFrame.this.process.send(pac);
			}
		};
        // Movement is read only while the text field has focus, so arrow keys both move the
        // character and move the caret.
        this.input.addKeyListener(this.inputProcess);

		// パケット処理クラスの作成。
		this.process = new PacketProcess() {

			@Override
			public void receiveMessage(ChatMessage message) {
				// Runs on the thread that called start(), and the height change returned by
				// addMessage is not used.
				SampleClientFrame.this.getMessage().addMessage(message);
			}

			@Override
			public void receiveUpdate(Mob self, List<Mob> listMob) {
				SampleClientFrame.this.update(self, listMob);
			}

			@Override
			public void receivePacket(Packet packet) {
				// do nothing.
			}
		};

        // メッセージを書き込むイベントを追加する。
        this.getInput().addActionListener(this);
	}

    /**
     * 位置更新通知を受領後に呼び出される。<br>
     *
     * @param self プレイヤーの位置情報。
     * @param listMob 位置情報。
     */
    public void update(Mob self, List<Mob> listMob) {
		// The whole map label is replaced on each update.
		StringBuffer buff = this.mmaneg.update2(self, listMob);
		this.map.setText(buff.toString());
    }

    /**
     * サーバーへメッセージを送信する。<br>
     */
	public void actionPerformed(ActionEvent e) {
		// The full line is sent as is, including an empty line; "/camp" becomes a logout request
		// in sendMessage.
		String str = this.getInput().getText();
		this.process.sendMessage(str);

		this.getInput().setText("");
	}

	/**
	 * メッセージラベルを取得する。<br>
	 *
	 * @return メッセージラベル。
	 */
	public JMessageLabel getMessage() {
		return this.message;
	}

	/**
	 * マップラベルを取得する。<br>
	 *
	 * @return マップラベル。
	 */
	public JLabel getMap() {
		return this.map;
	}

	/**
	 * 入力フィールドを取得する。<br>
	 */
	public JTextField getInput() {
		return this.input;
	}

	/**
	 * 処理のスタートを行う。<br>
	 * 事前にコンストラクタを実行してから呼び出すこと。<br>
	 */
	public void start() {
		// Blocks until the packet loop sees the logout state.
		this.process.start();
	}

	public boolean connect(SocketAddress addr, String connectId)
			throws InterruptedException, IOException, PacketFormatException {
		// On false the PacketProcess keeps no connection and stays in the logout state.
		return this.process.connect(addr, connectId);
	}
}
