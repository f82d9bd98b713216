/*
 * Draws a photo as a full-surface textured quad and then alpha-blends a 3D model over it on a
 * GLSurfaceView. onSurfaceCreated builds a plain and a blur shader program, and onSurfaceChanged
 * records the surface size. onDrawFrame rebuilds the photo texture when layoutImage is flagged,
 * draws the photo and then the model, and the sign of the blur intensity picks which of the two
 * uses the blur program. When full screen is set, that one frame renders into an offscreen
 * framebuffer sized from the image, is read back into a Bitmap for the ExportListener, and the
 * on-screen state is restored. The setters only store values, and setupUniforms reads them on
 * every draw.
 */
package com.tornelix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tornelix.common.util.BitmapUtils;
import com.tornelix.fragment.util.RawResourceReader;
import com.tornelix.gl.GLObject;
import com.tornelix.gl.GLProgram;
import com.tornelix.gl.GLTexture;
import com.tornelix.fragment.model.Model;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

public class FragmentRenderer implements GLSurfaceView.Renderer {

  private static final String TAG = FragmentRenderer.class.getSimpleName();
  /**
   * Each vertex is 5 floats (x, y, z, u, v), so the stride is 20 bytes. The two offsets count
   * floats, not bytes, because they are used as FloatBuffer positions.
   */
  private static final int FLOAT_SIZE_BYTES = 4;
  private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
  private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
  private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
  /**
   * Blur is offered only when GL_MAX_TEXTURE_SIZE is at least this value. A GPU reporting 2048
   * gets no blur.
   */
  private static final int MIN_MAX_TEXTURE_SIZE_FOR_BLUR = 4096;

  /**
   * Four vertices drawn as a triangle strip cover clip space from -1 to 1. u runs opposite to x
   * and v opposite to y: (-1,-1) samples (1,1) and (1,1) samples (0,0).
   */
  private final float[] mVertices =
      {-1f, -1f, 0, 1, 1,
          -1f, 1, 0, 1, 0,
          1, -1f, 0, 0, 1,
          1, 1, 0, 0, 0,
      };
  /**
   * Direct, native-order copy of mVertices, so glVertexAttribPointer can read it straight from
   * native memory.
   */
  private FloatBuffer mVertexBuffer;
  private Context mContext;
  private GLProgram mProgram;
  private Uri mPhotoUri;

  /**
   * Loaded from a color resource. Only its RGB parts are used, and the clear alpha is forced to 1.
   */
  private int mClearColor;

  /**
   * Set in onSurfaceChanged to an ortho box that is ±(width/height) wide and ±1 tall.
   */
  private float[] mProjMatrix = new float[16];
  /**
   * Set in onSurfaceCreated with the eye at z = -1 looking at the origin.
   */
  private float[] mViewMatrix = new float[16];

  /**
   * Surface size from onSurfaceChanged. It drives the letterbox layout and the fragment
   * translation, and it is the viewport restored after an export.
   */
  private Rect mSize;

  private Model mModel;

  private PointF mFragmentTranslation = new PointF(0, 0);
  private float mFragmentRotation = 0;
  /**
   * Stored premultiplied by 0.6, so this default reads back as 1 through getFragmentScale.
   */
  private float mFragmentScale = 0.6f;

  private PointF mBlendTranslation = new PointF(0, 0);
  private float mBlendScale = 2;
  private float mBlendRotation = 0;

  private int mBlendColor = Color.WHITE;

  /**
   * Positive blur sends the photo pass through the blur program, negative sends the model pass,
   * and zero uses neither.
   */
  private float mBlurIntensity = 0.0f;
  private float mAdditiveIntensity = -0.25f;
  private float mContrastIntensity = -0.2f;
  private float mBrightnessIntensity = 0.0f;
  private float mDifferenceIntensity = 0.0f;
  private float mAlphaIntensity = 0.0f;
  private float mSaturationIntensity = 0.0f;

