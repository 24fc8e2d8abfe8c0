package jp.quadevex.mmosf.server.object;

/**
 * オブジェクトの移動情報を保持するクラス。
 */
public class MoveObject {

	/**
	 * オブジェクトの現在の座標。
	 */
	protected Position nowPos;

	/**
	 * オブジェクトの移動ベクトル。
	 */
	protected Vector vec;

	/**
	 * 1ステップの移動を行ったあとのオブジェクト座標。
	 */
	protected Position nextPos;

	/**
	 * 移動オブジェクトの自身のID。
	 */
	protected Integer selfid;

	/**
	 * コンストラクタ。
	 * @param nowPos 移動オブジェクト現在座標。
	 * @param vec 移動ベクトル。
	 * @param selfid 移動オブジェクトのID。
	 */
	public MoveObject(Position nowPos, Vector vec, int selfid) {
		// A position/vector pair used to probe moves ahead. nextPos is computed on first request.
		this.nowPos = nowPos;
		this.vec = vec;
		this.nextPos = null;
		this.selfid = selfid;
	}

	/**
	 * コンストラクタ。
	 * オブジェクトのIDは無い、または知る必要の無い場合に利用する。
	 * @param nowPos 移動オブジェクト現在座標。
	 * @param vec 移動ベクトル。
	 */
	public MoveObject(Position nowPos, Vector vec) {
		this.nowPos = nowPos;
		this.vec = vec;
		this.nextPos = null;
		// A null ID means the object has no ID; getSelfId then returns null.
		this.selfid = null;
	}

	/**
	 * オブジェクトの現在の座標を取得。
	 * @return オブジェクトの現在の座標。
	 */
	public Position getNowPos() {
		return nowPos;
	}

	/**
	 * オブジェクトの進行ベクトルを取得。
	 * @return オブジェクトの進行ベクトル。
	 */
	public Vector getVec() {
		return vec;
	}

	/**
	 * オブジェクトの1ステップ後の座標を取得。
	 * @return オブジェクトの1ステップ後の座標。
	 */
	public Position getNextPos() {
		// The cached result stays valid because nowPos and vec change only through moveNewPosition.
		if (nextPos == null) {
			nextPos = nowPos.getMoved(vec);
		}
		return nextPos;
	}

	/**
	 * オブジェクトの位置を1ステップ先に移動させる。
	 */
	public void moveNewPosition() {
		// Advances one step and precomputes the next one, so repeated calls walk along vec one
		// step per call.
		nowPos = getNextPos();
		nextPos = nowPos.getMoved(vec);
	}

	/**
	 * 移動オブジェクトのIDを取得。
	 * @return 移動オブジェクトのID。
	 */
	public Integer getSelfId() {
		return selfid;
	}
}
