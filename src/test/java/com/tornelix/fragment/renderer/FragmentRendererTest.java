/*
 * Robolectric tests of FragmentRenderer against Gpu, a GLES20 shadow that reports a settable
 * maximum texture size and extension string, hands out uniform locations by name, records float
 * uniforms by name and counts drawn indices. Because that state is static and shared by every
 * test, setUp resets it first. Tests drive the renderer by hand with onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame, then idle the main looper so that callbacks the renderer posts
 * there run before the assertions. Other tests check the static layout, export-size and blur
 * rules, and LegacyImageLoader's downscaling and EXIF rotation, using JPEGs the test draws itself.
 */
package com.tornelix.fragment.renderer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.tornelix.common.renderer.MultisamplingEglConfigChooser;
import com.tornelix.common.renderer.PhotoRenderer;
import com.tornelix.fragment.images.LegacyImageLoader;
import com.tornelix.fragment.model.Mesh;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.model.helper.GsonHelper;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.renderer.model.FragmentState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The Config line makes every GLES20 call in these tests go to Gpu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentRendererTest.Gpu.class)
public class FragmentRendererTest {

  /**
   * A GPU as the renderer sees it: its limits and extensions, the uniforms it was given by name,
   * and the indices it drew.
   */
  @Implements(GLES20.class)
  public static class Gpu extends ShadowGLES20 {
    static int maxTextureSize;
    static String extensions;
    static final List<String> uniformNames = new ArrayList<>();
    static final Map<String, Float> uniforms = new HashMap<>();
    static int drawnIndices;

    /**
     * Only GL_MAX_TEXTURE_SIZE gets a real answer; every other queried integer reads as 0.
     */
    @Implementation protected static void glGetIntegerv(int name, int[] params, int offset) {
      params[offset] = name == GLES20.GL_MAX_TEXTURE_SIZE ? maxTextureSize : 0;
    }

    /**
     * Every name gets the same string, so a null here means the GPU reports no extensions.
     */
    @Implementation protected static String glGetString(int name) {
      return extensions;
    }

    /**
     * A uniform's location is its index in uniformNames, assigned the first time its name is asked
     * for, so the same name has the same location in every program.
     */
    @Implementation protected static int glGetUniformLocation(int program, String name) {
      if (!uniformNames.contains(name)) uniformNames.add(name);
      return uniformNames.indexOf(name);
    }

    /**
     * Maps the location back to its name, so uniforms holds the last float set under each name.
     */
    @Implementation protected static void glUniform1f(int location, float x) {
      uniforms.put(uniformNames.get(location), x);
    }

    @Implementation protected static void glDrawElements(int mode, int count, int type,
        Buffer indices) {
      // Adds up count over every draw call since setUp, so the tests compare totals over one or
      // more frames.
      drawnIndices += count;
    }
  }

  private Application app;
  /**
   * The blur listener appends each answer in the order it arrives.
   */
  private final List<Boolean> blurAnswers = new ArrayList<>();

