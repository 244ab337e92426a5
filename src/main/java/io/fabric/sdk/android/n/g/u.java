/*
 * Holds an expiry time and five objects supplied to the constructor in final public fields; a
 * tests a given time against that expiry.
 */
package io.fabric.sdk.android.n.g;

public class u {
    public final long f;
    public final e_2 a;
    public final q b;
    public final p c;
    public final n d;
    public final b_2 e;

    public u(long expiresAt, e_2 settings, q session, p event, n report, b_2 clock, g task, int error, int loadingBaner) {
        this.f = expiresAt;
        this.a = settings;
        this.b = session;
        this.c = event;
        this.d = report;
        this.e = clock;
    }

    // True once the given time is past the stored expiry time.
    public boolean a(long timestamp) {
        // Strict less-than: with f = 100, a(100) is false and a(101) is true.
        return this.f < timestamp;
    }
}
