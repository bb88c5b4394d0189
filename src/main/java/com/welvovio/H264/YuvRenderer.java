package com.welvovio.H264;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of YuvGLSurfaceView (OpenGL ES 2.0). The show_* calls copy a frame's Y, U and V planes
 * on the caller's thread; onDrawFrame uploads them as three luminance textures and a shader turns
 * them into RGB (BT.601). The frame fills the clip rectangle, the whole view after reset_screen.
 * There are no pictures for loading or no video, so those calls clear the view to black.
 */
public class YuvRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "[YuvRenderer]";

	private static final String VERTEX_SHADER =
		"attribute vec2 a_position;\n" +
		"attribute vec2 a_texcoord;\n" +
		"varying vec2 v_texcoord;\n" +
		"void main() {\n" +
		"  gl_Position = vec4(a_position, 0.0, 1.0);\n" +
		"  v_texcoord = a_texcoord;\n" +
		"}\n";
	private static final String FRAGMENT_SHADER =
		"precision mediump float;\n" +
		"varying vec2 v_texcoord;\n" +
		"uniform sampler2D tex_y;\n" +
		"uniform sampler2D tex_u;\n" +
		"uniform sampler2D tex_v;\n" +
		"void main() {\n" +
		"  float y = 1.164 * (texture2D(tex_y, v_texcoord).r - 0.0625);\n" +
		"  float u = texture2D(tex_u, v_texcoord).r - 0.5;\n" +
		"  float v = texture2D(tex_v, v_texcoord).r - 0.5;\n" +
		"  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
		"}\n";
	// Image row 0 is the top, so the top vertices take t = 0.
	private static final float[] TEXCOORD = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

	private int program = 0;
	private int[] textures = new int[3];

	// Filled by the show_* calls and read by onDrawFrame, both under this object's lock.
	private int frame_width = 0;
	private int frame_height = 0;
	private byte[] y_plane = null;
	private byte[] u_plane = null;
	private byte[] v_plane = null;
	private boolean frame_ready = false;
	private boolean frame_changed = false;
	// bottom-left, bottom-right, top-left, top-right in GL coordinates
	private float[] position = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };

	private int frame_count = 0;
	private long fps_time = 0;
	private double fps = 0;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, load_shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, load_shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		GLES20.glGenTextures(3, textures, 0);
		for (int i = 0; i < 3; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		// Chroma rows of an odd half width are not 4-byte aligned.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		synchronized (this) {
			// A new context has empty textures.
			frame_changed = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d(TAG, "onSurfaceChanged " + width + "x" + height);
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (!frame_ready) {
				return;
			}
			GLES20.glUseProgram(program);
			if (frame_changed) {
				upload(0, y_plane, frame_width, frame_height);
				upload(1, u_plane, frame_width / 2, frame_height / 2);
				upload(2, v_plane, frame_width / 2, frame_height / 2);
				frame_changed = false;
			}
			String[] samplers = { "tex_y", "tex_u", "tex_v" };
			for (int i = 0; i < 3; i++) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
				GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
			}
			set_attribute("a_position", position);
			set_attribute("a_texcoord", TEXCOORD);
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * buf holds len bytes of one w x h frame: I420 (Y, U, V planes), or NV21 (Y, then V and U
	 * interleaved) when format is H264MediaCodec4.FILE_TypeNV21.
	 */
	public void show_yuv(int w, int h, byte[] buf, int len, int format) {
		int y_size = w * h;
		int c_size = (w / 2) * (h / 2);
		if ((buf == null) || (len < y_size + 2 * c_size)) {
			return;
		}
		synchronized (this) {
			set_frame_size(w, h);
			System.arraycopy(buf, 0, y_plane, 0, y_size);
			if (format == H264MediaCodec4.FILE_TypeNV21) {
				for (int i = 0; i < c_size; i++) {
					v_plane[i] = buf[y_size + 2 * i];
					u_plane[i] = buf[y_size + 2 * i + 1];
				}
			}
			else {
				System.arraycopy(buf, y_size, u_plane, 0, c_size);
				System.arraycopy(buf, y_size + c_size, v_plane, 0, c_size);
			}
			frame_shown();
		}
	}

	/**
	 * The X2 library hands the three planes separately; format is not needed for them.
	 */
	public void show_x2_yuv(int w, int h, byte[] y, int y_len, byte[] u, int u_len, byte[] v, int v_len, int format) {
		synchronized (this) {
			set_frame_size(w, h);
			System.arraycopy(y, 0, y_plane, 0, Math.min(y_len, y_plane.length));
			System.arraycopy(u, 0, u_plane, 0, Math.min(u_len, u_plane.length));
			System.arraycopy(v, 0, v_plane, 0, Math.min(v_len, v_plane.length));
			frame_shown();
		}
	}

	/**
	 * Frames handed in per second, measured over the last full second.
	 */
	public synchronized double getFps() {
		return fps;
	}

	/**
	 * Shows the whole frame over the whole view again; the view's size comes to onSurfaceChanged.
	 */
	public synchronized void reset_screen(int screensize_width, int screensize_height) {
		Log.d(TAG, "reset_screen " + screensize_width + "x" + screensize_height);
		position = new float[] { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	}

	public void show_loading() {
		clean();
	}

	public void show_hd_loading() {
		clean();
	}

	public void show_no_video() {
		clean();
	}

	public void show_hd_no_video() {
		clean();
	}

	/**
	 * Drops the last frame, so the next draw leaves the view black.
	 */
	public synchronized void clean() {
		frame_ready = false;
	}

	/**
	 * Writes the last frame, at its own size, as a JPEG of quality 100.
	 */
	public synchronized void capture(String file_pathname) {
		if (!frame_ready) {
			return;
		}
		int y_size = frame_width * frame_height;
		byte[] nv21 = new byte[y_size + 2 * u_plane.length];
		System.arraycopy(y_plane, 0, nv21, 0, y_size);
		for (int i = 0; i < u_plane.length; i++) {
			nv21[y_size + 2 * i] = v_plane[i];
			nv21[y_size + 2 * i + 1] = u_plane[i];
		}
		try {
			FileOutputStream out = new FileOutputStream(file_pathname);
			try {
				YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, frame_width, frame_height, null);
				yuvImage.compressToJpeg(new Rect(0, 0, frame_width, frame_height), 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the frame into the rectangle usr_dst_width x usr_dst_height whose top-left corner is
	 * (usr_dst_left, usr_dst_top), given in a view measured as usr_width x usr_height. Parts
	 * outside the view are cut off, which zooms when the rectangle is larger than the view.
	 */
	public synchronized void clip(int usr_dst_left, int usr_dst_top, int usr_dst_width, int usr_dst_height, int usr_width, int usr_height) {
		float left = 2f * usr_dst_left / usr_width - 1f;
		float right = 2f * (usr_dst_left + usr_dst_width) / usr_width - 1f;
		float top = 1f - 2f * usr_dst_top / usr_height;
		float bottom = 1f - 2f * (usr_dst_top + usr_dst_height) / usr_height;
		position = new float[] { left, bottom, right, bottom, left, top, right, top };
	}

	private void set_frame_size(int w, int h) {
		if ((w != frame_width) || (h != frame_height) || (y_plane == null)) {
			frame_width = w;
			frame_height = h;
			y_plane = new byte[w * h];
			u_plane = new byte[(w / 2) * (h / 2)];
			v_plane = new byte[(w / 2) * (h / 2)];
		}
	}

	private void frame_shown() {
		frame_ready = true;
		frame_changed = true;
		long now = System.currentTimeMillis();
		if (fps_time == 0) {
			fps_time = now;
		}
		frame_count++;
		if (now - fps_time >= 1000) {
			fps = frame_count * 1000.0 / (now - fps_time);
			frame_count = 0;
			fps_time = now;
		}
	}

	private void upload(int index, byte[] plane, int w, int h) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(plane));
	}

	private void set_attribute(String name, float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		int location = GLES20.glGetAttribLocation(program, name);
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
	}

	private int load_shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		Log.d(TAG, "shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}
}
