// Stands in for the messaging library's init provider: at process start it registers the default
// messaging instance, which makes push configured.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;

import core.AppRegistry;

public final class FirebaseInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        synchronized (AppRegistry.lock) {
            // Registers a messaging client under the default name directly, where the library's
            // provider initializes the default FirebaseApp.
            AppRegistry.instances.put("[DEFAULT]", new FirebaseMessaging());
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
