/*
 * Registers a player on a shared MatchingServer, sends one eastward move packet, then takes ten
 * update snapshots about a second apart. It keeps the player's Mob from each snapshot and prints
 * its X coordinate. DebugConnection receives the server's updates, and the test busy-waits on
 * isUpdate before each getUpdateSnapshot.
 */
package jp.quadevex.mmosf.server.test;

import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.MatchingServer;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;

import org.junit.Assert;
import org.junit.Test;

/**
 * マッチングサーバー上の移動をテスト。
 * <ul>
 * <li>testMove テスト用のプレイヤーをマッチングサーバーに登録した後、東方向の移動パケットを送信し、
 * 10回分の更新結果を取得してX座標を出力する。</li>
 * </ul>
 *
 */
public class TestSmoothMove
{
	@Test
	public void testMove()
	{
		DebugConnection debugConnection = new DebugConnection();
		int id = 10000000;
		PlayerCharactor pc = new PlayerCharactor(1, 1, 'A', id, debugConnection);
		getMatchingServer().register(pc);

		try
		{
			Packet pac = PacketFactory.createMovePacket(Vector.EAST);
			getMatchingServer().put(pac, pc);
			LinkedList<Mob> list = new LinkedList<Mob>();
			// next is the absolute deadline of each pass. Adding 1000 ms to it and sleeping only
			// the remainder keeps passes one second apart from the start, however long the wait
			// for an update took.
			long next = System.currentTimeMillis();
			for (int i = 0; i < 10; i++)
			{
				System.out.println(next);
				next += 1000L;

				while (!debugConnection.isUpdate());
				List<Mob> listMob = debugConnection.getUpdateSnapshot();

				for(Mob mob : listMob)
				{
					if(mob.getId() == id)
					{
						list.add(mob);
						break;
					}
				}

				long sleep = next - System.currentTimeMillis();
				if (sleep > 0)
				{
					Thread.sleep(sleep);
				}
			}
			// Every one of the ten snapshots must have contained the player's id.
			Assert.assertEquals(list.size(), 10);

			for (int i = 0; i < list.size(); i++)
			{
				System.out.println(list.get(i).moving.getPosition().getX());
			}
		}
		catch (Exception e)
		{
			// An exception fails the test. The player is unregistered only on this path.
			getMatchingServer().unregister(pc);
			Assert.fail(e.toString());
		}
	}

	/**
	 * Static, so all test instances share one server, created on first use.
	 */
	private static MatchingServer ms;

	private MatchingServer getMatchingServer()
	{
		if (ms == null) ms = new MatchingServer();
		return ms;
	}
}
