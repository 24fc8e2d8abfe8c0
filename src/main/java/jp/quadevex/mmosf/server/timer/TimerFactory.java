package jp.quadevex.mmosf.server.timer;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//---START
/** 
 *  <pre>
 *   タイマー生成クラス.
 *  </pre>
 *  @scope public
 */
//---END
public class TimerFactory 
{
	//===========================================================
	// ログクラス.
	//===========================================================
        private static Log log = LogFactory.getLog(TimerFactory.class);        
	
	//===========================================================
	/** カスタムタイマー.タイマーのインターバル検知毎に処理を実行する.
	*/
	//===========================================================
	private static class MyTimer extends TimerTask
	{
		/**リスナ.*/
		private TimerListener listener = null;
		
		//-------------------------------------------------------
		/** コンストラクタ.
		 * @param listener リスナ.
		*/
		//-------------------------------------------------------
		public MyTimer(final TimerListener listener) {
			this.listener = listener;
		}
		
		//-------------------------------------------------------
		/** タイマー処理. */
		//-------------------------------------------------------
		public void run() {	
			 //リスナに処理を委譲.
			listener.onTimer();
		}
	}
	
    //---START
    /** 
     *  <pre>
     *   タイマーを開始させる
     *  </pre>
	 *  @param listener タイマーリスナー.
	 *  @param interval タイマーの処理インターバル ms単位.
     *  @return タイマーのインターフェース.
     */
    //---END
	public static Timer startTimer(final TimerListener listener, long interval)
	{
		// interval is both the first delay and the fixed-delay period, so the first onTimer comes
		// one interval after start. Zero or a negative interval makes schedule throw, ending in
		// the null return.
		try {
			//タイマーの開始.
			Timer timer = new Timer();
			MyTimer myTimer = new MyTimer(listener);
			//一定間隔で処理が行われるようにintervalを設定.
            timer.schedule(myTimer, interval, interval); 
			return timer;
		} catch(Exception e) {
			log.error("timer start error.", e);
		}
		// Null means the timer was not scheduled; do not pass it to stopTimer.
		return null;
	}
	
    //---START
    /** 
     *  <pre>
     *   タイマーを終了させる.
     *  </pre>
	 *  @param timer タイマー.
     */
    //---END
	public static void stopTimer(final Timer timer)
	{
		// An onTimer call already running still finishes; later runs are dropped.
		timer.cancel();
	}
}
