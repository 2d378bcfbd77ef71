/*
 * Runs as a Robolectric JUnit test steered entirely by system properties, so the whole flow
 * happens in one test method on the emulated main looper. Control goes from a plain host activity,
 * through reflection into the module, and back out through the intent that the call recorded on
 * the host's shadow. The host activity and that intent are the only state passed between the
 * steps.
 */
package com.baijiayun.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the uni-app host's part: creates the module named by -Dmodule, attaches it to a running Activity, calls the
 * {@link UniJSMethod} named by -Dmethod with the JSON array -Dargs on the main thread, then starts the activity that
 * the call launched, prints it with its extras and writes a PNG of its window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniHostExample {
    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UniModule module = (UniModule) Class.forName("com.baijiayun.uniplugin.liveui." + System.getProperty("module"))
                .getConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(host);
        JSONArray args = JSON.parseArray(System.getProperty("args", "[]"));
        // Scans public methods, inherited ones included, and invokes each one whose name,
        // annotation and parameter count match. A missing -Dargs becomes an empty array, so only
        // no-parameter methods match.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(System.getProperty("method")) && method.isAnnotationPresent(UniJSMethod.class)
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    // Each JSON element is converted to the declared generic parameter type, e.g.
                    // -Dargs='["abc",3]' against (String, int) yields "abc" and 3.
                    values[i] = args.getObject(i, method.getGenericParameterTypes()[i]);
                }
                method.invoke(module, values);
            }
        }
        // Reads the next intent started from the host; if the call started none, the run ends here
        // and no PNG is written.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            System.out.println("No activity was started.");
            return;
        }
        StringBuilder text = new StringBuilder("Started " + intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        // Keys are sorted so the printout is the same on every run; values print as JSON, so a
        // String extra appears in quotes.
        for (String key : extras == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(extras.keySet())) {
            text.append("\n  ").append(key).append(" = ").append(JSON.toJSONString(extras.get(key)));
        }
        System.out.println(text);
        Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View window = started.getWindow().getDecorView();
        // A window that was never measured reports 0 by 0, and createBitmap rejects zero sizes, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The regex keeps only the text after the last dot, e.g. ".ui.Foo" gives target/Foo.png;
        // the directory must already exist or FileOutputStream throws.
        String png = "target/" + intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png);
    }
}
