// Stand-in for the Krux SDK (not served): the callback that receives the formatted segments.
package com.krux.androidsdk.aggregator;

public interface b_2 {
    void a(String segments);
}
