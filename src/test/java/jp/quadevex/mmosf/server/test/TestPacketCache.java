/*
 * Checks that PacketCache reassembles length-prefixed packets that arrive in pieces, through both
 * its InputStream and its ReadableByteChannel put overloads. The helpers build a frame as a 4-byte
 * length followed by the string's bytes. They then cut a prefix off a stream, so a test can put
 * the prefix first and the remainder afterwards. After a partial put, isGet must be false; once
 * the rest arrives it must be true, and get must return exactly the payload. The split helpers
 * consume bytes from the source stream, so the source then holds only the remainder and must be
 * put after the prefix.
 */
package jp.quadevex.mmosf.server.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import jp.quadevex.mmosf.server.PacketCache;

import org.junit.Assert;
import org.junit.Test;

public class TestPacketCache{
    @Test
    public void testPut1(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayInputStream bais = toIs("まだ実装されていません。");
            // Takes the first 10 bytes of the frame, leaving the rest in bais. With UTF-8 as the
            // default charset the 12 characters take 3 bytes each, so 36 payload bytes plus the
            // 4-byte header make 40. The cut therefore holds the whole header and 6 payload bytes,
            // and bais keeps the other 30.
            ByteArrayInputStream bais2 = splitInputStream(bais, 10);
            pc.put(bais2);

            // A header plus part of the payload is not yet a packet, so nothing may be ready.
            Assert.assertFalse(pc.isGet());
            pc.put(bais);
            Assert.assertTrue(pc.isGet());
            // get must return only the payload, with the length prefix stripped, so decoding its
            // backing array gives back the original string.
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }


    /**
     * Wraps the bytes cut off by splitByteArray as a new stream; the argument stream keeps
     * whatever follows them.
     */
    protected ByteArrayInputStream splitInputStream(ByteArrayInputStream bais, int pos){
        byte[] array = splitByteArray(bais, pos);
        return new ByteArrayInputStream(array);
    }
    /**
     * Makes the same cut as splitInputStream but returns a channel; the argument is accepted where
     * a ByteArrayInputStream is expected, so ByteArrayReadableChannel is one.
     */
    protected ByteArrayReadableChannel splitChannel(ByteArrayInputStream bais, int pos){
        byte[] array = splitByteArray(bais, pos);
        return new ByteArrayReadableChannel(array);
    }
    /**
     * Reads at most pos bytes and returns an array sized to what was actually read, so a stream
     * shorter than pos yields a shorter array. If the stream is already exhausted, read returns -1
     * and ByteBuffer.allocate throws IllegalArgumentException.
     */
    protected byte[] splitByteArray(ByteArrayInputStream bais, int pos){
        byte[] data = new byte[pos];
        int size = bais.read(data, 0, pos);
        ByteBuffer buff = ByteBuffer.allocate(size);
        buff.put(data, 0, size);
        return buff.array();
    }
    protected ByteArrayInputStream toIs(String str) throws IOException{
        byte[] byteArray = toByteArray(str);
        return new ByteArrayInputStream(byteArray);
    }
    protected ByteArrayReadableChannel toChannel(String str) throws IOException{
        byte[] byteArray = toByteArray(str);
        return new ByteArrayReadableChannel(byteArray);
    }
	/**
	 * Builds one frame: the payload byte count as a 4-byte int in ByteBuffer's default big-endian
	 * order, then the payload. getBytes and the tests' new String(byte[]) both use the platform
	 * default charset, so the round trip matches. Example with UTF-8: "あ" is 3 bytes, giving 00 00
	 * 00 03 followed by those 3 bytes.
	 */
	protected byte[] toByteArray(String str) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteBuffer buff = ByteBuffer.allocate(4); 
        buff.putInt(str.getBytes().length);
        baos.write(buff.array());
        baos.write(str.getBytes());

