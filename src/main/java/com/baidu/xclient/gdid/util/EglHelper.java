/*
 * Sets up an EGL display, config, surface and OpenGL ES 2 context, and tears them down again.
 * Callers may change the public size, surface-type and sharing fields first, then call initialize.
 * initialize picks a config, creates the surface through createSurface, and makes the context
 * current on the calling thread. destroy undoes this in reverse order.
 */
package com.baidu.xclient.gdid.util;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class EglHelper {
    public EGLConfig eglConfig;
    public EGLContext eglContext;
    public EGLDisplay eglDisplay;
    public EGL10 egl;
    public GL10 gl;
    public Object nativeWindow;
    public EGLSurface eglSurface;
    // 1 = pbuffer, 2 = pixmap, 3 = window surface
    public int surfaceType = EGL10.EGL_PBUFFER_BIT;
    public int redSize = 8;
    public int greenSize = 8;
    public int blueSize = 8;
    public int alphaSize = 8;
    public int depthSize = 16;
    public int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
    public EGLContext sharedContext = EGL10.EGL_NO_CONTEXT;

    public void makeCurrent() {
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        gl = (GL10) eglContext.getGL();
    }

    /**
     * Any surfaceType other than the pixmap bit or 3 falls through to a pbuffer, which ignores
     * nativeWindow. The pixmap and window cases need nativeWindow set beforehand.
     */
    public final EGLSurface createSurface(int[] attributes) {
        switch (surfaceType) {
            case EGL10.EGL_PIXMAP_BIT:
                return egl.eglCreatePixmapSurface(eglDisplay, eglConfig, nativeWindow, attributes);
            case 3:
                return egl.eglCreateWindowSurface(eglDisplay, eglConfig, nativeWindow, attributes);
            default:
                return egl.eglCreatePbufferSurface(eglDisplay, eglConfig, attributes);
        }
    }

    public boolean initialize(int surfaceWidth, int surfaceHeight) {
        int[] attributes =
                {
                        EGL10.EGL_RED_SIZE, redSize,
                        EGL10.EGL_GREEN_SIZE, greenSize,
                        EGL10.EGL_BLUE_SIZE, blueSize,
                        EGL10.EGL_ALPHA_SIZE, alphaSize,
                        EGL10.EGL_DEPTH_SIZE, depthSize,
                        EGL10.EGL_RENDERABLE_TYPE, renderableType,
                        EGL10.EGL_NONE};

        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] versions = new int[2];
        egl.eglInitialize(eglDisplay, versions);

        int[] configCount = new int[1];
        // The first pass gives no array and only learns how many configs match the attribute list.
        egl.eglChooseConfig(eglDisplay, attributes, null, 0, configCount);

        // This is the only false return from initialize.
        if (configCount[0] == 0) {
            return false;
        }

        EGLConfig[] configs = new EGLConfig[configCount[0]];
        // The second pass fills the sized array, and the first entry in EGL's sorted order is
        // used.
        egl.eglChooseConfig(eglDisplay, attributes, configs, configCount[0], configCount);
        eglConfig = configs[0];

        int[] surfaceAttributes =
                {
                        EGL10.EGL_WIDTH, surfaceWidth,
                        EGL10.EGL_HEIGHT, surfaceHeight,
                        EGL10.EGL_NONE
                };

        eglSurface = createSurface(surfaceAttributes);

        int[] contextAttributes =
                {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL10.EGL_NONE
                };

        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttributes);

        makeCurrent();

        return true;
    }

    public void destroy() {
        // Unbinds the context from this thread first, so the surface and context can be released
        // before the display is terminated.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }
}
