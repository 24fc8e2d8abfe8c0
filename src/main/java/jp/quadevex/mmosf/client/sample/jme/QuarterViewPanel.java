/*
 * Draws the game world in a parallel-projection quarter view with jME: a ground model loaded from
 * a binary resource, the player's own character kept at the view centre, and one model for each
 * other object. update() stores the latest own object and object list. Each frame, simpleUpdate2
 * scrolls the map under the player, then adds, rebuilds or removes the other models. It then turns
 * a stored mouse click into a selection by ray picking, reports it to the frame, and places a
 * cursor over the selection. simpleSetup2 has to run before the first update, because it builds
 * the node chain and the lookup maps that update uses.
 */
package jp.quadevex.mmosf.client.sample.jme;

import com.jme.animation.SpatialTransformer;
import com.jme.intersection.BoundingPickResults;
import com.jme.intersection.PickResults;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Arrow;
import com.jme.system.DisplaySystem;
import com.jme.system.SystemProvider;
import com.jme.system.lwjgl.LWJGLDisplaySystem;
import com.jme.util.export.Savable;
import com.jme.util.export.binary.BinaryImporter;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quadevex.mmosf.server.level.GeomapData;
import jp.quadevex.mmosf.server.level.MobFactory;
import jp.quadevex.mmosf.server.object.Mob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***
 * SampleClientFrameからコールされるオブジェクトで、3D画面を描くクラスです。
 * 
 */

public class QuarterViewPanel extends SampleJMEPanel implements MouseListener {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(QuarterViewPanel.class);

	public GeomapData map;
	private Node nodeMap;
	private Node nodeChar;
	private Node nodeRotate1;
	private Node nodeRotate2;
	private Node nodeOffset;
	/** 自分 */
	protected Mob self;
	/** 前回の自分 */
	protected Mob oldSelf;
	
	protected List<Mob> listMob;

	/** １つの石畳の大きさ */
	private float fsize = 0.2f;
	private Vector3f min = new Vector3f(0, 0, 0);
	private Vector3f max = new Vector3f(fsize, fsize, fsize);

	private ModelObject myChar2;
	private float angle = 1.0f;
	/**
	 * With angle at 1.0 this is -80, the z offset given to the root node so the scene sits inside
	 * the frustum's near 1 / far 1000 range.
	 */
	private float length = -80.0f / angle;
	
	/*---for mouse---*/
	protected Point p;

	/**
	 * Keyed by a model's mesh, which is what picking returns; the value is the Mob instance
	 * recorded when the model was built, and moveMob refreshes its position.
	 */
	protected Map<Spatial, Mob> mapSpatialMob;
	/**
	 * Keyed by object id, because each update may deliver new Mob instances for the same object.
	 */
	protected Map<Integer, ModelObject> mapMobModel;

	protected Mob selectedMob = null;
	protected Arrow cursor;
	protected SampleClientFrame frame;

	protected URL fileMan;
	protected URL fileTree;
	protected URL fileFire;
	protected URL fileDoorOpen;
	protected URL fileDoorClose;

	public QuarterViewPanel() {
		fileMan = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/man6.obj");
		fileTree = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/tree.obj");
		fileFire = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/fire.obj");
		fileDoorOpen = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/door_open.obj");
		fileDoorClose = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/door_close.obj");
	}

	/**
	 * Also loads the ground early; simpleSetup2 loads it again when the scene is built.
	 */
	public QuarterViewPanel(GeomapData data) {
		setMap(data);
		initGround();
		fileMan = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/man6.obj");
		fileTree = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/tree.obj");
		fileFire = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/fire.obj");
		fileDoorOpen = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/door_open.obj");
		fileDoorClose = QuarterViewPanel.class.getClassLoader().getResource(
				"jp/quadevex/mmosf/client/sample/jme/door_close.obj");
	}

	public void setFrame(SampleClientFrame frame) {
		this.frame = frame;
	}

