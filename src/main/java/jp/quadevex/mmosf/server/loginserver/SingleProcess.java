package jp.quadevex.mmosf.server.loginserver;

/**
 * SingleProcessThreadで動作する一つのプロセス.
 * 　定期的に呼び出される.
 */
public abstract class SingleProcess {

	/** 削除済みフラグ. */
	private boolean isDelete = false;
	
	/**
	 * 一瞬で終了する処理.  スレッドスリープさせない.
	 * @return 
	 * @throws Exception
	 */
	public abstract boolean process() throws Exception;
	
	/**
	 * 削除済みかどうかのチェック.
	 * @return true:削除済み.
	 */
	public boolean isDeleted(){
		// Only SingleProcessThread2 checks this flag; SingleProcessThread removes by list instead.
		return isDelete;
	}
	
	/**
	 * 削除をセットする.
	 * 
	 * @param expire true:削除.
	 */
	public void setDelete(boolean expire){
		isDelete = expire;
	}
}
