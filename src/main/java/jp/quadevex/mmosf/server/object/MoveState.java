package jp.quadevex.mmosf.server.object;

/**
 * 移動状態を保持するクラス。
 */
public class MoveState {

	/**
	 * 現在の座標。
	 */
	protected final Position pos;
	
	/**
	 * 1ステップ動いた先の座標。
	 */
	protected final Position next;
	
	/**
	 * 移動速度。
	 */
	protected final double speed;

	/**
	 * 歩き。
	 */
	public static final int WALK = 0;

	/**
	 * 走り。
	 */
	public static final int RUN = 1;
	
	/**
	 * モーション種別。
	 */
	protected final int typeMotion;

	/**
	 * コンストラクタ。
	 * @param old 現在の座標。
	 * @param next 1ステップ動いた先の座標。
	 * @param speed 移動速度。
	 * @param typeMotion モーション種別。
	 */
	public MoveState(Position old, Position next, double speed, int typeMotion) {
		// An immutable snapshot: current and next position, speed and motion type, all final.
		this.pos = old;
		this.next = next;
		this.speed = speed;
		// typeMotion is not checked against WALK or RUN.
		this.typeMotion = typeMotion;
	}
	
	/**
	 * 現在座標を取得。
	 * @return 現在の座標。
	 */
	public Position getPos() {
		return pos;
	}
	
	/**
	 * 1ステップ動いた先の座標を取得。
	 * @return 1ステップ動いた先の座標。
	 */
	public Position getNext() {
		return next;
	}

	/**
	 * 移動速度を取得。
	 * @return 移動速度。
	 */
	public double getSpeed() {
		return speed;
	}
	
	/**
	 * モーション種別を取得。
	 * @return モーション種別。
	 */
	public int getTypeMotion() {
		return typeMotion;
	}
}
