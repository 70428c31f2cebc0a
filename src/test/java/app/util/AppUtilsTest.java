/*
 * Exercises AppUtils' helpers under Robolectric, often against the library code they mirror. Pure
 * byte and string rules are compared with Tink's block doubling and dexlib2's encoded-value
 * reader. Tink parameter serialization is checked with a round trip and a legacy fallback. The
 * webview cookie-manager channels are driven through a fake messenger that captures handlers, and
 * Android helpers are checked against shadow intents, broadcasts, toasts, a view tooltip, a WebP
 * file and font-scale settings. Tests that post work idle the main looper before asserting.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.android.tools.smali.dexlib2.Opcodes;
import com.android.tools.smali.dexlib2.dexbacked.DexBackedDexFile;
import com.android.tools.smali.dexlib2.dexbacked.DexBuffer;
import com.android.tools.smali.dexlib2.dexbacked.DexReader;
import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedEncodedValue;
import com.android.tools.smali.dexlib2.immutable.ImmutableClassDef;
import com.android.tools.smali.dexlib2.writer.io.MemoryDataStore;
import com.android.tools.smali.dexlib2.writer.pool.DexPool;
import com.android.tools.smali.util.ExceptionWithContext;
import com.google.crypto.tink.Parameters;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.aead.AesGcmParameters;
import com.google.crypto.tink.internal.LegacyProtoParameters;
import com.google.crypto.tink.mac.internal.AesUtil;
import com.google.crypto.tink.proto.KeyTemplate;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugins.webviewflutter.AndroidWebKitError;
import io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonProxyApiRegistrar;
import io.flutter.plugins.webviewflutter.PigeonApiCookieManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import service.diagnostics.ServiceAction;
import service.diagnostics.ServiceInstanceIdentity;
import service.diagnostics.ServiceLifecycleEvent;
import tokens.IdentityResult;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void chunksSplitAndJoinBackAcrossMultiByteCharacters() {
        StringBuilder sb = new StringBuilder();
        // Each "aé€" takes 6 UTF-8 bytes. 10922 repeats fill 65532 bytes, and 'a' and 'é' bring
        // that to 65535, so the 65536-byte boundary falls inside '€'. Joining the chunks must
        // still rebuild the text.
        while (sb.length() < 200_000) {
            sb.append("aé€");
        }
        String text = sb.toString();
        ArrayList<byte[]> chunks = AppUtils.splitUtf8Chunks(text);
        assertEquals(65536, chunks.get(0).length);
        assertEquals(text, AppUtils.concatToString(chunks));
        // An empty string produces no chunks at all.
        assertTrue(AppUtils.splitUtf8Chunks("").isEmpty());

        ArrayDeque<byte[]> deque = new ArrayDeque<>();
        deque.add(new byte[] {1, 2, 3});
        deque.add(new byte[] {4, 5, 6, 7});
        // Five bytes are taken as all of the first chunk plus two from the second. Afterwards the
        // deque is empty; the leftover 6 and 7 are not put back.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, AppUtils.combineChunks(deque, 5));
        assertTrue(deque.isEmpty());
        byte[] whole = {9, 9};
        deque.add(whole);
        // When the front chunk alone is exactly the requested size, that same array is returned
        // with no copy.
        assertSame(whole, AppUtils.combineChunks(deque, 2));
    }

    @Test
    public void doubleBlockMatchesTinkAndRejectsOtherSizes() {
        // A fixed seed makes the 64 random 16-byte blocks the same on every run; each must match
        // Tink's AesUtil.dbl.
        Random random = new Random(7);
        for (int i = 0; i < 64; i++) {
            byte[] block = new byte[16];
            random.nextBytes(block);
            assertArrayEquals(AesUtil.dbl(block), AppUtils.doubleBlock(block));
        }
        try {
            // A 15-byte input is not a block and is rejected with the exact message checked below.
            AppUtils.doubleBlock(new byte[15]);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("value must be a block.", expected.getMessage());
        }
    }

    @Test
    public void smallRules() {
        // Mixing a 0xFF channel with a 0x00 channel at 0.5 gives 127.5, which becomes 0x7F; alpha
        // 0xFF is kept.
        assertEquals(0xFF7F7F7F, AppUtils.layerColor(0xFFFFFFFF, 0xFF000000, 0.5f));

        // A blank token with order 0 is valid and carries no identity. A token with order 0, or a
        // blank token with a nonzero order, is invalid. Otherwise the token is trimmed and paired
        // with its order.
        IdentityResult none = AppUtils.buildTokenResult("  ", 0);
        assertTrue(none.valid && none.identity == null);
        assertFalse(AppUtils.buildTokenResult("abc", 0).valid);
        assertFalse(AppUtils.buildTokenResult(" ", 4).valid);
        assertEquals(new ServiceInstanceIdentity("abc", 3), AppUtils.buildTokenResult(" abc ", 3).identity);

        // "Binder died: disconnected" also contains "disconnected" but gives binder_died, so the
        // binder case is checked first. Leading spaces are tolerated, and an unmatched message
        // falls back to service_failure.
        assertEquals("binder_died", AppUtils.classifyErrorMessage("  Binder died: disconnected"));
        assertEquals("null_binding", AppUtils.classifyErrorMessage("Null binding"));
        assertEquals("invocation_failed", AppUtils.classifyErrorMessage("link to death failed"));
        assertEquals("service_disconnected", AppUtils.classifyErrorMessage("disconnected"));
        assertEquals("service_failure", AppUtils.classifyErrorMessage("boom"));

        // A webview error becomes [code, message, null] and its details are dropped; any other
        // throwable becomes [simple class name, toString()].
        assertEquals(Arrays.asList("E1", "bad", null), AppUtils.describeError(new AndroidWebKitError("E1", "bad", "x")));
        List<Object> other = AppUtils.describeError(new IllegalStateException("no"));
        assertEquals("IllegalStateException", other.get(0));
        assertEquals("java.lang.IllegalStateException: no", other.get(1));

        // Under 1024 bytes the value stays in bytes; 1536 is 1.5 × 1024, so it prints "1.5KB".
        // Negative sizes stay as bytes.
        assertEquals("512B", AppUtils.formatFileSize(512));
        assertEquals("1.5KB", AppUtils.formatFileSize(1536));
        assertEquals("-5B", AppUtils.formatFileSize(-5));

        // Parses "major.minor.patch[-description]"; without a suffix the description is "". Two
        // parts, or blank text, give null.
        androidx.window.core.Version v = AppUtils.parseVersion("1.2.3-beta");
        assertEquals(Arrays.asList(1, 2, 3, "beta"), Arrays.asList(v.getMajor(), v.getMinor(), v.getPatch(), v.getDescription()));
        assertEquals("", AppUtils.parseVersion("4.5.6").getDescription());
        assertNull(AppUtils.parseVersion("1.2"));
        assertNull(AppUtils.parseVersion(" "));

        // 64 is 1 << 6, so its index is 6; 3 has two bits set and is rejected.
        assertEquals(6, AppUtils.bitToIndex(64));
        try {
            AppUtils.bitToIndex(3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void readFullyFillsOrReportsShortStream() throws Exception {
        byte[] dst = new byte[4];
        // Exactly 4 bytes are read and the fifth stays in the stream. A 6-byte stream cannot fill
        // 10 and fails with both counts in the message.
        AppUtils.readFully(new BufferedInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5})), dst);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, dst);
        try {
            AppUtils.readFully(new BufferedInputStream(new ByteArrayInputStream(new byte[6])), new byte[10]);
            fail();
        } catch (EOFException expected) {
            assertEquals("reached end of stream after reading 6 bytes; 10 bytes expected", expected.getMessage());
        }
    }

    @Test
    public void encodedValuesReadAndSkipLikeDexlib2() throws Exception {
        // A one-class dex is built in memory so that string #0 in the encoded values can be looked
        // up in a real string pool.
        DexPool pool = new DexPool(Opcodes.getDefault());
        pool.internClass(new ImmutableClassDef("Lt/A;", 1, "Ljava/lang/Object;", null, null, null, null, null));
        MemoryDataStore store = new MemoryDataStore();
        pool.writeTo(store);
        DexBackedDexFile dex = new DexBackedDexFile(Opcodes.getDefault(), store.getData());
        byte[] values = {
            0x00, (byte) 0x85, // byte -123
            0x24, 0x34, (byte) 0x92, // int 0xffff9234 (sign-extended)
            0x23, (byte) 0xff, (byte) 0xff, // char 0xffff
            0x06, 0x01, // long 1
            0x30, (byte) 0x80, 0x3f, // float 1.0 (right-extended)
            0x17, 0x00, // string #0
            0x1e, // null
            0x1f, // false
            0x1c, 0x02, 0x00, 0x07, 0x3f, // array [byte 7, true]: its items are read lazily from the dex itself, so only skipped
        };
        // Three readers over the same bytes: one for AppUtils, one for dexlib2, and one for the
        // skip comparison.
        DexReader<?> ours = new DexBuffer(values).readerAt(0);
        DexReader<?> lib = new DexBuffer(values).readerAt(0);
        DexReader<?> skip = new DexBuffer(values).readerAt(0);
        // Reading stops 5 bytes before the end, at the array value, which is only compared by
        // skipping. Each read must equal the library's value and leave the reader at the same
        // offset.
        while (lib.getOffset() < values.length - 5) {
            assertEquals(DexBackedEncodedValue.readFrom(dex, lib), AppUtils.readEncodedValue(dex, ours));
            assertEquals(lib.getOffset(), ours.getOffset());
        }
        // Skipping covers every value, array included, and after each skip both readers must be at
        // the same offset.
        lib = new DexBuffer(values).readerAt(0);
        while (lib.getOffset() < values.length) {
            DexBackedEncodedValue.skipFrom(lib);
            AppUtils.skipEncodedValue(skip);
            assertEquals(lib.getOffset(), skip.getOffset());
        }
        try {
            // 0x05 is not a valid value type; the library's ExceptionWithContext is expected, with
            // the type in its message.
            AppUtils.readEncodedValue(dex, new DexBuffer(new byte[] {0x05}).readerAt(0));
            fail();
        } catch (ExceptionWithContext expected) {
            assertTrue(expected.getMessage().contains("Invalid encoded_value type: 0x5"));
        }
    }

    @Test
    public void keysetSerializesAndParsesBackWithLegacyFallback() throws Exception {
        // AEAD registration gives Tink a serializer for AesGcmParameters; without it the round
        // trip could not produce equal parameters.
        AeadConfig.register();
        Parameters params = AesGcmParameters.builder().setKeySizeBytes(16).setIvSizeBytes(12).setTagSizeBytes(16)
                .setVariant(AesGcmParameters.Variant.TINK).build();
        assertEquals(params, AppUtils.parseParameters(AppUtils.serializeParameters(params)));

        // A template with a type URL Tink does not know parses to LegacyProtoParameters and
        // serializes back to the identical bytes.
        byte[] unknown = KeyTemplate.newBuilder().setTypeUrl("type.example.com/Unknown").build().toByteArray();
        Parameters legacy = AppUtils.parseParameters(unknown);
        assertTrue(legacy instanceof LegacyProtoParameters);
        assertArrayEquals(unknown, AppUtils.serializeParameters(legacy));
        try {
            // A lone 0xff byte is not a valid proto, so parsing fails with
            // GeneralSecurityException.
            AppUtils.parseParameters(new byte[] {(byte) 0xff});
            fail();
        } catch (java.security.GeneralSecurityException expected) {
            assertEquals("Failed to parse proto", expected.getMessage());
        }
    }

    @Test
    public void cookieManagerChannelsReachTheirApiAndUnregister() throws Exception {
        Map<String, BinaryMessenger.BinaryMessageHandler> handlers = new HashMap<>();
        // The fake messenger keeps the latest handler set for each channel name; send does
        // nothing, since replies arrive through each handler's callback.
        BinaryMessenger messenger = new BinaryMessenger() {
            @Override
            public void send(String channel, java.nio.ByteBuffer message, BinaryReply callback) {
            }

            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
                handlers.put(channel, handler);
            }
        };
        // The API is backed by the Robolectric CookieManager singleton; setAcceptThirdPartyCookies
        // is left empty because no call here uses it.
        PigeonApiCookieManager api = new PigeonApiCookieManager(new AndroidWebkitLibraryPigeonProxyApiRegistrar()) {
            @Override
            public CookieManager instance() {
                return CookieManager.getInstance();
            }

            @Override
            public void setCookie(CookieManager manager, String url, String value) {
                manager.setCookie(url, value);
            }

            @Override
            public void removeAllCookies(CookieManager manager, Function1<? super kotlin.Result<Boolean>, Unit> callback) {
                manager.removeAllCookies(removed -> {
                    try {
                        // kotlin.Result is a value class: Java boxes it through its synthetic box-impl.
                        callback.invoke((kotlin.Result<Boolean>) kotlin.Result.class.getMethod("box-impl", Object.class).invoke(null, removed));
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
            }

            @Override
            public void setAcceptThirdPartyCookies(CookieManager manager, WebView webView, boolean accept) {
            }

            @Override
            public String getCookies(CookieManager manager, String url) {
                return manager.getCookie(url);
            }
        };
        // Registers one handler per API method on channels named
        // "dev.flutter.pigeon.webview_flutter_android.CookieManager.<method>".
        AppUtils.setUpCookieManager(messenger, api);
        MessageCodec<Object> codec = api.getPigeonRegistrar().getCodec();
        List<Object> replies = new ArrayList<>();
        Map<String, Object> manager = Map.of("instance", 7);
        Object[][] calls = {
                {"instance", 7}, {"setCookie", manager, "https://a.test", "a=1"}, {"setCookie", manager, "https://b.test", "b=2"},
                {"getCookies", manager, "https://a.test"}, {"getCookies", manager, "https://b.test"},
                {"removeAllCookies", manager}, {"getCookies", manager, "https://a.test"}};
        // Each row is a method name followed by its arguments; the arguments are encoded as a
        // list, and every decoded reply is recorded in order.
        for (Object[] call : calls) {
            handlers.get("dev.flutter.pigeon.webview_flutter_android.CookieManager." + call[0]).onMessage(
                    codec.encodeMessage(Arrays.asList(call).subList(1, call.length)), reply -> replies.add(codec.decodeMessage(reply)));
        }
        // removeAllCookies reports through a callback, which only runs once the looper is idled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Calls with no return value reply [null]; getCookies returns only that URL's cookie;
        // removeAllCookies replies [true]; after removal the cookie lookup gives [null].
        assertEquals(Arrays.asList(Arrays.asList((Object) null), Arrays.asList((Object) null), Arrays.asList((Object) null),
                List.of("a=1"), List.of("b=2"), List.of(true), Arrays.asList((Object) null)), replies);

        // Passing a null API clears every channel: all 5 names stay in the map, but now with null
        // handlers.
        AppUtils.setUpCookieManager(messenger, null);
        assertEquals(5, handlers.size());
        assertTrue(handlers.values().stream().allMatch(java.util.Objects::isNull));
    }

    @Test
    public void androidHelpers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // Action names are prefixed with the app's package; the action intent targets TempActivity
        // with NEW_TASK, which starting from a non-activity context requires.
        assertEquals(pkg + ".action.TOGGLE", AppUtils.getActionName(ServiceAction.TOGGLE));
        Intent action = AppUtils.createActionIntent(ServiceAction.START);
        assertEquals(pkg + ".action.START", action.getAction());
        assertEquals("com.mivario.clash.TempActivity", action.getComponent().getClassName());
        assertTrue((action.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The broadcast is limited to the app's own package and carries the instance token and
        // order as extras.
        AppUtils.sendServiceBroadcast(ServiceLifecycleEvent.SERVICE_DESTROYED, new ServiceInstanceIdentity("tok", 9));
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(pkg + ".intent.action.SERVICE_DESTROYED", broadcast.getAction());
        assertEquals(pkg, broadcast.getPackage());
        assertEquals("tok", broadcast.getStringExtra("com.mivario.clash.extra.SERVICE_INSTANCE_TOKEN"));
        assertEquals(9L, broadcast.getLongExtra("com.mivario.clash.extra.SERVICE_INSTANCE_ORDER", 0));

        // After two calls, the toast last shown is "second", and lastToast refers to that same
        // toast.
        AppUtils.showToast(app, "first");
        AppUtils.showToast(app, "second");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertSame(ShadowToast.getLatestToast(), AppUtils.lastToast);

        View view = new View(app);
        AppUtils.setTooltipText(view, "tip");
        assertEquals("tip", view.getTooltipText());

        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapDrawable drawable = new BitmapDrawable(app.getResources(), icon);
        File saved = new File(app.getFilesDir(), "icon.webp");
        // saveDrawableAsWebp suspends, so it runs under runBlocking; it writes a non-empty file
        // and leaves the drawable's bitmap unrecycled.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> AppUtils.saveDrawableAsWebp(drawable, saved, cont));
        assertTrue(saved.length() > 0);
        assertFalse(icon.isRecycled());

        // The default configuration does not count as content sizing, while a font scale of 1.3
        // counts as large.
        assertFalse(AppUtils.isContentSizingEnabled(app));
        app.getResources().getConfiguration().fontScale = 1.3f;
        assertTrue(AppUtils.isLargeFontScale(app));
    }
}
