/*
 * Builds the sample's animated models from MD3 meshes and JPEG textures bundled on the classpath,
 * each through AnimationModelObject.getAnimatedModel with an identity rotation. Because meshes and
 * textures are cached by URL there, repeated calls for the same kind only clone the stored mesh.
 */
package jp.quadevex.mmosf.client.sample.jme;

import com.jme.math.Quaternion;

import java.net.URL;

public class ModelObjectFactory {
	public static ModelObject createMan(String name, float scale, int visual) {
        // Resources are looked up by classpath path through QuarterViewPanel's class loader;
        // getResource returns null for a missing file, and a null texture URL leaves the model
        // untextured.
        final URL fileMan = QuarterViewPanel.class.getClassLoader().
            getResource("jp/quadevex/mmosf/client/sample/jme/man7_3.md3");
        final URL fileManTex = QuarterViewPanel.class.getClassLoader().
            getResource("jp/quadevex/mmosf/client/sample/jme/man7_3.tex.jpg");
        return AnimationModelObject.getAnimatedModel(
        		fileMan, fileManTex, new Quaternion(), name, scale, visual);
    }

	public static ModelObject createTree(String name, float scale, int visual) {
        final URL fileTree = QuarterViewPanel.class.getClassLoader().
        	getResource("jp/quadevex/mmosf/client/sample/jme/tree.md3");
        final URL fileTreeTex = QuarterViewPanel.class.getClassLoader().
	        getResource("jp/quadevex/mmosf/client/sample/jme/tree.jpg");
        return AnimationModelObject.getAnimatedModel(
        		fileTree, fileTreeTex, new Quaternion(), name, scale, visual);
    }

	public static ModelObject createFire(String name, float scale, int visual) {
        final URL fileFire = QuarterViewPanel.class.getClassLoader().
        	getResource("jp/quadevex/mmosf/client/sample/jme/fire.md3");
        final URL fileFireTex = QuarterViewPanel.class.getClassLoader().
	        getResource("jp/quadevex/mmosf/client/sample/jme/fire.jpg");
        return AnimationModelObject.getAnimatedModel(
        		fileFire, fileFireTex, new Quaternion(), name, scale, visual);
    }

	/**
	 * The closed and open doors are separate meshes that share door.jpg, so the texture is loaded
	 * once for both.
	 */
	public static ModelObject createDoorClose(String name, float scale, int visual) {
        final URL fileDoor_close = QuarterViewPanel.class.getClassLoader().
        	getResource("jp/quadevex/mmosf/client/sample/jme/door_close.md3");
        final URL fileDoorTex = QuarterViewPanel.class.getClassLoader().
	        getResource("jp/quadevex/mmosf/client/sample/jme/door.jpg");
        return AnimationModelObject.getAnimatedModel(
        		fileDoor_close, fileDoorTex, new Quaternion(), name, scale, visual);
    }

	public static ModelObject createDoorOpen(String name, float scale, int visual) {
        final URL fileDoor_open = QuarterViewPanel.class.getClassLoader().
        	getResource("jp/quadevex/mmosf/client/sample/jme/door_open.md3");
        final URL fileDoorTex = QuarterViewPanel.class.getClassLoader().
	        getResource("jp/quadevex/mmosf/client/sample/jme/door.jpg");
        return AnimationModelObject.getAnimatedModel(
        		fileDoor_open, fileDoorTex, new Quaternion(), name, scale, visual);
    }

	/**
	 * A rotation of -π/2 radians in each of the first two angle arguments of fromAngles and none
	 * in the third; the create methods here pass an identity Quaternion instead.
	 */
	protected static Quaternion getDefaultRotate() {
        final Quaternion q = new Quaternion();
        q.fromAngles((float)(-0.5f * Math.PI), (float)(-0.5f * Math.PI), 0f);
        return q;
	}

}
