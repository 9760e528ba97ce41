/*
 * Wraps one GLSL ES 1.00 program: the source strings wait until ensureLinked compiles and links
 * them into programId. The setters then look up uniforms by name and set them on the program in
 * use. Both stages get a shared header declaring the position and texcoord attributes, the time,
 * duration, target size and target_fix uniforms, and the hl_images sampler array. The default pair
 * samples texture 0, scaled by target_fix and optionally rotated 90 degrees. Changing either
 * source resets programId, so the next ensureLinked rebuilds the program.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.jalvomex.editor.slideshow.tool.Logger;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ShaderProgram implements GlProgram {
	/**
	 * -1 until linked, and again after a source change or a failed link; any value above 0 counts
	 * as linked.
	 */
	int programId = -1;
	int vertexShader = -1;
	int fragmentShader = -1;
	static String tag = "HLShader";
	static String vertexHeader = "#version 100\n" + 
								"precision mediump float;\n" +
								"attribute vec3 hlv_position;\n" +
								"attribute vec2 hlv_texcoord;\n" + 
								"uniform mat4 projectionMat;\n" +
								"uniform float time;\n" +
								"uniform float duration;\n" +
								"uniform vec2 target_fix;\n" +
								"uniform vec2 hl_target_size;" +
								"varying vec2 hlf_texcoord;\n";
	static String fragmentHeader = "#version 100\n" +	
									"precision mediump float;\n" +
									"varying vec2 hlf_texcoord;\n" +
									"uniform sampler2D hl_images[4];\n" + 
									"uniform float time;\n" + 
									"uniform float duration;\n" +
									"uniform vec2 hl_target_size;"+
									"uniform vec2 target_fix;\n";

	/**
	 * With rotate at 90, texcoord (u,v) samples (1-v,u): with target_fix (1,1), corner (1,0) reads
	 * (1,1) and corner (0,1) reads (0,0). z is scaled by 0.001 to keep it inside clip range.
	 */
	String vertexSource = vertexHeader + 
							"uniform float rotate;\n" +
							"void main(){\n" +
								"vec4 pos=vec4(hlv_position.xyz,1);\n" +
								"pos.z*=0.001;\n" +
								"float uvx=hlv_texcoord.x*target_fix.x;\n" +
								"float uvy=hlv_texcoord.y*target_fix.y;\n" +
								"gl_Position=pos;\n" +
								"if(rotate==90.0){\n" + "hlf_texcoord=vec2(1.0-uvy,uvx);\n}\n" +
								"else{\n" + "hlf_texcoord=vec2(uvx,uvy);\n}\n" +
							"}\n";

	String fragmentSource = fragmentHeader +
							"void main(){\n" +
								"vec2 uv=hlf_texcoord;\n" +
								"gl_FragColor=texture2D(hl_images[0],uv);\n" +
								
							"}\n";

	/**
	 * Index i names uniform hl_images[i]; bindTexture and bindTextureId index into this array, so
	 * idx must be 0 to 9.
	 */
	String[] samplerNames = new String[] { "hl_images[0]", "hl_images[1]", "hl_images[2]",
			"hl_images[3]", "hl_images[4]", "hl_images[5]", "hl_images[6]", "hl_images[7]",
			"hl_images[8]", "hl_images[9]"};

	public ShaderProgram() {
		GLResourceManager.register(this);
	}

	/**
	 * An empty string keeps that stage's default; any other code is appended to the shared header,
	 * so it must not redeclare header names.
	 */
	public ShaderProgram(String customVertex, String customFragment) {
		if (!"".equals(customVertex)) {
			this.vertexSource = ShaderProgram.vertexHeader + customVertex;
		}
		if (!"".equals(customFragment)) {
			this.fragmentSource = ShaderProgram.fragmentHeader + customFragment;
		}
		GLResourceManager.register(this);
	}

	/**
	 * Takes the full source with no header prepended and marks the program unlinked.
	 */
	public void setFragmentSource(String code) {
		this.fragmentSource = code;
		this.programId = -1;
	}

	public void setVertexSource(String code) {
		this.vertexSource = code;
		this.programId = -1;
	}

	// apply vertex shader settings
	public void setUniformMatrix4(String name, float[] v) {
		// Every setter looks up the location on each call and skips names absent from the program
		// (location -1), including uniforms the compiler removed as unused.
		int loc = GLES20.glGetUniformLocation(this.programId, name);
		if (loc >= 0) {
			GLES20.glUniformMatrix4fv(loc, 1, false, v, 0);
		}
	}

	public void setUniform1f(String name, float v) {
		int loc = GLES20.glGetUniformLocation(this.programId, name);
		if (loc >= 0) {
			GLES20.glUniform1f(loc, v);
		}
	}

	public void setUniform1i(String name, int v) {
		int loc = GLES20.glGetUniformLocation(this.programId, name);
		if (loc >= 0) {
			GLES20.glUniform1i(loc, v);
		}
	}

	public void setUniform2f(String name, float v0, float v1) {
		int loc = GLES20.glGetUniformLocation(this.programId, name);
		if (loc >= 0) {
			GLES20.glUniform2f(loc, v0, v1);
		}
	}

	public void setUniform3f(String name, float v0, float v1, float v2) {
		int loc = GLES20.glGetUniformLocation(this.programId, name);
		if (loc >= 0) {
			GLES20.glUniform3f(loc, v0, v1, v2);
		}
	}

	// apply fragment shader settings
	public void bindTexture(int idx, BlendFilter filter) {
		if (filter == null)
			return;

		String sampler = this.samplerNames[idx];

		int loc = GLES20.glGetUniformLocation(this.programId, sampler);
		if (loc >= 0) {

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + idx);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filter.getTextureId());
			GLES20.glUniform1i(loc, idx);
		}
	}

	// apply fragment shader settings
	public void bindTextureId(int idx, int texture_id) {
		// Skips ids that are not live textures in the current context, such as 0.
		if (!GLES20.glIsTexture(texture_id))
			return;

		String sampler = this.samplerNames[idx];

		int loc = GLES20.glGetUniformLocation(this.programId, sampler);
		if (loc >= 0) {

			// The sampler is pointed at the same unit it was bound to, so hl_images[2] reads
			// GL_TEXTURE2.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + idx);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_id);
			GLES20.glUniform1i(loc, idx);
		}
	}

	// apply fragment shader settings
	public void setTimeUniform(float t) {
		int loc = GLES20.glGetUniformLocation(this.programId, "time");
		if (loc >= 0) {
			GLES20.glUniform1f(loc, t);
		}
	}

	public void setDurationUniform(float t) {
		int loc = GLES20.glGetUniformLocation(this.programId, "duration");
		if (loc >= 0) {
			GLES20.glUniform1f(loc, t);
		}
	}

	public void setObjectId(int id) {
		int loc = GLES20.glGetUniformLocation(this.programId, "object_id");
		if (loc >= 0) {
			GLES20.glUniform1i(loc, id);
		}
	}

	/**
	 * The second write to mat[10] sets it to 1, and mat[11] is (1000 + -1000) / 2000 = 0, so the
	 * uploaded matrix is the identity.
	 */
	public void setProjectionMatrix() {
		
		int loc = GLES20.glGetUniformLocation(this.programId, "projectionMat");

		float far = 1000.0f, near = -1000.0f;

		float[] mat = new float[16];
		mat[0] = 1;
		mat[5] = 1;
		mat[10] = -2.0f / (far - near);
		mat[11] = (far + near) / (far-near); 
		mat[10] = 1;
		mat[15] = 1;
		GLES20.glUniformMatrix4fv(loc, 1, false, mat, 0);
	}

	// call after link, and matrix transform
	public void applyUniforms() {

		// Must precede the other setters each frame, because glUniform calls target the program in
		// use; it relies on a successful ensureLinked.
		GLES20.glUseProgram(this.programId);

		// mvp
		setProjectionMatrix();
		// alse change target_fix_x,target_fix_y
		IntBuffer vp = IntBuffer.allocate(16);
		// Entries 2 and 3 of GL_VIEWPORT are its width and height, so a scaled 540x960 preview
		// sets hl_target_size to (540, 960).
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp);

		setUniform2f("target_fix", GLEnvState.scaleX, GLEnvState.scaleY);
		
		int vx = (int) vp.get(2);
		int vy = (int) vp.get(3);
		int loc = GLES20.glGetUniformLocation(this.programId, "hl_target_size");
		if (loc >= 0) {
			GLES20.glUniform2f(loc, vx, vy);
		}
	}

	public void unbind() {
		GLES20.glUseProgram(0);
	}

	private void bindAttributes() {
		// Bindings take effect only at glLinkProgram, so this must run before linking.
		GLES20.glBindAttribLocation(this.programId, 1, "hlv_position");
		GLES20.glBindAttribLocation(this.programId, 2, "hlv_texcoord");
	}

	private int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		IntBuffer buffer = ByteBuffer.allocateDirect(4).asIntBuffer();
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, buffer);
		// A failed compile only logs its info log; the failure then surfaces when the program is
		// linked.
		if (buffer.get(0) == 0) {
			String error = GLES20.glGetShaderInfoLog(shader);
			Logger.logInfo(this.tag, error);
		}
		return shader;
	}

	@Override
	public void ensureLinked() {
		// A failed link leaves -1, so each later call builds a new program from scratch.
		if (this.programId > 0)
			return;

		this.programId = GLES20.glCreateProgram();
		bindAttributes();

		this.vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, this.vertexSource);
		this.fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentSource);

		GLES20.glAttachShader(this.programId, this.vertexShader);
		GLES20.glAttachShader(this.programId, this.fragmentShader);
		GLES20.glLinkProgram(this.programId);

		IntBuffer buffer = ByteBuffer.allocateDirect(4).asIntBuffer();
		GLES20.glGetProgramiv(this.programId, GLES20.GL_LINK_STATUS, buffer);
		buffer.get(0);

		// On failure the log is written and programId returns to -1, so isLinked stays false.
		if (buffer.get(0) == 0) {
			String error = GLES20.glGetProgramInfoLog(this.programId);
			Logger.logInfo(this.tag, error);
			this.programId = -1;
		}

	}

	@Override
	public boolean isLinked() {
		return this.programId > 0;
	}
}
