/*
 * Loads Wavefront .obj models into jME meshes and wraps each use in a two-node scene graph that
 * can be turned to face a direction and moved. Loaded meshes are cached per URL in a static map,
 * and every ModelObject gets a SharedMesh over the cached geometry with its own scale, rotation
 * and bounding box. The outer node, returned by getObject, carries the position; the inner node
 * carries the facing set by setDirection, so the two never overwrite each other.
 */
package jp.quadevex.mmosf.client.sample.jme;

import com.jme.bounding.BoundingBox;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.SharedMesh;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.util.export.binary.BinaryImporter;
import com.jmex.model.converters.ObjToJme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.quadevex.mmosf.server.object.Mob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModelObject {
    protected static Log log = LogFactory.getLog(ModelObject.class);
    protected static HashMap<URL, TriMesh> map;
    protected TriMesh mesh;
    protected Node nodeRotation;
    protected Node nodeTranslation;
    protected int size;
    protected float scale;
    protected int visual;

    protected ModelObject() {
    }

    protected static Map<URL, TriMesh> getModelMap() {
	// Created on first use and shared by all instances.
	if (map == null)
	    map = new HashMap<URL, TriMesh>();
	return map;
    }

    /**
     * Converts the .obj file to jME format and loads it.
     *
     * @param objFile
     *            The url to load.
     * @return the loaded mesh, or null if loading failed.
     */
    protected static TriMesh loadObject(URL objFile) {
	TriMesh model = null;
	ObjToJme converter = new ObjToJme();
	try {
	    converter.setProperty("mtllib", objFile);
	    converter.setProperty("texdir", objFile);
	    // The converter's output is buffered in memory and read back by BinaryImporter; the input
	    // stream is closed once conversion ends.
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    try (InputStream is = objFile.openStream()) {
		converter.convert(is, os);
	    }
	    model = (TriMesh) BinaryImporter.getInstance().load(
		    new ByteArrayInputStream(os.toByteArray()));
	} catch (Exception e) {
	    log.error("error in load obj, ", e);
	}

	return model;
    }

    protected static TriMesh getMobMesh(URL objPath,
	    Quaternion defaultRotation, String name, float fsize) {
	TriMesh mesh = getModelMap().get(objPath);
	if (mesh == null) {
	    mesh = loadObject(objPath);
	    // A failed load stores null, which the next lookup treats as a miss, so loading is tried
	    // again.
	    getModelMap().put(objPath, mesh);
	}

	// The SharedMesh reuses the cached geometry, so many objects load a file only once.
	SharedMesh model = new SharedMesh(name + ".mesh", mesh);

	model.setModelBound(new BoundingBox());

	model.updateModelBound();

	model.setLocalScale(fsize);

	model.setLocalRotation(defaultRotation);

	return model;
    }

    public static ModelObject getModelObject(URL objPath,
	    Quaternion defaultRotation, String name, float scale, int visual) {

	ModelObject obj = new ModelObject();

	obj.mesh = getMobMesh(objPath, defaultRotation, name, scale);

	obj.nodeRotation = new Node();
	obj.nodeRotation.attachChild(obj.mesh);

	obj.nodeTranslation = new Node(name);
	obj.nodeTranslation.attachChild(obj.nodeRotation);

	obj.scale = scale;

	// Always 1; setDirection multiplies it by scale to get the offset.
	obj.size = 1;

	obj.visual = visual;

	return obj;
    }

    public Spatial getObject() {
	return nodeTranslation;
    }

    public Node getNodeRotation() {
	return nodeRotation;
    }

    public Node getNodeTranslation() {
	return nodeTranslation;
    }

    public TriMesh getMesh() {
	return mesh;
    }

    public void setDirection(Mob mob) {
	Quaternion q = new Quaternion();
	Vector3f v = new Vector3f();

	float value = 0;
	// x is tested first, so a direction with nonzero x never reaches the y cases. Example with
	// scale 2: x < 0 rotates by pi with offset (2, 0, 2); y > 0 by -pi/2 with offset (2, 0, 0); y
	// < 0 by pi/2 with offset (0, 0, 2); positive x or a zero direction resets to no rotation and
	// no offset.
	if (mob.moving.getDirection().x > 0) {
	    // facing +x: no rotation, no offset
	} else if (mob.moving.getDirection().x < 0) {
	    value = (float) Math.PI;
	    v.x = size * scale;
	    v.z = size * scale;
	} else if (mob.moving.getDirection().y > 0) {
	    value = (float) -Math.PI / 2;
	    v.x = size * scale;
	} else if (mob.moving.getDirection().y < 0) {
	    value = (float) Math.PI / 2;
	    v.z = size * scale;
	}

	q.fromAngles(0, value, 0);

	nodeRotation.setLocalRotation(q);
	nodeRotation.setLocalTranslation(v);
    }

    public void setTranslation(Vector3f v) {
	nodeTranslation.setLocalTranslation(v);
    }

    public int getVisual() {
	return visual;
    }
}
