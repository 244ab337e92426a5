package uk.hd.video.player.applications;

public class PlayerApplication extends androidx.multidex.MultiDexApplication
{
    @Override
    public void onCreate()
    {
        // super.onCreate() runs first so the base class is set up before this application is
        // passed to Fabric.with.
        super.onCreate();
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
    }

}
