/*
 * Stateless static helpers, each doing one step: building an UncheckedIOException, a
 * FileSystemException, a FileSystemLoopException or a StringJoiner, or assigning one field of a
 * BitmapFactory.Options. No state is shared, so calls may come in any order.
 */
package androidx.tracing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.util.StringJoiner;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * The IOException is kept as the cause, so the checked failure can be thrown unchecked without
     * losing its trace.
     */
    public static /* synthetic */ UncheckedIOException m(String string, IOException iOException) {
        return new UncheckedIOException(string, iOException);
    }

    public static /* synthetic */ FileSystemException m(String string) {
        return new FileSystemException(string);
    }

    public static /* synthetic */ FileSystemLoopException m_2(String string) {
        return new FileSystemLoopException(string);
    }

    public static /* synthetic */ StringJoiner m(CharSequence charSequence) {
        return new StringJoiner(charSequence);
    }

    /**
     * Empty body: calling it has no effect.
     */
    public static /* synthetic */ void m() {
    }

    /**
     * Overwrites outConfig on the given options object, replacing whatever value it held.
     */
    public static /* synthetic */ void m(android.graphics.BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    /**
     * Only inPreferredColorSpace changes; other option fields stay as they were.
     */
    public static /* synthetic */ void m(android.graphics.BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static /* synthetic */ void m$1() {
    }

    /**
     * Overwrites outColorSpace, mirroring the outConfig setter above.
     */
    public static /* synthetic */ void m$1(android.graphics.BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }
}