	@Override
	protected void simpleSetup2() {
		// Clears any earlier scene so setup can run again without duplicating nodes.
		getRootNode().detachAllChildren();
		nodeChar = new Node();
		nodeOffset = new Node();
		nodeRotate1 = new Node();
		nodeRotate2 = new Node();
		initGround();

		/** キャラクター1をロードする */
		myChar2 = getMobMesh("self", fileMan, 0);
		myChar2.getMesh().setDefaultColor(ColorRGBA.lightGray);
		myChar2.getNodeTranslation().setLocalTranslation(0, 0, 0);

		/*---カーソルをロードする---*/
		cursor = new Arrow("cursor", 1 * fsize, 0.5f * fsize);
		Quaternion q = new Quaternion();
		q.fromAngles(0, 0, (float) Math.PI);
		cursor.setLocalRotation(q);
		cursor.setDefaultColor(ColorRGBA.red);

		// Chain from the top down: nodeRotate2 (tilt), nodeRotate1 (yaw), nodeOffset (scroll),
		// nodeMap (ground), nodeChar (models and cursor), so models move together with the map.
		nodeChar.attachChild(myChar2.getObject());
		nodeMap.attachChild(nodeChar);
		nodeOffset.attachChild(nodeMap);
		nodeRotate1.attachChild(nodeOffset);
		nodeRotate2.attachChild(nodeRotate1);

		/** 視線方向を変える */
		getCamera().setParallelProjection(true);
		// The frustum is sized in world units from the component size, as in getCameraRect.
		resizeCamera(getCamera(), comp.getWidth(), comp.getHeight());

		setAngle();

		getRootNode().setLocalTranslation(0, 0, length);
		getRootNode().attachChild(nodeRotate2);

		/*---マウスリスナー登録---*/
		comp.addMouseListener(this);

		// Created here, after everything else in setup, and used by moveMob and selectMob.
		mapSpatialMob = new HashMap<Spatial, Mob>();
		mapMobModel = new HashMap<Integer, ModelObject>();
	}

	/** 軸を変える */
	private void setAngle() {
		// Tilt of π/8 (22.5°) about x on the outer node; it is applied after the inner node's yaw.
		Quaternion rote1 = new Quaternion();
		rote1.fromAngles(0.3926991f, 0, 0);
		nodeRotate2.setLocalRotation(rote1);

		Quaternion rote2 = new Quaternion();
		// Yaw of π/4 (45°) about y, which turns the tile grid diagonally to the view.
		rote2.fromAngles(0, 0.7853982f, 0);
		nodeRotate1.setLocalRotation(rote2);
	}

	public void initGround() {
		try {
			URL url = QuarterViewPanel.class.getClassLoader().getResource(
					"jp/quadevex/mmosf/client/sample/jme/test.data");
			BinaryImporter importer = BinaryImporter.getInstance();
			try {
				Savable s = importer.load(url);
				// If the resource is not a Node, nodeMap keeps its previous value.
				if (!(s instanceof Node)) {
					return;
				}
				nodeMap = (Node) s;
			} catch (IOException e) {
				log.error("error in init ground, ", e);
			}
		} catch (Exception e) {
			log.error("error in init ground, ", e);
		}

	}

	/**
	 * Centres the map on the origin, one tile per fsize, with the map row becoming scene z; e.g.
	 * width 40, x 25 gives (25 - 20) * 0.2 = 1.0, and integer division makes width 41 also use 20.
	 */
	private Vector3f createVector3f(int x, int z) {
		return new Vector3f((x - map.getMapWidth() / 2) * fsize, 0, (z - map
				.getMapHeight() / 2)
				* fsize);
	}

	@Override
	protected void simpleUpdate2() {
		// The own object is moved first. A stored click is used once and then cleared. Exceptions
		// are logged so the render loop keeps running.
		try {
			if (self != null) {
				moveSelf();
			}
			if (listMob != null) {
				moveMob();
			}
			if (p != null) {
				selectMob(p);
				p = null;
			}
			dispCursor();
		} catch (Exception e) {
			log.error("error in simpleUpdate2,", e);
		}
	}

	/**
	 * A hit on a mesh with no object, such as the ground, looks up null, which clears the
	 * selection and is reported to the frame as null.
	 */
	protected void selectMob(Point pt) {
		Spatial sp = getSelectedSpatial(pt);
		if (sp != null) {
			selectedMob = mapSpatialMob.get(sp);
			frame.selectMob(selectedMob);
		}
	}

	protected Spatial getSelectedSpatial(Point pt) {
		Spatial sp = null;
		Vector2f screenPos = new Vector2f();
		screenPos.set(pt.x, pt.y);

		SystemProvider systemProvider = LWJGLDisplaySystem.getSystemProvider();
		DisplaySystem displaySystem = systemProvider.getDisplaySystem();

		/*---マウスをSegmentとみなし、衝突判定を行う---*/
		Ray mouseRay = displaySystem.getPickRay(screenPos, true, null);
		// Bounding-volume picking, so a hit means the ray crossed a mesh's bounds.
		PickResults pr = new BoundingPickResults();
		pr.clear();
		getRootNode().findPick(mouseRay, pr);

		// Only the last pick entry's mesh is kept; when nothing is hit the result stays null.
		for (int i = 0; i < pr.getNumber(); i++) {
			sp = pr.getPickData(i).getTargetMesh();
		}
		return sp;
	}

