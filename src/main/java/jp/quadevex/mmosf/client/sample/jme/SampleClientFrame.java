/*
 * Builds the Swing client window: a view panel in the centre, a chat field and message log below,
 * and command, inventory and quest tabs on the right. An anonymous PacketProcess sends each
 * incoming packet to one place: chat goes to the log, mob updates go to the view panel, and
 * everything else goes to receivePacket2. Choosing a mob or an inventory slot sends a menu
 * request. The MENU reply fills the command tab, and pressing one of its buttons sends an action
 * for whatever is selected. The start loop polls the PacketProcess until it reports logout, then
 * disposes the window.
 */
package jp.quadevex.mmosf.client.sample.jme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import jp.quadevex.mmosf.client.sample.InputProcess;
import jp.quadevex.mmosf.client.sample.JScrollMessageLabel;
import jp.quadevex.mmosf.client.sample.PacketProcess;
import jp.quadevex.mmosf.server.MatchingServer;
import jp.quadevex.mmosf.server.level.GeomapData;
import jp.quadevex.mmosf.server.object.ChatMessage;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.action.ActionElement;
import jp.quadevex.mmosf.server.object.item.Item;
import jp.quadevex.mmosf.server.packet.MenuPacket;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.QuestPacket;
import jp.quadevex.mmosf.server.packet.StatusPacket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SampleClientFrame extends JFrame implements ActionListener, WindowListener {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(SampleClientFrame.class);
	///////////////////////////////////////////////////////////
	// GUIパーツ

	protected JScrollMessageLabel message;
	/**
	 * チャットのテキストボックス
	 */
	protected JTextField chatInput;
	/**
	 * メニュー
	 */
	protected JMenuPanel menuPanel;
	/**
	 * インベントリ用パネル
	 */
	protected JMenuPanel inventoryPanel;

	/**
	 * Holds the command, inventory and quest tabs; a MENU packet switches to the command tab.
	 */
	protected JTabbedPane tabPane;
	
	///////////////////////////////////////////////////////////
	// 各種ロジック
	
	/**
	 * パケット処理。
	 * すべてのパケット処理をここでまとめる。
	 */
	protected PacketProcess process;
	/**
	 * Registered as key listener on the main panel, chat field, tab pane and view panel, so keys
	 * reach it whichever has focus; it sends through the same PacketProcess.
	 */
	protected InputProcess input;
	/**
	 * 自分の現在位置
	 */
	protected Position pos;
	/**
	 * 地理データ
	 */
	protected GeomapData zone = new GeomapData();

	protected QuarterViewPanel viewPanel;
	/**
	 * selectedMob and selectedSlot are exclusive: selectMob resets the slot to -1, selectItem
	 * nulls the mob. The command menu targets the mob when set, otherwise the slot.
	 */
	protected Mob selectedMob = null;
	protected int selectedSlot = -1;
	/**
	 * Twenty inventory slots indexed by the slot number of GETITEM packets; a key outside 0 to 19
	 * throws, and receivePacket2 logs it.
	 */
	protected Item listItem[] = new Item[20];
	protected boolean isOpenMenu = false;

	protected JQuestJournalPanel questPanel;


	/**
	 * EXIT_ON_CLOSE is set after the constructor's HIDE_ON_CLOSE, so it wins; listeners still run
	 * first, so the logout packet is sent before the JVM ends.
	 */
	public static void main(String[] args) {
		SampleClientFrame frame = new SampleClientFrame();
		frame.setBounds(0,0,300,200);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}


	/**
	 * The callbacks read the message and viewPanel fields at call time, so they use the components
	 * assigned further down.
	 */
	SampleClientFrame() throws HeadlessException {
		super();

		this.process = new PacketProcess() {
			public void receiveMessage(ChatMessage chat) {
				message.addMessage(chat);
			}
			public void receiveUpdate(Mob self, List<Mob> listMob) {
				viewPanel.update(self, listMob);
			}
			public void receivePacket(Packet packet) {
				receivePacket2(packet);
			}
		};
		
		this.input = new InputProcess() {
			public void send(Packet packet) {
				process.send(packet);
			}					
		};
		
		// Only a starting size; pack() below resizes to the components' preferred sizes.
		this.setBounds(0, 0, 640, 480);


		JPanel panel = new JPanel();
		BorderLayout layout = new BorderLayout();
		panel.setLayout(layout);

		{
			viewPanel = new QuarterViewPanel();
			panel.add(viewPanel, BorderLayout.CENTER);
		}

		{
			// South area: the chat field on top, the scrolling message log filling the rest.
			JPanel panel2 = new JPanel();
			{
				BorderLayout layout2 = new BorderLayout();						
				panel2.setLayout(layout2);
			}

			chatInput = new JTextField();
			panel2.add(chatInput, BorderLayout.NORTH);

			{
				this.message = new JScrollMessageLabel();
				// Starts as empty HTML, and bottom alignment keeps the text against the bottom
				// edge.
				this.message.setText("<html></html>");
				this.message.setVerticalAlignment(JLabel.BOTTOM);
				{
					panel2.add(this.message.getScrollPane(), BorderLayout.CENTER);
				}
			}

			panel.add(panel2, BorderLayout.SOUTH);

		}

		{
			// Builds an action packet for the selected mob, or for selectedSlot when no mob is
			// chosen (-1 before any selection). For reply menus it echoes the chosen action's name
			// as a tell whose sender is viewPanel.self.c. It then sends the packet and empties the
			// menu.
			this.menuPanel = new JMenuPanel() {
				protected void onButton(ActionElement act) {
					Packet packet;
					if (selectedMob != null) {
						packet = PacketFactory.createActionPacket(selectedMob, act);
					} else {
						packet = PacketFactory.createActionPacket(selectedSlot, act);
					}
					if (this.isReplyMessage() == true) {
						message.addMessage(ChatMessage.createTell(String.valueOf(viewPanel.self.c), act.name));
					}
					process.send(packet);
					
					clearMenu();
				}
			};
			this.menuPanel.setText("Command");
			this.menuPanel.setPreferredSize(new Dimension(200,200));

			// Each inventory button id is its slot number, so pressing one requests that slot's
			// menu.
			this.inventoryPanel = new JMenuPanel() {
				protected void onButton(ActionElement act) {
					selectItem(act.id);
				}
			};
			this.inventoryPanel.setText("Inventory");
			this.inventoryPanel.setPreferredSize(new Dimension(200,200));
			
			questPanel = new JQuestJournalPanel();
			

			tabPane = new JTabbedPane();
			tabPane.add("command", menuPanel);
			tabPane.add("inventory", inventoryPanel);
			tabPane.add("quest", questPanel);
			// ↓JTabbedPaneからのイベントも受け取るように
			tabPane.setFocusable(false);
			panel.add(tabPane, BorderLayout.EAST);
			
			panel.addKeyListener(this.input);
			this.getContentPane().add(panel);

		}
		
		
		this.chatInput.addActionListener(this);
		this.chatInput.addKeyListener(this.input);
		{
			// Strips the tab pane's own key listeners, so only the input handler reacts to keys
			// typed there.
			KeyListener[] kl = this.tabPane.getKeyListeners();
			for (int i = 0; i < kl.length; i++) {
				this.tabPane.removeKeyListener(kl[i]);
			}
			this.tabPane.addKeyListener(this.input);
		}
		this.viewPanel.addKeyListener(this.input);
		
		
		this.pack();
        // Map and frame are handed over before the view is started.
        this.viewPanel.setMap(this.zone);
        this.viewPanel.setFrame(this);
        this.viewPanel.start();

		// Closing only hides the window; disposal waits for start() to see the logout state.
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		this.addWindowListener(this);
	}
	
	/**
	 * Returns whatever the PacketProcess connect reports.
	 */
	public boolean connect(SocketAddress addr, String connectId) throws IOException, PacketFormatException, InterruptedException {
		return this.process.connect(addr, connectId);
	}
	
	/**
	 * Blocks the caller, polling about every 100 ms. Errors are logged and the loop goes on, so
	 * the logout state, also held while there is no connection, is the only way out.
	 */
	public void start() {
		for (;;) {
			try {
				this.process.process();
				if (this.process.isLogout() == true) {
					this.dispose();
					break;
				}
				Thread.sleep(100);
			} catch(Exception e) {
				log.error("receive error.", e);
				if (this.process.isLogout() == true) {
					this.dispose();
					break;
				}
			}
		}
	}

	/**
	 * Pressing Enter in the chat field sends its text and then empties the field.
	 */
	public void actionPerformed(ActionEvent event) {
		this.process.sendMessage(this.chatInput.getText());
		this.chatInput.setText("");
	}

	public void openMenu(boolean isOpen) {
		this.isOpenMenu = isOpen;
	}
	
	/**
	 * Clears any slot selection and asks the server for this mob's menu; the reply arrives as a
	 * MENU packet.
	 */
	public void selectMob(Mob mob) {
		this.selectedMob = mob;
		this.selectedSlot = -1;
		Packet packet = PacketFactory.createMenuRequestPacket(mob);
		this.process.send(packet);
	}
	
	/**
	 * Clears the mob and the view's selection, then requests the menu for this slot.
	 */
	public void selectItem(int slot) {
		this.selectedMob = null;
		this.selectedSlot = slot;
		this.viewPanel.resetSelect();
		Packet packet = PacketFactory.createMenuRequestPacket(slot);
		this.process.send(packet);
	}
	
	/**
	 * Handles menu, status and quest packets; other types are ignored and any exception
	 * is logged, not rethrown.
	 */
	public void receivePacket2(Packet packet) {
		try {
			switch (packet.getType()) {
			// Distance from self to the selected mob, or 0 for an item. Without text, the target
			// names the menu. With text, the text titles it, marks it a reply, and is logged as a
			// tell from the target.
			case jp.quadevex.mmosf.server.packet.Type.MENU:
				{
					double distance = 0;
					if (selectedMob != null) {
						distance = MatchingServer.getDistance(this.getSelf().getPos(), this.selectedMob.getPos());
					}
					String target = packet.getString("target");
					String text = packet.getString("text");
					List<ActionElement> listAction = PacketFactory.parseMenuResponsePacket((MenuPacket)packet);
					if (text == null) {
						this.setMenu(target, listAction, distance, false);
					} else {
						this.setMenu(text, listAction, distance, true);
						message.addMessage(ChatMessage.createTell(target, text));
					}
					this.tabPane.setSelectedComponent(this.menuPanel);
				}
				break;
			case jp.quadevex.mmosf.server.packet.Type.STATUS:
				{
					// Only the GETITEM status (item gained) is handled. The whole inventory list is
					// rebuilt from the non-null slots, and each button id is its slot, which
					// selectItem receives.
					switch (packet.getInt("type")) {
					case StatusPacket.GETITEM:
						{
							Map.Entry<Integer, Item> ret = PacketFactory.parseGetItemStatusPacket((StatusPacket)packet);
							message.addMessage(ChatMessage.createSysMsg(ret.getValue().name + "を手に入れた。"));
							// Stores the item at its slot before rebuilding, so the new item is
							// included in the list.
							this.listItem[ret.getKey()] = ret.getValue();
							List<ActionElement> listAct = new LinkedList<ActionElement>();
							for (int slot = 0; slot < this.listItem.length; slot++) {
								Item item = this.listItem[slot];
								if (item != null) {
									ActionElement elm = new ActionElement(slot, item.name, 0);
									listAct.add(elm);
								}
							}
							this.setInventory(listAct);
						}
						break;
					}
				}
				break;
			case jp.quadevex.mmosf.server.packet.Type.QUEST:
				{
					// Progress START, UPDATE and COMPLETE mean started, updated and completed; any
					// other value only re-lays out the panel.
					switch (packet.getInt("progress")) {
					case QuestPacket.START:
						{
							message.addMessage(ChatMessage.createSysMsg("\"" + packet.getString("name") + "\"を開始しました。"));
							this.questPanel.addNewQuest(packet);
						}
						break;
					case QuestPacket.UPDATE:
						{
							message.addMessage(ChatMessage.createSysMsg("\"" + packet.getString("name") + "\"を更新しました。"));
							this.questPanel.updateQuest(packet);
						}
						break;
					case QuestPacket.COMPLETE:
						{
							message.addMessage(ChatMessage.createSysMsg("\"" + packet.getString("name") + "\"を完了しました。"));
							this.questPanel.completeQuest(packet);
						}
						break;
					}
				}
				// Runs after every QUEST packet, whatever its progress value.
				this.questPanel.resize();
				this.questPanel.revalidate();
				this.questPanel.repaint();
				break;
			}
		} catch (Exception e) {
			log.error("error in receivePacket2,", e);
		}
	}
	
	/**
	 * Sets title, distance, reply flag and buttons, then resize, revalidate and repaint so Swing
	 * lays out the new buttons.
	 */
	public void setMenu(String text, List<ActionElement> listAction, double distance, boolean isReplyMessage) {
		this.menuPanel.setText(text);
		this.menuPanel.setDistance(distance);
		this.menuPanel.setReplyMessage(isReplyMessage);
		this.menuPanel.setButton(listAction);
		this.menuPanel.resize();
		this.menuPanel.revalidate();
		this.menuPanel.repaint();
	}
	
	/**
	 * Resets to an empty title, no buttons, distance 0 and no reply flag.
	 */
	public void clearMenu() {
		this.setMenu("", new LinkedList<ActionElement>(), 0, false);
	}
	
	/**
	 * Replaces all inventory buttons with the given list, then re-lays out the panel.
	 */
	public void setInventory(List<ActionElement> listAction) {
		this.inventoryPanel.setButton(listAction);
		this.inventoryPanel.resize();
		this.inventoryPanel.revalidate();
		this.inventoryPanel.repaint();
	}
	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * With HIDE_ON_CLOSE the window is hidden after this, but start() keeps polling so the logout
	 * reply can still be handled.
	 */
	public void windowClosing(WindowEvent e) {
		Packet packet = PacketFactory.createLogoutPacket(true);
		this.process.send(packet);
		// ここであえて解除しない。Logoutの応答が帰ってきたら解除する。
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}
	
	/**
	 * The player's own mob, taken from the view panel; the MENU distance is measured from it.
	 */
	public Mob getSelf() {
		return this.viewPanel.getSelf();
	}

}