  private GLTexture mTexture;
  /**
   * Image bounds from BitmapUtils.loadBitmapBounds. They set the aspect ratios and the export
   * buffer size.
   */
  private Rect mImageSize;
  /**
   * Letterboxed area of the photo in surface pixels, computed in layoutImage and used as the
   * scissor box.
   */
  private Rect mImageRect;
  /**
   * Tells the next layoutImage call to reload the bitmap and rebuild the texture on the GL thread.
   */
  private boolean mRequiresImageLayout;
  private GLProgram mBlurryProgram;
  /**
   * Divisor applied to the image bounds to size the export renderbuffers.
   */
  private int mRenderBufferSampleSize;
  // The export's offscreen buffers, made by setupFrameBuffers and deleted by tearDownFrameBuffers.
  private int mFrameBufferId;
  private int mColorRenderBufferId;
  private int mDepthRenderBufferId;

  /**
   * One-shot export request. onDrawFrame clears it after reading the frame back.
   */
  private boolean mFullScreen;
  private ExportListener mExportListener;
  private FeatureListener mFeatureListener;

  public FragmentRenderer(Context context) {
    mContext = context;

    mClearColor = context.getResources().getColor(R.color.bg_main);

    mVertexBuffer = ByteBuffer.allocateDirect(mVertices.length * FLOAT_SIZE_BYTES)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    // Rewinds after the put so the attribute pointers start at the first vertex.
    mVertexBuffer.put(mVertices).position(0);
  }

  @Override
  public void onDrawFrame(GL10 glUnused) {
    final GLObject glo = new GLObject();
    glo.glCheckError("init");

    // Binds the offscreen framebuffer and its viewport before anything is drawn, and forces a
    // fresh texture for the export frame.
    if (mFullScreen) {
      mRequiresImageLayout = true;
      glo.glCheckError("before setupFrameBuffers");
      setupFrameBuffers();
      glo.glCheckError("after setupFrameBuffers");
    }
    glo.glCheckError("before layoutImage()");
    layoutImage();
    glo.glCheckError("onDrawFrame");

    // Ignore the passed-in GL10 interface, and use the GLES20
    // class's static methods instead.
    glClear(GL_DEPTH_BUFFER_BIT | GL_COLOR_BUFFER_BIT);
    glo.glCheckError("onDrawFrame:glClear(GL_DEPTH_BUFFER_BIT|GL_COLOR_BUFFER_BIT)");
    // Blending stays off for the photo so the quad overwrites the cleared frame, and it is turned
    // on only for the model.
    glDisable(GL_BLEND);
    glo.glCheckError("onDrawFrame:glDisable(GL_BLEND)");

    if (Float.compare(mBlurIntensity, 0) > 0 && blurEnabled()) {
      drawPhoto(mBlurryProgram);
    } else {
      drawPhoto(mProgram);
    }

    glEnable(GL_BLEND);
    glo.glCheckError("glEnable(GL_BLEND)");
    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    glo.glCheckError("glBlendFunc");
    if (Float.compare(mBlurIntensity, 0) < 0 && blurEnabled()) {
      drawFragment(mBlurryProgram);
    } else {
      drawFragment(mProgram);
    }
    // Reads the pixels while the offscreen buffer is still bound, then flags a re-layout so the
    // next on-screen frame rebuilds the texture and letterbox for the surface.
    if (mFullScreen) {
      tearDownFrameBuffers();
      mFullScreen = false;
      mRequiresImageLayout = true;
    }
  }

