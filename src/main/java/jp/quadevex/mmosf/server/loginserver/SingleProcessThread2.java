/*
 * Single-thread job runner built on a blocking queue instead of a locked list. Each tick it takes
 * jobs from the head, runs them and puts live ones back at the tail until the NullProcess marker
 * comes round again. Removal is lazy: removeProcess only sets a flag, and the loop discards the
 * job the next time it is taken.
 */
package jp.quadevex.mmosf.server.loginserver;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * １つのスレッドでさまざまな処理を繰り返させる. 　SingleProcessというクラスを継承して作成.
 * 
 * processメソッドを呼び出す. trueが返ってきたら呼び出しを繰り返す。
 * falseを返したら、その処理はリストから削除する.<br>
 */
public class SingleProcessThread2 implements Runnable {

	private static Log	log = LogFactory.getLog(SingleProcessThread2.class);

	/** スレッドに登録されているプロセス. */
	protected BlockingQueue<SingleProcess> queue = new LinkedBlockingQueue<SingleProcess>();

	/** 次のプロセスへの更新間隔. */
	protected int interval;

	/**
	 * キューのデッドロックを避けるためだけのクラス.
	 */
	protected class NullProcess extends SingleProcess {
		@Override
		public boolean process() throws Exception{
			return true;
		}
	}

	/**
	 * The marker ends each tick; without it take would block on an empty queue, or live jobs would
	 * cycle with no tick boundary.
	 */
	public SingleProcessThread2(int interval) {
		// デッドロックを避けるためのダミーを追加しておく.
		queue.add(new NullProcess());
		this.interval = interval;
	}

	/**
	 * 定期更新.
	 */
	public void run() {

		// 次のプロセッシングタイム.
		long next = System.nanoTime();

		while (true) {
			next += interval * 1000 * 1000;

			// ダミーが取り出されるまで処理を続ける.
			while (true) {
				try {
					SingleProcess proc = queue.take();
					// A job added during a tick lands behind the marker, so it first runs in the
					// following tick.
					if ( proc instanceof NullProcess ) {
						// デッドロックを避けるためのダミーなので、完了したらもどしておく.
						queue.put(proc);
						break;
					}
					
					if ( proc.isDeleted() ) {
						log.info("delete process:"+proc.hashCode());
						continue;
					}
					
					// A job that returns false, is flagged deleted or throws is not put back,
					// which is how it leaves the queue.
					if (proc.process() == false) {
						log.error("return false, SingleProcess.process.");
						continue;
					}
					
					queue.put(proc);	
				} catch (Exception e) {
					log.error("error in process", e);
				}
			}

			long end = System.nanoTime();
			long interval = (next - end);

			if (interval < 0) {
				log.warn("pc process loop broken, interval = " + (interval / 1000000000.0));
				next += (this.interval * 1000 * 1000);
			} else {
				try {
					Thread.sleep(interval / (1000 * 1000));
				} catch (InterruptedException e) {
					log.error("error in loop singleprocess sleep, ", e);
				}
			}
		}

	}

	/**
	 * アップデート間隔をセットする.
	 * 
	 * @param interval
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * ゲームオブジェクトを追加する..
	 * 
	 * @param obj
	 */
	public void addProcess(SingleProcess obj) {
		// キューに追加.
		try {
			queue.put(obj);
		} catch (InterruptedException e) {
			log.error("error in addProcess, ", e);
		} 
	}

	/**
	 * ゲームオブジェクトを削除する.
	 * 
	 * @param obj
	 */
	public void removeProcess(SingleProcess obj) {
		obj.setDelete(true);
	}
}
