/*
 * Renders one camera frame from an external OES texture as a four-vertex triangle strip and remaps
 * each colour channel through a 256x1 lookup texture built from the three values in middles. The
 * camera frame is sampled on texture unit 0 and the lookup on unit 1. draw uses program == 0 to
 * know that both objects must be built, so it must run with a current GL context. release deletes
 * both and resets program, so a later draw builds them again.
 */
package com.brilano.video.cameraFilter.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Draws the camera's external texture through a per-channel tone curve. GL objects are made on
 * the first draw, on the thread whose context draws.
 */
public class CameraFilter {

    /**
     * Positions are scaled about the centre by uScale, so (1, 1) fills the viewport; texture
     * coordinates go through the matrix given to draw before sampling.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "uniform vec2 uScale;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = vec4(aPosition.x * uScale.x, aPosition.y * uScale.y, 0.0, 1.0);\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";

    /**
     * Each channel value in 0..1 is used as the x coordinate into the single row (y 0.5) of the
     * lookup, and only the matching channel of the lookup is kept; alpha is forced to 1.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform sampler2D sCurve;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(sTexture, vTexCoord);\n" +
            "    gl_FragColor = vec4(texture2D(sCurve, vec2(c.r, 0.5)).r,\n" +
            "            texture2D(sCurve, vec2(c.g, 0.5)).g,\n" +
            "            texture2D(sCurve, vec2(c.b, 0.5)).b, 1.0);\n" +
            "}\n";

    /**
     * Red, green and blue outputs for input 128, in that order, which is the order
     * createCurveTexture writes them into each RGBA texel.
     */
    private final int[] middles;
    /**
     * Zero means not yet built or released; draw tests it to build the program and lookup texture.
     */
    private int program;
    private int curveTexture;
    private int inputWidth;
    private int inputHeight;

    CameraFilter(int red, int green, int blue) {
        middles = new int[]{red, green, blue};
    }

    /**
     * Size of the camera frames this filter draws.
     */
    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    /**
     * vertices and texCoords must each hold four tightly packed (x, y) float pairs.
     */
    public void draw(int textureId, float[] texMatrix, FloatBuffer vertices, FloatBuffer texCoords, float scaleX, float scaleY) {
        if (program == 0) {
            program = createProgram();
            curveTexture = createCurveTexture();
        }
        GLES20.glUseProgram(program);
        // The sampler uniforms are set to the units the textures are bound to: 0 for the camera
        // frame, 1 for the lookup.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sCurve"), 1);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scaleX, scaleY);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        // Stride 8 is two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // Leaves unit 0 active and the external target unbound, so other GL code on this context
        // starts from unit 0.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Must run on the thread whose context made the objects; does nothing if they were never
     * built.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteTextures(1, new int[]{curveTexture}, 0);
            program = 0;
        }
    }

    /**
     * 256x1 lookup: each channel goes in straight lines through (0, 0), (128, middle), (255, 255).
     */
    private int createCurveTexture() {
        // 256 texels of 4 bytes (RGBA); a direct buffer is needed to hand the data to GL.
        ByteBuffer curve = ByteBuffer.allocateDirect(256 * 4);
        for (int x = 0; x < 256; x++) {
            for (int middle : middles) {
                // Two straight lines meeting at (128, middle), with integer division truncating.
                // With middle 160: x 64 gives 64*160/128 = 80, x 128 gives 160, x 255 gives 160 +
                // 127*95/127 = 255. With middle 128 both lines give y = x.
                int y = x < 128 ? x * middle / 128 : middle + (x - 128) * (255 - middle) / 127;
                // Values above 127 become negative Java bytes, but the bits are the same and GL
                // reads them as unsigned.
                curve.put((byte) y);
            }
            // Alpha of the lookup is filled but the fragment shader ignores it.
            curve.put((byte) 255);
        }
        // The puts left the position at the end; glTexImage2D reads from the buffer's position.
        curve.position(0);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Linear filtering blends neighbouring entries, and clamping stops values near 0 or 1 from
        // blending with the opposite edge.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, curve);
        return ids[0];
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Shaders flagged for deletion stay alive while attached to the linked program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On a link failure the program is deleted and the info log is carried in the exception.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 is GL_FALSE, a failed compile.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