  @Before public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // A 4096 texture limit and the NPOT extension make blur supported unless a test changes them.
    Gpu.maxTextureSize = 4096;
    Gpu.extensions = "GL_OES_texture_npot GL_OES_rgb8_rgba8";
    Gpu.uniformNames.clear();
    Gpu.uniforms.clear();
    Gpu.drawnIndices = 0;
  }

  @Test public void drawsPhotoAndModelWithTheStateAndExportsOnTheMainThread() throws Exception {
    // As the edit screen sets it up.
    FragmentRenderer renderer = new FragmentRenderer(app);
    GLSurfaceView view = new GLSurfaceView(app);
    view.setEGLContextClientVersion(2);
    view.setEGLConfigChooser(new MultisamplingEglConfigChooser());
    renderer.setViewScale(1);
    renderer.setClearColor(Color.DKGRAY);
    view.setRenderer(renderer);
    view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    renderer.setBlurListener(new FragmentRenderer.BlurListener() {
      @Override public void onSupportsBlur(boolean supportsBlur) {
        // Fails unless the listener is called on the main looper, which is why the test idles the
        // main looper after drawing.
        assertSame(getMainLooper(), Looper.myLooper());
        blurAnswers.add(supportsBlur);
      }
    });
    renderer.setImageLoader(new LegacyImageLoader(app, jpeg(300, 200)));
    FragmentState state = new FragmentState();
    state.model = model();
    state.fragmentTranslation = new PointF(0.5f, 0);
    state.fragmentRotation = 45;
    state.blendScale = 2;
    state.blendRotation = -90;
    state.blendColor = Color.RED;
    // values[i] belongs to names[i]; the uniforms are later looked up as the name plus
    // "Intensity".
    float[] values = {-0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, -0.9f, 0.15f};
    String[] names = {"blur", "brightness", "contrast", "additive", "difference", "alpha",
        "saturation", "redBlue", "outline", "glow"};
    state.blurIntensity = values[0];
    state.brightnessIntensity = values[1];
    state.contrastIntensity = values[2];
    state.additiveIntensity = values[3];
    state.differenceIntensity = values[4];
    state.alphaIntensity = values[5];
    state.saturationIntensity = values[6];
    state.redBlueIntensity = values[7];
    state.outlineIntensity = values[8];
    state.glowIntensity = values[9];
    // The renderer gets a copy, while the test keeps state to count the model's indices.
    renderer.setState(new FragmentState(state));

    // The shadowed GL calls ignore the GL and config arguments, so null stands in for both.
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 1080, 1920);
    renderer.onDrawFrame(null);
    shadowOf(getMainLooper()).idle();

    // A single frame gives exactly one blur answer, true for this 300×200 photo.
    assertEquals(Arrays.asList(true), blurAnswers);
    int meshIndices = 0;
    // One frame draws every mesh of the model once, so the drawn total equals the sum of the index
    // buffers' capacities.
    for (Mesh mesh : state.model.meshes()) meshIndices += mesh.indexData().capacity();
    assertEquals(meshIndices, Gpu.drawnIndices);
    // The fragment, drawn last, gets every intensity and the photo's move.
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], values[i], Gpu.uniforms.get(names[i] + "Intensity"), 0);
    }
    assertEquals(2, Gpu.uniforms.get("blendScale"), 0);
    // blendRotation of -90 degrees arrives as -π/2 radians under blendRotate, while blendScale is
    // passed unchanged.
    assertEquals(-Math.PI / 2, Gpu.uniforms.get("blendRotate"), 1e-6);

    final Bitmap[] exported = new Bitmap[1];
    renderer.export(view, new PhotoRenderer.OnImageExportListener() {
      @Override public void onImageExported(Bitmap bitmap) {
        assertSame(getMainLooper(), Looper.myLooper());
        exported[0] = bitmap;
      }
    });
    // export only registers the listener; the bitmap is made on the next frame, and the listener
    // runs on the main thread once the looper is idled.
    renderer.onDrawFrame(null);
    shadowOf(getMainLooper()).idle();
    assertNotNull(exported[0]);
    // The 300×200 photo is within the 4096 limit, so the export keeps its full size.
    assertEquals(300, exported[0].getWidth());
    assertEquals(200, exported[0].getHeight());
    // The first frame drew the model once and the export frame drew it twice more, giving three
    // times the mesh indices.
    assertEquals(meshIndices * 3, Gpu.drawnIndices);
  }

  @Test public void imageRectIsLetterboxedInTheView() {
    // Taller than the view: full height, centred across.
    assertEquals(new Rect(250, 0, 750, 1000), FragmentRenderer.layoutImage(500, 1000, 1000, 1000, 1));
    // Wider: full width, centred down.
    assertEquals(new Rect(0, 690, 1080, 1230), FragmentRenderer.layoutImage(300, 150, 1080, 1920, 1));
    // Scale 0.5 halves the fitted size to 540×270, centred at left (1080−540)/2 = 270 and top
    // (1920−270)/2 = 825.
    assertEquals(new Rect(270, 825, 810, 1095), FragmentRenderer.layoutImage(300, 150, 1080, 1920, .5f));
  }

  @Test public void exportKeepsThePhotosAspectWithinTheGpuLimit() {
    // The results are halves, not the largest fit: 6000×4000 with a 4096 limit gives 3000×2000
    // rather than 4096×2731, and 2048×8192 gives 1024×4096.
    assertEquals(new Point(3000, 2000), FragmentRenderer.exportSize(6000, 4000, 4096));
    assertEquals(new Point(300, 200), FragmentRenderer.exportSize(300, 200, 2048));
    assertEquals(new Point(1024, 4096), FragmentRenderer.exportSize(2048, 8192, 4096));
  }

  @Test public void blurNeedsLargeTexturesAndMipmaps() throws Exception {
    // Blur needs both a texture limit of at least 4096 and mipmaps; 2048 with mipmaps and 8192
    // without both fail.
    assertTrue(FragmentRenderer.supportsBlur(4096, true));
    assertFalse(FragmentRenderer.supportsBlur(2048, true));
    assertFalse(FragmentRenderer.supportsBlur(8192, false));

    // Without the NPOT extension only a photo with power-of-two sides gets mipmaps.
    Gpu.extensions = null;
    // With no extensions, the 300×200 photo gives two answers from one frame, true and then false,
    // while the power-of-two 256×128 photo stays at true.
    assertEquals(Arrays.asList(true, false), blurAnswersFor(jpeg(300, 200)));
    assertEquals(Arrays.asList(true), blurAnswersFor(jpeg(256, 128)));
    Gpu.maxTextureSize = 2048;
    // With the limit down to 2048, even a power-of-two photo gives false.
    assertEquals(Arrays.asList(false), blurAnswersFor(jpeg(256, 128)));
  }

  @Test public void photoIsLoadedUprightWithinTheSizeAsked() throws Exception {
    Uri uri = jpeg(300, 200);
    // The 300×200 photo is fitted into 150×150 and keeps its 3:2 aspect, giving 150×100.
    Bitmap bitmap = new LegacyImageLoader(app, uri).load(150, 150);
    assertEquals(150, bitmap.getWidth());
    assertEquals(100, bitmap.getHeight());

    android.media.ExifInterface exif = new android.media.ExifInterface(uri.getPath());
    // EXIF orientation 6 means the picture is rotated a quarter turn, so the upright full-size
    // load swaps the sides to 200×300.
    exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "6");
    exif.saveAttributes();
    bitmap = new LegacyImageLoader(app, uri).load();
    assertEquals(200, bitmap.getWidth());
    assertEquals(300, bitmap.getHeight());
  }

  private List<Boolean> blurAnswersFor(Uri photo) {
    // Clears the shared list so only this renderer's answers are returned; the copy keeps the
    // result from being changed by a later call.
    blurAnswers.clear();
    FragmentRenderer renderer = new FragmentRenderer(app);
    renderer.setBlurListener(new FragmentRenderer.BlurListener() {
      @Override public void onSupportsBlur(boolean supportsBlur) {
        blurAnswers.add(supportsBlur);
      }
    });
    renderer.setImageLoader(new LegacyImageLoader(app, photo));
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 640, 480);
    renderer.onDrawFrame(null);
    shadowOf(getMainLooper()).idle();
    return new ArrayList<>(blurAnswers);
  }

  private Uri jpeg(int width, int height) throws Exception {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    // Draws an orange diagonal on black, with y = x·height/width; for 300×200, x = 150 gives y =
    // 100.
    for (int x = 0; x < width; x++) image.setRGB(x, x * height / width, 0xff8800);
    // createTempFile gives each call a new file in the cache folder, so photos written by earlier
    // calls are not overwritten.
    File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
    ImageIO.write(image, "jpg", file);
    return Uri.fromFile(file);
  }

  /**
   * The first model of the default pack, where the app has one; else a tetrahedron.
   */
  private Model model() throws Exception {
    // getIdentifier returns 0 when the app has no raw resource named default_packs, which skips
    // straight to the tetrahedron.
    int id = app.getResources().getIdentifier("default_packs", "raw", app.getPackageName());
    if (id != 0) {
      List<Pack> packs = GsonHelper.GSON.fromJson(
          new InputStreamReader(app.getResources().openRawResource(id)),
          new TypeToken<List<Pack>>() {}.getType());
      PackManager packManager = new PackManager(app, new File(app.getFilesDir(), "packs"),
          new OkHttpClient(), packs);
      Model model = packManager.getModel(packManager.getCurrentPack().models().get(0).name());
      // A null model also falls through to the tetrahedron.
      if (model != null) return model;
    }
    // Four vertices of three floats at four bytes each make 48 bytes; the byte order is set before
    // asFloatBuffer, which keeps the order the buffer has at that moment.
    ByteBuffer vertices = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
    vertices.asFloatBuffer().put(new float[] {0, 0, 1, 1, 0, -1, -1, 1, -1, -1, -1, -1});
    ByteBuffer indices = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
    // Twelve shorts, 24 bytes, for four triangles, one for each face of the tetrahedron.
    indices.asShortBuffer().put(new short[] {0, 1, 2, 0, 2, 3, 0, 3, 1, 1, 3, 2});
    // The buffers go into the model JSON as Base64, with numVertices and numIndices matching the 4
    // vertices and 12 indices written above.
    return Model.newInstance("tetrahedron", new StringReader(String.format(
        "{\"meshes\": [{\"numVertices\": 4, \"vertexData\": \"%s\", \"numIndices\": 12, "
            + "\"indexData\": \"%s\"}]}",
        Base64.getEncoder().encodeToString(vertices.array()),
        Base64.getEncoder().encodeToString(indices.array()))));
  }
}
