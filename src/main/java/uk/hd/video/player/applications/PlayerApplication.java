package uk.hd.video.player.applications;

public class PlayerApplication extends androidx.multidex.b_2
{
    @Override
    public void onCreate()
    {
        // super.onCreate() runs first so the base class is set up before this application is
        // passed to c_2.a.
        super.onCreate();
        io.fabric.sdk.android.c_2.a(this, new com.crashlytics.android.a_2());
    }

}
