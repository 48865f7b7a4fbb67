/*
 * Declares the single-method roles TypeDispatcher takes on: copying part of a byte array, mapping
 * a value, choosing a module version, configuring encoders, creating components, logging results
 * and diagnostics, reporting a version, giving preference summaries, continuing after success and
 * writing buffers.
 */
package unnamed;

import android.content.Context;

import androidx.preference.Preference;

import java.nio.ByteBuffer;

// The roles TypeDispatcher plays.

interface ByteRangeCopier {
    byte[] copyBytes(byte[] bytes, int offset, int length);
}

interface ValueMapper {
    Object apply(Object value);
}

interface ModuleSelectionPolicy {
    ModuleSelection selectModule(Context context, String moduleId, ModuleVersions versions);
}

interface EncoderConfig {
    /**
     * configure is handed the registrar to fill rather than returning a table of its own.
     */
    void configure(EncoderRegistrar registrar);
}

interface ComponentFactory {
    Object create(ComponentContainer container);
}

interface ResultLogger {
    void logResult(int resultCode, Object throwable);
}

interface DiagnosticLogger {
    void logDiagnosticCompressed();
}

interface Versioned {
    int getVersion();
}

interface SummaryProvider {
    CharSequence getSummary(Preference preference);
}

interface SuccessContinuation {
    Task then(Object value);
}

interface BufferWriter {
    void writeTo(ByteBuffer byteBuffer, CodecResultCallback codecResultCallback);
}

/** The codec's result callback. */
interface CodecResultCallback {
}

