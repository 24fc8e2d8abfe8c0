/*
 * Hosts a jME canvas in a Swing panel through an AWT canvas with a SimpleCanvasImpl attached. The
 * implementor's setup and per-frame update call simpleSetup2 and simpleUpdate2, which are empty
 * hooks for subclasses. start() runs a daemon thread that repaints the canvas about every 66 ms,
 * and the getters expose the implementor's renderer, root node, camera and frame time.
 */
package jp.quadevex.mmosf.client.sample.jme;

import com.jme.input.KeyInput;
import com.jme.renderer.Camera;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;
import com.jme.system.canvas.JMECanvas;
import com.jme.system.canvas.SimpleCanvasImpl;
import com.jmex.awt.input.AWTMouseInput;
import com.jmex.awt.lwjgl.LWJGLAWTCanvasConstructor;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

public class SampleJMEPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	public Canvas comp;
	public SimpleCanvasImpl impl;
	

	/**
	 * Initial size shared by the canvas and the implementor.
	 */
	private static int width = 640, height = 480;
	protected DisplaySystem display = DisplaySystem.getDisplaySystem();
	

	public SampleJMEPanel() {
		// Registers the AWT constructor before createCanvas, which uses it.
		display.registerCanvasConstructor("AWT", LWJGLAWTCanvasConstructor.class);
		this.comp = (Canvas)display.createCanvas(width, height);
		this.comp.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ce) {
				// Keeps the jME viewport matching the canvas whenever it is resized.
				SampleJMEPanel.this.impl.resizeCanvas(comp.getWidth(), comp.getHeight());
			}
		});
		// Routes jME keyboard and mouse input through AWT events on this canvas.
		KeyInput.setProvider("com.jmex.awt.input.AWTKeyInput");
		AWTMouseInput.setup(this.comp, false);
		
		this.impl = new SimpleCanvasImpl(width, height) {
			@Override
			public void simpleSetup() {
				SampleJMEPanel.this.simpleSetup2();
				
			}
			
			@Override
			public void simpleUpdate() {
				SampleJMEPanel.this.simpleUpdate2();
			}
			
		};
		JMECanvas jmeCanvas = (JMECanvas)this.comp;
		jmeCanvas.setImplementor(impl);
		jmeCanvas.setUpdateInput(true);
		
		
		BorderLayout lay = new BorderLayout();
		this.setLayout(lay);
		this.add(this.comp, BorderLayout.CENTER);
	}
	
	public void start() {
		new Thread() {
			{
				this.setDaemon(true);
			}
			public void run() {
				for (;;) {
					long begin = System.currentTimeMillis();
					
					SampleJMEPanel.this.comp.repaint();
					Thread.yield();
						
					long end = System.currentTimeMillis();
					try {
						// Pads each cycle to 66 ms: a 10 ms repaint sleeps 56 ms, and a cycle of
						// 66 ms or more skips the sleep.
						long sleep = 66 - (end - begin);
						if (sleep > 0) {
							Thread.sleep(sleep);
						}
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	
	protected void simpleSetup2() {
		
	}
	
	
	protected void simpleUpdate2() {
		
	}
	
	public Renderer getRenderer() {
		return this.impl.getRenderer();
	}
	public Node getRootNode() {
		return this.impl.getRootNode();
	}
	
	public float getTimePerFrame() {
		return this.impl.getTimePerFrame();
	}
	public Camera getCamera() {
		return this.impl.getCamera();
	}

	/**
	 * Key listeners go to the canvas itself, since that is the component receiving key events.
	 */
	public synchronized void addKeyListener(KeyListener l) {
		this.comp.addKeyListener(l);
	}

}
