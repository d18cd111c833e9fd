/*
 * Order of use: create while a GL context is current, then setOutputSize and optionally
 * setRotation, then draw once per frame. destroy must run while that context is still current.
 * draw binds the given texture to unit 0 and renders a quad spanning clip space. The rotation
 * matrix is applied to positions only, so the image turns inside the viewport.
 */
package transcode;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture over the whole output viewport, turned by the rotation given in degrees.
 */
public class TextureFilter {
    private static final String VERTEX = "uniform mat4 uMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMatrix * aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT = "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Triangle-strip order: bottom-left, bottom-right, top-left, top-right in clip space.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * The bottom vertices sample t = 1 and the top ones t = 0, which flips the texture vertically
     * against GL's convention, so rows stored top-first display upright.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private int program;
    private int width;
    private int height;
    /**
     * Identity until setRotation. A 90-degree turn maps the corner (1, -1) to (1, 1), so the
     * square still fills the viewport; angles off multiples of 90 leave corners uncovered.
     */
    private final float[] matrix = new float[16];
    private final FloatBuffer positions = floats(POSITIONS);
    private final FloatBuffer texCoords = floats(TEX_COORDS);

    public TextureFilter() {
        Matrix.setIdentityM(matrix, 0);
    }

    private static FloatBuffer floats(float[] values) {
        // Four bytes per float, in native order as GL reads client-side arrays; rewinding to
        // position 0 makes GL start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Compiles the program; needs a current GL context. */
    public void create() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
    }

    public void setRotation(int degree) {
        // Replaces the matrix rather than multiplying into it, so repeated calls do not add up.
        Matrix.setRotateM(matrix, 0, degree, 0f, 0f, 1f);
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(int textureId) {
        // Width and height start at 0, so a draw before setOutputSize gets an empty viewport.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Sampler set to 0 to match the TEXTURE0 unit activated above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays stops later draws on this context from reading these client-side
        // buffers.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
