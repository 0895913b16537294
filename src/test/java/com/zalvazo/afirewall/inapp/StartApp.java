package com.zalvazo.afirewall.inapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, with Robolectric as the host: starts the application of the manifest and its launcher
 * activity, or the activity named by -Dscreen=<class> (full name, or relative to the app's package),
 * or the app's activity that this one starts at once on top of it (the first start's About intro),
 * saves the window as a PNG under <build dir>/screens/ and prints the texts on screen.
 * Not matched by surefire's default includes: run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        String className;
        if (screen.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
            className = launcher.activityInfo.name;
        } else {
            className = screen.startsWith(".") ? context.getPackageName() + screen : screen;
        }
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Screen: " + className);
        Class<? extends Activity> activityClass = Class.forName(className).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass,
                new Intent(context, activityClass)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An activity of the app that the screen starts at once comes up on top of it: on the
        // first start, the About intro over the launcher activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && context.getPackageName().equals(next.getComponent().getPackageName())) {
            System.out.println("On top: " + next.getComponent().getClassName());
            activityClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(activityClass, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        // <build dir>/test-classes/com/android/tools/test_config.properties -> <build dir>/screens
        File config = new File(StartApp.class.getClassLoader()
                .getResource("com/android/tools/test_config.properties").toURI());
        File dir = new File(config.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(), "screens");
        dir.mkdirs();
        File png = new File(dir, activityClass.getSimpleName() + ".png");
        save(root, png);
        System.out.println("Window saved: " + png);
        System.out.println("Texts on screen:");
        printTexts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void save(View root, File png) throws Exception {
        if (root.getWidth() == 0) {
            android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
