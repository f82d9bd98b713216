package com.tornelix.fragment.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tornelix.common.images.ImageLoader;
import com.tornelix.common.renderer.PhotoRenderer;
import com.tornelix.fragment.R;
import com.tornelix.fragment.model.Mesh;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.renderer.model.FragmentState;
import com.tornelix.glcommon.GlProgram;
import com.tornelix.glcommon.GlUtil;
import com.tornelix.glcommon.util.RawResourceReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

/**
 * Draws the photo with the fragment's 3D model and its blends: the photo fills the letterboxed
 * image rect, and the model is drawn over it with the photo, moved by the state's photo
 * transform, as its texture. Setters are called from the UI thread, the Renderer methods on the
 * GL thread.
 */
public class FragmentRenderer implements PhotoRenderer {

  public interface BlurListener {
    void onSupportsBlur(boolean supportsBlur);
  }

  private static final String TAG = FragmentRenderer.class.getSimpleName();
  private static final int FLOAT_SIZE_BYTES = 4;
  private static final int MIN_MAX_TEXTURE_SIZE_FOR_BLUR = 4096;
  /**
   * What every ES 2 device offers at least; taken when the context answers 0 for a size limit.
   */
  private static final int DEFAULT_MAX_SIZE = 2048;
  /**
   * At fragment scale 1 the model's bounding sphere is half a view height across.
   */
  private static final float FRAGMENT_SIZE = 0.5f;
  private static final int GL_RGBA8_OES = 0x8058;
  private static final String[] MESH_ATTRIBUTES = {"vertexAttribPosition", "vertexAttribColor",
      "vertexAttribNormal", "vertexAttribTexCoord0", "vertexAttribBarycentric",
      "vertexAttribEdgeBarycentric", "vertexAttribInnerOutlineNormal",
      "vertexAttribOuterOutlineNormal"};

