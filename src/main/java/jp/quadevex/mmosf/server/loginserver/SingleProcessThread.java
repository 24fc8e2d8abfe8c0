/*
 * Runs many SingleProcess jobs on one thread. Each tick, run calls process once on every
 * registered job and removes a job whose call returns false. addProcess and removeProcess may come
 * from other threads, so all access to listSP is synchronized on the list itself.
 */
package jp.quadevex.mmosf.server.loginserver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 一つのスレッドでさまざまな処理を繰り返させる.
 *　一つのジョブはSingleProcessというクラスを継承して作成.
 *　processメソッドを呼び出す. 戻り値がfalseなら、その処理をリストから削除する.<br>
 */
public class SingleProcessThread implements Runnable{

	private static Log	log = LogFactory.getLog(SingleProcessThread.class);
	
	/** スレッドに登録されているプロセス. */
	protected List<SingleProcess> 		listSP = new LinkedList<SingleProcess>();
	
	/** 次のプロセスへの更新間隔. */
	protected int						interval;
	
	public SingleProcessThread( int interval ){
		this.interval = interval;
	}
	
	/**
	 * 定期更新.
	 */
	public void run() {
		
		// 次のプロセッシングタイム.
		long next = System.nanoTime();
		
		List<SingleProcess> copyList = new LinkedList<SingleProcess>();
		
		while ( true ) {
			next += interval * 1000 * 1000;
			
			// Each tick iterates over a snapshot, so process runs outside the lock and an add or
			// remove during the tick does not disturb iteration.
			synchronized( listSP ) {
				copyList.clear();
				copyList.addAll(listSP);
			}
			
			for (Iterator<SingleProcess> it = copyList.iterator(); it.hasNext();) {
				SingleProcess singleProcess = it.next();
				try {
					if ( singleProcess.process() == false ) {
						removeProcess(singleProcess);
					}
				} catch ( Exception e ) {
					log.error("error in process", e);
				}
			}

			long end = System.nanoTime();
			long interval = (next - end);
			
			// On an overrun the sleep is skipped and the deadline pushed one more interval. With
			// 600 ms, if a tick ends 700 ms after start, next moves from 600 to 1200 ms, then 1800
			// ms at the top of the next tick, which starts at once.
			if ( interval < 0 ) {
				log.warn("pc process loop broken, interval = " + (interval/1000000000.0) );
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
	 * @param interval
	 */
	public void setInterval(int interval){
		this.interval = interval;
	}
	
	/**
	 * ゲームオブジェクトを追加する.. 
	 * @param obj
	 */
	public void addProcess(SingleProcess obj){
		synchronized ( listSP ) {
			listSP.add(obj);
		}
	}
	
	/**
	 * ゲームオブジェクトを削除する.
	 * @param obj
	 */
	public void removeProcess(SingleProcess obj){
		synchronized ( listSP ) {
			int index = listSP.indexOf(obj);
			if ( index == -1 ) { 
				log.warn("remove invalid singleprocess.");
				return;
			}
			listSP.remove(index);
		}
	}
}
