/*
 * Builds and reads packets as XML DOM documents. Either create starts an empty document whose root
 * "packet" element carries the type ID and name, or parse loads a document from bytes. The typed
 * get and set methods then read and add elements beneath that root, and toBytes serializes the
 * whole document. The document and rootElement fields carry state between these calls, so create
 * or parse must run before any other method. The parser and serializer are static, built lazily
 * and shared by all instances.
 */
package jp.quadevex.mmosf.server.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML形式のパケットフォーマッタ
 * 小さいシステムの場合はこれを利用すると良い。
 * パケットの構造は以下のとおり。
 * <PRE>{@literal
 * <packet ID="パケット種別" name="パケット種別名">
 *   <パラメータ名>パラメータ値</パラメータ名>
 *   ・
 *   ・
 * </packet>
 * }</PRE>
 */
public class XmlPacketFormatter implements PacketFormatter {
	/** 名前の区切り文字 */
	private static final String SEPARATOR = ".";
	
	/** boolean false */
	private static final String FALSE = "false";

	/** boolean true */
	private static final String TRUE = "true";
	
	/** XMLのroot名 */
	private static final String ROOT_NAME = "packet";
	
	// パケット一覧
	private Type type = new Type();
	
	// 解析用のドキュメント
	private Document document = null;
	
	// ルートエレメント
	private Element rootElement = null;
	
	/**
	 * Builder, factory, transformer and transformerFactory are shared by every instance and
	 * created on first use, while document and rootElement belong to each instance. The shared
	 * builder and transformer are not thread-safe, so parse and toBytes use them one at a time.
	 */
	private static DocumentBuilder builder = null;
	
	private static DocumentBuilderFactory factory = null;
	
	private static Transformer transformer = null;
	
	private static TransformerFactory transformerFactory = null;

	/**
	 * Package-private, so instances can only be constructed from inside this package.
	 */
	XmlPacketFormatter() {
	}
	
	/**
	 * The parameter type shadows the field; this.type is the Type table that turns the number into
	 * the name attribute, so type 3 gives ID="3" plus whatever name the table holds.
	 */
	public void create(int type) throws PacketFormatException {
		try {
			// 新しい空のドキュメントを作成
			document = getDocumentBuilder().newDocument();
			
			// ルート要素を作成
			rootElement = document.createElement(ROOT_NAME);
			document.appendChild(rootElement);
			
			// ルート要素にパケット種別の属性を設定
			rootElement.setAttribute("ID", Integer.toString(type));
			
			// パケット種別名を属性に設定
			rootElement.setAttribute("name", this.type.getPacketClassName(type));
			
		} catch (Exception e) {
			// Any failure, from building the document or from the name lookup, is wrapped here
			// with its cause kept.
			throw new PacketFormatException("xml create error.", e);
		}
	}
	
