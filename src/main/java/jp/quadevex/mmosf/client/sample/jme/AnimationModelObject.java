/*
 * Wraps an MD3 keyframe-animated mesh as a ModelObject and switches which frame range it plays.
 * Meshes and textures are loaded once per URL into static caches shared by every instance, and
 * each object gets its own clone of the stored mesh. The factory getAnimatedModel builds the mesh
 * and hangs it under a rotation node inside a named translation node. After that, startAnimation,
 * stopAnimation and setMotion retarget the mesh's KeyframeController. The typeAnimation and motion
 * fields record what is playing, so a repeated call leaves the current range running.
 */
package jp.quadevex.mmosf.client.sample.jme;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.math.Quaternion;
import com.jme.scene.Controller;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.CloneImportExport;
import com.jme.util.TextureManager;
import com.jme.util.export.binary.BinaryImporter;
import com.jmex.model.animation.KeyframeController;
import com.jmex.model.converters.Md3ToJme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * アニメーションブロックオブジェクト用
 *
 */
public class AnimationModelObject extends ModelObject {

	/**
	 * Values of typeAnimation: DEFAULT is the initial state and the state after setMotion; STOP
	 * and MOVE mark the ranges set by stopAnimation and startAnimation.
	 */
	public static final int ANIME_TYPE_DEFAULT = 0;
	public static final int ANIME_TYPE_STOP = 1;
	public static final int ANIME_TYPE_MOVE = 2;

	/** アニメーションを切り分けるためのアニメーションタイプ. */
	private int typeAnimation = ANIME_TYPE_DEFAULT;
	/** 現在のアニメーション */
	private MotionFrame motion = null;

	/** アニメーション用のクローニング元保持 */
	protected static HashMap<String, CloneImportExport> cloningModelMap;

	/** アニメーション用のテクスチャ保持 */
	protected static HashMap<String, Texture> textureMap;

	/**
	 * Set through setDisplaySystem; getAnimatedMob takes its renderer from
	 * DisplaySystem.getDisplaySystem() rather than from this field.
	 */
	protected static DisplaySystem displaySystem;

	/** モーションフレームのインデックスをキーに持つマップ */
	private HashMap<Integer, MotionFrame> mapMotion = new HashMap<Integer, MotionFrame>();

	/**
	 * A frame range and playback speed registered under a motion index, compared by value so that
	 * setMotion can tell whether the requested range is already playing.
	 */
	private class MotionFrame {
		public final float start;
		public final float end;
		public final float speed;

		public MotionFrame(float start, float end, float speed) {
			this.start = start;
			this.end = end;
			this.speed = speed;
		}

