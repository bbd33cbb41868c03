// Stand-in for the Verve ad SDK (not served): storage permission delegate.
package com.vervewireless.advert;

public interface StoragePermissionDelegate {
    boolean shouldAdLibraryRequestStoragePermission();
}
