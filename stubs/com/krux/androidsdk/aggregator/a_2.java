// Stand-in for the Krux SDK (not served): the aggregator; no Krux server is reachable, so no segments arrive and events go nowhere.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

public final class a_2 {
    public static void a(Context context, String configId, b_2 segmentsListener, boolean debug) {
    }

    public static void a(String eventName, Bundle eventValues, Bundle params) {
    }
}
