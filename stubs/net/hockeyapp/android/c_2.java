// Stand-in for the HockeyApp SDK (not served): the crash manager listener.
package net.hockeyapp.android;

public abstract class c_2 {
    /** User id sent with a crash. */
    public String a() {
        return null;
    }

    /** Description sent with a crash. */
    public String b() {
        return null;
    }

    /** Whether crashes are sent without asking. */
    public boolean c() {
        return false;
    }

    /** Called after crashes were sent. */
    public void d() {
    }
}
