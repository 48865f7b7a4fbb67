package unnamed;

import android.content.Context;

import androidx.preference.Preference;

import java.nio.ByteBuffer;

// The roles TypeDispatcher plays.

interface ko {
    byte[] copyBytes(byte[] bytes, int offset, int length);
}

interface un {
    Object apply(Object id);
}

interface c6 {
    jw selectModule(Context context, String moduleId, iw versions);
}

interface dp1 {
    void configure(mx registrar);
}

interface cp1 {
    Object create(rn container);
}

interface ta {
    void logResult(int resultCode, Object throwable);
}

interface v9 {
    void logDiagnosticCompressed();
}

interface yz {
    int getVersion();
}

interface rx0 {
    Object get();
}

interface rj1 {
    Object get();
}

interface yy0 {
    CharSequence getSummary(Preference preference);
}

interface hf1 {
    ih1 then(Object messageContentProvider);
}

interface kw {
    void writeTo(ByteBuffer byteBuffer, br codecResultCallback);
}

/** The codec's result callback. */
interface br {
}

class ue1 {
    /** Throws NullPointerException when value is null. */
    static void c(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