  public void onSurfaceChanged(GL10 glUnused, int width, int height) {
    final GLObject glo = new GLObject();
    // Ignore the passed-in GL10 interface, and use the GLES20
    // class's static methods instead.
    glViewport(0, 0, width, height);
    glo.glCheckError("glViewport");
    mSize = new Rect(0, 0, width, height);
    // Example: 1080x1920 gives a ratio of 0.5625, so the projection spans x from -0.5625 to
    // 0.5625.
    float ratio = (float) width / height;
    float left = -ratio;
    float right = ratio;
    float bottom = -1;
    float top = 1;
    float near = -1;
    float far = 1;

    Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far);
  }

  public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
    final GLObject glo = new GLObject();
    // Ignore the passed-in GL10 interface, and use the GLES20
    // class's static methods instead.
    glClearColor(Color.red(mClearColor) / 255f, Color.green(mClearColor) / 255f,
        Color.blue(mClearColor) / 255f, 1.0f);
    glo.glCheckError("onSurfaceCreated:glClearColor");


    // Reports blur support once the GL context exists, because blurEnabled queries GL limits.
    if (mFeatureListener != null) {
      mFeatureListener.onBlurEnabled(blurEnabled());
    }
    // A link failure is only logged, and setup continues with the attributes registered.
    mProgram = new GLProgram(getVertexShader(), getFragmentShader());
    if (!mProgram.link()) {
      Log.e(TAG, "Failed to link program.");
    }
    // Both programs register the same attribute names, so drawPhoto and drawFragment work with
    // either one.
    mProgram.addAttribute("vertexAttribPosition");
    mProgram.addAttribute("vertexAttribTexCoord0");

    mBlurryProgram = new GLProgram(getBlurryVertexShader(), getBlurryFragmentShader());
    if (!mBlurryProgram.link()) {
      Log.e(TAG, "Failed to link program.");
    }
    mBlurryProgram.addAttribute("vertexAttribPosition");
    mBlurryProgram.addAttribute("vertexAttribTexCoord0");

    // Re-applies a previously chosen photo so the texture is rebuilt in the new context on the
    // next frame.
    if (mPhotoUri != null) {
      setImage(mPhotoUri);
    }

    Matrix.setLookAtM(mViewMatrix, 0,
        0, 0, -1,
        0.0f, 0.0f, 0.0f,
        0f, 1.0f, 0.0f);
  }

  private void drawPhoto(final GLProgram shader) {
    // Depth test is off so the flat quad is never rejected against stale depth values.
    glDisable(GL_DEPTH_TEST);
    shader.glCheckError("glDisable GL_DEPTH_TEST");

    shader.use();
    // Pass 0 uploads an identity model-view, so the quad fills the letterboxed projection.
    setupUniforms(shader, 0);

    int vertexAttribPosition = shader.getAttributeIndex("vertexAttribPosition");

    // The buffer position at the time glVertexAttribPointer is called sets where the attribute
    // starts. Position 0 is x, and position 3 (below) is u.
    mVertexBuffer.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
    glEnableVertexAttribArray(vertexAttribPosition);
    shader.glCheckError("glEnableVertexAttribArray vertexAttribPosition");
    glVertexAttribPointer(vertexAttribPosition, 3, GL_FLOAT, false,
        TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mVertexBuffer);
    shader.glCheckError("glVertexAttribPointer vertexAttribPosition");

    int vertexAttribTexCoord0 = shader.getAttributeIndex("vertexAttribTexCoord0");
    mVertexBuffer.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
    glEnableVertexAttribArray(vertexAttribTexCoord0);
    shader.glCheckError("glVertexAttribPointer vertexAttribTextCoord0");
    glVertexAttribPointer(vertexAttribTexCoord0, 2, GL_FLOAT, false,
        TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mVertexBuffer);
    shader.glCheckError("glVertexAttribPointer vertexAttribTexCoord0");
    // 20 floats / 5 per vertex = 4 strip vertices, which make two triangles.
    glDrawArrays(GL_TRIANGLE_STRIP, 0, mVertices.length / 5);
    shader.glCheckError("glDrawArrays GL_TRIANGLE_STRIP");
    // Attributes are disabled after the draw so they stay off while the model renders with its own
    // data.
    glDisableVertexAttribArray(vertexAttribPosition);
    shader.glCheckError("glDisableVertexAttribArray vertexAttribPosition");
    glDisableVertexAttribArray(vertexAttribTexCoord0);
    shader.glCheckError("glDisableVertexAttribArray vertexAttribTexCoord0");
  }

  private void drawFragment(final GLProgram shader) {
    final GLObject glo = new GLObject();
    // With no model set, only the photo is drawn.
    if (mModel != null) {
      // Ignore the passed-in GL10 interface, and use the GLES20
      // class's static methods instead.
      glClear(GL_DEPTH_BUFFER_BIT);
      glo.glCheckError("glClear GL_DEPTH_BUFFER_BIT");
      glEnable(GL_DEPTH_TEST);
      glo.glCheckError("glEnable GL_DEPTH_TEST");

      shader.use();
      setupUniforms(shader, 1);

      // On screen, the model is clipped to the photo's letterbox. The letterbox is centered, so
      // its top margin equals its bottom margin, and GL's bottom-left origin sees the same box.
      if (!mFullScreen) {
        glEnable(GL_SCISSOR_TEST);
        glo.glCheckError("glEnable GL_SCISSOR_TEST");
        glScissor(mImageRect.left, mImageRect.top, mImageRect.width(), mImageRect.height());
        glo.glCheckError("glScissor");
      }

      // The model issues its own draw calls with the shader already bound and its uniforms set.
      mModel.render(shader);
      if (!mFullScreen) {
        glDisable(GL_SCISSOR_TEST);
        glo.glCheckError("glDisable GL_SCISSOR_TEST");
      }
      glDisable(GL_DEPTH_TEST);
      glo.glCheckError("glDisable GL_DEPTH_TEST");
    }
  }

  /**
   * Needs a GL context. Returns true only if the max texture size is at least 4096 and the current
   * texture, when one exists, has mipmaps.
   */
  private boolean blurEnabled() {
    int[] maxTextureSize = new int[1];
    glGetIntegerv(GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
    final boolean sizeEnabled = maxTextureSize[0] >= MIN_MAX_TEXTURE_SIZE_FOR_BLUR;
    return sizeEnabled & (mTexture != null ? mTexture.hasMipMaps() : true);
  }

  /**
   * Parses the model from the stream through Model.newInstance and replaces any current model.
   */
  public void setModel(InputStream is) {
    mModel = Model.newInstance("changeme", is);
  }

  public void setModel(Model model) {
    mModel = model;
  }

  /**
   * Stores the URI and its bounds. The texture is created later, in layoutImage on the GL thread.
   */
  public void setImage(Uri photoUri) {
    mPhotoUri = photoUri;
    mRequiresImageLayout = true;
    mImageSize = BitmapUtils.loadBitmapBounds(mContext, mPhotoUri);
  }

  /**
   * Creates a framebuffer with a color and a depth renderbuffer and leaves it bound, so the rest
   * of the frame draws offscreen. tearDownFrameBuffers must follow in the same frame to read it
   * back and delete it.
   */
  public void setupFrameBuffers() {
    final GLObject glo = new GLObject();
    int tmp[] = new int[1];

    GLES20.glGenFramebuffers(1, tmp, 0);
    glo.glCheckError("glGenFramebuffers()");
    mFrameBufferId = tmp[0];

    GLES20.glGenRenderbuffers(1, tmp, 0);
    glo.glCheckError("glGenRenderbuffers()");
    mColorRenderBufferId = tmp[0];

    GLES20.glGenRenderbuffers(1, tmp, 0);
    glo.glCheckError("glGenRenderbuffers()");
    mDepthRenderBufferId = tmp[0];


    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
    glo.glCheckError("glBindFramebuffer");
    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mColorRenderBufferId);
    glo.glCheckError("glBindRenderbuffer");

    int[] ints = new int[1];
    glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, ints, 0);
    // The sample size is chosen against the GPU's max renderbuffer size. If it returns 2, a
    // 4000x6000 image gives 2000x3000 buffers.
    mRenderBufferSampleSize = BitmapUtils.loadSampleSize(mContext, mPhotoUri, ints[0]);

    // Falls back to 16-bit RGBA4 unless 8-bit-per-channel renderbuffers are supported.
    int format = GLES20.GL_RGBA4;
    if (glSupportsExtension("GL_OES_rgb8_rgba8")) {
      format = GLES11Ext.GL_RGBA8_OES;
    }

    GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, format,
        mImageSize.width() / mRenderBufferSampleSize, mImageSize.height() / mRenderBufferSampleSize);
    glo.glCheckError("glRenderbufferStorage");

    GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_RENDERBUFFER,
        mColorRenderBufferId);
    glo.glCheckError("glFramebufferRenderbuffer");

    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthRenderBufferId);
    glo.glCheckError("glBindRenderbuffer");

    GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
        GLES20.GL_DEPTH_COMPONENT16,
        mImageSize.width() / mRenderBufferSampleSize, mImageSize.height() / mRenderBufferSampleSize);
    glo.glCheckError("glRenderbufferStorage");

    GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
        GLES20.GL_RENDERBUFFER,
        mDepthRenderBufferId);
    glo.glCheckError("glFramebufferRenderbuffer");

    // Matches the viewport to the renderbuffer so the draw fills the whole export image.
    glViewport(0, 0, mImageSize.width() / mRenderBufferSampleSize, mImageSize.height() / mRenderBufferSampleSize);
    glo.glCheckError("glViewport");

  }

  /**
   * Reads the finished offscreen frame into a Bitmap and then restores the on-screen framebuffer
   * and viewport. The bitmap goes to mExportListener, and if no listener is set it is dropped.
   * The offscreen buffers are deleted once read.
   */
  private void tearDownFrameBuffers() {
    final int w = mImageSize.width() / mRenderBufferSampleSize;
    final int h = mImageSize.height() / mRenderBufferSampleSize;
    IntBuffer b = IntBuffer.allocate(w * h);
    // Each RGBA row is w*4 bytes, always a multiple of 4, so this alignment packs rows with no
    // padding for the IntBuffer.
    glPixelStorei(GL_PACK_ALIGNMENT, 4);
    glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, b);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    // The RGBA bytes read by GL match the byte layout ARGB_8888 uses in memory, so they are copied
    // without conversion.
    bitmap.copyPixelsFromBuffer(b);
    // Rebinding framebuffer 0 before deletion returns drawing to the surface. The viewport is then
    // reset to the surface size.
    glBindFramebuffer(GL_FRAMEBUFFER, 0);
    glDeleteRenderbuffers(2, new int[] {mColorRenderBufferId, mDepthRenderBufferId}, 0);
    glDeleteFramebuffers(1, new int[] {mFrameBufferId}, 0);
    glViewport(0, 0, mSize.width(), mSize.height());
    if (mExportListener != null) {
      mExportListener.onImageExported(bitmap);
    }
  }

  public void layoutImage() {
    final GLObject glo = new GLObject();
    // Runs only when flagged by setImage, onDrawFrame or an export, because it decodes a bitmap
    // and uploads a texture.
    if (mRequiresImageLayout) {
      mRequiresImageLayout = false;
      mImageSize = BitmapUtils.loadBitmapBounds(mContext, mPhotoUri);
      int[] ints = new int[1];

      glGetIntegerv(GL_MAX_TEXTURE_SIZE, ints, 0);
      glo.glCheckError("glGetIntegerv");
      int maxTextureSize = ints[0];

      // Loads an oriented bitmap that fits within the GPU's max texture size.
      Bitmap image = BitmapUtils.loadOrientedConstrainedBitmapWithBackouts(mContext, mPhotoUri,
          maxTextureSize);
      // Both aspects are height/width. Example: a 3000x4000 image gives 1.333, and a 1080x1920
      // surface gives 1.778.
      float imageAspect = (float) mImageSize.height() / mImageSize.width();
      float frameAspect = (float) mSize.height() / mSize.width();

      // A relatively taller image gets side margins. Otherwise, as in the example, stretch = 0.75
      // and top = 0.125 * 1920 = 240, giving the rect (0, 240, 1080, 1680).
      if (imageAspect > frameAspect) {
        float stretch = frameAspect / imageAspect;
        int left = (int) ((1 - stretch) / 2 * mSize.width());
        mImageRect = new Rect(left, 0, mSize.width() - left, mSize.height());
      } else {
        float stretch = imageAspect / frameAspect;
        int top = (int) ((1 - stretch) / 2 * mSize.height());
        mImageRect = new Rect(0, top, mSize.width(), mSize.height() - top);
      }

      // The pixels are owned by the GL texture once it is created, so the source bitmap is
      // recycled straight away to release its memory. The texture it replaces is deleted.
      if (mTexture != null) {
        mTexture.delete();
      }
      mTexture = new GLTexture(image);
      image.recycle();
    }
  }

  /**
   * Pass 0 is the photo quad and pass 1 is the model. Both passes share the projection, texture
   * and effect uniforms.
   */
  private void setupUniforms(final GLProgram shader, int pass) {
    final GLObject glo = new GLObject();
    int uniformIndex;
    float[] imageProjectionMatrix = new float[16];
    float[] modelViewMatrix = new float[16];

    Matrix.setIdentityM(imageProjectionMatrix, 0);

    int[] viewport = new int[4];
    // Read so that an export frame picks up the offscreen viewport set by setupFrameBuffers.
    glGetIntegerv(GL_VIEWPORT, viewport, 0);
    glo.glCheckError("glGetIntegerv");


    // Letterboxes the photo on screen. Example: screen 0.5625 against image 0.75 takes the else
    // branch, with y spanning ±1.333, so the quad covers 0.75 of the height, matching
    // layoutImage's 240-pixel margins. Bottom and top are passed as +/−, which inverts y.
    if (!mFullScreen) {
      final float imageRatio = Math.abs((float) mImageSize.width() / mImageSize.height());
      final float scrRatio = Math.abs((float) mSize.width() / mSize.height());
      if (scrRatio > imageRatio) {
        Matrix.orthoM(imageProjectionMatrix, 0, -scrRatio / imageRatio,
            scrRatio / imageRatio, 1, -1, -1, 1);
      } else {
        Matrix.orthoM(imageProjectionMatrix, 0, -1, 1, imageRatio / scrRatio,
            -imageRatio / scrRatio, -1, 1);
      }
    } else {
      // For export, the quad maps to the whole offscreen buffer with no letterbox and no y
      // inversion.
      Matrix.orthoM(imageProjectionMatrix, 0, -1, 1, -1, 1, -1, 1);
    }

    uniformIndex = shader.getUniformIndex("projectionViewTransform");
    glUniformMatrix4fv(uniformIndex, 1, false, imageProjectionMatrix, 0);
    glo.glCheckError("glUniformMatrix4fv imageProjectionMatrix");

    if (pass == 0) {
      //Model View
      float[] identityMatrix = new float[16];
      Matrix.setIdentityM(identityMatrix, 0);
      uniformIndex = shader.getUniformIndex("modelViewTransform");
      glUniformMatrix4fv(uniformIndex, 1, false, identityMatrix, 0);
      glo.glCheckError("glUniformMatrix4fv identityMatrix");
    }
    if (pass == 1) {
      //Model View

      Matrix.setIdentityM(modelViewMatrix, 0);
      float imageRatio;
      // Shrinks the model along the image's shorter side. A 3000x4000 image gives a scale of (1,
      // -0.75). The negative y scale cancels the inverted y of the on-screen projection.
      if (mImageSize.width() < mImageSize.height()) {
        imageRatio = Math.abs((float) mImageSize.width() / mImageSize.height());
        Matrix.scaleM(modelViewMatrix, 0, 1, -imageRatio, 1);
      } else {
        imageRatio = Math.abs((float) mImageSize.height() / mImageSize.width());
        Matrix.scaleM(modelViewMatrix, 0, imageRatio, -1, 1);
      }
      Matrix.scaleM(modelViewMatrix, 0, getFragmentScale(), getFragmentScale(), 1);

      // Converts the pixel drag into a fraction of the surface and divides out the scale and image
      // ratio that follow it. Example: x = 540 on a width of 1080 at scale 1 and ratio 0.75 gives
      // 0.5 / 0.75 ≈ 0.667.
      Matrix.translateM(modelViewMatrix, 0,
          (mFragmentTranslation.x / mSize.width()) / getFragmentScale() *
              (1.0f / imageRatio),
          (-mFragmentTranslation.y / mSize.height()) / getFragmentScale() *
              (1.0f / imageRatio),
          0);
      Matrix.rotateM(modelViewMatrix, 0, mFragmentRotation, 0, 0, 1);
      // Post-multiplied last, so this 90° tilt about x is applied to the vertices first, before
      // the z rotation, translation and scales.
      Matrix.rotateM(modelViewMatrix, 0, 90, 1, 0, 0);
      uniformIndex = shader.getUniformIndex("modelViewTransform");
      glUniformMatrix4fv(uniformIndex, 1, false, modelViewMatrix, 0);
      glo.glCheckError("glUniformMatrix4fv modelView");
    }

    // The photo texture is bound to unit 0 in both passes, so the model shader can sample the
    // photo too.
    glActiveTexture(GL_TEXTURE0);
    glo.glCheckError("glActiveTexture GL_TEXTURE0");
    mTexture.use();
    uniformIndex = shader.getUniformIndex("image_texture");
    glUniform1i(uniformIndex, 0);
    glo.glCheckError("glUniform1i imageTextureAttribute");

    uniformIndex = shader.getUniformIndex("positionToPhoto");
    glUniform4f(uniformIndex, -1, -1, 2, 2);
    glo.glCheckError("glUniform4f positionToPhoto");

    uniformIndex = shader.getUniformIndex("blendOffset");
    glUniform2f(uniformIndex, mBlendTranslation.x, mBlendTranslation.y);
    glo.glCheckError("glUniform2f blendOffset");

    uniformIndex = shader.getUniformIndex("blendScale");
    glUniform1f(uniformIndex, mBlendScale);
    glo.glCheckError("glUniform1f blendScale");

    uniformIndex = shader.getUniformIndex("blendRotate");
    // Blend rotation is kept in degrees and sent to the shader in radians.
    glUniform1f(uniformIndex, (float) Math.toRadians(mBlendRotation));
    glo.glCheckError("glUniform1f blendRotation");

    uniformIndex = shader.getUniformIndex("aspectAdjust");
    glUniform1f(uniformIndex, (float) mImageSize.width() / mImageSize.height());
    glo.glCheckError("glUniform1f aspectAdjust");

    uniformIndex = shader.getUniformIndex("blendColor");
    glUniform4f(uniformIndex,
        Color.red(mBlendColor) / 255f,
        Color.green(mBlendColor) / 255f,
        Color.blue(mBlendColor) / 255f,
        Color.alpha(mBlendColor) / 255f);
    glo.glCheckError("glUniform4f blendColor");

    // Pure black is swapped for white in this second uniform only. blendColor still carries the
    // original color.
    int noBlackBlendColor = mBlendColor == Color.BLACK ? Color.WHITE : mBlendColor;
    uniformIndex = shader.getUniformIndex("noBlackBlendColor");
    glUniform4f(uniformIndex,
        Color.red(noBlackBlendColor) / 255f,
        Color.green(noBlackBlendColor) / 255f,
        Color.blue(noBlackBlendColor) / 255f,
        Color.alpha(noBlackBlendColor) / 255f);
    glo.glCheckError("glUniform4f noBlackBlendColor");

    float pixelSizeX;
    float pixelSizeY;
    // Export uses 1/(0.75 × viewport) per axis, e.g. 1/1500 for a 2000-pixel viewport. On screen
    // it is 4/(image size × density), e.g. 4/8000 = 0.0005 for a 4000-pixel width at density 2.
    if (mFullScreen) {
      pixelSizeX = 1f / (viewport[2] * 0.75f);
      pixelSizeY = 1f / (viewport[3] * 0.75f);
    } else {
      DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
      pixelSizeX = 1f / (mImageSize.width() * displayMetrics.density) * 4;
      pixelSizeY = 1f / (mImageSize.height() * displayMetrics.density) * 4;
    }
    uniformIndex = shader.getUniformIndex("pixelSize");
    glUniform2f(uniformIndex, pixelSizeX, pixelSizeY);
    glo.glCheckError("glUniform2f pixelSize");

    uniformIndex = shader.getUniformIndex("lodOffset");
    glUniform1f(uniformIndex, 0f);
    glo.glCheckError("glUniform1f lodOffset");

    uniformIndex = shader.getUniformIndex("blurIntensity");
    glUniform1f(uniformIndex, mBlurIntensity);
    glo.glCheckError("glUniform1f blurIntensity");

    uniformIndex = shader.getUniformIndex("brightnessIntensity");
    glUniform1f(uniformIndex, mBrightnessIntensity);
    glo.glCheckError("glUniform1f brightnessIntensity");

    uniformIndex = shader.getUniformIndex("contrastIntensity");
    glUniform1f(uniformIndex, mContrastIntensity);
    glo.glCheckError("glUniform1f contrastIntensity");

    uniformIndex = shader.getUniformIndex("additiveIntensity");
    glUniform1f(uniformIndex, mAdditiveIntensity);
    glo.glCheckError("glUniform1f additiveIntensity");

    uniformIndex = shader.getUniformIndex("differenceIntensity");
    glUniform1f(uniformIndex, mDifferenceIntensity);
    glo.glCheckError("glUniform1f differenceIntensity");

    uniformIndex = shader.getUniformIndex("alphaIntensity");
    glUniform1f(uniformIndex, mAlphaIntensity);
    glo.glCheckError("glUniform1f alphaIntensity");

    uniformIndex = shader.getUniformIndex("saturationIntensity");
    glUniform1f(uniformIndex, mSaturationIntensity);
    glo.glCheckError("glUniform1f saturationIntensity");
  }

  /**
   * The four shader sources are read from raw resources. They are protected so a subclass can
   * supply other sources.
   */
  protected String getFragmentShader() {
    return RawResourceReader.readTextFromResource(mContext, R.raw.multi_shader_frag);
  }

  protected String getVertexShader() {
    return RawResourceReader.readTextFromResource(mContext, R.raw.multi_shader_vert);
  }

  protected String getBlurryFragmentShader() {
    return RawResourceReader.readTextFromResource(mContext, R.raw.multi_shader_blur_frag);
  }

  protected String getBlurryVertexShader() {
    return RawResourceReader.readTextFromResource(mContext, R.raw.multi_shader_blur_vert);
  }

  public void setFragmentRotation(float rotation, boolean animate) {
    mFragmentRotation = rotation;
  }

  public float getFragmentRotation() {
    return mFragmentRotation;
  }

  /**
   * Example: a scale of 1 is stored as 0.6, and getFragmentScale returns 1 again.
   */
  public void setFragmentScale(float scale, boolean animate) {
    mFragmentScale = (scale * 0.6f);
  }

  public float getFragmentScale() {
    return mFragmentScale / 0.6f;
  }

  /**
   * Keeps the caller's PointF itself, so later changes to that object move the model on the next
   * frame.
   */
  public void setFragmentTranslation(PointF translation, boolean animate) {
    mFragmentTranslation = translation;
  }

  public PointF getFragmentTranslation() {
    return mFragmentTranslation;
  }

  public void setBlendRotation(float rotation, boolean animate) {
    mBlendRotation = rotation;
  }

  public float getBlendRotation() {
    return mBlendRotation;
  }

  public void setBlendScale(float scale, boolean animate) {
    mBlendScale = scale;
  }

  public float getBlendScale() {
    return mBlendScale;
  }

  public void setBlendTranslation(PointF translation, boolean animate) {
    mBlendTranslation = translation;
  }

  public PointF getBlendTranslation() {
    return mBlendTranslation;
  }

  public float getBlurIntensity() {
    return mBlurIntensity;
  }

  public void setBlurIntensity(float blurIntensity) {
    mBlurIntensity = blurIntensity;
  }

  public float getAdditiveIntensity() {
    return mAdditiveIntensity;
  }

  public void setAdditiveIntensity(float additiveIntensity) {
    mAdditiveIntensity = additiveIntensity;
  }

  public float getContrastIntensity() {
    return mContrastIntensity;
  }

  public void setContrastIntensity(float contrastIntensity) {
    mContrastIntensity = contrastIntensity;
  }

  public float getBrightnessIntensity() {
    return mBrightnessIntensity;
  }

  public void setBrightnessIntensity(float brightnessIntensity) {
    mBrightnessIntensity = brightnessIntensity;
  }

  public float getDifferenceIntensity() {
    return mDifferenceIntensity;
  }

  public void setDifferenceIntensity(float differenceIntensity) {
    mDifferenceIntensity = differenceIntensity;
  }

  public float getSaturationIntensity() {
    return mSaturationIntensity;
  }

  public void setSaturationIntensity(float saturationIntensity) {
    mSaturationIntensity = saturationIntensity;
  }


  public int getBlendColor() {
    return mBlendColor;
  }

  public void setBlendColor(int blendColor) {
    mBlendColor = blendColor;
  }

  public Rect getImageSize() {
    return mImageSize;
  }

  public Rect getImageRect() {
    return mImageRect;
  }

  public Rect getSize() {
    return mSize;
  }

  public boolean isFullScreen() {
    return mFullScreen;
  }

  /**
   * Setting true exports the next frame drawn. onDrawFrame then sets it back to false.
   */
  public void setFullScreen(boolean fullScreen) {
    mFullScreen = fullScreen;
  }

  public ExportListener getExportListener() {
    return mExportListener;
  }

  public void setExportListener(ExportListener exportListener) {
    mExportListener = exportListener;
  }

  public FeatureListener getFeatureListener() {
    return mFeatureListener;
  }

  public void setFeatureListener(FeatureListener featureListener) {
    mFeatureListener = featureListener;
  }

  /**
   * A plain substring test on the space-separated extension list.
   */
  private boolean glSupportsExtension(String name) {
    String extensions = GLES20.glGetString(GL_EXTENSIONS);
    return extensions.contains(name);
  }

  /**
   * Invoked from onDrawFrame, on the GLSurfaceView rendering thread, once per export with the
   * read-back bitmap.
   */
  public interface ExportListener {

    void onImageExported(Bitmap exportedBitmap);
  }

  /**
   * Invoked from onSurfaceCreated with the result of blurEnabled for the new context.
   */
  public interface FeatureListener {

    void onBlurEnabled(boolean enabled);
  }
}
