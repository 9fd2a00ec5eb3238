// Stand-in for ImagePicker (com.github.dhaval2404.imagepicker): the builder the app calls with
// crop, compress and size limits; start(requestCode) hands back, through the caller's
// onActivityResult, a copy in the app's cache of the image file named by the setting
// "imagepicker.file" (a file URI in the result's data), a cancelled result with no data when
// the setting is empty, or, as the picker answers a failure, RESULT_ERROR with an error message
// and no URI when that file does not exist.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Method;

public class ImagePicker {
    /** The result code of a failed pick. */
    public static final int RESULT_ERROR = 64;

    /** Kotlin's companion object, as Java callers reach it: ImagePicker.Companion.with(...). */
    public static final Companion Companion = new Companion();

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity(), fragment);
    }

    /** Entry points of the companion object. */
    public static final class Companion {
        public Builder with(Activity activity) {
            return ImagePicker.with(activity);
        }

        public Builder with(Fragment fragment) {
            return ImagePicker.with(fragment);
        }
    }

    /** Options of the pick; the supplied file is handed back as it is. */
    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;

        Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        /** Delivers the result on the main looper, as the picker's activity would on return. */
        public void start(int requestCode) {
            Intent data = pick();
            int resultCode = data == null ? Activity.RESULT_CANCELED : data.getData() == null ? RESULT_ERROR : Activity.RESULT_OK;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        /** Like the picker's cropped and compressed result, the caller gets a file of its own. */
        private Intent pick() {
            String path = System.getProperty("imagepicker.file", "");
            if (path.isEmpty()) return null;
            if (!new File(path).exists()) return new Intent().putExtra("extra.error", "File not found");
            File copy = new File(activity.getCacheDir(), new File(path).getName());
            try {
                Files.copy(Paths.get(path), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Intent().setData(Uri.fromFile(copy));
        }
    }
}