  /**
   * Four vertices of x, y, z: the photo quad as a triangle strip over the whole viewport.
   */
  private final float[] mVertices = {-1f, -1f, 0, -1f, 1f, 0, 1f, -1f, 0, 1f, 1f, 0};
  private final FloatBuffer mVertexBuffer;
  private final Context mContext;
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());

  private volatile int mClearColor;
  private volatile float mViewScale = 1;
  private volatile BlurListener mBlurListener;
  private volatile ImageLoader mImageLoader;
  private volatile FragmentState mState = new FragmentState();
  private final AtomicReference<OnImageExportListener> mExportListener = new AtomicReference<>();

  // GL thread only.
  private GlProgram mProgram;
  private GlProgram mBlurryProgram;
  private boolean mRequiresImageLayout;
  private ImageLoader mLoadedImageLoader;
  private int mTexture;
  private boolean mTextureHasMipMaps;
  private Boolean mReportedBlur;
  private Rect mSize;
  private Rect mImageSize;
  private Rect mImageRect;
  private Model mBoundsModel;
  private final float[] mModelBounds = new float[4];

  public FragmentRenderer(Context context) {
    mContext = context;
    mClearColor = context.getResources().getColor(R.color.bg_main);
    mVertexBuffer = ByteBuffer.allocateDirect(mVertices.length * FLOAT_SIZE_BYTES)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    mVertexBuffer.put(mVertices).position(0);
  }

  /**
   * Scales the image rect about the view's centre: 1 fills the view, letterboxed.
   */
  public void setViewScale(float scale) {
    mViewScale = scale;
  }

  public void setClearColor(int color) {
    mClearColor = color;
  }

  /**
   * The listener hears on the main thread, when the surface is created and whenever the answer
   * changes with a new photo.
   */
  public void setBlurListener(BlurListener listener) {
    mBlurListener = listener;
  }

  @Override public void setImageLoader(ImageLoader loader) {
    mImageLoader = loader;
  }

  /**
   * The state is not copied, so the caller hands over one it no longer changes (the edit screen
   * passes a fresh copy each time); the next frame draws it.
   */
  public void setState(FragmentState state) {
    mState = state;
  }

  /**
   * The export is drawn on the GL thread at the next frame that has a photo, offscreen at the
   * photo's size (within what the GPU can render), and read back with glReadPixels.
   */
  @Override public void export(GLSurfaceView view, OnImageExportListener listener) {
    mExportListener.set(listener);
    view.requestRender();
  }

  @Override public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
    // A new context has none of the old GL objects: programs and texture are made again.
    mProgram = new GlProgram(getVertexShader(), getFragmentShader());
    mBlurryProgram = new GlProgram(getVertexShader(), getBlurryFragmentShader());
    mTexture = 0;
    mTextureHasMipMaps = false;
    mRequiresImageLayout = true;
    mReportedBlur = null;
    notifyBlur();
  }

  @Override public void onSurfaceChanged(GL10 glUnused, int width, int height) {
    mSize = new Rect(0, 0, width, height);
  }

  @Override public void onDrawFrame(GL10 glUnused) {
    layoutImage();
    final FragmentState state = mState;
    final OnImageExportListener exportListener = mExportListener.get();
    if (exportListener != null && mTexture != 0 && mSize != null
        && mExportListener.compareAndSet(exportListener, null)) {
      final Bitmap bitmap = exportImage(state);
      mMainHandler.post(new Runnable() {
        @Override public void run() {
          exportListener.onImageExported(bitmap);
        }
      });
    }

    glClearColor(Color.red(mClearColor) / 255f, Color.green(mClearColor) / 255f,
        Color.blue(mClearColor) / 255f, 1.0f);
    glBindFramebuffer(GL_FRAMEBUFFER, 0);
    glViewport(0, 0, mSize.width(), mSize.height());
    glClear(GL_DEPTH_BUFFER_BIT | GL_COLOR_BUFFER_BIT);
    if (mTexture == 0) return;
    // GL's viewport starts at the bottom left, the rect at the top left.
    glViewport(mImageRect.left, mSize.height() - mImageRect.bottom, mImageRect.width(),
        mImageRect.height());
    drawFrame(state, false, mImageRect.width(), mImageRect.height());
    GlUtil.checkError("onDrawFrame");
  }

  /**
   * Loads the photo into the texture when the loader is new or the context is, and places the
   * image rect in the view.
   */
  private void layoutImage() {
    final ImageLoader loader = mImageLoader;
    if (loader != null && (mRequiresImageLayout || loader != mLoadedImageLoader)) {
      mRequiresImageLayout = false;
      mLoadedImageLoader = loader;
      int maxTextureSize = glInteger(GL_MAX_TEXTURE_SIZE);
      Bitmap image = loader.load(maxTextureSize, maxTextureSize);
      if (image == null) {
        Log.e(TAG, "Failed to load the photo.");
      } else {
        mImageSize = new Rect(0, 0, image.getWidth(), image.getHeight());
        createTexture(image);
        // The pixels are owned by the GL texture now.
        image.recycle();
        notifyBlur();
      }
    }
    if (mImageSize != null && mSize != null) {
      mImageRect = layoutImage(mImageSize.width(), mImageSize.height(), mSize.width(),
          mSize.height(), mViewScale);
    }
  }

  /**
   * The image rect: the largest rect of the image's aspect ratio centred in the view, scaled by
   * viewScale. The image is pillarboxed when it is taller than the view, else letterboxed. For
   * example, a 1000x1000 view with an image twice as tall as wide gives 250..750 across.
   */
  static Rect layoutImage(int imageWidth, int imageHeight, int width, int height,
      float viewScale) {
    float imageAspect = (float) imageHeight / imageWidth;
    float frameAspect = (float) height / width;
    float stretchX = 1;
    float stretchY = 1;
    if (imageAspect > frameAspect) {
      stretchX = frameAspect / imageAspect;
    } else {
      stretchY = imageAspect / frameAspect;
    }
    int left = Math.round((1 - stretchX * viewScale) / 2 * width);
    int top = Math.round((1 - stretchY * viewScale) / 2 * height);
    return new Rect(left, top, width - left, height - top);
  }

  private void createTexture(Bitmap image) {
    int[] ids = {mTexture};
    if (mTexture != 0) glDeleteTextures(1, ids, 0);
    glGenTextures(1, ids, 0);
    mTexture = ids[0];
    glBindTexture(GL_TEXTURE_2D, mTexture);
    // ES 2 makes mipmaps of a texture whose sides are not powers of two only with the extension.
    mTextureHasMipMaps = glSupportsExtension("GL_OES_texture_npot")
        || (isPowerOfTwo(image.getWidth()) && isPowerOfTwo(image.getHeight()));
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER,
        mTextureHasMipMaps ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    GLUtils.texImage2D(GL_TEXTURE_2D, 0, image, 0);
    if (mTextureHasMipMaps) {
      glGenerateMipmap(GL_TEXTURE_2D);
    }
    GlUtil.checkError("createTexture");
  }

  private static boolean isPowerOfTwo(int n) {
    return n > 0 && (n & (n - 1)) == 0;
  }

  /**
   * Blur needs GL_MAX_TEXTURE_SIZE of at least 4096 and a texture with mipmaps. Before any
   * texture exists, only the size test counts. This must be called on the GL thread.
   */
  private boolean blurEnabled() {
    int[] maxTextureSize = new int[1];
    glGetIntegerv(GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
    return supportsBlur(maxTextureSize[0], mTexture == 0 || mTextureHasMipMaps);
  }

  static boolean supportsBlur(int maxTextureSize, boolean mipMaps) {
    return maxTextureSize >= MIN_MAX_TEXTURE_SIZE_FOR_BLUR && mipMaps;
  }

  private void notifyBlur() {
    final boolean supportsBlur = blurEnabled();
    final BlurListener listener = mBlurListener;
    if (listener != null && !Boolean.valueOf(supportsBlur).equals(mReportedBlur)) {
      mReportedBlur = supportsBlur;
      mMainHandler.post(new Runnable() {
        @Override public void run() {
          listener.onSupportsBlur(supportsBlur);
        }
      });
    }
  }

  /**
   * Draws the photo, then the fragment blended over it, into the current viewport of the given
   * size. The sign of blurIntensity chooses which is blurred: above 0 the photo, below 0 the
   * fragment. The blurry program draws only when blur is available.
   */
  private void drawFrame(FragmentState state, boolean export, int width, int height) {
    boolean blur = blurEnabled();
    glDisable(GL_BLEND);
    drawPhoto(blur && state.blurIntensity > 0 ? mBlurryProgram : mProgram, state, export, width,
        height);
    glEnable(GL_BLEND);
    // The photo's alpha of 1 is kept, so an export has no see-through pixels.
    glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ZERO, GL_ONE);
    drawFragment(blur && (state.blurIntensity < 0 || state.glowIntensity != 0) ? mBlurryProgram
        : mProgram, state, export, width, height);
    glDisable(GL_BLEND);
  }

  private void drawPhoto(GlProgram shader, FragmentState state, boolean export, int width,
      int height) {
    glDisable(GL_DEPTH_TEST);
    shader.use();
    setupUniforms(shader, 0, state, export, width, height);
    int vertexAttribPosition = shader.attribLocation("vertexAttribPosition");
    glEnableVertexAttribArray(vertexAttribPosition);
    glVertexAttribPointer(vertexAttribPosition, 3, GL_FLOAT, false, 0, mVertexBuffer);
    // Four vertices form two triangles as a strip covering the full quad.
    glDrawArrays(GL_TRIANGLE_STRIP, 0, mVertices.length / 3);
    glDisableVertexAttribArray(vertexAttribPosition);
    GlUtil.checkError("drawPhoto");
  }

  private void drawFragment(GlProgram shader, FragmentState state, boolean export, int width,
      int height) {
    if (state.model == null) return;
    glClear(GL_DEPTH_BUFFER_BIT);
    glEnable(GL_DEPTH_TEST);
    shader.use();
    setupUniforms(shader, 1, state, export, width, height);
    state.model.render(shader);
    // Mesh.render leaves its arrays enabled; the photo quad has only positions.
    for (String name : MESH_ATTRIBUTES) {
      int location = shader.attribLocation(name);
      if (location > -1) glDisableVertexAttribArray(location);
    }
    glDisable(GL_DEPTH_TEST);
    GlUtil.checkError("drawFragment");
  }

  /**
   * Pass 0 is the photo: untransformed, with no blend but a blur above 0. Pass 1 is the fragment
   * with all of the state.
   */
  private void setupUniforms(GlProgram shader, int pass, FragmentState state, boolean export,
      int width, int height) {
    // An export is read bottom row first, so it is drawn upside down.
    float flip = export ? -1 : 1;
    float[] projection = new float[16];
    float[] modelView = new float[16];
    Matrix.setIdentityM(projection, 0);
    Matrix.setIdentityM(modelView, 0);
    // The image's size in view heights: the units of the photo translation, and twice those of
    // the fragment translation.
    float extentX = (float) mImageRect.width() / mSize.height();
    float extentY = (float) mImageRect.height() / mSize.height();
    if (pass == 1) {
      float[] bounds = modelBounds(state.model);
      float scale = state.fragmentScale * FRAGMENT_SIZE;
      float depth = Math.abs(scale) + 1;
      Matrix.orthoM(projection, 0, -extentX, extentX, -extentY * flip, extentY * flip, -depth,
          depth);
      // Fragment translation is in half view heights with y down, the view's y is up.
      Matrix.translateM(modelView, 0, state.fragmentTranslation.x, -state.fragmentTranslation.y,
          0);
      Matrix.rotateM(modelView, 0, state.fragmentRotation, 0, 0, 1);
      Matrix.scaleM(modelView, 0, scale, scale, scale);
      // The extra 90° turn about x sets the model's orientation for this view. It is applied
      // last, so it acts on the model first (after centring it on its bounding sphere).
      Matrix.rotateM(modelView, 0, 90, 1, 0, 0);
      Matrix.scaleM(modelView, 0, 1 / bounds[3], 1 / bounds[3], 1 / bounds[3]);
      Matrix.translateM(modelView, 0, -bounds[0], -bounds[1], -bounds[2]);
    } else {
      Matrix.scaleM(projection, 0, 1, flip, 1);
    }
    glUniformMatrix4fv(shader.uniformLocation("projectionViewTransform"), 1, false, projection, 0);
    glUniformMatrix4fv(shader.uniformLocation("modelViewTransform"), 1, false, modelView, 0);
    glUniform4f(shader.uniformLocation("positionToPhoto"), -1, flip, 2, -2 * flip);

    glActiveTexture(GL_TEXTURE0);
    glBindTexture(GL_TEXTURE_2D, mTexture);
    glUniform1i(shader.uniformLocation("image_texture"), 0);
    glUniform2f(shader.uniformLocation("imageExtent"), extentX, extentY);
    glUniform1f(shader.uniformLocation("lodOffset"),
        (float) (Math.log(Math.max(width, height) / 2f) / Math.log(2)));
    glUniform1f(shader.uniformLocation("fastTouch"), state.fastTouch ? 1 : 0);
    // Outside an edge wherever the mesh has no edge data.
    int edge = shader.attribLocation("vertexAttribEdgeBarycentric");
    if (edge > -1) glVertexAttrib3f(edge, 1, 1, 1);

    boolean fragment = pass == 1;
    glUniform2f(shader.uniformLocation("blendOffset"), fragment ? state.blendTranslation.x : 0,
        fragment ? state.blendTranslation.y : 0);
    glUniform1f(shader.uniformLocation("blendScale"), fragment ? state.blendScale : 1);
    glUniform1f(shader.uniformLocation("blendRotate"),
        fragment ? (float) Math.toRadians(state.blendRotation) : 0);
    setColor(shader, "blendColor", state.blendColor);
    // Pure black is replaced by white for this uniform only. blendColor still carries the real
    // colour.
    setColor(shader, "noBlackBlendColor",
        (state.blendColor & 0xffffff) == 0 ? Color.WHITE : state.blendColor);

    glUniform1f(shader.uniformLocation("blurIntensity"),
        fragment ? Math.min(state.blurIntensity, 0) : Math.max(state.blurIntensity, 0));
    setIntensity(shader, "brightnessIntensity", fragment, state.brightnessIntensity);
    setIntensity(shader, "contrastIntensity", fragment, state.contrastIntensity);
    setIntensity(shader, "additiveIntensity", fragment, state.additiveIntensity);
    setIntensity(shader, "differenceIntensity", fragment, state.differenceIntensity);
    setIntensity(shader, "alphaIntensity", fragment, state.alphaIntensity);
    setIntensity(shader, "saturationIntensity", fragment, state.saturationIntensity);
    setIntensity(shader, "redBlueIntensity", fragment, state.redBlueIntensity);
    setIntensity(shader, "outlineIntensity", fragment, state.outlineIntensity);
    setIntensity(shader, "glowIntensity", fragment, state.glowIntensity);
    GlUtil.checkError("setupUniforms");
  }

  private static void setIntensity(GlProgram shader, String name, boolean fragment, float value) {
    glUniform1f(shader.uniformLocation(name), fragment ? value : 0);
  }

  private static void setColor(GlProgram shader, String name, int color) {
    glUniform3f(shader.uniformLocation(name), Color.red(color) / 255f, Color.green(color) / 255f,
        Color.blue(color) / 255f);
  }

  /**
   * The centre x, y, z and radius of the model's vertices, worked out once per model.
   */
  private float[] modelBounds(Model model) {
    if (model != mBoundsModel) {
      mBoundsModel = model;
      float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
      float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
      if (model.meshes() != null) {
        for (Mesh mesh : model.meshes()) {
          FloatBuffer vertices = mesh.vertexData();
          for (int i = 0; vertices != null && i < vertices.capacity(); i++) {
            min[i % 3] = Math.min(min[i % 3], vertices.get(i));
            max[i % 3] = Math.max(max[i % 3], vertices.get(i));
          }
        }
      }
      float radius = 0;
      for (int i = 0; i < 3; i++) {
        mModelBounds[i] = min[i] <= max[i] ? (min[i] + max[i]) / 2 : 0;
        radius = Math.max(radius, (max[i] - min[i]) / 2);
      }
      mModelBounds[3] = radius > 0 ? radius : 1;
    }
    return mModelBounds;
  }

  /**
   * Renders the state into an offscreen framebuffer of the export size and reads it back.
   */
  private Bitmap exportImage(FragmentState state) {
    int maxSize = Math.min(glInteger(GL_MAX_RENDERBUFFER_SIZE), glInteger(GL_MAX_VIEWPORT_DIMS));
    Point size = exportSize(mImageSize.width(), mImageSize.height(), maxSize);
    int[] ids = new int[3];
    glGenFramebuffers(1, ids, 0);
    glGenRenderbuffers(2, ids, 1);
    glBindFramebuffer(GL_FRAMEBUFFER, ids[0]);
    // GL_RGBA4 is the fallback when 8-bit renderbuffers are not advertised. The exported pixels
    // then have 4 bits per channel.
    glBindRenderbuffer(GL_RENDERBUFFER, ids[1]);
    glRenderbufferStorage(GL_RENDERBUFFER,
        glSupportsExtension("GL_OES_rgb8_rgba8") ? GL_RGBA8_OES : GL_RGBA4, size.x, size.y);
    glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_RENDERBUFFER, ids[1]);
    glBindRenderbuffer(GL_RENDERBUFFER, ids[2]);
    glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, size.x, size.y);
    glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, ids[2]);
    glViewport(0, 0, size.x, size.y);
    glClear(GL_DEPTH_BUFFER_BIT | GL_COLOR_BUFFER_BIT);
    drawFrame(state, true, size.x, size.y);

    // RGBA bytes are the byte order of an ARGB_8888 bitmap's pixels.
    ByteBuffer pixels = ByteBuffer.allocateDirect(size.x * size.y * 4).order(ByteOrder.nativeOrder());
    glPixelStorei(GL_PACK_ALIGNMENT, 4);
    glReadPixels(0, 0, size.x, size.y, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
    Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
    bitmap.copyPixelsFromBuffer(pixels);

    glBindFramebuffer(GL_FRAMEBUFFER, 0);
    glDeleteRenderbuffers(2, ids, 1);
    glDeleteFramebuffers(1, ids, 0);
    GlUtil.checkError("exportImage");
    return bitmap;
  }

  /**
   * The image size divided by the smallest power of two that fits it in maxSize. For example, a
   * 6000x4000 image with a maxSize of 4096 gives 3000x2000.
   */
  static Point exportSize(int imageWidth, int imageHeight, int maxSize) {
    int sampleSize = 1;
    while (imageWidth / sampleSize > maxSize || imageHeight / sampleSize > maxSize) {
      sampleSize *= 2;
    }
    return new Point(imageWidth / sampleSize, imageHeight / sampleSize);
  }

  private static int glInteger(int name) {
    int[] value = new int[2];
    glGetIntegerv(name, value, 0);
    return value[0] > 0 ? value[0] : DEFAULT_MAX_SIZE;
  }

  private static boolean glSupportsExtension(String name) {
    // This is a substring match on the extension list, so a name that is a prefix of another
    // extension would also match.
    String extensions = glGetString(GL_EXTENSIONS);
    return extensions != null && extensions.contains(name);
  }

  protected String getVertexShader() {
    return RawResourceReader.readTextFromResource(mContext, R.raw.fragment_vert);
  }

  protected String getFragmentShader() {
    return RawResourceReader.readTextFromResource(mContext, R.raw.fragment_frag);
  }

  protected String getBlurryFragmentShader() {
    return "#define BLUR\n" + getFragmentShader();
  }
}
