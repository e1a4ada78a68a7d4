package com.pelnotra.player.mp3player.white;

import static org.junit.Assert.assertTrue;

import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout inflates with the app's theme. The inflater comes from an activity so that
 * {@code <fragment>} tags (activity_main's drawer) are handled; the context is the app's theme.
 * R.layout also holds the libraries' layouts: only the app's own (src/main/res/layout) are
 * inflated.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = host.getLayoutInflater()
                .cloneInContext(new ContextThemeWrapper(host, R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout", f.getName() + ".xml").exists()) continue;
            try {
                View v = inflater.inflate(f.getInt(null), null, false);
                if (v == null) failed.add(f.getName() + ": null");
            } catch (InflateException e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        assertTrue("Layouts that do not inflate: " + failed, failed.isEmpty());
    }
}
