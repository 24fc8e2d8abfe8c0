package jp.quadevex.mmosf.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * パケット解析用クラス。
 * ストリームからのパケットをキャッシュし、パケットとして
 * 外部に送り出す。
 * なお、このクラスは使いまわし可能だが、スレッドセーフでない。
 * マルチスレッドから使用する場合には、外部にてスレッドセーフ化すること.
 */
public class PacketCache {

	private static Log log = LogFactory.getLog(PacketCache.class);
	/**
	 * Payload limit is 20480 bytes; the 4-byte length header is not counted.
	 */
	protected static final int BUFF_SIZE = 20 * 1024;	// 20K（これより長いパケットは受信できない）
	protected static final int INT_SIZE = 4;			// int型のデータ長

	protected LinkedList<ByteBuffer> listData = new LinkedList<ByteBuffer>();
	/**
	 * -1 until a length header has been read. The header is being read while sizeBuffer has room,
	 * so a header of -1 counts as a negative length.
	 */
	protected int buffSize = -1;
	/**
	 * Header is read as a big-endian int, the ByteBuffer default.
	 */
	protected ByteBuffer sizeBuffer = ByteBuffer.allocate(INT_SIZE); // 起動時に構成しておく
	protected ByteBuffer dataBuffer = null;

	public PacketCache() {
	}

	/**
	 * InputStream から処理する。
	 * @param is
	 */
	public void put(InputStream is)
	throws IOException {
		try{
			int pos = 0;
			// Reads only what was available at entry; a packet cut off here keeps its partial
			// state for the next call.
			int len = is.available();
			while(pos < len) {
				// ヘッダ部構成
				if(sizeBuffer.remaining() > 0) {
					// ヘッダの読み込み
					int rlen = read(sizeBuffer, is);
					if(rlen <= 0)
					{
						// 読み込み失敗（最後まで到達）
						return ;
					}
					pos += rlen;
					if(sizeBuffer.remaining() == 0) {
						// データサイズを取得
						sizeBuffer.position(0);
						buffSize =  sizeBuffer.getInt();
					}
				} else {
					// データ部構築
					if(dataBuffer == null) {

						// Negative and over-limit lengths are both fatal, since the stream can no
						// longer be framed.
						if(buffSize < 0 || buffSize > BUFF_SIZE) {
							// サイズ超過に対応できない場合はエラー
							FatalIOError error = new FatalIOError("too long packet size.");
							error.fillInStackTrace();
							throw error;
						}

						// データ用バッファ作成
						dataBuffer = ByteBuffer.allocate(buffSize);
					}

					// データの読み込み
					int rlen = read(dataBuffer, is);
					// An empty payload has nothing to read and is complete at once.
					if(rlen <= 0 && dataBuffer.remaining() > 0)
					{
						// 読み込み失敗（最後まで到達）
						return ;
					}
					pos += rlen;
				}

				// データ部完成
				if(dataBuffer != null && dataBuffer.remaining() == 0) {
					// Checked before adding, so up to 31 packets can be queued before the next one
					// fails.
					if(listData.size() > 30) {
						// バッファが溜まりすぎている場合は例外をスロー
						FatalIOError exception = new FatalIOError("full buffer.");
						exception.fillInStackTrace();
						throw exception;
					}

					// listにつめる
					listData.addLast(dataBuffer);
					dataBuffer = null;
					buffSize = -1;
					// Size部分の初期化
					sizeBuffer.position(0);
				}
			}
		} catch(SocketTimeoutException e) {
			// A read timeout is turned into FatalIOError.
			FatalIOError exception = new FatalIOError("timeout in read, ", e);
			exception.fillInStackTrace();
			throw exception;
		}
	}

	/**
	 * ReadableByteChannel から処理する。
	 * 1パケット分のデータが揃った時点で終了する。
	 * @param channel
	 */
	public void put(ReadableByteChannel channel)
	throws IOException {
		// Returns after one complete packet, or as soon as read gives 0 or -1; partial state is
		// kept.
		int pos = 0;

		int rlen=0;
		while(true) {
			// ヘッダ部構成
			if(sizeBuffer.remaining() > 0) {
				// ヘッダの読み込み
				rlen = channel.read(sizeBuffer);
				if(rlen <= 0)
				{
					// 読み込み失敗（最後まで到達）
					return ;
				}
				pos += rlen;
				if(sizeBuffer.remaining() == 0) {
					// データサイズを取得
					if(log.isTraceEnabled()) {
						log.trace(PacketCache.toString(sizeBuffer.array()));
					}
					sizeBuffer.position(0);

					buffSize =  sizeBuffer.getInt();
				}
			} else {
				// データ部構築
				if(dataBuffer == null) {

					if(buffSize < 0 || buffSize > BUFF_SIZE) {
						// サイズ超過に対応できない場合はエラー
						FatalIOError error = new FatalIOError("too long packet size.");
						error.fillInStackTrace();
						throw error;
					}

					// データ用バッファ作成
					dataBuffer = ByteBuffer.allocate(buffSize);
				}

				// データの読み込み
				rlen = channel.read(dataBuffer);
				if(rlen <= 0 && dataBuffer.remaining() > 0)
				{
					// 読み込み失敗（最後まで到達）
					return ;
				}
				pos += rlen;
			}

			// データ部完成
			if(dataBuffer != null && dataBuffer.remaining() == 0) {
				if(log.isTraceEnabled()) {
					log.trace(PacketCache.toString(dataBuffer.array()));
				}
				// listにつめる
				listData.addLast(dataBuffer);
				dataBuffer = null;
				buffSize = -1;

				// Size部分の初期化
				sizeBuffer.position(0);

				return ;
			}
		}
	}

	/**
	 * InputStreamからのデータ取得.
	 * @param bytebuff
	 * @param is
	 * @return 読み込んだバイト数
	 */
	protected int read(ByteBuffer bytebuff, InputStream is)
		throws IOException {

		int rlen = 0;
		if(bytebuff.remaining() > 0) {
			// buffへ読み込み
			byte[] tmp = new byte[bytebuff.capacity()];
			// Never reads past remaining(), so bytes of the next packet stay in the stream.
			rlen = is.read(tmp, 0, bytebuff.remaining());
			if(rlen <= 0)
			{
				// 読み込み失敗（最後まで到達）
				return rlen;
			}
			bytebuff.put(tmp, 0, rlen);
		}
		return rlen;
	}

	/**
	 * 解析済みのbufferがあるかを返す.
	 * @return 解析済みのbufferがある場合true
	 */
	public boolean isGet() {
		if(listData.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 解析済みのbufferを取得.
	 * @return 解析済みのbuffer、無い場合はnull
	 */
	public ByteBuffer get() {
		if(listData.size() == 0) {
			return null;
		}
		ByteBuffer first = listData.getFirst();
		listData.removeFirst();

		// 位置を指定
		first.position(0);

		return first;
	}

	/**
	 * byte配列から各要素を括弧で囲んだ10進数文字列を構成する.
	 * @param bytes
	 * @return 構成した文字列
	 */
	private static String toString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append("[");
			sb.append(bytes[i]);
			sb.append("] ");
		}
		return sb.toString();
	}
}
