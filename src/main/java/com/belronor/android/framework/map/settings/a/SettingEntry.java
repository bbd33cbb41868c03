/*
 * Basic setting made of a name, a key and a state: only the ENABLED state counts as enabled, and
 * identity rests on the key alone.
 */
package com.belronor.android.framework.map.settings.a;

class SettingEntry implements Setting {
    final String name;
    final String key;

    private final SettingState state;

    SettingEntry(String name, String key, SettingState state) {
        this.name = name;
        this.key = key;
        this.state = state;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return state == SettingState.ENABLED;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Equal when both are the same concrete class with equal keys (two null keys count as
        // equal); name and state are ignored, so two entries with one key but different states are
        // equal.
        SettingEntry other = (SettingEntry) obj;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the key, matching equals; with a null key the result is 31 * 1 + 0 = 31.
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }
}