		@Override
		public int hashCode() {
			// The hash mixes the same three bit patterns that equals compares, so equal frames
			// hash alike.
			final int prime = 31;
			int result = 1;
			result = prime * result + Float.floatToIntBits(end);
			result = prime * result + Float.floatToIntBits(speed);
			result = prime * result + Float.floatToIntBits(start);
			return result;
		}


		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MotionFrame other = (MotionFrame) obj;
			// Comparing raw float bits makes NaN equal to NaN and makes 0.0f differ from -0.0f,
			// unlike ==; a start of 0.0f and one of -0.0f count as different motions.
			if (Float.floatToIntBits(end) != Float.floatToIntBits(other.end))
				return false;
			if (Float.floatToIntBits(speed) != Float.floatToIntBits(other.speed))
				return false;
			if (Float.floatToIntBits(start) != Float.floatToIntBits(other.start))
				return false;
			return true;
		}
	}

	public static void setDisplaySystem(DisplaySystem displaySystem) {
		AnimationModelObject.displaySystem = displaySystem;
	}

	/**
	 * コンストラクタ
	 */
	protected AnimationModelObject() { }

	/**
	 * アニメーション用ののクローニング元マップ
	 *
     * @return animationcloning元マップ
	 */
	protected static Map<String, CloneImportExport> getCloningModelMap() {
		// Created on first use and shared by every instance; keys are URL strings, so two
		// spellings of the same file get separate entries.
		if (cloningModelMap == null) {
			cloningModelMap = new HashMap<String, CloneImportExport>();
		}
		return cloningModelMap;
	}

	/**
	 * アニメーション用ののテクスチャ            マップ
	 *
     * @return テクスチャマップ
	 */
	protected static Map<String, Texture> getTextureMap() {
		if (textureMap == null) {
			textureMap = new HashMap<String, Texture>();
		}
		return textureMap;
	}

	protected static TriMesh getAnimatedMob(URL objPath, URL texturePath,
            Quaternion defaultRotation, String name, float fsize) {

		// Cache lookup by the MD3 URL string: the first request converts the file and stores it as
		// a clone source, and later requests for the same URL skip loading.
		CloneImportExport cie = getCloningModelMap().get(objPath.toString());
		if (cie == null) {
			// 元になるmeshを作成
			cie = new CloneImportExport();
			cie.saveClone(loadMd3(objPath, texturePath));
			// clone元格納
			getCloningModelMap().put(objPath.toString(), cie);
		}


		// Each call takes a new clone from the stored source, and the speed, bounds, name,
		// texture, scale and rotation below are set on that clone.
		TriMesh model = (TriMesh)(cie.loadClone());

		// アニメーションスピードを設定
		if (model.getController(0) != null) {
			// 24 is the starting playback rate; startAnimation sets the same rate and
			// stopAnimation drops it to 2.
			model.getController(0).setSpeed(24);
		}

		// The box is fitted to the clone's geometry before the local scale and rotation are set
		// below.
		model.setModelBound(new BoundingBox());

		model.updateModelBound();
		model.setName(name);

		// テクスチャ設定
		if (texturePath != null) {
	        TextureState ts =
	        	DisplaySystem.getDisplaySystem().getRenderer().createTextureState();

	        // Textures are cached by URL string like the meshes, so objects sharing one image
	        // (both door models use door.jpg) share one Texture, while each object still gets its
	        // own TextureState.
	        Texture tx = getTextureMap().get(texturePath.toString());
	        if (tx == null) {
		        tx = TextureManager.loadTexture(texturePath);
				getTextureMap().put(texturePath.toString(), tx);
	        }

	        ts.setEnabled(true);
	        ts.setTexture(tx);

			model.setRenderState(ts);
			model.setTextureCombineMode(Spatial.TextureCombineMode.Replace);
		}

        // The caller's scale is applied to the mesh itself; getAnimatedModel also records the same
        // value in obj.scale.
        model.setLocalScale(fsize);
        model.setLocalRotation(defaultRotation);

        return model;
	}

	/**
	 * MD3ファイルをロードする.
	 *
	 * @param objFile ファイルURL
     * @return md3モデル
	 */
	protected static TriMesh loadMd3(URL objFile, URL textureFile) {

		TriMesh model = null;

		Md3ToJme converter = new Md3ToJme();

		try {
			// The MD3 is converted to jME binary in memory and then read back, which yields a Node
			// whose first child is taken as the mesh.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try (InputStream is = objFile.openStream()) {
				converter.convert(is, os);
			}

			// アニメーションの繰り返しを設定
			if (converter.getController() != null) {
				converter.getController().setRepeatType(Controller.RT_CYCLE);
			}

			Node node = (Node)
				BinaryImporter.getInstance().load(new ByteArrayInputStream(os.toByteArray()));
			model = (TriMesh)node.getChild(0);

		} catch (final Exception e) {
			// Any failure is logged and the method returns null instead of throwing.
			log.error("error in load obj, ", e);
		}

		return model;
	}

	/**
	 * アニメーションモデルブロックオブジェクトを生成するファクトリーメソッド
	 * @param objPath md3ファイルのパス
	 * @param texturePath texファイルのパス。nullを可とする。
	 * @param defaultRotation デフォルトの回転角
	 * @param name オブジェクト名
	 * @param scale 倍率
	 * @param visual visual
	 * @return オブジェクト
	 */
    public static AnimationModelObject getAnimatedModel(
    		URL objPath, URL texturePath, Quaternion defaultRotation,
    		String name, float scale, int visual) {
    	// The graph built here is nodeTranslation (carrying the name) holding nodeRotation, which
    	// holds the mesh; size is fixed at 1 while the scale argument is stored separately.
    	AnimationModelObject obj = new AnimationModelObject();
        obj.mesh = getAnimatedMob(objPath, texturePath, defaultRotation, name, scale);
        obj.nodeRotation = new Node();
        obj.nodeRotation.attachChild(obj.mesh);
        obj.nodeTranslation = new Node(name);
        obj.nodeTranslation.attachChild(obj.nodeRotation);
        obj.scale = scale;
        obj.size = 1;
        obj.visual = visual;
        return obj;
    }

    /**
     * アニメーション開始
     */
    public void startAnimation() {
		for (Controller controller :
			(List<Controller>)mesh.getControllers()) {
			if (controller instanceof KeyframeController) {
				KeyframeController keyCtrl = (KeyframeController)controller;
				// Frames 10 to 29 at speed 24. They are applied only when the type is not already
				// MOVE, which keeps repeated calls from restarting the cycle. setMotion sets the
				// type back to DEFAULT, and this clears its motion.
				if (typeAnimation != ANIME_TYPE_MOVE) {
					keyCtrl.setNewAnimationTimes(10, 29);
					keyCtrl.setSpeed(24);
					typeAnimation = ANIME_TYPE_MOVE;
					motion = null;
				}
			}
		}
    }

    /**
     * アニメーション停止
     */
    public void stopAnimation() {
		for (Controller controller :
			(List<Controller>)mesh.getControllers()) {
			if (controller instanceof KeyframeController) {
				KeyframeController keyCtrl = (KeyframeController)controller;
				// Frames 0 to 9 at speed 2 are applied only on the change into STOP, so repeated
				// calls do not restart the range; clearing motion lets a later setMotion apply its
				// frames again.
				if (typeAnimation != ANIME_TYPE_STOP) {
					keyCtrl.setNewAnimationTimes(0, 9);
					keyCtrl.setSpeed(2);
					typeAnimation = ANIME_TYPE_STOP;
					motion = null;
				}
			}
		}
    }

    /**
     * 引数のモーションインデックスに応じたアニメーションをセットする.
     *
     * @param index アニメーションインデックス
     * @return モーションがセットできればtrue, できなければfalse
     */
    public boolean setMotion(int index) {
    	// An index never passed to setMotionFrame returns false and leaves the animation
    	// untouched.
    	final MotionFrame mf = mapMotion.get(index);
    	if (mf == null) {
    		// 存在しないインデックス
    		return false;
    	}

		for (final Controller controller :
			(List<Controller>)mesh.getControllers()) {
			if (controller instanceof KeyframeController) {
				final KeyframeController keyCtrl = (KeyframeController)controller;
				// motion is null at first use and after a start or stop, and equals(null) is
				// false, so the frames are applied then. For example, after stopAnimation,
				// setMotion(1) with a registered (0, 9, 2) frame is still applied, even though the
				// same range is already playing.
				if (!mf.equals(motion)) {
					// 変更の必要があるときのみ変更
					keyCtrl.setNewAnimationTimes(mf.start, mf.end);
					keyCtrl.setSpeed(mf.speed);
					motion = mf;
					typeAnimation = ANIME_TYPE_DEFAULT;
				}
			}
		}

		return true;
    }

    /**
     * モーションフレームを登録する.
     *
     * @param index モーションインデックス
     * @param from アニメーション開始フレーム番号
     * @param to アニメーション終了フレーム番号
     * @param speed アニメーションスピード
     */
    public void setMotionFrame(int index, float from, float to, float speed) {
    	// Registering an index again replaces its frame; a motion already playing keeps running
    	// until setMotion switches to a frame with different values.
    	MotionFrame mf = new MotionFrame(from, to, speed);
    	mapMotion.put(index, mf);
    }

}