	/**
	 * The own character is skipped because moveSelf draws it; the cache hands a new copy of it, so
	 * it is found by id. A model whose visual type changed is dropped and rebuilt below, and the
	 * model of an object no longer in listMob is dropped after the loop.
	 */
	protected void moveMob() {
		// A copy of the model map: each listed id is removed from it, so after the loop it holds
		// only the models of objects that have gone.
		Map<Integer, ModelObject> gone = new HashMap<Integer, ModelObject>(mapMobModel);

		for (Mob mob : listMob) {
			gone.remove(mob.getId());
			if (mob.getId() == self.getId()) {
				continue;
			}
			ModelObject obj = mapMobModel.get(mob.getId());
			if (obj != null) {
				if(mob.vis.getVtype() == MobFactory.VISUAL_DOOR_OPEN) {
					// ドア開く処理
					System.out.println("open");
				}
				if (obj.getVisual() != mob.vis.getVtype()) {
					nodeChar.detachChild(obj.getObject());
					mapMobModel.remove(mob.getId());
					mapSpatialMob.remove(obj.getMesh());
					obj = null; // 作り直し
				}
			}
			
			if (obj == null) {
				ModelObject newObj = getModelObject(mob);
				nodeChar.attachChild(newObj.getObject());
				obj = newObj;
				mapSpatialMob.put(newObj.getMesh(), mob);
				mapMobModel.put(mob.getId(), newObj);
			}

			obj.setDirection(mob);
			obj.setTranslation(createVector3f(mob));
			// Updates the Mob recorded for this mesh, which a selection also refers to, so the
			// cursor follows the object's new position.
			mapSpatialMob.get(obj.getMesh()).setPos(mob.getPos());
		}

		// 見えなくなった物のモデルを外す
		for (ModelObject obj : gone.values()) {
			nodeChar.detachChild(obj.getObject());
			mapSpatialMob.remove(obj.getMesh());
		}
		mapMobModel.keySet().removeAll(gone.keySet());
	}

	/**
	 * Types 0, 1 and 4 and any unlisted type share the man model and differ only in colour;
	 * unlisted types get a new random colour each time they are rebuilt.
	 */
	private ModelObject getModelObject(Mob mob) {
		ModelObject obj = null;
		ColorRGBA color = ColorRGBA.red;

		switch (mob.vis.getVtype()) {
		case 0:
			color = ColorRGBA.blue;
			obj = getMobMesh(Integer.toString(mob.getId()), fileMan, mob.vis
					.getVtype());
			break;
		case 1:
			color = ColorRGBA.red;
			obj = getMobMesh(Integer.toString(mob.getId()), fileMan, mob.vis
					.getVtype());
			break;
		case 2: // tree
			color = ColorRGBA.brown;
			obj = getMobMesh(Integer.toString(mob.getId()), fileTree, mob.vis
					.getVtype());
			break;
		case 3: // fire
			color = ColorRGBA.red;
			obj = getMobMesh(Integer.toString(mob.getId()), fileFire, mob.vis
					.getVtype());
			break;
		case 4:
			color = ColorRGBA.green;
			obj = getMobMesh(Integer.toString(mob.getId()), fileMan, mob.vis
					.getVtype());
			break;
		case MobFactory.VISUAL_DOOR_CLOSE:
			color = ColorRGBA.darkGray;
			obj = getMobMesh(Integer.toString(mob.getId()), fileDoorClose,
					mob.vis.getVtype());
			break;
		case MobFactory.VISUAL_DOOR_OPEN:
			color = ColorRGBA.darkGray;
			obj = getMobMesh(Integer.toString(mob.getId()), fileDoorOpen,
					mob.vis.getVtype());
			break;
		default: // other
			color = ColorRGBA.randomColor();
			obj = getMobMesh(Integer.toString(mob.getId()), fileMan, mob.vis
					.getVtype());
			break; 
		}

		// The colour chosen in the switch overrides the loaded model's default colour.
		obj.getMesh().setDefaultColor(color);
		return obj;

	}

	private Vector3f createVector3f(Mob mob) {
		// The object's y grid coordinate becomes scene z.
		return createVector3f(mob.getPos().getX(), mob.getPos().getY());
	}