	public void parse(ByteBuffer buff) throws PacketFormatException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(buff.array());
			synchronized (XmlPacketFormatter.class) {
				document = getDocumentBuilder().parse(bais);
			}
			// From here on, all lookups search beneath the parsed document's top element, whatever
			// its tag.
			rootElement = document.getDocumentElement();
		} catch (Exception e) {
			throw new PacketFormatException("xml parse error.", e);
		}
	}

	public int getType() throws PacketFormatException {
		try {
			// A root with ID="12" returns 12. A missing or non-numeric ID fails parseInt, as does
			// a call made before create or parse, and each case is rethrown as
			// PacketFormatException.
			return Integer.parseInt(rootElement.getAttribute("ID"));
		} catch (Exception e) {
			throw new PacketFormatException("xml parse error.", e);
		}
	}
	
	public ByteBuffer toBytes() throws PacketFormatException {
		try  {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			synchronized (XmlPacketFormatter.class) {
				getTransformer().transform(new DOMSource(document), new StreamResult(baos));
			}
			baos.flush();
			
			// The wrapped buffer starts at position 0 with its limit at the end of the XML text,
			// ready to read or send.
			return ByteBuffer.wrap(baos.toByteArray());
			
		} catch (Exception e) {
			throw new PacketFormatException("xml format error.", e);
		}
	}
	
	/**
	 * The factory is configured once, with DOCTYPE declarations refused. Its single builder is
	 * then created and reused for every parse and for each new document.
	 */
	protected static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		if (factory == null) {
			DocumentBuilderFactory newFactory = DocumentBuilderFactory.newInstance();
			// 外部実体参照を防ぐためDOCTYPE宣言を禁止する
			newFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The factory is stored only after setFeature succeeds, so a failure leaves factory
			// null and the next call tries again.
			factory = newFactory;
		}
		if (builder == null) {
			builder = factory.newDocumentBuilder();
		}
		
		return builder;
	}
	
	/**
	 * newTransformer with no stylesheet gives the identity transform, which writes the DOM tree
	 * out unchanged as XML text.
	 */
	protected static Transformer getTransformer() throws TransformerConfigurationException {
		if (transformerFactory == null) {
			transformerFactory = TransformerFactory.newInstance();
		}
		if (transformer == null) {
			transformer = transformerFactory.newTransformer();
		}
		
		return transformer;
	}
	
	/**
	 * Text "42" returns 42. A missing tag raises "not found", and text such as "4.2" raises "bad
	 * format".
	 */
	public int getInt(String name) throws PacketFormatException {
		try {
			String value = getString(name);
			if (value == null) {
				// This is not a NumberFormatException, so it passes the catch below and reaches
				// the caller unchanged.
				throw new PacketFormatException("not found formatter type.");
			}
			return Integer.parseInt(value);
			
		} catch (NumberFormatException e) {
			throw new PacketFormatException("bad format formatter type.", e);
		}
	}


	/**
	 * Matches any descendant with this tag name, takes the first in document order, and returns
	 * its text, which is empty for an empty element. Returns null when no such tag exists.
	 */
	public String getString(String name) throws PacketFormatException {
		NodeList list = rootElement.getElementsByTagName(name);
		Node node = list.item(0);
		if (node == null) {
			return null;
		}
		
		// getTextContent joins the text of any nested child elements as well, in document order.
		return node.getTextContent();
	}

	/**
	 * The number is stored as decimal text, so -7 becomes "-7", which getInt reads back.
	 */
	public void setInt(String name, int value) {
		setString(name, Integer.toString(value));
	}

	public double getDouble(String name) throws PacketFormatException {
		try {
			String value = getString(name);
			if (value == null) {
				throw new PacketFormatException("not found formatter type.");
			}
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new PacketFormatException("bad format formatter type.", e);
		}
	}

	public void setDouble(String name, double value) {
		// Double.toString may use exponent form, for example 1.0E10, which getDouble parses back
		// to the same value.
		setString(name, Double.toString(value));
	}


	public void setString(String name, String value) {
		Element newElm = null;
		NodeList list = rootElement.getElementsByTagName(name);
		newElm = (Element) list.item(0);
		if (newElm == null) {
			// 指定されたタグが無いので新規追加する
			// TODO 第一階層のタグのみ.
			newElm = document.createElement(name);
		}
		newElm = document.createElement(name);
		// The value is added as a text node, so characters such as < or & in it are escaped on
		// output rather than read as markup.
		newElm.appendChild(document.createTextNode(value));
		rootElement.appendChild(newElm);
	}


	/**
	 * Accepts "true" or "false" in any letter case. Any other text, or a missing field, raises
	 * PacketFormatException.
	 */
	public boolean getBoolean(String name) throws PacketFormatException {
		String str = getString(name);
		if (TRUE.equalsIgnoreCase(str)) {
			return true;
		} else if (FALSE.equalsIgnoreCase(str)) {
			return false;
		} else {
			throw new PacketFormatException("bad boolean value.");
		}
	}

	public void setBoolean(String name, boolean value) {
		if (value) {
			// Lowercase "true" and "false" are written, which getBoolean matches without regard to
			// case.
			setString(name, TRUE);
		} else {
			setString(name, FALSE);
		}
	}

	public int getInt(String name1, String name2) throws PacketFormatException {
		// Two names join into one flat tag, not nested elements: getInt("pos", "x") reads the
		// element named "pos.x".
		return getInt(name1 + SEPARATOR + name2);
	}

	public String getString(String name1, String name2) throws PacketFormatException {
		return getString(name1 + SEPARATOR + name2);
	}

	public void setInt(String name1, String name2, int value) {
		setInt(name1 + SEPARATOR + name2, value);
	}

	public double getDouble(String name1, String name2) throws PacketFormatException {
		return getDouble(name1 + SEPARATOR + name2);
	}

	public void setDouble(String name1, String name2, double value) {
		setDouble(name1 + SEPARATOR + name2, value);
	}

	public void setString(String name1, String name2, String value) {
		setString(name1 + SEPARATOR + name2, value);
	}
}
