package com.bratania.survey;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Custom renderer.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

    /* The current dimension of the surface */
    private int width;
    private int height;

    /* Transform matrices */
    private float[] modelMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];

    /**
     * Stages are held through weak references, so the renderer does not keep producers or
     * consumers alive. Collected stages are skipped but stay in the list.
     */
    private List<Registration> registrations = new ArrayList<Registration>();

    /**
     * Adds a stage to the rendering pipeline.
     *
     * @param producer The strategy to produce frame information.
     * @param consumer The strategy to consume frame information.
     */
    public void addStage(FrameProducer producer, FrameConsumer consumer) {
        // Call addStage on the GL thread or before rendering starts, because onDrawFrame iterates
        // the list without locking.
        Registration registration = new Registration();
        registration.producer = new WeakReference<FrameProducer>(producer);
        registration.consumer = new WeakReference<FrameConsumer>(consumer);
        registrations.add(registration);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // Stages run in the order they were added, each frame after the clear.
        for (Registration registration : registrations) {
            FrameProducer producer = registration.producer.get();
            FrameConsumer consumer = registration.consumer.get();
            if (producer != null && consumer != null) {
                // A null frame skips the consumer for this frame only.
                Object frame = producer.produce(this, gl);
                if (frame != null) {
                    consumer.consume(this, gl, frame);
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int newWidth, int newHeight) {

        width = newWidth;
        height = newHeight;

        // Sets the current view port to the new size.
        gl.glViewport(0, 0, newWidth, newHeight);

        // Reset the current matrix
        gl.glLoadIdentity();

        // top = 0 and bottom = height make y grow downward in pixels. Example: on a 1080x1920
        // surface, (0,0) is the top-left corner and (1080,1920) is the bottom-right.
        GLU.gluOrtho2D(gl, 0, width, height, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // These matrices are only reset here and are not passed to GL.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        //Sets the current clear color to opaque black.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        //Disables depth testing.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        //Disables face culling.
        gl.glDisable(GL10.GL_CULL_FACE);
        //Sets the line width.
        gl.glLineWidth(2.0f);

        //Specifies the clear value used when the depth buffer is cleared.
        gl.glClearDepthf(0.0f);
        //Quality of color, texture coordinate, and fog coordinate interpolation.
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        // Enables Flat Color Shading.
        gl.glShadeModel(GL10.GL_FLAT);
        // Enable Alpha Blend
        gl.glEnable(GL10.GL_BLEND);
        // Specifies pixel arithmetic.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Select the projection matrix.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Reset The Current Matrix
        gl.glLoadIdentity();

        // Enable Texture Mapping
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    /**
     * The Interface FrameProducer.
     */
    public interface FrameProducer {
        Object produce(GLRenderer renderer, GL10 gl);
    }

    /**
     * The Interface FrameConsumer.
     */
    public interface FrameConsumer {
        void consume(GLRenderer renderer, GL10 gl, Object obj);
    }

    private final class Registration {
        public WeakReference<FrameProducer> producer;
        public WeakReference<FrameConsumer> consumer;

        Registration() {
            super();
        }
    }
}