	/***
	 * 自機を移動する
	 */
	protected void moveSelf() {
		// nodeOffset is always set to the negated position, so the own model, placed at v, ends up
		// at the view centre.
		Vector3f v = createVector3f(self);
		/** 自分の再配置 */
		if (oldSelf == null) {
			// The first time, the map jumps to the position without animation.
			nodeOffset.setLocalTranslation(v.negate());
			oldSelf = self;
		} else if (!self.getPos().equals(oldSelf.getPos())) {
			Vector3f oldPos = createVector3f(oldSelf);
			// Animates nodeOffset from the old position to the new one between keyframe times 0
			// and 0.5.
			SpatialTransformer st = new SpatialTransformer(1);
			st.setObject(nodeOffset, 0, -1);
			st.setPosition(0, 0, oldPos.negate());
			st.setPosition(0, 0.5f, v.negate());
			st.interpolateMissing();
			// Drops any scroll still running, so only the latest move animates.
			nodeOffset.clearControllers();
			nodeOffset.addController(st);
			myChar2.setDirection(self);
			oldSelf = self;
		}
		myChar2.getNodeTranslation().setLocalTranslation(v);

	}

	/***
	 * 現在選択しているオブジェクトの上にカーソルを表示します。
	 */
	protected void dispCursor() {
		// The cursor is attached only while something is selected and is detached as soon as the
		// selection clears.
		if (selectedMob != null) {
			if (!nodeChar.hasChild(cursor)) {
				nodeChar.attachChild(cursor);
			}
		} else {
			if (nodeChar.hasChild(cursor)) {
				nodeChar.detachChild(cursor);
			}
			return;
		}

		Vector3f v = createVector3f(selectedMob);
		Vector3f cursorPos = cursor.getLocalTranslation();
		if (v.x == cursorPos.x && v.y == cursorPos.y) {
			return;
		}
		// Puts the cursor half a tile across in x and z and four tiles up, above the object.
		v.x += 0.5 * fsize;
		v.y += 4 * fsize;
		v.z += 0.5 * fsize;
		cursor.setLocalTranslation(v);
	}

	protected void resizeCamera(final Camera camera, final int width,
			final int height) {
		final Vector2f rect = getCameraRect(width, height);
		camera.setFrustum(1.0f, 1000.0f, -rect.x / 2, rect.x / 2, -rect.y / 2,
				rect.y / 2);
	}

	/**
	 * Fits a 4 by 4 world-unit view to the window's shape; e.g. 300x600 (ratio 0.5 < 4/3) gives 2
	 * x 4, and 800x400 (ratio 2) gives 4 x 2.
	 */
	protected Vector2f getCameraRect(float width, float height) {
		Vector2f rect = new Vector2f();
		float aspect = 1.3333334f;
		float viewWidth = fsize * 20.0f;
		float viewHeight = fsize * 20.0f;
		if (width / height < aspect) {
			viewWidth = (width / height) * viewHeight;
		} else {
			viewHeight = viewWidth / (width / height);
		}
		rect.set(viewWidth, viewHeight);
		return rect;
	}

	public void setMap(GeomapData map) {
		this.map = map;
	}

	public void update(Mob self, List<Mob> listMob) {
		// Self is replaced only the first time or when the position changes; the replaced one
		// becomes oldSelf, which moveSelf compares against.
		if (this.self == null || !this.self.getPos().equals(self.getPos())) {
			this.oldSelf = this.self;
			this.self = self;
		}
		this.listMob = listMob;
	}

	/**
	 * Clamps a view window to the map; e.g. view 10, map 50: pos 3 gives -2, clamped to 0; pos 48
	 * gives 43, clamped to 40.
	 */
	protected int getOffset(int pos, int viewSize, int mapSize) {
		int offset = pos - viewSize / 2;
		if (offset < 0) {
			offset = 0;
		} else if (offset > mapSize - viewSize) {
			offset = mapSize - viewSize;
		}
		return offset;
	}

	public void mouseClicked(MouseEvent e) {
		// Clicks arrive on the AWT thread and are only stored here; simpleUpdate2 handles them on
		// the next frame.
		p = e.getPoint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/***
	 * 選択中のオブジェクトをリセットします。
	 */
	public void resetSelect() {
		// Also drops any click not yet handled, so it cannot select again.
		selectedMob = null;
		p = null;
	}

	public Mob getSelf() {
		return self;
	}

	/**
	 * On a load error the error is logged and null is returned.
	 */
	protected ModelObject getMobMesh(String name, URL objFile, int visual) {
		try {
			return ModelObject.getModelObject(objFile, getDefaultRotate(),
					name, fsize, visual);
		} catch (Exception e) {
			log.error("error in load onject, ", e);
			return null;
		}
	}

	protected Quaternion getDefaultRotate() {
		Quaternion q = new Quaternion();
		// Rotates each loaded model by -π/2 about x and about y to fit the scene's axes.
		q.fromAngles(-(float) Math.PI / 2, -(float) Math.PI / 2, 0);
		return q;
	}
}
