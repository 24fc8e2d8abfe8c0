package jp.quadevex.mmosf.server.timer;

//---START
/** 
 *  <pre>
 *   タイマーのリスナインタフェース.
 *  </pre>
 *  @scope public
 */
//---END
public interface TimerListener
{
    //---START
    /** 
     *  <pre>
     *   タイマーイベントの処理.
     *  </pre>
     */
    //---END
	void onTimer();
}
