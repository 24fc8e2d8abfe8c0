/*
 * Maps world positions to grid cells AREA_SIZE units wide and lists the cells touching a given
 * cell. Rows come from plain floor division of y. Cells on odd rows are shifted half a cell in x,
 * so each cell touches two cells in the row above, two in the row below and one on each side. z is
 * 0 for every position, and equality compares x, y and z.
 */
package jp.quadevex.mmosf.server.sync;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import jp.quadevex.mmosf.server.object.Position;

/**
 * エリア管理用の詳細クラス.
 * ワールドはここで保持しない.
 */
public class AreaIndex  {
	/** X軸インデックス */
	Integer x;
	
	/** Y軸インデックス */
	Integer y;

	/** Z軸インデックス */
	Integer z;
	
	/**
     * <PRE>
     * 四角の場合のエリアEQ判定.
     * </PRE>
     */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AreaIndex)) {
			// obj is not an AreaIndex and so cannot be this object, which means the identity check
			// returns false.
			return super.equals(obj);
		}
		
		AreaIndex index = (AreaIndex)obj;
		// Objects.equals treats two null indexes as equal, so two unset instances compare equal.
		if (Objects.equals(this.x, index.x)
			&& Objects.equals(this.y, index.y)
			&& Objects.equals(this.z, index.z)
		) {
			return true;
		}		
		return false;
	}

	/** １エリアのＸ軸サイズ [m] */
	public static final int AREA_SIZE = 10;

	/**
	 * 座標からAreaIndexへ.
	 */
	public static AreaIndex getAreaIndex(Position pos) {
		AreaIndex index = new AreaIndex();		
		index.x = getXIndex(pos);
		index.y = getYIndex(pos);
		index.z = getZIndex(pos);
		return index;
	}
	
	/**
	 * 初期化用
	 */
	AreaIndex() {
	}
	
	/**
	 * copy
	 */
	AreaIndex(AreaIndex index) {
		// Integer values cannot change, and add always stores a new Integer in the field, so
		// copies never affect each other.
		this.x = index.x;
		this.y = index.y;
		this.z = index.z;
	}
	
	public static List<AreaIndex> getAreaIndexAround(Position pos) {
		AreaIndex center = AreaIndex.getAreaIndex(pos);
		return getAreaIndexAround(center);
	}

	/**
	 * Returns six cells in the order up-left, up-right, left, right, down-left, down-right,
	 * without the centre. For centre x=3, y=2 the row above is odd, so offset stays 0: (3,1),
	 * (4,1), (2,2), (4,2), (3,3), (4,3). For centre x=3, y=1 the offset is -1: (2,0), (3,0),
	 * (2,1), (4,1), (2,2), (3,2).
	 */
	public static List<AreaIndex> getAreaIndexAround(AreaIndex center) {
		
		List<AreaIndex> list = new LinkedList<AreaIndex>();
		
		// 斜めの位置ずれ
		int offset = 0;
		if (!isHalfStartLine(add(center.y, -1))) {
			offset = -1;
		}
		
		AreaIndex ul = new AreaIndex(center);
		ul.y = AreaIndex.add(ul.y, -1);
		ul.x = AreaIndex.add(ul.x, offset);
		list.add(ul);
				
		AreaIndex ur = new AreaIndex(ul);
		ur.x = AreaIndex.add(ur.x, 1);
		list.add(ur);
		
		AreaIndex ml = new AreaIndex(center);
		ml.x = AreaIndex.add(ml.x, -1);
		list.add(ml);
		
		AreaIndex mr = new AreaIndex(center);
		mr.x = AreaIndex.add(mr.x, 1);
		list.add(mr);
		
		AreaIndex dl = new AreaIndex(center);
		dl.y = AreaIndex.add(dl.y, 1);
		dl.x = AreaIndex.add(dl.x, offset);
		list.add(dl);
		
		AreaIndex dr = new AreaIndex(dl);
		dr.x = AreaIndex.add(dr.x, 1);
		list.add(dr);

		return list;
	}
	
	
	private static Integer add(Integer value1, int value2) {
		// Unboxes value1, so a null index field throws NullPointerException.
		return value1 + value2;
	}

	
	
	protected static Integer getZIndex(Position pos) {
		return 0; //FIXME
	}

	protected static Integer getYIndex(Position pos) {
		// Rounds down: y=25 gives 2, y=-5 gives -1 and y=-10 gives -1.
		return Math.floorDiv(pos.getY(), AREA_SIZE);
	}

	protected static Integer getXIndex(Position pos) {
		int x = 0;
		// Odd rows shift by half an area, rounding down. x=5 gives (5+5)/10=1 on an odd row and
		// 5/10=0 on an even row; x=-3 gives 0 on an odd row and -1 on an even row.
		if (isHalfStartLine(getYIndex(pos))) {
			// On an odd row, cell k covers x from 10k-5 up to but not including 10k+5. On an even
			// row it covers 10k up to but not including 10k+10.
			x = Math.floorDiv(pos.getX() + (AREA_SIZE / 2), AREA_SIZE);
		} else {
			x = Math.floorDiv(pos.getX(), AREA_SIZE);
		}
		return x;
	}
	
	/**
	 * 奇数行はX方向に半エリアずれて始まる.
	 */
	public static boolean isHalfStartLine(Integer index) {
		// Java's % keeps the sign, so -1 % 2 is -1, which is non-zero: negative odd rows count as
		// shifted too.
		if (index % 2 != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public Integer getX() {
		return x;
	}
	
	public Integer getY() {
		return y;
	}
	
	public Integer getZ() {
		return z;
	}
	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Gives text such as "x=3,y=2,z=0". An unset field throws here.
		builder.append("x=").append(x.toString()).append(",");
		builder.append("y=").append(y.toString()).append(",");
		builder.append("z=").append(z.toString());
		
		return builder.toString();
	}

}
