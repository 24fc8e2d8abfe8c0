/*
 * Shows a Swing login window and runs the login exchange with a login server over a
 * ClientConnection. The Login button's handler checks both fields, sends a hello, answers the
 * server's hello with a login request and reads the result. On success it stores the
 * server-supplied address and connect id, marks the result OK and hides the window. A caller shows
 * the frame and then calls start(), which waits until the window is hidden and reports whether
 * login succeeded.
 */
package jp.quadevex.mmosf.client.sample;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import jp.quadevex.mmosf.server.loginserver.test.ClientConnection;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SampleLoginFrame extends JFrame implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory
	    .getLog(SampleLoginFrame.class);

    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_OK = 1;

    private JTextField id;
    private JTextField password;
    private JButton btnLogin;
    private JButton btnCancel;

    /**
     * Stays RESULT_CANCEL unless a LOGIN packet reports success; cancel, a closed window and every
     * error leave it unchanged.
     */
    protected int result = RESULT_CANCEL;

    protected InetAddress loginAddr;
    protected int loginPort;

    /**
     * Both this and connectId are set only on a successful login, from the server's reply, and are
     * null until then.
     */
    protected InetSocketAddress connectAddr;
    protected String connectId;

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == btnLogin) {
	    onLoginBtn();
	} else if (e.getSource() == btnCancel) {
	    onCancelBtn();
	}
    }

    public SampleLoginFrame(String hostAddress, int port)
	    throws UnknownHostException {

	// The name is resolved before the UI is built, so an unknown host throws before any component
	// exists.
	InetAddress host = InetAddress.getByName(hostAddress);
	initUI();
	this.loginAddr = host;
	this.loginPort = port;
    }

    public SampleLoginFrame(InetAddress addr, int port) {
	initUI();
	this.loginAddr = addr;
	this.loginPort = port;
    }

    protected void initUI() {
	setTitle("ログイン");
	setBounds(10, 10, 300, 130);

	// Three rows of two cells with a 5-pixel vertical gap, filled left to right: ID label and
	// field, Password label and field, then the two buttons.
	GridLayout layout = new GridLayout(3, 2, 0, 5);

	JPanel panel = new JPanel();
	panel.setLayout(layout);

	JLabel label = new JLabel();
	label.setText("ID");
	panel.add(label);
	id = new JTextField();
	panel.add(id);

	label = new JLabel();
	label.setText("Password");
	panel.add(label);
	password = new JPasswordField();
	panel.add(password);

	btnLogin = new JButton();
	btnLogin.setText("ログイン");
	btnLogin.setMnemonic(KeyEvent.VK_ENTER);
	panel.add(btnLogin);
	btnCancel = new JButton();
	btnCancel.setText("キャンセル");
	panel.add(btnCancel);

	JPanel panel2 = new JPanel();
	GridBagLayout layout2 = new GridBagLayout();
	panel2.setLayout(layout2);
	// The form sits alone in one cell that takes all extra space, with 15-pixel top and bottom and
	// 40-pixel side margins; gridheight 0 is GridBagConstraints.REMAINDER.
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.gridheight = 0;
	constraints.weightx = 1.0;
	constraints.weighty = 1.0;
	constraints.fill = GridBagConstraints.BOTH;
	constraints.insets = new Insets(15, 40, 15, 40);
	layout2.setConstraints(panel, constraints);
	panel2.add(panel);

	getContentPane().add(panel2, BorderLayout.CENTER);

	btnLogin.addActionListener(this);
	btnCancel.addActionListener(this);
    }

    /**
     * Runs on the thread that delivered the button event and holds it until the exchange ends by
     * success, a refused login or an exception.
     */
    public void onLoginBtn() {

	if( id.getText().length() == 0 ) {
	    messageBox( "IDを入力してください。", JOptionPane.WARNING_MESSAGE);
	    return;
	}
	if( password.getText().length() == 0) {
	    messageBox( "パスワードを入力してください。", JOptionPane.WARNING_MESSAGE);
	    return;
	}
	ClientConnection conn = null;
	try {
	    conn = new ClientConnection(this.loginAddr,
		    loginPort);

	    // Sequence: send hello, answer the server's hello packet with a login request carrying
	    // its "random" value, then wait for the login result.
	    Packet pac = PacketFactory.createHelloPacket(null);
	    conn.send(pac);

	    String random = null;

	    // Loops until the login result or an exception ends it. The server answers one login per
	    // connection, so a failed login shows an error and leaves the window open for another try.
	    while (true) {
		// When nothing is pending it pauses 500 ms and still calls receive; a null packet adds 100
		// ms before the next pass.
		if (conn.isReceive() == false)
		    Thread.sleep(500);
		Packet recvPac = conn.receive();
		if (recvPac == null) {
		    Thread.sleep(100);
		    continue;
		}

		switch (recvPac.getType()) {
		case jp.quadevex.mmosf.server.packet.Type.HELLO: {
		    // hello packet: answer with the login request
		    random = recvPac.getString("random");
		    String id = this.id.getText();
		    String password = this.password.getText();

		    Packet sendPac = PacketFactory.createLoginRequestPacket(id,
			    password, random);

		    conn.send(sendPac);
		}
		    break;
		case jp.quadevex.mmosf.server.packet.Type.LOGIN: {
		    // login result
		    boolean result = recvPac.getBoolean("success");
		    if (result == true) {
			// These key names must match those the server writes into the LOGIN packet.
			this.connectAddr = new InetSocketAddress(recvPac
				.getString("hostadress"),
				recvPac.getInt("loginPort"));
			this.connectId = recvPac
				.getString("connectid");
			this.result = RESULT_OK;
			conn.close();
			setVisible(false);
			return ;
		    } else {
			// Unlike the exception path, the frame is not hidden here, and a new press of Login
			// opens a fresh connection.
			messageBox("ID、パスワードが違います。", JOptionPane.ERROR_MESSAGE);
			conn.close();
			return ;
		    }
		}
		default:
		    throw new Exception("invalid packet type.");
		}
	    }
	} catch (Exception e) {
	    // Every failure, including an unknown packet type, closes the connection and hides the
	    // frame with the result still RESULT_CANCEL, so start() returns false.
	    if (conn != null) {
		conn.close();
	    }
	    messageBox("接続に失敗しました。", JOptionPane.ERROR_MESSAGE);
	    log.error("connect error.", e);
	    setVisible(false);
	}

    }

    /**
     * Shows a modal dialog over this frame, titled with the frame's title, and returns once it is
     * dismissed.
     */
    protected void messageBox(String message, int type) {

	JLabel label = new JLabel(message);

	JOptionPane.showMessageDialog(this, label, getTitle(), type);
    }

    /**
     * Only hides the frame; result keeps RESULT_CANCEL, so start() then returns false.
     */
    public void onCancelBtn() {
	setVisible(false);
    }

    public int getResult() {
	return this.result;
    }

    public InetSocketAddress getConnectAddr() {
	return connectAddr;
    }

    public String getConnectId() {
	return connectId;
    }

    /**
     * Blocks the caller, checking every 100 ms until the frame stops showing; a frame never made
     * visible returns at once, and an interrupt is printed while the wait goes on.
     */
    public boolean start() {
	while (this.isShowing()) {
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
	if( getResult()==RESULT_CANCEL ) {
	    return false;
	}
	return true;
    }
}
