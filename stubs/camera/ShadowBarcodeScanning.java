/*
 * Stand-in for ML Kit's barcode decoder (native code, and a component registrar that only a merged
 * manifest declares): a Robolectric shadow of BarcodeScanning whose getClient() returns a
 * BarcodeScanner that decodes each camera frame (InputImage.fromMediaImage, YUV_420_888: its luma
 * plane) with ZXing and answers real com.google.mlkit.vision.barcode.common.Barcode objects built
 * from what ZXing read: raw value and bytes, display value, format. Not filled in: value type
 * (always TYPE_TEXT; no parsed e-mail, URL, Wi-Fi… fields), bounding box and corner points.
 * getClient() also initialises MlKitContext with the registrars of ML Kit's common and vision-common
 * libraries, as ML Kit's init provider does on a phone from their manifests (not merged here), since
 * InputImage.fromMediaImage keeps statistics through it. Frames come from the camera stand-in
 * (ShadowProcessCameraProvider).
 * Enabled by src/test/resources/robolectric.properties (shadows=, instrumentedPackages=com.google.mlkit.vision.barcode).
 */
package stubs.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;
import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.common.internal.CommonComponentRegistrar;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.nio.ByteBuffer;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BarcodeScanning.class, isInAndroidSdk = false)
public class ShadowBarcodeScanning {
    @Implementation
    protected static BarcodeScanner getClient() {
        // On a phone ML Kit's init provider does this from the registrars its manifests declare
        // (not merged here); InputImage's own bookkeeping needs it.
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication(),
            List.of(new CommonComponentRegistrar(), new VisionCommonRegistrar()));
        return new ZxingBarcodeScanner();
    }

    static final class ZxingBarcodeScanner implements BarcodeScanner {
        @Override
        public Task<List<Barcode>> process(InputImage image) {
            Image frame = image.getMediaImage();
            if (frame == null) return Tasks.forException(new UnsupportedOperationException("stand-in decodes camera frames only"));
            Image.Plane luma = frame.getPlanes()[0];
            int rowStride = luma.getRowStride();
            ByteBuffer buffer = luma.getBuffer().duplicate();
            buffer.rewind();
            byte[] bytes = new byte[rowStride * image.getHeight()];
            buffer.get(bytes, 0, Math.min(buffer.remaining(), bytes.length));
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                bytes, rowStride, image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                return Tasks.forResult(List.of(new Barcode(new ZxingSource(result))));
            } catch (ReaderException nothingFound) {
                return Tasks.forResult(List.of());
            }
        }

        @Override public void close() { }
        @Override public int getDetectorType() { return TYPE_BARCODE_SCANNING; }
        @Override public Feature[] getOptionalFeatures() { return new Feature[0]; }

        // Not called by the app.
        @Override public Task<List<Barcode>> process(MlImage image) { throw new UnsupportedOperationException(); }
        @Override public Task<List<Barcode>> process(Bitmap bitmap, int rotation) { throw new UnsupportedOperationException(); }
        @Override public Task<List<Barcode>> process(Image image, int rotation) { throw new UnsupportedOperationException(); }
        @Override public Task<List<Barcode>> process(Image image, int rotation, Matrix matrix) { throw new UnsupportedOperationException(); }
        @Override public Task<List<Barcode>> process(ByteBuffer buffer, int width, int height, int rotation, int format) { throw new UnsupportedOperationException(); }
    }

    /** What ML Kit's decoder would hand to Barcode, from ZXing's result. */
    private record ZxingSource(Result result) implements BarcodeSource {
        @Override
        public int getFormat() {
            return switch (result.getBarcodeFormat()) {
                case AZTEC -> Barcode.FORMAT_AZTEC;
                case CODABAR -> Barcode.FORMAT_CODABAR;
                case CODE_39 -> Barcode.FORMAT_CODE_39;
                case CODE_93 -> Barcode.FORMAT_CODE_93;
                case CODE_128 -> Barcode.FORMAT_CODE_128;
                case DATA_MATRIX -> Barcode.FORMAT_DATA_MATRIX;
                case EAN_8 -> Barcode.FORMAT_EAN_8;
                case EAN_13 -> Barcode.FORMAT_EAN_13;
                case ITF -> Barcode.FORMAT_ITF;
                case PDF_417 -> Barcode.FORMAT_PDF417;
                case QR_CODE -> Barcode.FORMAT_QR_CODE;
                case UPC_A -> Barcode.FORMAT_UPC_A;
                case UPC_E -> Barcode.FORMAT_UPC_E;
                default -> Barcode.FORMAT_UNKNOWN;
            };
        }

        @Override public int getValueType() { return Barcode.TYPE_TEXT; }
        @Override public String getRawValue() { return result.getText(); }
        @Override public String getDisplayValue() { return result.getText(); }
        @Override public byte[] getRawBytes() { return result.getRawBytes(); }
        @Override public Rect getBoundingBox() { return null; }
        @Override public Point[] getCornerPoints() { return null; }
        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
    }
}
