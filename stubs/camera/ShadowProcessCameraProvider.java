/*
 * Stand-in for the phone's camera, as CameraX delivers it to the app's image analysis: a
 * Robolectric shadow of ProcessCameraProvider. While an ImageAnalysis is bound (bindToLifecycle
 * until unbind/unbindAll), a "camera" thread reads the picture file named by the System property
 * "mps.standin.camera.picture" (PNG or JPEG, read again for every frame), turns it into a
 * YUV_420_888 android.media.Image as a camera sensor would give it, wraps it in CameraX's own
 * ImageProxy and passes it to the analyzer the app set on that ImageAnalysis, on the app's
 * executor; the next frame follows once the app has closed the previous one (as
 * STRATEGY_KEEP_ONLY_LATEST), about ten frames a second. No setting, no frames. Other use cases
 * (Preview) get no frames. The decoder for these frames is ShadowBarcodeScanning.
 * Enabled by src/test/resources/robolectric.properties (shadows=, instrumentedPackages=androidx.camera.lifecycle).
 */
package stubs.camera;

import android.graphics.ImageFormat;
import android.media.Image;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
public class ShadowProcessCameraProvider {
    public static final String PICTURE = "mps.standin.camera.picture";
    private static final long FRAME_INTERVAL_MS = 100;

    private final Set<ImageAnalysis> bound = ConcurrentHashMap.newKeySet();

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis analysis && bound.add(analysis)) {
                Thread camera = new Thread(() -> deliverFrames(analysis), "camera-stand-in");
                camera.setDaemon(true);
                camera.start();
            }
        }
        return null; // the app does not use the Camera handle
    }

    @Implementation
    protected void unbind(UseCase... useCases) {
        bound.removeAll(Arrays.asList(useCases));
    }

    @Implementation
    protected void unbindAll() {
        bound.clear();
    }

    private void deliverFrames(ImageAnalysis analysis) {
        while (bound.contains(analysis)) {
            try {
                Executor executor;
                ImageAnalysis.Analyzer analyzer;
                synchronized (ReflectionHelpers.<Object>getField(analysis, "mAnalysisLock")) {
                    executor = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzerExecutor");
                    analyzer = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzer");
                }
                String picture = System.getProperty(PICTURE);
                if (executor != null && analyzer != null && picture != null) {
                    PictureFrame frame = new PictureFrame(picture);
                    ImageProxy proxy = cameraXImageProxy(frame);
                    executor.execute(() -> analyzer.analyze(proxy));
                    while (bound.contains(analysis) && !frame.closed.await(FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS)) { }
                }
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                System.err.println("camera stand-in: no frame: " + e);
                try { Thread.sleep(FRAME_INTERVAL_MS); } catch (InterruptedException ie) { return; }
            }
        }
    }

    /** CameraX's own wrapper of a camera Image (package-private AndroidImageProxy), as a real frame gets. */
    private static ImageProxy cameraXImageProxy(Image image) throws ReflectiveOperationException {
        Constructor<?> c = Class.forName("androidx.camera.core.AndroidImageProxy").getDeclaredConstructor(Image.class);
        c.setAccessible(true);
        return (ImageProxy) c.newInstance(image);
    }

    /** One YUV_420_888 frame of the picture: luma from its pixels, neutral chroma. */
    static final class PictureFrame extends Image {
        final CountDownLatch closed = new CountDownLatch(1);
        private final int width, height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        PictureFrame(String path) throws IOException {
            BufferedImage picture = ImageIO.read(new File(path));
            if (picture == null) throw new IOException("not a picture: " + path);
            width = picture.getWidth();
            height = picture.getHeight();
            byte[] luma = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int rgb = picture.getRGB(x, y);
                    int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                    luma[y * width + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
                }
            }
            int cw = (width + 1) / 2, ch = (height + 1) / 2;
            byte[] chroma = new byte[cw * ch];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {plane(luma, width), plane(chroma, cw), plane(chroma.clone(), cw)};
            mIsImageValid = true;
        }

        private static Plane plane(byte[] bytes, int rowStride) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            return new Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            };
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }

        @Override
        public void close() {
            mIsImageValid = false;
            closed.countDown();
        }
    }
}