        return baos.toByteArray();
	}
    protected ByteArrayInputStream combineIs(InputStream is1, InputStream is2) throws IOException{
        byte[] byteArray = combineByteArray(is1, is2);
        return new ByteArrayInputStream(byteArray);
    }
    protected ByteArrayReadableChannel combineChannel(InputStream is1, InputStream is2) throws IOException{
        byte[] byteArray = combineByteArray(is1, is2);
        return new ByteArrayReadableChannel(byteArray);
    }

	/**
	 * Concatenates everything left in is1, then everything left in is2, and leaves both streams
	 * drained. Sizes come from available(), which for a ByteArrayInputStream is the exact count of
	 * unread bytes.
	 */
	protected byte[] combineByteArray(InputStream is1, InputStream is2) throws IOException {
		int length1 = is1.available();
		byte[] data1 = new byte[length1];
        int size1 = is1.read(data1, 0, length1);
        int length2 = is2.available();
        byte[] data2 = new byte[length2];
        int size2 = is2.read(data2, 0, length2);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(data1, 0, size1);
        baos.write(data2, 0, size2);
        return baos.toByteArray();
	}
    
    @Test
    public void testPut2(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayInputStream bais = toIs("まだ実装されていません。");
            // Cutting after 1 byte splits the length header itself, so PacketCache must keep a
            // partial header across calls.
            ByteArrayInputStream bais2 = splitInputStream(bais, 1);
            pc.put(bais2);

            Assert.assertFalse(pc.isGet());
            pc.put(bais);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }
    @Test
    public void testPut3(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayInputStream bais = toIs("まだ実装されていません。");
            // A 2-byte cut splits the header in the middle.
            ByteArrayInputStream bais2 = splitInputStream(bais, 2);
            pc.put(bais2);

            Assert.assertFalse(pc.isGet());
            pc.put(bais);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }
    @Test
    public void testPut4(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayInputStream bais = toIs("まだ実装されていません。");
            // A 3-byte cut leaves only the last header byte for the second put.
            ByteArrayInputStream bais2 = splitInputStream(bais, 3);
            pc.put(bais2);

            Assert.assertFalse(pc.isGet());
            pc.put(bais);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }
    @Test
    public void testPut5(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayInputStream bais = toIs("まだ実装されていません。");
            // A 4-byte cut delivers exactly the header and no payload, the boundary between a
            // partial header and a partial payload.
            ByteArrayInputStream bais2 = splitInputStream(bais, 4);
            pc.put(bais2);

            Assert.assertFalse(pc.isGet());
            pc.put(bais);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }
    @Test
    public void testPut6(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayInputStream bais1 = toIs("まだ実装されていません。");
            ByteArrayInputStream bais2 = toIs("なんてことはありません。");
            // Two frames back to back, 80 bytes with UTF-8 (40 each).
            ByteArrayInputStream bais3 = combineIs(bais1, bais2);
            // bais4 takes the first 40 bytes, the whole first frame, leaving the second frame in
            // bais3.
            ByteArrayInputStream bais4 = splitInputStream(bais3, 40);
            // bais5 takes 20 of those 40 bytes, so the first frame arrives as two 20-byte halves:
            // bais5 first, then what is left in bais4.
            ByteArrayInputStream bais5 = splitInputStream(bais4, 20);

            pc.put(bais5);

            Assert.assertFalse(pc.isGet());
            pc.put(bais4);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
            // The 40 bytes left in bais3 are the whole second frame, which must be ready after
            // this single put.
            pc.put(bais3);
            String string2 = new String(pc.get().array());
            Assert.assertTrue(string2.equals("なんてことはありません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }


    @Test
    public void testPutChannel1(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayReadableChannel bais = toChannel("まだ実装されていません。");
            ByteArrayReadableChannel bais2 = splitChannel(bais, 10);
            // The channel class is both an InputStream and a ReadableByteChannel, so the cast
            // selects the channel overload of put.
            pc.put((ReadableByteChannel)bais2);

            Assert.assertFalse(pc.isGet());
            pc.put((ReadableByteChannel)bais);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }
    @Test
    public void testPutChannel2(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayReadableChannel bais = toChannel("まだ実装されていません。");
            ByteArrayReadableChannel bais2 = splitChannel(bais, 1);
            // A 1-byte cut through the channel overload, splitting the length header.
            pc.put((ReadableByteChannel)bais2);

            Assert.assertFalse(pc.isGet());
            pc.put((ReadableByteChannel)bais);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }
    @Test
    public void testPutChannel3(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayReadableChannel bais = toChannel("まだ実装されていません。");
            ByteArrayReadableChannel bais2 = splitChannel(bais, 2);
            // A 2-byte cut through the channel overload.
            pc.put((ReadableByteChannel)bais2);

            Assert.assertFalse(pc.isGet());
            pc.put((ReadableByteChannel)bais);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }
    @Test
    public void testPutChannel4(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayReadableChannel bais = toChannel("まだ実装されていません。");
            ByteArrayReadableChannel bais2 = splitChannel(bais, 3);
            // A 3-byte cut through the channel overload.
            pc.put((ReadableByteChannel)bais2);

            Assert.assertFalse(pc.isGet());
            pc.put((ReadableByteChannel)bais);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }
    @Test
    public void testPutChannel5(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayReadableChannel bais = toChannel("まだ実装されていません。");
            ByteArrayReadableChannel bais2 = splitChannel(bais, 4);
            // A 4-byte cut, exactly the header, through the channel overload.
            pc.put((ReadableByteChannel)bais2);

            Assert.assertFalse(pc.isGet());
            pc.put((ReadableByteChannel)bais);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }
    /**
     * 長さ0のパケットは空のバッファになり、その後ろのパケットも読める.
     */
    @Test
    public void testPutChannelEmpty() throws Exception {
        PacketCache pc = new PacketCache();
        // Four zero bytes form a length prefix of 0, followed by a normal frame for "あ".
        ByteArrayReadableChannel bais = combineChannel(new ByteArrayReadableChannel(new byte[4]), toChannel("あ"));
        pc.put((ReadableByteChannel)bais);
        // An empty packet comes back as a zero-capacity buffer rather than being treated as not
        // ready.
        Assert.assertEquals(0, pc.get().capacity());
        // Putting the same channel again must then deliver the frame that follows.
        pc.put((ReadableByteChannel)bais);
        Assert.assertEquals("あ", new String(pc.get().array()));
    }

    @Test
    public void testPutChannel6(){
        try{
            PacketCache pc = new PacketCache();
            ByteArrayReadableChannel bais1 = toChannel("まだ実装されていません。");
            ByteArrayReadableChannel bais2 = toChannel("なんてことはありません。");
            ByteArrayReadableChannel bais3 = combineChannel(bais1, bais2);
            // As in testPut6: bais4 holds the first 40-byte frame, bais5 its first 20 bytes, and
            // bais3 the second frame.
            ByteArrayReadableChannel bais4 = splitChannel(bais3, 40);
            ByteArrayReadableChannel bais5 = splitChannel(bais4, 20);

            pc.put((ReadableByteChannel)bais5);

            Assert.assertFalse(pc.isGet());
            pc.put((ReadableByteChannel)bais4);
            Assert.assertTrue(pc.isGet());
            String string = new String(pc.get().array());
            Assert.assertTrue(string.equals("まだ実装されていません。"));
            pc.put((ReadableByteChannel)bais3);
            String string2 = new String(pc.get().array());
            Assert.assertTrue(string2.equals("なんてことはありません。"));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }


}
